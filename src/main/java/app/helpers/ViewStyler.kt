/*
 * Applies shared visual tweaks to Material text fields and pull-to-refresh views. One method
 * removes a field's end icon. Another gives the refresh spinner the app's pink color. A third
 * shows an animated circular progress spinner as the field's end icon while something loads.
 */
package app.helpers

import android.content.Context
import android.util.TypedValue
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import com.valtevel.lupe.R
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable
import androidx.core.content.ContextCompat

object ViewStyler {

    fun clearEndIcon(textInputLayout: TextInputLayout) {
        textInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
    }

    fun applyRefreshColors(swipeRefreshLayout: SwipeRefreshLayout, context: Context) {
        // The same color is passed three times, so the spinner stays one color as it cycles
        // through its scheme.
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(context, R.color.pink),
            ContextCompat.getColor(context, R.color.pink),
            ContextCompat.getColor(context, R.color.pink)
        )
    }

    fun showLoadingEndIcon(textInputLayout: TextInputLayout) {
        val indicatorSpec = CircularProgressIndicatorSpec(textInputLayout.context, null).apply {
            // With zero inset the spinner fills its bounds. The size scales with density, so 40 dp
            // becomes 105 px at a density of 2.625.
            indicatorInset = 0
            // Convierte 40dp a píxeles
            indicatorSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40f,
                textInputLayout.context.resources.displayMetrics
            ).toInt()
        }
        val loadingIcon = IndeterminateDrawable.createCircularDrawable(textInputLayout.context, indicatorSpec)

        // The mode must be custom for the layout to show the supplied drawable. clearEndIcon
        // undoes this by setting the mode back to none.
        textInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        textInputLayout.endIconDrawable = loadingIcon
    }
}
