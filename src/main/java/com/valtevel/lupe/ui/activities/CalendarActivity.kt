/*
 * Shows the calendar layout under the toolbar set up by BaseActivity, titled with the calendar
 * string, and keeps no state of its own.
 */
package com.valtevel.lupe.ui.activities

import android.os.Bundle
import com.valtevel.lupe.R
import base.BaseActivity

class CalendarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        setupToolbar()
        setToolbarTitle(getString(R.string.calendar))
    }
}
