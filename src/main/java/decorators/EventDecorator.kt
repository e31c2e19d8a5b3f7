/*
 * One instance decorates exactly one date. shouldDecorate matches the day given at construction by
 * equality, and decorate sets the drawable as that cell's background, so a calendar with several
 * event days needs one decorator per day.
 */
package decorators

import android.content.Context
import android.graphics.drawable.Drawable
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Gives one day of the calendar the drawable of its event as background. The drawable may be a
 * StateListDrawable, so the box can change with the day's selected state.
 */
class EventDecorator(context: Context, private val day: CalendarDay, private val drawable: Drawable) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean = day == this.day

    override fun decorate(view: DayViewFacade) {
        view.setBackgroundDrawable(drawable)
    }
}
