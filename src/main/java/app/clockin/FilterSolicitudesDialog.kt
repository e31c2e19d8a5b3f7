/*
 * Lets the user pick which request statuses to show, storing the choice in the shared StatusFilter
 * singleton and announcing it with a local broadcast. onStart copies the current StatusFilter
 * flags into four local booleans, checks the matching buttons and records later toggles in those
 * booleans. Only the positive button writes them back, so cancelling leaves the filter unchanged.
 * Checking the all button instead clears the filter, broadcasts and closes at once.
 */
package app.clockin

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.helpers.StatusFilter
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.valtevel.lupe.R

class FilterSolicitudesDialog : DialogFragment() {

    /**
     * Working copies of the filter flags, loaded in onStart and edited by button toggles;
     * StatusFilter itself is untouched until accept.
     */
    private var pendingChecked: Boolean = false
    private var approvedChecked: Boolean = false
    private var rejectedChecked: Boolean = false
    private var canceledChecked: Boolean = false

    private val applyFilterListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            StatusFilter.instance.apply {
                setApproved(approvedChecked)
                setPending(pendingChecked)
                setRejected(rejectedChecked)
                setCancelled(canceledChecked)
            }

            // The broadcast is sent only after all four setters have run, so any receiver sees the
            // complete new filter.
            broadcastFiltersChange()
            dismiss()
        }
    }

    private fun broadcastFiltersChange() {
        LocalBroadcastManager.getInstance(requireContext())
            .sendBroadcast(Intent("BROADCAST_FILTERS_SOLICITUDES_CHANGE"))
    }

    private fun restoreCheckedButtons() {
        requireDialog().findViewById<MaterialButton>(R.id.btn_pending).isChecked = pendingChecked
        requireDialog().findViewById<MaterialButton>(R.id.btn_approved).isChecked = approvedChecked
        requireDialog().findViewById<MaterialButton>(R.id.btn_rejected).isChecked = rejectedChecked
        requireDialog().findViewById<MaterialButton>(R.id.btn_canceled).isChecked = canceledChecked
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        retainInstance = false
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.accept), applyFilterListener)
            .setNegativeButton(getString(R.string.cancel), null)
            .setView(activity?.layoutInflater?.inflate(R.layout.layout_filter_solicitudes, null)!!)
        return builder.create()
    }

    override fun onDestroyView() {
        if (dialog != null && retainInstance)
            dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // An AlertDialog installs its content view only when it is shown, so the button lookups
        // happen here rather than in onCreateDialog.
        val dialog = this.dialog as AlertDialog?
        if (dialog != null) {
            StatusFilter.instance.apply {
                approvedChecked = isApproved()
                pendingChecked = isPending()
                rejectedChecked = isRejected()
                canceledChecked = isCancelled()
            }

            val toggleFilterAllGroup = dialog.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group_solicitud_filter)
            toggleFilterAllGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (isChecked) {
                    // Only checking the all button reacts; unchecking it does nothing.
                    if (checkedId == R.id.btn_solicitud_all) {
                        StatusFilter.instance.clear()
                        broadcastFiltersChange()
                        dismiss()
                    }
                }
            }

            // Buttons are restored before the status listener is attached, so setting them here
            // does not pass through that listener.
            restoreCheckedButtons()

            val toggleFilterStatusGroup = dialog.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group_estado_solicitudes)
            // Each toggle changes only its own flag; for example, unchecking btn_pending sets
            // pendingChecked to false and leaves the other three as they were.
            toggleFilterStatusGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
                when (checkedId) {
                    R.id.btn_pending -> pendingChecked = isChecked
                    R.id.btn_approved -> approvedChecked = isChecked
                    R.id.btn_rejected -> rejectedChecked = isChecked
                    R.id.btn_canceled -> canceledChecked = isChecked
                }
            }
        }
    }

}
