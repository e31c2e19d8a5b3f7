package com.valtevel.lupe.ui.activities

import android.os.Bundle
import com.valtevel.lupe.R
import base.BaseActivity

class CalendarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first, then the toolbar is initialised, then titled.
        setContentView(R.layout.activity_calendar)
        setupToolbar()
        setToolbarTitle(getString(R.string.calendar))
    }
}
