// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: a header with the month's name and buttons to the previous and next month,
 * a row of weekday names and the month's days as a grid of six weeks, starting on the locale's
 * first day of the week. Tapping a day selects it (one at a time); days outside the minimum and
 * maximum dates are shown disabled, and the month buttons do not leave that range. Decorators
 * are applied to the shown days every time they are drawn again.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int WEEKS = 6;
    private static final int DAYS_PER_WEEK = 7;

    private final TextView titleView;
    private final TextView previousButton;
    private final TextView nextButton;
    private final DayView[] dayViews = new DayView[WEEKS * DAYS_PER_WEEK];

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final int selectionColor;
    private final Locale locale = Locale.getDefault();
    private final DayOfWeek firstDayOfWeek = WeekFields.of(locale).getFirstDayOfWeek();

    private State state = new State(null, null, CalendarMode.MONTHS);
    private LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selectedDate;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The selection colour always comes from the theme's colorAccent, and attrs only goes to
        // LinearLayout; material-calendarview also reads its own attributes from attrs, such as
        // mcv_selectionColor.
        selectionColor = resolveAccentColor(context);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = newHeaderButton(context, "\u2039", "Mes anterior");
        // Months change only through these header buttons; material-calendarview also pages
        // between months by swiping.
        previousButton.setOnClickListener(v -> showMonth(shownMonth.minusMonths(1)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextButton = newHeaderButton(context, "\u203A", "Mes siguiente");
        nextButton.setOnClickListener(v -> showMonth(shownMonth.plusMonths(1)));
        header.addView(previousButton, new LayoutParams(dp(48), dp(48)));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextButton, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        weekdays.setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, locale));
            weekdays.addView(label, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int d = 0; d < DAYS_PER_WEEK; d++) {
                DayView dayView = new DayView(context);
                dayView.setOnClickListener(v -> onDayClicked((DayView) v));
                dayViews[week * DAYS_PER_WEEK + d] = dayView;
                row.addView(dayView, new LayoutParams(0, dp(44), 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        showDays();
    }

    /**
     * Selects that day without telling the listener; null clears the selection.
     */
    public void setSelectedDate(LocalDate date) {
        selectedDate = CalendarDay.from(date);
        showDays();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthChangedListener = listener;
    }

    /**
     * Text appearance style of the day numbers.
     */
    public void setDateTextAppearance(int resourceId) {
        for (DayView dayView : dayViews) {
            TextViewCompat.setTextAppearance(dayView, resourceId);
        }
    }

    public void addDecorator(DayViewDecorator decorator) {
        // A null decorator is added here and makes showDays throw NullPointerException on the next
        // redraw; material-calendarview ignores a null decorator.
        decorators.add(decorator);
        invalidateDecorators();
    }

    /**
     * Asks every decorator again about every shown day, e.g. after a decorator's data changed.
     */
    public void invalidateDecorators() {
        showDays();
    }

    public State state() {
        return state;
    }

    /**
     * Range and display mode of the calendar; change them through edit() ... commit().
     */
    public class State {
        private final CalendarDay minimumDate;
        private final CalendarDay maximumDate;
        private final CalendarMode calendarMode;

        State(CalendarDay minimumDate, CalendarDay maximumDate, CalendarMode calendarMode) {
            this.minimumDate = minimumDate;
            this.maximumDate = maximumDate;
            this.calendarMode = calendarMode;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;
        private CalendarMode calendarMode;

        StateBuilder(State from) {
            this.minimumDate = from.minimumDate;
            this.maximumDate = from.maximumDate;
            this.calendarMode = from.calendarMode;
        }

        /**
         * The first day that can be selected or shown; null for no limit.
         */
        public StateBuilder setMinimumDate(CalendarDay date) {
            this.minimumDate = date;
            return this;
        }

        /**
         * The last day that can be selected or shown; null for no limit.
         */
        public StateBuilder setMaximumDate(CalendarDay date) {
            this.maximumDate = date;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            // The mode is stored but never read, so the grid always shows a whole month;
            // material-calendarview also has a week mode that shows a single week.
            this.calendarMode = mode;
            return this;
        }

        /**
         * Applies the new state: a selection outside the range is cleared, and the shown month
         * moves into the range if it was outside.
         */
        public void commit() {
            state = new State(minimumDate, maximumDate, calendarMode);
            if (selectedDate != null && !isInRange(selectedDate.getDate())) {
                selectedDate = null;
            }
            LocalDate month = shownMonth;
            if (minimumDate != null && month.isBefore(minimumDate.getDate().withDayOfMonth(1))) {
                month = minimumDate.getDate().withDayOfMonth(1);
            }
            if (maximumDate != null && month.isAfter(maximumDate.getDate().withDayOfMonth(1))) {
                month = maximumDate.getDate().withDayOfMonth(1);
            }
            showMonth(month);
        }
    }

    private boolean isInRange(LocalDate date) {
        return (state.minimumDate == null || !date.isBefore(state.minimumDate.getDate()))
                && (state.maximumDate == null || !date.isAfter(state.maximumDate.getDate()));
    }

    private boolean isMonthInRange(LocalDate firstOfMonth) {
        return (state.minimumDate == null || !firstOfMonth.plusMonths(1).minusDays(1).isBefore(state.minimumDate.getDate()))
                && (state.maximumDate == null || !firstOfMonth.isAfter(state.maximumDate.getDate()));
    }

    /**
     * Shows the month of firstOfMonth (when it is in range) and tells the listener if the month
     * changed.
     */
    private void showMonth(LocalDate firstOfMonth) {
        if (!isMonthInRange(firstOfMonth)) {
            return;
        }
        boolean changed = !firstOfMonth.equals(shownMonth);
        shownMonth = firstOfMonth;
        showDays();
        if (changed && monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, CalendarDay.from(shownMonth));
        }
    }

    /**
     * Fills the grid for the shown month and applies the decorators to each of its days. Days of
     * the neighbouring months are left blank.
     */
    private void showDays() {
        String title = DateTimeFormatter.ofPattern("MMMM yyyy", locale).format(shownMonth);
        titleView.setText(title.substring(0, 1).toUpperCase(locale) + title.substring(1));
        previousButton.setEnabled(isMonthInRange(shownMonth.minusMonths(1)));
        previousButton.setAlpha(previousButton.isEnabled() ? 1f : 0.3f);
        nextButton.setEnabled(isMonthInRange(shownMonth.plusMonths(1)));
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.3f);

        int offset = (shownMonth.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        LocalDate gridStart = shownMonth.minusDays(offset);
        for (int i = 0; i < dayViews.length; i++) {
            LocalDate date = gridStart.plusDays(i);
            DayView dayView = dayViews[i];
            if (date.getMonthValue() != shownMonth.getMonthValue()) {
                dayView.setDay(null);
                continue;
            }
            CalendarDay day = CalendarDay.from(date);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            dayView.setDay(day);
            dayView.setEnabled(isInRange(date));
            dayView.setChecked(day.equals(selectedDate));
            dayView.applyFacade(facade);
        }
    }

    private void onDayClicked(DayView dayView) {
        CalendarDay day = dayView.getDay();
        if (day == null || !isInRange(day.getDate())) {
            return;
        }
        selectedDate = day;
        for (DayView other : dayViews) {
            other.setChecked(other.getDay() != null && other.getDay().equals(day));
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, day, true);
        }
    }

    private TextView newHeaderButton(Context context, String text, String description) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setGravity(Gravity.CENTER);
        button.setContentDescription(description);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int resolveAccentColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return a.getColor(0, 0xFF757575);
        } finally {
            a.recycle();
        }
    }

    /**
     * One day of the grid. It is checked while selected, so state list backgrounds can follow
     * the selection.
     */
    private final class DayView extends CheckedTextView {
        private CalendarDay day;

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        CalendarDay getDay() {
            return day;
        }

        void setDay(CalendarDay day) {
            this.day = day;
            if (day == null) {
                setText("");
                setChecked(false);
                setBackground(null);
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }
        }

        void applyFacade(DayViewFacade facade) {
            SpannableString text = new SpannableString(String.valueOf(day.getDate().getDayOfMonth()));
            for (Object span : facade.getSpans()) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(text);
            setAlpha(isEnabled() ? 1f : 0.38f);
            setBackground(new DayBackground(facade.getBackgroundDrawable(), selectionColor));
        }
    }

    /**
     * Background of one day: the decorator's drawable (shared between days, so its state is set
     * from this day's state just before drawing; getDrawable() gives it back) and, while the day
     * is selected, a filled circle in the selection colour on top.
     */
    private static final class DayBackground extends DrawableWrapper {
        private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayBackground(Drawable decoration, int selectionColor) {
            super(decoration);
            selectionPaint.setColor(selectionColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            Drawable decoration = getDrawable();
            if (decoration != null) {
                decoration.setState(getState());
                decoration.setBounds(bounds);
                decoration.draw(canvas);
            }
            if (isChecked(getState())) {
                float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, selectionPaint);
            }
        }

        private static boolean isChecked(int[] state) {
            for (int s : state) {
                if (s == android.R.attr.state_checked) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
            selectionPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            selectionPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
