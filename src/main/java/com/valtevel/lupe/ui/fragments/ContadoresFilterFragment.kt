/*
 * Shows a dialog for choosing a since/until date range and, on Accept, stores it in
 * DateRangeFilter.instance and announces the change with a local broadcast. onStart loads the
 * saved range into startDate and endDate, or sets both to the current moment. It then wires the
 * two date rows to showDatePicker. Each confirmed pick edits only those two fields and keeps the
 * start no later than the end. updateDateLabels mirrors the fields on screen. Nothing reaches the
 * shared filter until onAcceptClickListener runs, and Cancel drops every edit.
 */
package com.valtevel.lupe.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.valtevel.lupe.R
import com.valtevel.lupe.widget.CustomTextView
import app.helpers.DateRangeFilter
import app.helpers.DateUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.TimeZone

class ContadoresFilterFragment : DialogFragment() {

    private var viewCache: HashMap<Any, Any>? = null

    private enum class DateBound {
        SINCE,
        UNTIL
    }

    /**
     * Working copy of the range being edited. onStart fills it, each picker confirmation changes
     * it, and it is written to DateRangeFilter only from onAcceptClickListener.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    private val onAcceptClickListener =
        DialogInterface.OnClickListener { _, _ ->
            val start = startDate ?: return@OnClickListener
            // If either bound is still null, Accept stores nothing and sends no broadcast.
            val end = endDate ?: return@OnClickListener
            DateRangeFilter.instance.setRange(start, end)
            // The broadcast goes out after setRange, so the new range is already stored when
            // receivers are notified.
            sendFilterChangedBroadcast()
            dismiss()
        }

    private fun sendFilterChangedBroadcast() {
        // The intent has only an action and no extras, so the range itself has to be read from
        // DateRangeFilter.instance.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("BROADCAST_FILTERS_CONTADORES_CHANGE"))
    }

    /**
     * Se muestra un Date Picker para el límite indicado y la fecha elegida actualiza el rango.
     */
    private fun showDatePicker(whichBound: DateBound) {
        // Earliest selectable day is the first of the same month one year back. For example, from
        // day 20 of month M in year Y it is day 1 of month M in year Y-1, at midnight UTC like the
        // picker's days.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = MaterialDatePicker.thisMonthInUtcMilliseconds()
        calendar.add(Calendar.YEAR, -1)

        val constraintsBuilderRange = CalendarConstraints.Builder()
        val dates = ArrayList<CalendarConstraints.DateValidator>()
        dates.add(DateValidatorPointForward.from(calendar.timeInMillis))
        dates.add(DateValidatorPointBackward.before(DateUtils.getCurrentDate()!!.time))
        // allOf enables a day only when every validator accepts it. That means no earlier than the
        // month start computed above and bounded above by the instant DateUtils.getCurrentDate
        // returns.
        val compositeDateValidatorRange = CompositeDateValidator.allOf(dates)
        constraintsBuilderRange.setValidator(compositeDateValidatorRange)

        val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
        val constraints = constraintsBuilderRange.build()
        datePickerBuilder.setCalendarConstraints(constraints)

        // The initial selection comes from the saved filter, not from startDate/endDate, so a pick
        // made in this dialog but not yet accepted is not preselected.
        when (whichBound) {
            DateBound.SINCE -> {
                val since = DateRangeFilter.instance.since
                if (since != null) {
                    datePickerBuilder.setSelection(since.timeInMillis)
                }
            }
            DateBound.UNTIL -> {
                val until = DateRangeFilter.instance.until
                if (until != null) {
                    datePickerBuilder.setSelection(until.timeInMillis)
                }
            }
        }

        val datePicker = datePickerBuilder.build()

        datePicker.show(childFragmentManager, datePicker.toString())

        datePicker.addOnPositiveButtonClickListener { selection ->
            val date = GregorianCalendar.getInstance()
            // The selection is midnight UTC of the picked day; that day is kept at midnight in the
            // device zone, the zone the labels and the filter use.
            date.timeInMillis = selection - date.timeZone.getOffset(selection)

            // Worked example for the conversion: with a device offset of +2 h, day D arrives as
            // midnight UTC, and subtracting 7,200,000 ms gives 22:00 UTC of D-1, which is 00:00 of
            // D locally.
            when (whichBound) {
                DateBound.SINCE -> {
                    // A since day past endDate collapses both bounds onto it so start never
                    // exceeds end. For example, range 5–10 with since 12 becomes 12–12.
                    if (date.after(endDate)) {
                        startDate = date
                        endDate = date
                        updateDateLabels()
                    } else {
                        // The check is against the local startDate, the one the label shows.
                        if (!DateUtils.isSameDay(date, startDate)) {
                            startDate = date
                            updateDateLabels()
                        }
                    }
                }
                DateBound.UNTIL -> {
                    // Mirror case: an until day before startDate sets both bounds to it. For
                    // example, range 5–10 with until 3 becomes 3–3.
                    if (date.before(startDate)) {
                        startDate = date
                        endDate = date
                        updateDateLabels()
                    }
                    else {
                        // Labels are redrawn only when the day really changes, and re-picking the
                        // shown until day leaves everything as it is.
                        if (!DateUtils.isSameDay(date, endDate)) {
                            endDate = date
                            updateDateLabels()
                        }
                    }
                }
            }
        }
    }

    private fun updateDateLabels() {
        // Both labels are rebuilt from the two fields in the device default zone and locale.
        // requireDialog throws if the dialog does not exist.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")

        val tvFrom: CustomTextView = requireDialog().findViewById(R.id.tv_date_from)
        tvFrom.text = dateFormat.format(startDate?.time)

        val tvTo: CustomTextView = requireDialog().findViewById(R.id.tv_date_to)
        tvTo.text = dateFormat.format(endDate?.time)
    }

    /*  LIFE CYCLE */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        retainInstance = false
        // Cancel has no listener, so it just closes the dialog and the edited range is lost.
        // Accept runs onAcceptClickListener.
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.accept), onAcceptClickListener
            )
            .setNegativeButton(getString(R.string.cancel), null)
        val inflater = requireActivity().layoutInflater
        // The layout is inflated without a parent and given to the builder. Its views are found
        // later through the dialog in onStart and updateDateLabels.
        val content = inflater.inflate(R.layout.layout_filter_contadores, null)

        builder.setView(content)

        return builder.create()
    }

    override fun onDestroyView() {
        val dialog = this.dialog
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()

        val dialog = this.dialog

        // Cuando comienza, en caso de que ya se haya creado
        if (dialog != null) {

            // Every onStart reloads from the filter, so picks that were not yet accepted are
            // replaced when the dialog starts again.
            val since = DateRangeFilter.instance.since
            val until = DateRangeFilter.instance.until

            if (since != null && until != null) {
                startDate = since
                endDate = until
            } else {
                // Unless both saved bounds exist, each defaults to the current moment, time of day
                // included rather than midnight.
                startDate = Calendar.getInstance()
                endDate = Calendar.getInstance()
            }

            val startLayout: LinearLayout = dialog.findViewById(R.id.ly_date_since_filters_contadores)
            // setOnClickListener replaces the listener from any earlier onStart, so one tap opens
            // one picker.
            startLayout.setOnClickListener {
                showDatePicker(DateBound.SINCE)
            }

            val endLayout: LinearLayout = dialog.findViewById(R.id.ly_date_until_filters_contadores)
            endLayout.setOnClickListener {
                showDatePicker(DateBound.UNTIL)
            }

            // Runs last, after both fields have been set, so the labels show the loaded or default
            // range.
            updateDateLabels()
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
