/*
 * Looks up the counter row's name, date and value text views in source and stores them on the
 * holder. Each lookup fails at once if the id is absent or the view is not a CustomTextView;
 * unbind leaves the fields set.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class ContadorAdapter$ContadorViewHolder_ViewBinding implements Unbinder {
  public ContadorAdapter$ContadorViewHolder_ViewBinding(ContadorAdapter.ContadorViewHolder target,
      View source) {
    target.nombre = Utils.findRequiredViewAsType(source, R.id.tv_contador_nombre, "field 'nombre'", CustomTextView.class);
    target.fecha = Utils.findRequiredViewAsType(source, R.id.tv_contador_fecha, "field 'fecha'", CustomTextView.class);
    target.valor = Utils.findRequiredViewAsType(source, R.id.tv_contador_valor, "field 'valor'", CustomTextView.class);
  }

  @Override
  public void unbind() {
  }
}
