/*
 * Assigns DetailsAlertActivity's time picker, seven day toggles and save button from the inflated
 * view tree by id. Each findRequiredViewAsType call throws, naming the field, if the view is
 * absent or not of the expected type. The layout therefore has to contain every one of these ids.
 */
package com.valtevel.lupe.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;

public class DetailsAlertActivity_ViewBinding implements Unbinder {

  public DetailsAlertActivity_ViewBinding(DetailsAlertActivity target, View source) {
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.datePicker_alert,
        "field 'mTimePicker'", TimePicker.class);
    // Toggles are bound as L, M, X, J, V, S, D; the activity reads and writes them as Monday
    // through Sunday in that same order.
    target.mToggleL = Utils.findRequiredViewAsType(source, R.id.tL,
        "field 'mToggleL'", ToggleButton.class);
    target.mToggleM = Utils.findRequiredViewAsType(source, R.id.tM,
        "field 'mToggleM'", ToggleButton.class);
    target.mToggleX = Utils.findRequiredViewAsType(source, R.id.tX,
        "field 'mToggleX'", ToggleButton.class);
    target.mToggleJ = Utils.findRequiredViewAsType(source, R.id.tJ,
        "field 'mToggleJ'", ToggleButton.class);
    target.mToggleV = Utils.findRequiredViewAsType(source, R.id.tV,
        "field 'mToggleV'", ToggleButton.class);
    target.mToggleS = Utils.findRequiredViewAsType(source, R.id.tS,
        "field 'mToggleS'", ToggleButton.class);
    target.mToggleD = Utils.findRequiredViewAsType(source, R.id.tD,
        "field 'mToggleD'", ToggleButton.class);
    target.mButtonCreateEditAlert = Utils.findRequiredViewAsType(source, R.id.button_save_create_alert,
        "field 'mButtonCreateEditAlert'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
