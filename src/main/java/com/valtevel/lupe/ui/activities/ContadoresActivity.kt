/*
 * Lists counter summaries from the API one page at a time, either per record or as per-employee
 * totals, optionally limited to the date range held in the shared DateRangeFilter singleton.
 * loadContadores starts again from the first page behind the swipe indicator. loadMore, called
 * from the endless scroll listener, appends the next page behind the progress bar. Both build
 * their request in fetchContadores from currentPage and byDetail and pass the result to
 * showContadores, which advances currentPage and sets lastPage. The two visible indicators also
 * serve as the loading flag the scroll listener reads. Clearing the filter from the button,
 * switching the toggle, or a local broadcast of changed filters each start a full reload.
 */
package com.valtevel.lupe.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.valtevel.lupe.R
import com.valtevel.lupe.ViewIds
import com.valtevel.lupe.models.CounterSummary
import com.valtevel.lupe.ui.adapters.ContadorAdapter
import com.valtevel.lupe.ui.fragments.ContadoresFilterFragment
import com.valtevel.lupe.widget.CustomTextView
import com.valtevel.lupe.widget.EmptyRecyclerView

import base.BaseActivity
import app.helpers.DateRangeFilter
import app.helpers.EndlessScrollListener
import app.helpers.NetworkUtils
import app.helpers.ViewStyler

import app.network.ApiService
import app.network.RetrofitProvider

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

class ContadoresActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreate before any fetch; fetchContadores reaches it through safe calls, and its
     * callers force-unwrap the result.
     */
    private var apiService: ApiService? = null
    /**
     * Zero-based index of the next page to request; loadContadores resets it and showContadores
     * increments it after each page it shows.
     */
    private var currentPage: Int = FIRST_PAGE
    /**
     * Set once a page comes back with fewer than PAGE_SIZE items; the scroll listener reads it and
     * stops asking for more pages.
     */
    private var lastPage: Boolean = false
    /**
     * True selects per-record counters sorted by fecha, and false selects per-employee totals
     * sorted by nombre; it starts true, so the detail button is checked first.
     */
    private var byDetail: Boolean = true

    // Reloads the list whenever the counter filters change
    private val filtersReceiver = object : BroadcastReceiver() {
        // The button is updated first because the range may have been set or cleared, and then the
        // list reloads from the first page.
        override fun onReceive(context: Context, intent: Intent) {
            updateFilterButton()
            loadContadores()
        }
    }

    /**
     * apiService and the views must be set up before the first loadContadores. The receiver is
     * registered last, so a filter broadcast is only handled after the initial load has begun.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contadores)
        setupToolbar()
        setToolbarTitle(getString(R.string.contadores))

        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        val toggle: MaterialButtonToggleGroup = findViewById(ViewIds.toggle_contadores)
        // The initial check is made before the listener is attached, so it does not start a load
        // of its own.
        if (byDetail) toggle.check(R.id.btn_contador_detalle)
        else toggle.check(R.id.btn_contador_total)
        toggle.addOnButtonCheckedListener(object : MaterialButtonToggleGroup.OnButtonCheckedListener {
            override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
                // The group also reports the button that becomes unchecked; only the newly checked
                // one causes a reload, so one switch loads once.
                if (isChecked) {
                    when (checkedId) {
                        R.id.btn_contador_detalle -> {
                            byDetail = true
                        }
                        R.id.btn_contador_total -> {
                            byDetail = false
                        }
                    }
                    loadContadores()
                }
            }
        })

        // The RecyclerView and the EndlessScrollListener share this one manager, so the listener
        // reads the same scroll position that the list uses.
        val layoutManager = LinearLayoutManager(this)

        val swipe: SwipeRefreshLayout = findViewById(ViewIds.swipeRefresh_contadores)
        ViewStyler.applyRefreshColors(swipe, this)
        swipe.setOnRefreshListener(this)

        val recyclerView: EmptyRecyclerView = findViewById(ViewIds.rv_contadores)
        recyclerView.setLayoutManager(layoutManager)
        val adapter = ContadorAdapter()
        recyclerView.setAdapter(adapter)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, LinearLayoutManager.VERTICAL)
        findViewById<EmptyRecyclerView>(ViewIds.rv_contadores).addItemDecoration(dividerItemDecoration)

        findViewById<EmptyRecyclerView>(ViewIds.rv_contadores).addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            // Once a short page has arrived, the listener is told that there is nothing more to
            // fetch.
            override fun isLastPage(): Boolean
                = lastPage

            // A fetch counts as under way while either indicator is showing. This works because
            // loadContadores and loadMore turn their indicator on before they subscribe.
            override fun isLoading(): Boolean
                = findViewById<ProgressBar>(ViewIds.progress_bar_contadores).visibility == View.VISIBLE || findViewById<SwipeRefreshLayout>(
                    ViewIds.swipeRefresh_contadores
                ).isRefreshing

            override fun loadMore() {
                this@ContadoresActivity.loadMore()
            }
        })

        findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_contadores).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The button acts as a toggle. With a range set, it clears the range and reloads
                // unfiltered. Without one, it opens the filter dialog, which cannot be cancelled,
                // and nothing is reloaded here.
                if (DateRangeFilter.instance.hasRange()) {
                    DateRangeFilter.instance.clear()
                    updateFilterButton()
                    loadContadores()
                } else {
                    val fragment = ContadoresFilterFragment()
                    fragment.setCancelable(false)
                    fragment.show(supportFragmentManager, "FilterContadoresDialog")
                }
            }
        })

        // Without a filter, default to the current month
        val filter = DateRangeFilter.instance
        // With no range, it defaults to the whole current month. For example, on any day of
        // February in a non-leap year, since becomes the 1st and until the 28th, and both keep the
        // current time of day.
        if (!filter.hasRange()) {
            filter.since = Calendar.getInstance()
            filter.since!!.set(Calendar.DAY_OF_MONTH, 1)
            filter.until = Calendar.getInstance()
            // The month length comes from since, which was taken in the same month as until.
            filter.until!!.set(Calendar.DAY_OF_MONTH, filter.since!!.getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        updateFilterButton()
        loadContadores()

        // The action string must match the one used by whatever sends the filter-change broadcast.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(filtersReceiver, IntentFilter("BROADCAST_FILTERS_CONTADORES_CHANGE"))
    }

    override fun onDestroy() {
        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filtersReceiver)
        super.onDestroy()
    }

    /**
     * Chooses one of four endpoints based on byDetail and on whether a range is set, and always
     * asks for currentPage with PAGE_SIZE items. It returns null only when apiService is null, and
     * the callers' !! then throws.
     */
    private fun fetchContadores(): Single<List<CounterSummary>>? {
        // Detail lists are sorted by fecha descending and totals by nombre descending; a range
        // adds the since and until strings from the filter.
        return if (byDetail) {
            if (DateRangeFilter.instance.hasRange()) {
                apiService?.getEmployeeCountersInRange(
                    currentPage, PAGE_SIZE, "fecha,desc",
                    DateRangeFilter.instance.sinceString, DateRangeFilter.instance.untilString
                )
            } else {
                apiService?.getAllowedEmployeeCounters(currentPage, PAGE_SIZE, "fecha,desc")
            }
        } else {
            if (DateRangeFilter.instance.hasRange()) {
                apiService?.getEmployeeTotalsInRange(
                    currentPage, PAGE_SIZE, "nombre,desc",
                    DateRangeFilter.instance.sinceString, DateRangeFilter.instance.untilString
                )
            } else {
                apiService?.getEmployeeTotalCounters(currentPage, PAGE_SIZE, "nombre,desc")
            }
        }
    }

    /**
     * Restarts the list. With no network it only stops the swipe indicator and leaves the shown
     * items in place. Otherwise it resets paging, cancels requests still running and fetches the
     * first page.
     */
    private fun loadContadores() {
        if (!NetworkUtils.checkNetworkAndToast(this)) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_contadores).setRefreshing(false)
            return
        }
        // These must be reset before fetchContadores reads currentPage; otherwise a reload would
        // continue from the old page and could stay marked as finished.
        lastPage = false
        currentPage = FIRST_PAGE
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_contadores).setRefreshing(true)
        // A further page still loading belongs to the old list, so it is dropped with its indicator.
        getDisposables().clear()
        findViewById<ProgressBar>(ViewIds.progress_bar_contadores).setVisibility(View.GONE)

        // The request runs on the IO scheduler and reports on the main thread, so the view changes
        // in both callbacks happen on the UI thread.
        getDisposables().add(
            fetchContadores()!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<CounterSummary>>() {
                    // The adapter is cleared so that items from the earlier list do not remain
                    // under the error. The message is shown both as a toast and in the empty view.
                    override fun onError(e: Throwable) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_contadores).setRefreshing(false)
                        (findViewById<EmptyRecyclerView>(ViewIds.rv_contadores).getAdapter() as ContadorAdapter).clear()
                        Toast.makeText(this@ContadoresActivity, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                        findViewById<CustomTextView>(ViewIds.empty_view_contadores).setVisibility(View.VISIBLE)
                        findViewById<CustomTextView>(ViewIds.empty_view_contadores).setText(getString(R.string.error_network))
                    }

                    // The true flag makes showContadores replace the list instead of appending to
                    // it.
                    override fun onSuccess(contadores: List<CounterSummary>) {
                        showContadores(contadores, true)
                    }
                })
        )
    }

    /**
     * Requests currentPage, which showContadores has already moved past the last page shown. On
     * error only the progress bar is hidden and currentPage stays the same, so a later call asks
     * for that page again.
     */
    private fun loadMore() {
        findViewById<ProgressBar>(ViewIds.progress_bar_contadores).setVisibility(View.VISIBLE)
        getDisposables().add(
            fetchContadores()!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<CounterSummary>>() {
                    override fun onError(e: Throwable) {
                        findViewById<ProgressBar>(ViewIds.progress_bar_contadores).setVisibility(View.GONE)
                    }

                    // The false flag appends to the current items and hides the progress bar
                    // instead of the swipe indicator.
                    override fun onSuccess(contadores: List<CounterSummary>) {
                        showContadores(contadores, false)
                    }
                })
        )
    }

    /**
     * With PAGE_SIZE 20, a first page of 20 items moves currentPage from 0 to 1 and leaves
     * lastPage false. A following page of 7 items moves it to 2 and sets lastPage, so isLastPage
     * then reports true.
     */
    private fun showContadores(contadores: List<CounterSummary>, isFirst: Boolean) {
        // A first page replaces the list. The empty view shows or hides depending on whether
        // anything came back, and the adapter is cleared before the new items are added.
        if (isFirst) {
            if (contadores.isNotEmpty()) {
                findViewById<CustomTextView>(ViewIds.empty_view_contadores).setVisibility(View.GONE)
            } else {
                findViewById<CustomTextView>(ViewIds.empty_view_contadores).setVisibility(View.VISIBLE)
                findViewById<CustomTextView>(ViewIds.empty_view_contadores).setText(getString(R.string.without_contador))
            }
            (findViewById<EmptyRecyclerView>(ViewIds.rv_contadores).getAdapter() as ContadorAdapter).clear()
        }
        // The page is counted even when it is empty. An empty page is also shorter than PAGE_SIZE,
        // so it ends the paging.
        currentPage++
        if (contadores.size < PAGE_SIZE) lastPage = true

        (findViewById<EmptyRecyclerView>(ViewIds.rv_contadores).getAdapter() as ContadorAdapter).addAll(ArrayList(contadores))

        // Only the indicator that belongs to the caller is turned off: the swipe indicator for a
        // reload, the progress bar for an extra page.
        if (isFirst) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh_contadores).setRefreshing(false)
        } else {
            findViewById<ProgressBar>(ViewIds.progress_bar_contadores).setVisibility(View.GONE)
        }
    }

    /**
     * The label and icon show what a tap will do: clear the current range, or open the filter
     * dialog.
     */
    private fun updateFilterButton() {
        if (DateRangeFilter.instance.hasRange()) {
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_contadores).text = getString(R.string.delete_filter)
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_contadores).icon = ContextCompat.getDrawable(this, R.drawable.ic_clear)
        } else {
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_contadores).text = getString(R.string.filter)
            findViewById<ExtendedFloatingActionButton>(ViewIds.fab_filter_contadores).icon = ContextCompat.getDrawable(this, R.drawable.ic_filter)
        }
    }

    /**
     * A pull-to-refresh reloads from the first page with the current toggle and filter.
     */
    override fun onRefresh() {
        loadContadores()
    }

    companion object {
        /**
         * Paging starts at index 0. PAGE_SIZE is both the requested page size and the limit below
         * which a page counts as the last.
         */
        private const val FIRST_PAGE = 0
        private const val PAGE_SIZE = 20
    }
}
