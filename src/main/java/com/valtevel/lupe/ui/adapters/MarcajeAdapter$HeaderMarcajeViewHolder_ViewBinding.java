/*
 * Stores the date header's text view from source in the holder's mTvFecha. The lookup fails at
 * once if header_marcaje is absent or is not a CustomTextView, and unbind does nothing.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class MarcajeAdapter$HeaderMarcajeViewHolder_ViewBinding implements Unbinder {
  public MarcajeAdapter$HeaderMarcajeViewHolder_ViewBinding(
      MarcajeAdapter.HeaderMarcajeViewHolder target, View source) {
    target.mTvFecha = Utils.findRequiredViewAsType(source, R.id.header_marcaje, "field 'mTvFecha'", CustomTextView.class);
  }

  @Override
  public void unbind() {
  }
}
