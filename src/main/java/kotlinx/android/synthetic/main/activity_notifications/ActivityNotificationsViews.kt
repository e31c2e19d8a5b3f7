/*
 * Extension properties on any Activity that find each view by id through
 * ActivityCompat.requireViewById. That call throws IllegalArgumentException when the current
 * layout has no such view, rather than returning null. Nothing is cached, so every read sees the
 * views of the activity's current content.
 */
package kotlinx.android.synthetic.main.activity_notifications

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.valtevel.lupe.R

// Views of layout activity_notifications read by NotificationsActivity, looked up on each access.

val Activity.swipeRefresh_notificaciones: SwipeRefreshLayout
    get() = ActivityCompat.requireViewById<SwipeRefreshLayout>(this, R.id.swipeRefresh_notificaciones)

val Activity.rv_notificaciones: RecyclerView
    get() = ActivityCompat.requireViewById<RecyclerView>(this, R.id.rv_notificaciones)

/**
 * Typed as plain View, so any view class the layout holds under that id fits.
 */
val Activity.progress_bar_notificaciones: View
    get() = ActivityCompat.requireViewById<View>(this, R.id.progress_bar_notificaciones)

val Activity.fab_filter_notificaciones: ExtendedFloatingActionButton
    get() = ActivityCompat.requireViewById<ExtendedFloatingActionButton>(this, R.id.fab_filter_notificaciones)

val Activity.empty_view_notificaciones: TextView
    get() = ActivityCompat.requireViewById<TextView>(this, R.id.empty_view_notificaciones)
