/*
 * Dialog button listener whose onClick does nothing, for buttons that only close.
 */
package com.valtevel.lupe.ui.activities

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        // No operation
    }
}
