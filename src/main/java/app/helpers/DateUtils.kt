/*
 * Stateless date helpers for reading today's weekday, month and year, for converting ISO-8601
 * strings between patterns and time zones, for formatting Calendar and LocalDate values, and for
 * month bounds and same-day checks. formatIsoDate builds on convertDate and tries a pattern with
 * milliseconds before one without. DatePresetFilter reads the month bounds from here. Many helpers
 * catch exceptions and return a fallback ("", null or 1) instead of throwing, but formatLocalDate,
 * formatCalendar and convertDate's non-parse errors do throw.
 */
package app.helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

object DateUtils {
    /**
     * Letra del día actual: D, L, M, X, J, V, S
     */
    @JvmStatic
    fun getDayLetter(): String {
        var letter = ""

        try {
            val cal = Calendar.getInstance()
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

            // The mapping keys on Calendar.DAY_OF_WEEK constants, so it does not depend on the
            // locale's first day of the week.
            when (dayOfWeek) {
                Calendar.MONDAY -> letter = "L"
                Calendar.TUESDAY -> letter = "M"
                Calendar.WEDNESDAY -> letter = "X"
                Calendar.THURSDAY -> letter = "J"
                Calendar.FRIDAY -> letter = "V"
                Calendar.SATURDAY -> letter = "S"
                Calendar.SUNDAY -> letter = "D"
            }
        } catch (ignored: java.lang.Exception) {
        }

        return letter
    }

    /**
     * Convierte una fecha en formato ISO 8601 (2020-10-27T16:04:10+00:00) al formato pasado
     */
    @JvmStatic
    fun convertDate(date: String?, pattern: String?, format: String?): String? {
        var convertedDate: String? = null
        // A null input returns null before any parser is built.
        if (date == null) return null

        try {
            val isoDateFormat = SimpleDateFormat(pattern)
            val dateFormat = SimpleDateFormat(format)
            // The input is parsed as UTC, which applies whenever the string itself carries no
            // offset.
            isoDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // A trailing Z or z is rewritten as +00:00, so the pattern's zone field gets a numeric
            // offset.
            val parsedDate = isoDateFormat.parse(date.replace("Z$".toRegex(RegexOption.IGNORE_CASE), "+00:00"))
            // Output is shown in the device zone. For example, 16:04:10+00:00 becomes 18:04:10 on
            // a device at UTC+2.
            dateFormat.timeZone = TimeZone.getDefault()
            convertedDate = dateFormat.format(parsedDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return convertedDate
    }

    /**
     * Convierte una fecha en formato ISO 8601 (2020-10-27T16:04:10+00:00) al formato pasado
     */
    @JvmStatic
    fun formatIsoDate(date: String?, outputFormat: String?): String {
        // Null, empty or whitespace-only input returns "" without parsing.
        if (date.isNullOrBlank()) return ""
        var convertedDate: String? = ""

        try {
            // When parsing fails, convertDate returns null, which triggers the second attempt
            // below.
            convertedDate = convertDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", outputFormat)

            if (convertedDate.isNullOrBlank())
                // The fallback pattern has no fractional seconds, for strings such as
                // 16:04:10+00:00.
                convertedDate = convertDate(date, "yyy-MM-dd'T'HH:mm:ssZ", outputFormat)
        } catch (e: java.lang.Exception) {
        }

        // Any exception from either attempt leaves the last value, and a null becomes "".
        return convertedDate ?: ""
    }

    /**
     * Formatea una LocalDate al formato pasado
     */
    fun formatLocalDate(date: LocalDate, outputFormat: String): String {
        // ofPattern throws IllegalArgumentException for an invalid pattern, and nothing here
        // catches it.
        val formatter = DateTimeFormatter.ofPattern(outputFormat)
        return formatter.format(date)
    }

    /**
     * Formatea Calendar al formato pasado UTC
     */
    fun formatUtc(calendar: Calendar, format: String?): String {
        // This matches formatCalendar except that any failure, such as a bad pattern, returns ""
        // instead of throwing.
        var convertedDate = ""

        try {
            val dateFormat = SimpleDateFormat(format)
            // The Calendar's instant is shown in UTC. For example, 01:30 local time at UTC+2
            // formats as 23:30 on the previous day.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            convertedDate = dateFormat.format(calendar.time)
        } catch (e: java.lang.Exception) {
        }

        return convertedDate
    }

    /**
     * Formats a Calendar into a String with the format
     */
    fun formatCalendar(calendar: Calendar, format: String?): String {
        // Same UTC formatting as formatUtc, but exceptions propagate to the caller.
        val dateFormat = SimpleDateFormat(format)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        return dateFormat.format(calendar.time)
    }

    /**
     * Obtiene el calendario actual
     */
    fun getCalendar(): Calendar? {
        var calendar: Calendar? = null
        try {
            calendar = Calendar.getInstance()
        } catch (ignored: java.lang.Exception) {
        }
        return calendar
    }

    /**
     * Obtiene la fecha actual
     */
    fun getCurrentDate(): Date? {
        var cDate: Date? = null
        try {
            val cal = Calendar.getInstance()
            cDate = cal.time
        } catch (ignored: java.lang.Exception) {
        }
        return cDate
    }

    /**
     * Número del mes actual
     */
    fun getCurrentMonth(): Int {
        var month = 1
        try {
            // Formatting "MM" gives a 1-based month, so January reads "01" and becomes 1, unlike
            // Calendar.MONTH, which is 0-based. The value stays 1 if anything throws.
            val sdf = SimpleDateFormat("MM")
            val cal = Calendar.getInstance()
            month = sdf.format(cal.time).toInt()
        } catch (ignored: java.lang.Exception) {
        }
        return month
    }

    /**
     * Número del año actual
     */
    fun getCurrentYear(): Int {
        var currentYear = 1
        try {
            val sdf = SimpleDateFormat("yyyy")
            val cal = Calendar.getInstance()
            // The year is read from its formatted digits. It stays 1 if formatting or parsing
            // fails.
            currentYear = sdf.format(cal.time).toInt()
        } catch (ignored: java.lang.Exception) {
        }
        return currentYear
    }

    /**
     * Convierte un String con formato a Calendar
     */
    fun parseCalendar(date: String?, pattern: String): Calendar? {
        var calendar: Calendar? = null
        if (date == null) return null

        try {
            // No time zone is set, so a string without an offset is read in the device's default
            // zone. This differs from convertDate, which reads it as UTC.
            val luposDateFormat = SimpleDateFormat(pattern)
            val parsedDate = luposDateFormat.parse(date.replace("Z$".toRegex(RegexOption.IGNORE_CASE), "+00:00"))
            calendar = Calendar.getInstance()
            // The result is a default-zone Calendar holding the parsed instant. It is null if
            // parsing failed.
            calendar.time = parsedDate
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return calendar
    }

    /**
     * Obtiene el primer día del mes actual
     */
    fun getFirstDayOfMonth(): Calendar {
        val calendar = Calendar.getInstance()

        // Only the day changes, so the time of day stays at the current moment. DatePresetFilter
        // uses only the date part.
        calendar[Calendar.DATE] = 1
        return calendar
    }

    /**
     * Obtiene el último día del mes actual
     */
    fun getLastDayOfMonth(): Calendar {
        val calendar = Calendar.getInstance()
        // The actual maximum depends on the current month and year, for example 29 for February in
        // a leap year and 30 for April.
        val lastDate = calendar.getActualMaximum(Calendar.DATE)

        calendar[Calendar.DATE] = lastDate
        return calendar
    }

    /**
     * Indica si dos Calendars son el mismo día
     */
    fun isSameDay(date1: Calendar?, date2: Calendar?): Boolean {
        // Two days match when both the day of year and the year match, each read in its own
        // Calendar's time zone. Any null argument gives false.
        return if (date1 != null && date2 != null) date1[Calendar.DAY_OF_YEAR] == date2[Calendar.DAY_OF_YEAR] &&
                date1[Calendar.YEAR] == date2[Calendar.YEAR] else false
    }
}
