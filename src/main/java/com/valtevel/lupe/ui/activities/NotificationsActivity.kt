/*
 * Shows the signed-in person's notifications as a paged, pull-to-refresh list fetched through
 * ApiService with RxJava. The list can be limited to the date range held in the DateRangeBounds
 * singleton. loadFirstPage resets paging and replaces the list, while the endless scroll listener
 * calls loadNextPage; both hand their results to displayPage, which advances currentPage and sets
 * endReached. The filter button either clears the range or opens the filter dialog, and a local
 * broadcast triggers a reload when the filters change. Tapping an item opens a detail dialog and
 * reports the notification as read.
 */
package com.valtevel.lupe.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtevel.lupe.R
import com.valtevel.lupe.models.Notification
import com.valtevel.lupe.ui.adapters.NotificacionAdapter
import com.valtevel.lupe.ui.fragments.FilterNotificacionesFragment
import base.BaseActivity
import app.helpers.AppPreferences
import app.helpers.DateRangeBounds
import app.helpers.EndlessScrollListener
import app.helpers.NetworkUtils
import app.helpers.ViewStyler
import app.network.ApiService
import app.network.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_notifications.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Pantalla de Notificaciones.
 */
class NotificationsActivity : BaseActivity(), NotificacionAdapter.NotificacionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page index sent by every first-page request; currentPage is reset to it on each first-page
     * load.
     */
    private var startPage = 0
    /**
     * Index of the next page to request. displayPage adds one after each successful page, so with
     * startPage 0 the first scroll load asks for page 1.
     */
    private var currentPage = startPage
    /**
     * Set once a page comes back shorter than pageSize. The scroll listener then stops asking for
     * pages until loadFirstPage clears it.
     */
    private var endReached = false
    /**
     * Items requested per page and the threshold for endReached. A page of 7 ends paging; a page
     * of exactly 10 does not, so one more request is made and its empty result ends it.
     */
    private val pageSize = 10

    /**
     * Nullable and created in onCreate; every request goes through it.
     */
    private var apiService: ApiService? = null

    /**
     * Handles the filter-change broadcast registered in onCreate. The button is refreshed first so
     * its label matches the range the reload will use.
     */
    private val filterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateFilterButton()
            loadFirstPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        setupToolbar()
        setToolbarTitle(getString(R.string.notifications))

        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        val layoutManager = LinearLayoutManager(this)

        ViewStyler.applyRefreshColors(swipeRefresh_notificaciones, this)
        swipeRefresh_notificaciones.setOnRefreshListener(this)

        rv_notificaciones.layoutManager = layoutManager
        val adapter = NotificacionAdapter(this)
        rv_notificaciones.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(rv_notificaciones.context, DividerItemDecoration.VERTICAL)
        rv_notificaciones.addItemDecoration(dividerItemDecoration)

        loadFirstPage()

        // Registered after the first load has started. isLoading treats a visible progress bar or
        // an active refresh spinner as a request in flight, so no next page is requested while
        // either is showing.
        rv_notificaciones.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun isLastPage(): Boolean
                = endReached
            override fun isLoading(): Boolean
                = (progress_bar_notificaciones.visibility == View.VISIBLE) || (swipeRefresh_notificaciones.isRefreshing)

            override fun loadMore() {
                loadNextPage()
            }
        })

        // Acts as a toggle: with a range set, a tap clears it and reloads unfiltered; without one,
        // it opens the filter dialog.
        fab_filter_notificaciones.setOnClickListener {
            if (DateRangeBounds.instance.hasRange()) {
                DateRangeBounds.instance.clear()
                updateFilterButton()
                loadFirstPage()
            } else {
                val filterNotificacionesFragment = FilterNotificacionesFragment()
                // With isCancelable false, the dialog is not dismissed by the back button or by
                // touching outside it.
                filterNotificacionesFragment.isCancelable = false
                filterNotificacionesFragment.show(supportFragmentManager, "FilterNotificacionesDialog")
            }
        }

        // Paired with the unregister in onDestroy. Only broadcasts sent through
        // LocalBroadcastManager with this exact action reach the receiver.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(filterReceiver, IntentFilter("BROADCAST_FILTERS_NOTIFICACIONES_CHANGE"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filterReceiver)
        super.onDestroy()
    }

    private fun updateFilterButton() {
        if (DateRangeBounds.instance.hasRange()) {
            fab_filter_notificaciones.text = getString(R.string.delete_filter)
            fab_filter_notificaciones.icon = ContextCompat.getDrawable(this, R.drawable.ic_clear)
        } else {
            fab_filter_notificaciones.text = getString(R.string.filter)
            fab_filter_notificaciones.icon = ContextCompat.getDrawable(this, R.drawable.ic_filter)
        }
    }

    /**
     * Carga la primera página de notificaciones desde la API usando RxJava2.
     */
    private fun loadFirstPage() {
        // With no network, the spinner is stopped and the current list and paging state are left
        // as they were.
        if (!NetworkUtils.checkNetworkAndToast(this)) {
            swipeRefresh_notificaciones.isRefreshing = false
            return
        }

        // Paging is reset before the request. A first-page load therefore always restarts from
        // startPage, even if later pages were already loaded.
        endReached = false
        currentPage = startPage
        swipeRefresh_notificaciones.isRefreshing = true

        val bounds = DateRangeBounds.instance
        // Both branches ask for the same page, size and sort, newest fecha first. The range
        // variant adds the since and until strings from DateRangeBounds.
        val single = if (bounds.hasRange()) {
            apiService?.getNotificationsInRange(
                startPage, pageSize, "fecha,desc",
                AppPreferences.getPersonalId(),
                bounds.sinceString, bounds.untilString
            )
        } else {
            apiService?.getNotificationsForPerson(
                startPage, pageSize, "fecha,desc",
                AppPreferences.getPersonalId()
            )
        }

        disposables.add(
            single!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Notification>>() {
                    override fun onSuccess(notificaciones: List<Notification>) {
                        displayPage(notificaciones, true)
                    }
                    // On failure the list is emptied and the error text appears both in the empty
                    // view and in a toast, so items from an earlier load or filter do not stay on
                    // screen.
                    override fun onError(e: Throwable) {
                        swipeRefresh_notificaciones.isRefreshing = false
                        (rv_notificaciones!!.adapter as NotificacionAdapter).clear()
                        Toast.makeText(this@NotificationsActivity, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                        empty_view_notificaciones.visibility = View.VISIBLE
                        empty_view_notificaciones.text = getString(R.string.error_network)
                    }
                })
        )
    }

    private fun loadNextPage() {
        // Showing the bar also marks a load in progress for isLoading.
        progress_bar_notificaciones.visibility = View.VISIBLE

        val bounds = DateRangeBounds.instance
        val single = if (bounds.hasRange()) {
            apiService?.getNotificationsInRange(
                currentPage, pageSize, "fecha,desc",
                AppPreferences.getPersonalId(),
                bounds.sinceString, bounds.untilString
            )
        } else {
            apiService?.getNotificationsForPerson(
                currentPage, pageSize, "fecha,desc",
                AppPreferences.getPersonalId()
            )
        }

        disposables.add(
            single!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Notification>>() {
                    override fun onSuccess(notificaciones: List<Notification>) {
                        displayPage(notificaciones, false)
                    }
                    // Only the bar is hidden; currentPage and endReached stay as they were, so the
                    // next scroll toward the end asks for the same page again.
                    override fun onError(e: Throwable) {
                        progress_bar_notificaciones.visibility = View.GONE
                    }
                })
        )
    }

    /**
     * Pinta una página de notificaciones en el RecyclerView.
     */
    private fun displayPage(notificaciones: List<Notification>, isForInitialData: Boolean) {
        // For a first page, the empty view reflects whether anything came back, and the adapter is
        // cleared before adding, so a refresh replaces the list instead of appending to it.
        if (isForInitialData) {
            if (notificaciones.isEmpty()) {
                empty_view_notificaciones.visibility = View.VISIBLE
                empty_view_notificaciones.text = getString(R.string.without_notificacion)
            } else {
                empty_view_notificaciones.visibility = View.GONE
            }
            (rv_notificaciones!!.adapter as NotificacionAdapter).clear()
        }

        // Trace: a first load of 10 items moves currentPage from 0 to 1; a next page of 4 items
        // moves it to 2 and sets endReached.
        currentPage += 1
        if (notificaciones.size < pageSize) {
            endReached = true
        }

        val adapter = rv_notificaciones!!.adapter as NotificacionAdapter
        adapter.addAll(notificaciones)

        // Turns off whichever indicator the caller switched on, which also ends the loading state
        // that isLoading reads.
        if (isForInitialData) {
            swipeRefresh_notificaciones.isRefreshing = false
        } else {
            progress_bar_notificaciones.visibility = View.GONE
        }
    }

    /**
     * Pull-to-refresh reuses the filter-aware first-page load, including its paging reset.
     */
    override fun onRefresh() {
        loadFirstPage()
    }

    override fun onNotificacionClick(notificacion: Notification?) {
        // A null item is ignored. Otherwise the dialog is shown and the read report is sent,
        // neither waiting on the other.
        notificacion?.let {
            showNotificationDialog(it)
            markNotificationRead(it)
        }
    }

    /**
     * Informa a la API de la notificación abierta.
     */
    private fun markNotificationRead(notificacion: Notification) {
        // The call is enqueued and both the response and any failure are ignored, so nothing on
        // screen changes as a result.
        apiService?.markNotificationRead(notificacion.id)?.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) { }
            override fun onFailure(call: Call<Void>, t: Throwable) { }
        })
    }

    /**
     * Muestra un diálogo con el detalle de la notificación.
     */
    private fun showNotificationDialog(notificacion: Notification) {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        // The title is the tipo name, or null when tipo is null. The close button has no listener,
        // so it only dismisses the dialog.
        alertDialogBuilder.setTitle(notificacion.tipo?.name)
        alertDialogBuilder.setMessage(notificacion.asunto)
        alertDialogBuilder.setPositiveButton(R.string.close, null)
        alertDialogBuilder.create().show()
    }
}
