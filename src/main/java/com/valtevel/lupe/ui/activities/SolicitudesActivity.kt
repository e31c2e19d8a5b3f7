/*
 * Shows the current user's requests in a paged list that is reloaded by a swipe, by a filter
 * change, by an OK result from the form or view screen, and after a successful cancel.
 * loadFirstPage resets paging and replaces the list. The scroll listener calls loadMorePage for
 * later pages while endReached is false and nothing is loading. Both loads feed populateList,
 * which advances currentPage and marks the end when a page comes back shorter than pageSize.
 * Loading state is read from the views themselves: the swipe indicator for a first page and the
 * progress bar for later pages. Whether StatusFilter has any status selected picks which API
 * endpoint is called.
 */
package com.valtevel.lupe.ui.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseActivity
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.valtevel.lupe.R
import com.valtevel.lupe.ViewIds
import com.valtevel.lupe.models.Solicitud
import com.valtevel.lupe.ui.adapters.SolicitudAdapter
import com.valtevel.lupe.widget.CustomTextView
import com.valtevel.lupe.widget.EmptyRecyclerView
import app.clockin.FilterSolicitudesDialog
import app.helpers.AppPreferences
import app.helpers.EndlessScrollListener
import app.helpers.NetworkUtils
import app.helpers.StatusFilter
import app.helpers.ViewStyler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import io.sulek.ssml.SSMLLinearLayoutManager
import app.network.ApiService
import app.network.RetrofitProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SolicitudesActivity : BaseActivity(), SolicitudAdapter.SolicitudListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page index that every first load asks for; later pages count up from it through currentPage.
     */
    private var startPage = 0
    /**
     * Set once a page returns fewer than pageSize items; the scroll listener then reports the last
     * page and stops calling loadMorePage until loadFirstPage clears it.
     */
    private var endReached = false
    /**
     * Created in onCreate before the first load; both loads use !! on the call they build from it.
     */
    private var apiService: ApiService? = null
    /**
     * onActivityResult reloads only for this code or requestCodeView, and only with RESULT_OK.
     */
    private val requestCodeForm = 10
    private val requestCodeView = 11
    /**
     * Doubles as the end-of-list test: a page of 7 items is shorter than 10, so endReached is set.
     */
    private val pageSize = 10
    /**
     * Each loaded page adds one, so after the first page of 10 it is 1 and the next request asks
     * for page 1.
     */
    private var currentPage = startPage
    /**
     * Registered at the end of onCreate and unregistered in onDestroy. Each filter change
     * refreshes the button's label and icon first, then reloads from the first page.
     */
    private val filtersChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateFilterButton()
            loadFirstPage()
        }
    }

    /**
     * Restarts paging: resets endReached and the page counter, then replaces the list with page
     * startPage.
     */
    private fun loadFirstPage() {
        // Without a network only the swipe indicator is stopped; paging state and the rows already
        // shown are left as they were.
        if (!NetworkUtils.checkNetworkAndToast(this)) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = false
            return
        }

        endReached = false
        currentPage = startPage
        // A visible swipe indicator also makes isLoading true, so no further page starts while
        // this first page is pending.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = true

        // A further page still loading belongs to the old list, so it is dropped with its indicator.
        disposables.clear()
        findViewById<ProgressBar>(ViewIds.progress_bar_solicitudes).visibility = View.GONE

        // Both endpoints get the same sort string and page size, so the first page and later pages
        // come from one ordering.
        var modelCall: Single<List<Solicitud>>? = null
        if (StatusFilter.instance.hasAny()) {
            modelCall = apiService?.getRequests(startPage, pageSize, "fechaHoraCreacion,desc", StatusFilter.instance.statusNames.toTypedArray(), AppPreferences.getPersonalId())
        } else {
            modelCall = apiService?.getRequestsForApplicant(startPage, pageSize, "fechaHoraCreacion,desc", AppPreferences.getPersonalId())
        }

        // The call runs on the io scheduler and answers on the main thread, because both callbacks
        // touch views.
        disposables.add(
            modelCall!!.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object: DisposableSingleObserver<List<Solicitud>>() {

                        // A failed refresh empties the list and shows the network error in the
                        // empty view, so no stale rows stay beside the message.
                        override fun onError(e: Throwable) {
                            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = false
                            (findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).adapter as SolicitudAdapter).clear()
                            Toast.makeText(this@SolicitudesActivity, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                            findViewById<CustomTextView>(ViewIds.empty_view_solicitudes).visibility = View.VISIBLE
                            findViewById<CustomTextView>(ViewIds.empty_view_solicitudes).text = getString(R.string.error_network)
                        }

                        // refresh = true makes populateList clear the old rows before adding
                        // these.
                        override fun onSuccess(solicitudes: List<Solicitud>) {
                            populateList(solicitudes, true)
                        }

                    })
        )
    }

    /**
     * Asks for currentPage, which populateList has already advanced past the last page received.
     * Unlike loadFirstPage it does no network check and resets nothing. The visible progress bar
     * keeps isLoading true until populateList or onError hides it.
     */
    private fun loadMorePage() {
        findViewById<ProgressBar>(ViewIds.progress_bar_solicitudes).visibility = View.VISIBLE

        var modelCall: Single<List<Solicitud>>? = null
        if (StatusFilter.instance.hasAny()) {
            modelCall = apiService?.getRequests(currentPage, pageSize, "fechaHoraCreacion,desc", StatusFilter.instance.statusNames.toTypedArray(), AppPreferences.getPersonalId())
        } else {
            modelCall = apiService?.getRequestsForApplicant(currentPage, pageSize, "fechaHoraCreacion,desc", AppPreferences.getPersonalId())
        }

        disposables.add(
            modelCall!!.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: DisposableSingleObserver<List<Solicitud>>() {

                    // currentPage is not advanced on failure, so the next scroll asks for the same
                    // page again.
                    override fun onError(e: Throwable) {
                        findViewById<ProgressBar>(ViewIds.progress_bar_solicitudes).visibility = View.GONE
                    }

                    override fun onSuccess(solicitudes: List<Solicitud>) {
                        populateList(solicitudes, false)
                    }

                })
        )
    }

    /**
     * Example: a refresh returning 10 items moves currentPage from 0 to 1 and leaves endReached
     * false. A following page returning 4 items moves currentPage to 2 and sets endReached. An
     * empty refresh shows the without_solicitud text, clears the rows and sets endReached, because
     * 0 < 10.
     */
    private fun populateList(list: List<Solicitud>, refresh: Boolean) {
        if (refresh) {
            if (list.isNotEmpty()) {
                findViewById<CustomTextView>(ViewIds.empty_view_solicitudes).visibility = View.GONE
            } else {
                findViewById<CustomTextView>(ViewIds.empty_view_solicitudes).visibility = View.VISIBLE
                findViewById<CustomTextView>(ViewIds.empty_view_solicitudes).text = getString(R.string.without_solicitud)
            }
            (findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).adapter as SolicitudAdapter).clear()
        }

        // Advanced even for an empty page; the endReached check below stops any further request in
        // that case.
        currentPage++

        if (list.size < pageSize)
            endReached = true

        (findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).adapter as SolicitudAdapter).addAll(list)

        // Only the indicator that matches this kind of load is stopped, and stopping it clears
        // isLoading for the scroll listener.
        if (refresh) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = false
        } else {
            findViewById<ProgressBar>(ViewIds.progress_bar_solicitudes).visibility = View.GONE
        }
    }

    /**
     * The swipe gesture always restarts from the first page.
     */
    override fun onRefresh() {
        loadFirstPage()
    }

    /**
     * The form gets the request as JSON plus its list position. Its OK result comes back through
     * onActivityResult with requestCodeForm.
     */
    override fun onSolicitudEdit(solicitud: Solicitud, position: Int) {
        val intent = Intent(this@SolicitudesActivity, CreateOrEditSolicitudActivity::class.java)
        intent.putExtra(CreateOrEditSolicitudActivity.SOLICITUD_EXTRA, Gson().toJson(solicitud))
        intent.putExtra(CreateOrEditSolicitudActivity.POSITION_EXTRA, position)
        startActivityForResult(intent, requestCodeForm)
    }

    /**
     * The view screen gets only the JSON, under its own key.
     */
    override fun onSolicitudView(solicitud: Solicitud, position: Int) {
        val intent = Intent(this@SolicitudesActivity, ViewSolicitudActivity::class.java)
        intent.putExtra(ViewSolicitudActivity.key, Gson().toJson(solicitud))
        startActivityForResult(intent, requestCodeView)
    }

    /**
     * Cancelling always goes through the confirmation dialog first.
     */
    override fun onSolicitudCancel(solicitud: Solicitud, position: Int) {
        showCancelDialog(solicitud)
    }

    /**
     * Any OK result reloads the whole list from the first page rather than updating one row.
     * loadFirstPage turns the indicator off again when there is no network.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == requestCodeView || requestCode == requestCodeForm) && resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = true
            loadFirstPage()
        }
    }

    /**
     * The adapter must be set before loadFirstPage, because populateList and onError cast the
     * adapter to SolicitudAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solicitud)
        setupToolbar()
        setToolbarTitle(getString(R.string.solicitud))
        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes)
        ViewStyler.applyRefreshColors(swipeRefreshLayout, this)
        swipeRefreshLayout.setOnRefreshListener(this)

        // The same layout manager instance is attached to the list and passed to
        // EndlessScrollListener below.
        val linearLayoutManager = SSMLLinearLayoutManager(this)
        findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).layoutManager = linearLayoutManager
        findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).adapter = SolicitudAdapter(this)
        findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).addItemDecoration(DividerItemDecoration(findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).context, DividerItemDecoration.VERTICAL))
        loadFirstPage()

        // isLastPage and isLoading answer from endReached and from the two visible indicators, so
        // these lambdas share state with loadFirstPage and populateList.
        findViewById<EmptyRecyclerView>(ViewIds.rv_solicitudes).addOnScrollListener(object : EndlessScrollListener(linearLayoutManager) {

            override fun loadMore() {
                loadMorePage()
            }

            override fun isLastPage(): Boolean {
                return endReached
            }

            // A page is still loading while the progress bar shows or a refresh runs
            override fun isLoading(): Boolean {
                return findViewById<ProgressBar>(ViewIds.progress_bar_solicitudes).visibility == View.VISIBLE ||
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing
            }
        })

        // The button acts as a toggle. With any status selected it clears the filter and reloads
        // at once. Otherwise it opens a dialog that cannot be dismissed by cancelling, and
        // updateFilterButton keeps the label matching this branch.
        findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_solicitudes).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (StatusFilter.instance.hasAny()) {
                    StatusFilter.instance.clear()
                    updateFilterButton()
                    loadFirstPage()
                } else {
                    val dialog = FilterSolicitudesDialog()
                    dialog.isCancelable = false
                    dialog.show(supportFragmentManager, "FilterSolicitudesDialog")
                }
            }
        })

        findViewById<ExtendedFloatingActionButton>(ViewIds.fab_add_solicitudes).setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                val intent = Intent(this@SolicitudesActivity, CreateOrEditSolicitudActivity::class.java)
                startActivityForResult(intent, requestCodeForm)
            }
        })

        // The action string must match the one the filter-change sender broadcasts, or filter
        // changes never reach filtersChangeReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(filtersChangeReceiver, IntentFilter("BROADCAST_FILTERS_SOLICITUDES_CHANGE"))
    }

    /**
     * Only the positive button calls onCancelSolicitud; the negative one uses NoOpClickListener
     * and just closes the dialog.
     */
    private fun showCancelDialog(solicitud: Solicitud) {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        alertDialogBuilder.setMessage(getString(R.string.confirmation_cancel_solicitud))
        alertDialogBuilder.setPositiveButton(R.string.yes) { dialog, id ->
            onCancelSolicitud(solicitud)
        }
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, NoOpClickListener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * The server decides whether the request can be cancelled; a 2xx answer reloads the list.
     */
    private fun onCancelSolicitud(solicitud: Solicitud) {
        // A transport failure and a non-2xx answer show the same toast and leave the list
        // unchanged.
        apiService?.cancelRequest(solicitud.id)?.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Toast.makeText(this@SolicitudesActivity, getString(R.string.error_cancel_solicitud), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_solicitudes).isRefreshing = true
                    loadFirstPage()
                } else {
                    Toast.makeText(this@SolicitudesActivity, getString(R.string.error_cancel_solicitud), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The text and icon reflect whether a filter is active, and so what the next click on the
     * filter button will do.
     */
    private fun updateFilterButton() {
        if (StatusFilter.instance.hasAny()) {
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_solicitudes).text = getString(R.string.delete_filter)
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_solicitudes).icon = ContextCompat.getDrawable(this, R.drawable.ic_clear)
        } else {
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_solicitudes).text = getString(R.string.filter)
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_solicitudes).icon = ContextCompat.getDrawable(this, R.drawable.ic_filter)
        }
    }

    /**
     * The receiver is unregistered before super.onDestroy, matching the registration at the end of
     * onCreate.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filtersChangeReceiver)
        super.onDestroy()
    }

}
