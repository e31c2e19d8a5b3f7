/*
 * A dialog lets the user pick a start and an end day. When the user accepts, it saves them as the
 * shared range in DateRangeBounds and announces the change with a local broadcast. onStart loads
 * the stored range, or today for both ends, into startDate and endDate, then binds the two rows to
 * showDatePicker and draws the labels. Each picker's positive button writes the picked day into
 * one end and moves the other end too when the two would cross.
 */
package com.valtevel.lupe.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.helpers.DateRangeBounds
import app.helpers.DateUtils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.valtevel.lupe.R
import com.valtevel.lupe.widget.CustomTextView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class FilterNotificacionesFragment : DialogFragment() {

    /**
     * Working copy of the range shown in the labels. Pickers change only these, and they reach
     * DateRangeBounds only when the accept button runs.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    private val acceptListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val since = startDate
            val until = endDate
            if (since != null && until != null) {
                DateRangeBounds.instance.setRange(since, until)
                sendFilterChangedBroadcast()
                dismiss()
            }
        }

    }


    /**
     * The intent carries no extras, so receivers of this action learn only that the range changed
     * and must read the range from DateRangeBounds.
     */
    private fun sendFilterChangedBroadcast() {
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("BROADCAST_FILTERS_NOTIFICACIONES_CHANGE"))
    }

    private fun showDatePicker(dateBound: DateBound) {
        // The earliest selectable day is the first of the month one year back. For example, on 15
        // March the first allowed day is 1 March of the previous year, at midnight UTC like the
        // picker's days.
        val nowPastYear = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        nowPastYear.apply {
            timeInMillis = MaterialDatePicker.thisMonthInUtcMilliseconds()
            add(Calendar.YEAR, -1)
        }

        val constraintsBuilder = CalendarConstraints.Builder()
        val listValidators = ArrayList<CalendarConstraints.DateValidator>()
        listValidators.add(DateValidatorPointForward.from(nowPastYear.timeInMillis))


        // The last selectable day comes from DateUtils.getCurrentDate, and the !! throws a
        // NullPointerException if that returns null.
        listValidators.add(DateValidatorPointBackward.before(DateUtils.getCurrentDate()?.time!!))

        // A day is enabled only when both validators accept it.
        val validators = CompositeDateValidator.allOf(listValidators)
        constraintsBuilder.setValidator(validators)
        val builder = MaterialDatePicker.Builder.datePicker()
        builder.setCalendarConstraints(constraintsBuilder.build())

        // The preselected day comes from DateRangeBounds, not from startDate or endDate, so a pick
        // not yet accepted is not preselected. With nothing stored, the picker opens without a
        // selection.
        when (dateBound) {
            DateBound.SINCE -> {
                DateRangeBounds.instance.since?.also {
                    builder.setSelection(it.timeInMillis)
                }
            }
            DateBound.UNTIL -> {
                DateRangeBounds.instance.until?.also { builder.setSelection(it.timeInMillis) }
            }
        }


        val picker = builder.build()
        picker.show(childFragmentManager, picker.toString())
        picker.addOnPositiveButtonClickListener(object : MaterialPickerOnPositiveButtonClickListener<Long> {
            override fun onPositiveButtonClick(selection: Long) {
                // Example: in a zone at UTC+2, a selection of 00:00 UTC on 10 May minus 7,200,000
                // ms is 22:00 UTC on 9 May, which reads as 00:00 on 10 May locally.
                val cal = GregorianCalendar.getInstance()
                // The selection is midnight UTC of the picked day; that day is kept at midnight in
                // the device zone, the zone the labels and the filter use.
                cal.timeInMillis = selection - cal.timeZone.getOffset(selection)
                when (dateBound) {
                    DateBound.SINCE -> {
                        // Example: with 5–10 May shown, choosing 12 May as the start sets both
                        // ends to 12 May, while choosing 7 May changes only the start.
                        if (cal.after(endDate)) { // the endDate is previous to the new startDate. Both dates must be the same.
                            startDate = cal
                            endDate = cal
                            updateDateLabels()
                        } else if (!DateUtils.isSameDay(cal, startDate)) {
                            startDate = cal
                            updateDateLabels()
                        }
                    }
                    DateBound.UNTIL -> {
                        // Example: with 5–10 May shown, choosing 3 May as the end sets both ends
                        // to 3 May.
                        if (cal.before(startDate)) { // the startDate is after the new endDate. Both dates must be the same.
                            startDate = cal
                            endDate = cal
                            updateDateLabels()
                        } else if (!DateUtils.isSameDay(cal, endDate)) {
                            endDate = cal
                            updateDateLabels()
                        }
                    }
                }
            }
        })

    }

    private fun updateDateLabels() {
        // The pattern uses the device's default locale and zone. onStart sets both dates before
        // any call here, so format never gets null.
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val tvSince = requireDialog().findViewById<CustomTextView>(R.id.tv_date_from)
        tvSince.text = simpleDateFormat.format(startDate?.time)
        val tvUntil = requireDialog().findViewById<CustomTextView>(R.id.tv_date_to)
        tvUntil.text = simpleDateFormat.format(endDate?.time)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        this.retainInstance = false
        val alertDialog = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.accept), acceptListener)
            .setNegativeButton(getString(R.string.cancel), null)

        // activity!! throws if the fragment is detached. The layout is inflated without a parent
        // because the AlertDialog hosts it.
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.layout_filter_notificaciones, null)
        alertDialog.setView(view)

        return alertDialog.create()
    }

    override fun onDestroyView() {
        val dialog = dialog
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Runs on every start, so returning to a shown dialog reloads the stored range and discards
     * picks not yet accepted.
     */
    override fun onStart() {
        super.onStart()
        // safety check

        dialog?.also {

            // Start from the stored filter range, or from today when no range is stored.
            DateRangeBounds.instance.also {
                val since = it.since
                val until = it.until
                if (since != null && until != null) {
                    startDate = since
                    endDate = until
                } else {
                    startDate = Calendar.getInstance()
                    endDate = Calendar.getInstance()
                }
            }

            it.findViewById<LinearLayout>(R.id.ly_date_since_filters_notificaciones).setOnClickListener {
                showDatePicker(DateBound.SINCE)
            }
            it.findViewById<LinearLayout>(R.id.ly_date_until_filters_notificaciones).setOnClickListener {
                showDatePicker(DateBound.UNTIL)
            }

            updateDateLabels()
        }

    }

    /**
     * Tells showDatePicker and its listener which end of the range a pick edits.
     */
    private enum class DateBound {
        SINCE, UNTIL
    }
}
