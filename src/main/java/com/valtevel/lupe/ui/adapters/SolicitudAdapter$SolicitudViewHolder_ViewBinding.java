/*
 * Stores the request row's type, date, state and subject text views from source on the holder.
 * Each lookup fails at once when the id is missing or the view is not a CustomTextView. The
 * holder's background field is not set here; the bind step finds it by id.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class SolicitudAdapter$SolicitudViewHolder_ViewBinding implements Unbinder {
  public SolicitudAdapter$SolicitudViewHolder_ViewBinding(
      SolicitudAdapter.SolicitudViewHolder target, View source) {
    target.tvTipoSolicitud = Utils.findRequiredViewAsType(source, R.id.tv_solicitud_tipo, "field 'tvTipoSolicitud'", CustomTextView.class);
    target.tvFechaSolicitud = Utils.findRequiredViewAsType(source, R.id.tv_solicitud_fecha, "field 'tvFechaSolicitud'", CustomTextView.class);
    target.tvEstadoSolicitud = Utils.findRequiredViewAsType(source, R.id.tv_solicitud_estado, "field 'tvEstadoSolicitud'", CustomTextView.class);
    target.tvAsuntoSolicitud = Utils.findRequiredViewAsType(source, R.id.tv_solicitud_asunto, "field 'tvAsuntoSolicitud'", CustomTextView.class);
  }

  /**
   * unbind clears nothing.
   */
  @Override
  public void unbind() {
  }
}
