/*
 * The calendar asks shouldDecorate about each day and applies decorate to the days that pass,
 * which here is only the day equal to CalendarDay.today(). The two spans stack: bold weight and
 * text at 1.2 times the normal size.
 */
package decorators

import android.graphics.Typeface
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * The look every calendar has: today's date in bold and a little larger, so the user finds it
 * among the event boxes.
 */
class DefaultDecorator : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean = day == CalendarDay.today()

    override fun decorate(view: DayViewFacade) {
        view.addSpan(StyleSpan(Typeface.BOLD))
        view.addSpan(RelativeSizeSpan(1.2f))
    }
}
