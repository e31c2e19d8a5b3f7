/*
 * Each lookup goes through requireView. Reading one before onCreateView has returned, or after the
 * view is destroyed, throws IllegalStateException, and an id missing from the layout makes
 * ViewCompat.requireViewById throw IllegalArgumentException.
 */
package kotlinx.android.synthetic.main.fragment_profile

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.valtevel.lupe.R

// Views of layout fragment_profile read by ProfileFragment, looked up in the fragment's view on
// each access.

val Fragment.activity_settings_solicitudes: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.activity_settings_solicitudes)

val Fragment.ly_saldos_vacaciones_option: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.ly_saldos_vacaciones_option)

val Fragment.ly_calendar_option: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.ly_calendar_option)
