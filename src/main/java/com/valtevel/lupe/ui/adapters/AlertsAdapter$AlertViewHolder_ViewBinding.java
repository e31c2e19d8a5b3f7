/*
 * Fills the alert row holder's four view fields from an inflated row, so the holder's bind code
 * can use them at once. Each lookup finds one id in source, checks its type and stores the view on
 * target, and fails at once with a message naming the field if the view is missing or of another
 * type.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class AlertsAdapter$AlertViewHolder_ViewBinding implements Unbinder {
  public AlertsAdapter$AlertViewHolder_ViewBinding(AlertsAdapter.AlertViewHolder target,
      View source) {
    target.mRootContainer = Utils.findRequiredViewAsType(source, R.id.container_alarma_single, "field 'mRootContainer'", CardView.class);
    target.mHoraAlarma = Utils.findRequiredViewAsType(source, R.id.tv_alert_hora, "field 'mHoraAlarma'", CustomTextView.class);
    target.mTvDiasAlarma = Utils.findRequiredViewAsType(source, R.id.tv_alert_dias, "field 'mTvDiasAlarma'", CustomTextView.class);
    target.mSwitchAlarma = Utils.findRequiredViewAsType(source, R.id.switch_alarma, "field 'mSwitchAlarma'", SwitchMaterial.class);
  }

  /**
   * unbind is empty: the holder's fields are never set back to null, and nothing else is released.
   */
  @Override
  public void unbind() {
  }
}
