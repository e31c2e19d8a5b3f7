package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.core.app.ActivityCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valtevel.lupe.R

// Views of layout activity_main read by MainActivity, looked up on each access.

val Activity.main_navigation: BottomNavigationView
    get() = ActivityCompat.requireViewById<BottomNavigationView>(this, R.id.main_navigation)
