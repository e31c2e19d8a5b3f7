/*
 * Lists the saved alerts, lets the user switch each one on or off, and opens the detail screen to
 * create or edit one. Both the FAB and a row tap start DetailsAlertActivity with request code 100.
 * When it returns RESULT_OK, the list is reloaded from AlertStore. A switch change writes the
 * enable flag back through AlertStore and then creates or deletes that alert's alarm with
 * AlarmScheduler.
 */
package com.valtevel.lupe.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.alert.AlertStore;
import base.BaseActivity;
import app.helpers.AlarmScheduler;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtevel.lupe.R;
import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.ui.adapters.AlertsAdapter;
import com.valtevel.lupe.widget.EmptyRecyclerView;
import com.valtevel.lupe.widget.ScrollAwareFABBehavior;

import java.util.List;

/**
 * Acting as the adapter's listener, the activity receives row clicks and switch changes identified
 * by the alert's int uid.
 */
public class AlertsActivity extends BaseActivity implements AlertsAdapter.AlertListener {

    @BindView(R.id.fab_alerts)
    FloatingActionButton mFabAlerts;

    @BindView(R.id.rv_alerts)
    EmptyRecyclerView mRvAlerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        // Toolbar
        setupToolbar();
        setToolbarTitle(getString(R.string.alerts));

        // FAB Behavior
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mFabAlerts.getLayoutParams();
        // The cast assumes the FAB's parent is a CoordinatorLayout; any other parent would make it
        // throw a ClassCastException.
        params.setBehavior(new ScrollAwareFABBehavior());
        mFabAlerts.setLayoutParams(params);

        // RecyclerView
        mRvAlerts.setLayoutManager(new LinearLayoutManager(this));
        // Passing this registers the activity as the adapter's AlertListener.
        AlertsAdapter adapter = new AlertsAdapter(this);
        mRvAlerts.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRvAlerts.getContext(), LinearLayoutManager.VERTICAL);
        mRvAlerts.addItemDecoration(itemDecoration);
        // Must follow setAdapter, because updateAlertsList casts and fills the adapter currently
        // attached to the list.
        updateAlertsList();

        // Listeners
        mFabAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DetailsAlertActivity.class);
                // Same request code as row taps; onActivityResult refreshes only for 100.
                startActivityForResult(i, 100);
            }
        });


    }

    /**
     * Replaces the adapter's items with AlertStore's ordered list. A null or empty list shows the
     * empty view; one or more alerts hide it.
     */
    private void updateAlertsList() {
        List<WorkSchedule> alerts = AlertStore.getAllAlertsOrdered();
        ((AlertsAdapter) mRvAlerts.getAdapter()).setItems(alerts);
        if (alerts != null && alerts.size() > 0) {
            findViewById(R.id.empty_view_alerts).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_view_alerts).setVisibility(View.VISIBLE);
        }
    }

    // Alert adapter listener implementation
    @Override
    public void onAlertClick(int uidAlert) {
        Intent i = new Intent(this, DetailsAlertActivity.class);
        i.putExtra(DetailsAlertActivity.EXTRA_UUID_ALERT, uidAlert);
        startActivityForResult(i, 100);
    }

    @Override
    public void onAlertChecked(int uidAlert, boolean isChecked) {
        // The uid is looked up as a string. An unknown uid makes the change a no-op with no toast.
        WorkSchedule alert = AlertStore.findByUid(String.valueOf(uidAlert));
        if (alert == null) return;

        alert.setEnable(isChecked);
        // The flag is saved first; then an alarm is created when checked and deleted when
        // unchecked.
        AlertStore.insertAlert(alert);
        if (isChecked) {
            // Enable alert alarm
            AlarmScheduler.createAlarm(this, uidAlert);
        } else {
            // Disable alert alarm
            AlarmScheduler.deleteAlarm(this, uidAlert);
        }

        String message = isChecked ? getString(R.string.alert_enabled) : getString(R.string.alert_disabled);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or other request codes leave the list untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            updateAlertsList();
        }
    }
}
