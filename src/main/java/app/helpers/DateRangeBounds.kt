/*
 * Shared holder for a since/until range that renders each bound as a start-of-day or end-of-day
 * timestamp string. setRange always sets both bounds together and clear resets both to null.
 */
package app.helpers

import java.text.SimpleDateFormat
import java.util.Calendar

class DateRangeBounds private constructor() {
    var since: Calendar? = null
        private set
    var until: Calendar? = null
        private set

    val sinceString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // The date is formatted in the default time zone with a fixed time suffix. Read this
            // only while since is set.
            return "${dateFormat.format(since?.time)}T00:00:00.000z"
        }

    val untilString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // The end bound covers the whole day, through 23:59:59.999.
            return "${dateFormat.format(until?.time)}T23:59:59.999z"
        }

    /**
     * One non-null bound is enough to count as a range.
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
        private val lazyInstance = lazy { DateRangeBounds() }

        val instance: DateRangeBounds
            get() = lazyInstance.value
    }
}
