/*
 * Shared holder for a since/until range rendered as plain yyyy-MM-dd strings with no time part.
 * Unlike the other range holders, both bounds have public setters, so one can change without
 * setRange.
 */
package app.helpers

import java.text.SimpleDateFormat
import java.util.Calendar

class DateRangeFilter private constructor() {
    var since: Calendar? = null
    var until: Calendar? = null

    val sinceString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // This uses the default time zone and expects since to be non-null when read.
            return dateFormat.format(since?.time)
        }

    val untilString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            return dateFormat.format(until?.time)
        }

    /**
     * True when either bound is set, even if the other is null.
     */
    fun hasRange(): Boolean {
        return since != null || until != null
    }

    fun setRange(since: Calendar, until: Calendar) {
        this.since = since
        this.until = until
    }

    fun clear() {
        since = null
        until = null
    }

    companion object {
        private val lazyInstance = lazy { DateRangeFilter() }

        val instance: DateRangeFilter
            get() = lazyInstance.value
    }
}
