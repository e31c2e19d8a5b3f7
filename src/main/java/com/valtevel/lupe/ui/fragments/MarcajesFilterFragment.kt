/*
 * Shows a dialog that sets the filter range in DatePresetFilter.instance, either from a custom
 * since/until pair or from a one-tap preset. onStart copies the saved range into startDate and
 * endDate, or the current moment if it is incomplete. It also attaches the preset toggle and the
 * two date rows. A custom range is edited locally through showDatePicker, which keeps start no
 * later than end. It is written to the filter only on Accept. Either way, a change ends with the
 * same local broadcast and closes the dialog; Cancel leaves the filter as it was.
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
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.valtevel.lupe.R
import com.valtevel.lupe.widget.CustomTextView
import app.helpers.DatePresetFilter
import app.helpers.DateUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.TimeZone

class MarcajesFilterFragment : DialogFragment() {

    private var viewCache: HashMap<Any, Any>? = null

    private enum class DateBound {
        SINCE,
        UNTIL
    }

    /**
     * Local range being edited. onStart sets it, confirmed picks replace it, and Accept copies it
     * into DatePresetFilter; the preset buttons ignore it.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    private val onAcceptClickListener =
        DialogInterface.OnClickListener { _, _ ->
            val start = startDate ?: return@OnClickListener
            // With a missing bound, Accept leaves the filter untouched and sends no broadcast.
            val end = endDate ?: return@OnClickListener
            val preset = DatePresetFilter.instance
            preset.setRange(start, end)
            // setRange runs first, so the preset filter already holds the new range when the
            // broadcast is sent.
            sendFilterChangedBroadcast()
            dismiss()
        }

    private fun sendFilterChangedBroadcast() {
        // No extras are attached, so receivers must take the range from DatePresetFilter.instance.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("BROADCAST_FILTERS_MARCAJES_CHANGE"))
    }

    /**
     * Se muestra un Date Picker para el límite indicado y la fecha elegida actualiza el rango.
     */
    private fun showDatePicker(whichBound: DateBound) {
        // The lower bound is day 1 of the same month one year earlier. For example, on day 20 of
        // month M in year Y the first enabled day is day 1 of month M in year Y-1, at midnight UTC
        // like the picker's days.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = MaterialDatePicker.thisMonthInUtcMilliseconds()
        calendar.add(Calendar.YEAR, -1)

        val constraintsBuilderRange = CalendarConstraints.Builder()
        val dates = ArrayList<CalendarConstraints.DateValidator>()
        dates.add(DateValidatorPointForward.from(calendar.timeInMillis))
        dates.add(DateValidatorPointBackward.before(DateUtils.getCurrentDate()!!.time))
        // A day is enabled only if both validators pass it: on or after the month start computed
        // above, and bounded above by DateUtils.getCurrentDate.
        val compositeDateValidatorRange = CompositeDateValidator.allOf(dates)
        constraintsBuilderRange.setValidator(compositeDateValidatorRange)

        val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
        val constraints = constraintsBuilderRange.build()
        datePickerBuilder.setCalendarConstraints(constraints)

        // The preselected day is read from the stored filter, not from the local fields, so an
        // unaccepted pick from this session is not the starting selection.
        when (whichBound) {
            DateBound.SINCE -> {
                val since = DatePresetFilter.instance.since
                if (since != null) {
                    datePickerBuilder.setSelection(since.timeInMillis)
                }
            }
            DateBound.UNTIL -> {
                val until = DatePresetFilter.instance.until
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

            // For example, at a device offset of -3 h, midnight UTC of day D minus -10,800,000 ms
            // is 03:00 UTC of D, which is 00:00 of D in the device zone.
            when (whichBound) {
                DateBound.SINCE -> {
                    // Choosing a since day after endDate moves both bounds to that day. For
                    // example, range 5–10 and since 14 gives 14–14.
                    if (date.after(endDate)) {
                        startDate = date
                        endDate = date
                        updateDateLabels()
                    } else {
                        // Compared with the local startDate. Picking that same day changes nothing.
                        if (!DateUtils.isSameDay(date, startDate)) {
                            startDate = date
                            updateDateLabels()
                        }
                    }
                }
                DateBound.UNTIL -> {
                    // Choosing an until day before startDate moves both bounds to it. For example,
                    // range 5–10 and until 2 gives 2–2.
                    if (date.before(startDate)) {
                        startDate = date
                        endDate = date
                        updateDateLabels()
                    }
                    else {
                        // Compared with the local endDate. Picking that same day changes nothing.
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
        // Rewrites both labels from the local fields in the device zone. It must run while the
        // dialog exists, because requireDialog throws otherwise.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")

        val tvFrom: CustomTextView = requireDialog().findViewById(R.id.tv_date_from)
        tvFrom.text = dateFormat.format(startDate?.time)

        val tvTo: CustomTextView = requireDialog().findViewById(R.id.tv_date_to)
        tvTo.text = dateFormat.format(endDate?.time)
    }

    /*  LIFE CYCLE */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        retainInstance = false
        // The negative button has no listener and only closes the dialog, discarding local edits.
        // The positive button applies them through onAcceptClickListener.
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.accept), onAcceptClickListener
            )
            .setNegativeButton(getString(R.string.cancel), null)
        // activity!! throws if the fragment has no activity at this point.
        val inflater = activity!!.layoutInflater
        val content = inflater.inflate(R.layout.layout_filter_marcajes, null)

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

            // Reloaded on each onStart, so edits made before the dialog was stopped are replaced
            // by the stored range.
            val since = DatePresetFilter.instance.since
            val until = DatePresetFilter.instance.until

            if (since != null && until != null) {
                startDate = since
                endDate = until
            } else {
                // If either stored bound is null, both fall back to the current moment, including
                // its time of day.
                startDate = Calendar.getInstance()
                endDate = Calendar.getInstance()
            }


            // The preset buttons bypass Accept. They write to DatePresetFilter at once and never
            // use startDate or endDate.
            val toggle: MaterialButtonToggleGroup = dialog.findViewById(R.id.toggle_group_period_filter)
            // Only checked events act. Unchecking a button is ignored. The listener of an earlier
            // start is dropped first, so each check acts once.
            toggle.clearOnButtonCheckedListeners()
            toggle.addOnButtonCheckedListener { _, checkedId, isChecked ->

                if (isChecked) {
                    when (checkedId) {
                        // setToday and setThisMonth work out their own bounds inside
                        // DatePresetFilter. The broadcast follows, and then the dialog closes
                        // without Accept.
                        R.id.btn_today -> {
                            DatePresetFilter.instance.setToday()
                            sendFilterChangedBroadcast()
                            dismiss()
                        }
                        R.id.btn_this_month -> {
                            DatePresetFilter.instance.setThisMonth()
                            sendFilterChangedBroadcast()
                            dismiss()
                        }
                        else -> Unit
                    }
                }
            }

            val startLayout: LinearLayout = dialog.findViewById(R.id.ly_date_since_filters_marcajes)
            // setOnClickListener replaces any listener set by an earlier onStart, so a tap opens a
            // single picker.
            startLayout.setOnClickListener {
                showDatePicker(DateBound.SINCE)
            }

            val endLayout: LinearLayout = dialog.findViewById(R.id.ly_date_until_filters_marcajes)
            endLayout.setOnClickListener {
                showDatePicker(DateBound.UNTIL)
            }

            // Called once both fields hold values, so the labels start from the loaded or default
            // range.
            updateDateLabels()
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
