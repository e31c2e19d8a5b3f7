/*
 * Builds a one-button alert in CustomAlertDialogStyle with the user_without_employee message, and
 * the accept button only dismisses it. Building inside onCreateDialog lets the fragment manager
 * rebuild the dialog after a configuration change.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valtevel.lupe.R

/**
 * Shown after login when the account has no employee linked, so the app cannot be used with it.
 */
class LoginDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogStyle)
            .setMessage(getString(R.string.user_without_employee))
            .setPositiveButton(R.string.accept) { _, _ -> dismiss() }
            .create()
    }
}
