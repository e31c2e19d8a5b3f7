/*
 * Shows a calendar limited to the current year, colours the days that have scheduled events, and
 * opens a dialog with the event title when a day is selected. On view creation it builds the API,
 * then calls loadAgendas, which calls loadHorarios once exactly one agenda is returned, which then
 * calls decorateMonth for the current month. Later month changes call decorateMonth for months not
 * yet decorated. The event list, the set of decorated months and the per-colour drawable cache are
 * shared by these steps, and both network subscriptions are collected in one composite.
 */
package com.valtevel.lupe.ui.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import base.BaseFragment
import com.valtevel.lupe.R
import com.valtevel.lupe.models.CalendarEvent
import com.valtevel.lupe.models.Year
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import decorators.DefaultDecorator
import decorators.EventDecorator
import app.helpers.DateUtils
import app.network.ApiService
import app.network.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class CalendarFragment : BaseFragment() {

    /**
     * Set in onViewCreated before any request runs; loadAgendas and loadHorarios dereference it
     * with !!, so they must not be called earlier.
     */
    private var repository: ApiService? = null

    private val disposables = CompositeDisposable()

    /**
     * Events of the single current agenda; stays empty until a non-empty schedule arrives, and
     * both the month listener and showHorarioDetails return early while it is empty.
     */
    private var horarios: List<CalendarEvent> = ArrayList()

    /**
     * 0-based month indices already decorated, checked so a revisited month adds no duplicate
     * decorators; no year is stored, which relies on the calendar range being one year.
     */
    private val loadedMonths: MutableList<Int> = ArrayList()

    /**
     * One StateListDrawable per colour string, shared by every event day of that colour.
     */
    private val colorDrawables: MutableMap<String, StateListDrawable> = HashMap()

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        repository = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        loadAgendas()

        val materialCalendarView = requireView().findViewById<MaterialCalendarView>(R.id.calendarView)

        materialCalendarView.setSelectedDate(LocalDate.now())
        // Selecting a day refreshes decorators and opens a dialog for each event on that date.
        materialCalendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                widget.invalidateDecorators()
                showHorarioDetails(date)
            }
        })

        materialCalendarView.setDateTextAppearance(R.style.EventDayAppearance)

        // The range runs from the first to the last day of the current year, so navigation never
        // leaves one year.
        materialCalendarView.state()
            .edit()
            .setMinimumDate(CalendarDay.from(DateUtils.getCurrentYear(), Month.JANUARY.value, 1))
            .setMaximumDate(CalendarDay.from(DateUtils.getCurrentYear(), Month.DECEMBER.value, 31))
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit()

        materialCalendarView.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
                // Months shown before the schedule arrives are not recorded, so they are decorated
                // on a later visit once events exist.
                if (horarios.isEmpty()) {
                    return
                }
                // CalendarDay months are 1-based, loaded months are stored 0-based
                if (!loadedMonths.contains(date.month - 1)) {
                    // Decoration is posted through the hosting activity, which must still be
                    // attached or the !! throws.
                    activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            decorateMonth(date.month - 1, date.year)
                        }
                    })
                }
            }
        })

        materialCalendarView.invalidateDecorators()
        materialCalendarView.addDecorator(DefaultDecorator())
    }

    /**
     * The agenda list is fetched on the io scheduler and handled on the main thread. Exactly one
     * agenda continues to loadHorarios with its id, leaving the progress bar visible; zero or
     * several agendas hide the bar and show an error dialog, and a failure hides it and shows a
     * network toast.
     */
    private fun loadAgendas() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

        progressBar.visibility = View.VISIBLE

        val disposable = repository!!
            .getCurrentAgenda()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<Year>>() {
                override fun onSuccess(agendas: List<Year>) {
                    if (agendas.size > 1) {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                        progressBar.visibility = View.INVISIBLE

                        showErrorDialog(getString(R.string.error_multiples_agendas_current_year))
                    } else if (agendas.isEmpty()) {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                        progressBar.visibility = View.INVISIBLE

                        showErrorDialog(getString(R.string.error_none_agendas_current_year))
                    } else {
                        loadHorarios(agendas[0].id)
                    }
                }

                override fun onError(e: Throwable) {
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                    progressBar.visibility = View.INVISIBLE

                    Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                }
            })

        disposables.add(disposable)
    }

    /**
     * Fetches the events of the given agenda, passing its id as a string. An empty result only
     * hides the progress bar, leaving horarios empty so the calendar stays undecorated and day
     * taps do nothing.
     */
    private fun loadHorarios(yearId: Long) {
        val disposable: Disposable = repository!!
            .getAgendaSchedules(yearId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<CalendarEvent>>() {
                override fun onSuccess(horarios: List<CalendarEvent>) {
                    if (horarios.isEmpty()) {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                        progressBar.visibility = View.INVISIBLE

                        return
                    }

                    this@CalendarFragment.horarios = horarios
                    // Subtracting one gives the 0-based index that HorarioMonthFilter compares
                    // with Calendar.MONTH and that loadedMonths stores.
                    decorateMonth(DateUtils.getCurrentMonth() - 1, DateUtils.getCurrentYear())
                }

                override fun onError(e: Throwable) {
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                    progressBar.visibility = View.INVISIBLE

                    Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                }
            })

        disposables.add(disposable)
    }

    /**
     * The month is 0-based. It is recorded before filtering, so it is not retried even if
     * decoration fails. The list is filtered synchronously to events of this year and month, each
     * match adds one EventDecorator, and completion or an error hides the progress bar.
     */
    private fun decorateMonth(month: Int, year: Int) {
        if (loadedMonths.contains(month)) {
            return
        }

        loadedMonths.add(month)

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

        progressBar.visibility = View.VISIBLE

        val observable = horarios
            .toObservable()
            .filter(HorarioMonthFilter(year, month))

        // subscribeBy takes the error handler, then the completion handler, then the per-event
        // handler.
        observable.subscribeBy(object : (Throwable) -> Unit {
            override fun invoke(throwable: Throwable) {
                logError(throwable)
            }

            fun logError(throwable: Throwable) {
                throwable.printStackTrace()

                val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                progressBar.visibility = View.INVISIBLE
            }
        }, {
            hideProgress()
        }, object : (CalendarEvent) -> Unit {
            override fun invoke(horario: CalendarEvent) {
                decorateHorario(horario)
            }

            fun decorateHorario(horario: CalendarEvent) {
                val calendar = DateUtils.parseCalendar(horario.fecha, "yyyy-MM-dd")

                // An unparsable date skips only this event; the stream continues and completion
                // hides the bar again.
                if (calendar == null) {
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

                    progressBar.visibility = View.INVISIBLE

                    return
                }

                // When an alternative schedule has a title, its colour wins, matching the title
                // choice in showHorarioDialog.
                val colorStr = if (horario.horarioAlternativoTitulo != null) horario.horarioAlternativoColor else horario.horarioColor

                if (colorDrawables.containsKey(colorStr)) {
                    val materialCalendarView = requireView().findViewById<MaterialCalendarView>(R.id.calendarView)

                    materialCalendarView.addDecorator(EventDecorator(
                        requireContext(),
                        CalendarDay.from(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH)),
                        colorDrawables[colorStr]!!
                    ))
                } else {
                    // First use of a colour: the shared decorator drawable is tinted with SRC_ATOP
                    // so its shape keeps its alpha and takes the colour. A colour string that
                    // parseColor cannot read throws, which the subscriber routes to the error
                    // handler, ending this month's decoration.
                    val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.box_event_decorator)
                    val colorFilter = PorterDuffColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.SRC_ATOP)

                    drawable?.clearColorFilter()
                    drawable!!.setColorFilter(colorFilter)

                    val stateListDrawable = StateListDrawable()

                    // Only the unchecked state has a drawable, so a selected day shows no coloured
                    // box.
                    stateListDrawable.addState(intArrayOf(-android.R.attr.state_checked), drawable)

                    val materialCalendarView = requireView().findViewById<MaterialCalendarView>(R.id.calendarView)

                    materialCalendarView.addDecorator(EventDecorator(
                        requireContext(),
                        CalendarDay.from(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH)),
                        stateListDrawable
                    ))

                    // Cached after first use so later events with this colour reuse the same
                    // drawable.
                    colorDrawables[colorStr] = stateListDrawable
                }
            }
        })
    }

    private fun hideProgress() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar_calendar)

        progressBar.visibility = View.INVISIBLE
    }

    /**
     * Formats the selected day as yyyy-MM-dd and matches it exactly against each event's fecha;
     * every match opens its own dialog, so two events on one day stack two dialogs. Errors are
     * printed and completion is ignored.
     */
    private fun showHorarioDetails(date: CalendarDay) {
        if (horarios.isEmpty()) {
            return
        }

        val dateStr = DateUtils.formatLocalDate(date.date, "yyyy-MM-dd")

        val observable =
            horarios
                .toObservable()
                .filter(HorarioDateFilter(dateStr))

        observable.subscribeBy(PrintStackTraceAction, NoOpAction, object : (CalendarEvent) -> Unit {
            override fun invoke(horario: CalendarEvent) {
                showHorarioDialog(horario)
            }

            fun showHorarioDialog(horario: CalendarEvent) {
                val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogStyle)

                builder.setTitle(getString(R.string.horario))
                builder.setMessage(if (horario.horarioAlternativoTitulo != null) horario.horarioAlternativoTitulo else horario.horarioTitulo)
                builder.setPositiveButton(R.string.accept, null)

                builder.create().show()
            }
        })
    }

    /**
     * Error dialog whose single button only dismisses it.
     */
    private fun showErrorDialog(message: String) {
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogStyle)

        builder.setTitle(getString(R.string.error))
        builder.setMessage(message)
        builder.setPositiveButton(R.string.continue_, null)

        builder.create().show()
    }
}
