/*
 * Debounces clicks by dropping any click that comes within minIntervalMs of the last accepted one.
 */
package app.helpers

import android.os.SystemClock
import android.view.View

class SafeClickListener(private val minIntervalMs: Int = 1000, private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // The interval is measured from the last accepted click. With 1000 ms, clicks at 5000,
        // 5600 and 6100 ms run, drop and run in that order.
        if (SystemClock.elapsedRealtime() - lastClickTime < minIntervalMs) return

        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }

    companion object {
        /**
         * Each call installs a new listener with its own timer and the default 1000 ms interval.
         */
        fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
            setOnClickListener(SafeClickListener(onSafeClick = onSafeClick))
        }
    }
}
