/*
 * Checks that an inflated popup row contains the divider_popup view and fails at once if it does
 * not. The view found is not stored, since the holder has no field for it, and unbind does
 * nothing.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;

public class TypeIncidenceAdapterPopup$Holder_ViewBinding implements Unbinder {
  public TypeIncidenceAdapterPopup$Holder_ViewBinding(TypeIncidenceAdapterPopup$Holder target,
      View source) {
    Utils.findRequiredView(source, R.id.divider_popup, "field 'mDivider'");
  }

  @Override
  public void unbind() {
  }
}
