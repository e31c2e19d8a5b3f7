/*
 * Keeps one shared date filter in one of three modes: today, the current month, or an explicit
 * since/until range. Each setter resets the other modes, so only one is active at a time. The two
 * string getters turn the active mode into start-of-day and end-of-day timestamps. Those strings
 * are rebuilt on every read, so the presets follow the current clock.
 */
package app.helpers

import java.text.SimpleDateFormat
import java.util.Calendar

class DatePresetFilter private constructor() {
    var since: Calendar? = null
        private set
    var until: Calendar? = null
        private set
    private var isToday = false
    private var isThisMonth = false

    val sinceString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            // The date part is formatted in the device's default time zone, and the time and "z"
            // suffix are fixed text. In range mode, read this only after since has been set
            // through setRange.
            return if (isToday) dateFormat.format(Calendar.getInstance().time) + "T00:00:00.000z"
            else if (isThisMonth) dateFormat.format(DateUtils.getFirstDayOfMonth().time) + "T00:00:00.000z"
            else dateFormat.format(since?.time) + "T00:00:00.000z"
        }

    val untilString: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            // The same three-way choice as sinceString, ending the day at 23:59:59.999. In range
            // mode, until must be set first.
            return if (isToday) dateFormat.format(Calendar.getInstance().time) + "T23:59:59.999z"
            else if (isThisMonth) dateFormat.format(DateUtils.getLastDayOfMonth().time) + "T23:59:59.999z"
            else dateFormat.format(until?.time) + "T23:59:59.999z"
        }

    /**
     * True for either preset or when at least one range bound is set.
     */
    fun hasFilter(): Boolean {
        return isToday || isThisMonth || since != null || until != null
    }

    fun setRange(since: Calendar, until: Calendar) {
        this.isToday = false
        this.isThisMonth = false
        this.since = since
        this.until = until
    }

    fun setToday() {
        this.isToday = true
        this.isThisMonth = false
        since = null
        until = null
    }

    fun setThisMonth() {
        this.isToday = false
        this.isThisMonth = true
        since = null
        until = null
    }

    fun clear() {
        this.isToday = false
        this.isThisMonth = false
        since = null
        until = null
    }

    companion object {
        /**
         * The lazy initialiser defaults to synchronized mode, so concurrent first access still
         * yields a single instance.
         */
        private val lazyInstance = lazy { DatePresetFilter() }

        val instance: DatePresetFilter
            get() = lazyInstance.value
    }
}
