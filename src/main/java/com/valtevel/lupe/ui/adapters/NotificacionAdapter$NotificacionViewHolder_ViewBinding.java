/*
 * Looks up the notification row's card and its type, subject and date text views in source and
 * stores them on the holder for the bind code and click handler. Each lookup fails at once if the
 * id is missing or the view has another type.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class NotificacionAdapter$NotificacionViewHolder_ViewBinding implements Unbinder {
  public NotificacionAdapter$NotificacionViewHolder_ViewBinding(
      NotificacionAdapter.NotificacionViewHolder target, View source) {
    target.mRootContainer = Utils.findRequiredViewAsType(source, R.id.container_notificacion_single, "field 'mRootContainer'", CardView.class);
    target.mTipo = Utils.findRequiredViewAsType(source, R.id.tv_notificacion_tipo, "field 'mTipo'", CustomTextView.class);
    target.mAsunto = Utils.findRequiredViewAsType(source, R.id.tv_notificacion_asunto, "field 'mAsunto'", CustomTextView.class);
    target.mFecha = Utils.findRequiredViewAsType(source, R.id.tv_notificacion_fecha, "field 'mFecha'", CustomTextView.class);
  }

  /**
   * unbind is empty; nothing is cleared.
   */
  @Override
  public void unbind() {
  }
}
