/*
 * Subclasses supply only the layout id. It is inflated with attachToRoot false because the
 * fragment manager adds the returned view to the container itself. The loading calls also do
 * nothing while the fragment is detached, since activity is then null.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates the subclass's layout. Loading is shown by the hosting BaseActivity; in any other
 * activity the calls do nothing.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }
}
