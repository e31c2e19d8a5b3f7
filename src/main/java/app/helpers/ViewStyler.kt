package app.helpers

import android.content.Context
import android.util.TypedValue
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import com.valtevel.lupe.R
import r4.g_2
import r4.l_2
import y.a_2

object ViewStyler {

    fun clearEndIcon(textInputLayout: TextInputLayout) {
        textInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
    }

    fun applyRefreshColors(swipeRefreshLayout: SwipeRefreshLayout, context: Context) {
        // The same colour three times keeps the refresh spinner one colour throughout its cycle.
        swipeRefreshLayout.setColorSchemeColors(
            a_2.c(context, R.color.pink),
            a_2.c(context, R.color.pink),
            a_2.c(context, R.color.pink)
        )
    }

    fun showLoadingEndIcon(textInputLayout: TextInputLayout) {
        // The 40dp is converted at runtime by screen density, e.g. 120 px at density 3.0.
        val progressDrawable = g_2(textInputLayout.context, null).apply {
            h = 0
            // Convierte 40dp a píxeles
            g = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40f,
                textInputLayout.context.resources.displayMetrics
            ).toInt()
        }
        val loadingIcon = l_2.s(textInputLayout.context, progressDrawable)

        // END_ICON_CUSTOM lets the layout show a caller-supplied drawable; clearEndIcon resets it.
        textInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        textInputLayout.endIconDrawable = loadingIcon
    }
}
