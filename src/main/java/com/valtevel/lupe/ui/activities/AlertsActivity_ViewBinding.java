/*
 * Assigns AlertsActivity's list and FAB from the view tree by id. findRequiredViewAsType throws,
 * naming the field in its message, if either view is missing or has the wrong type.
 */
package com.valtevel.lupe.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.EmptyRecyclerView;

public class AlertsActivity_ViewBinding implements Unbinder {

  public AlertsActivity_ViewBinding(AlertsActivity target, View source) {
    target.mRvAlerts = Utils.findRequiredViewAsType(source, R.id.rv_alerts,
        "field 'mRvAlerts'", EmptyRecyclerView.class);
    target.mFabAlerts = Utils.findRequiredViewAsType(source, R.id.fab_alerts,
        "field 'mFabAlerts'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
  }
}
