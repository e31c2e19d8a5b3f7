/*
 * Prepares a punch row holder by looking up the status dot, direction, incidence and hour texts,
 * icon and separator in source. It then reads two colors from the row's context into int fields.
 * The colors are resolved once per holder, so each bind reuses them without another resource
 * lookup. Views fetched with findRequiredView stay plain View, while the rest are type-checked.
 */
package com.valtevel.lupe.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevel.lupe.R;
import com.valtevel.lupe.widget.CustomTextView;

public class MarcajeAdapter$MarcajeViewHolder_ViewBinding implements Unbinder {
  public MarcajeAdapter$MarcajeViewHolder_ViewBinding(MarcajeAdapter.MarcajeViewHolder target,
      View source) {
    target.mPointStatusJustificante = Utils.findRequiredView(source, R.id.view_point_status_justificante, "field 'mPointStatusJustificante'");
    target.mTipoMarcaje = Utils.findRequiredViewAsType(source, R.id.tv_sentido_marcaje, "field 'mTipoMarcaje'", CustomTextView.class);
    target.mIncidenciaMarcaje = Utils.findRequiredViewAsType(source, R.id.tv_incidencia_marcaje, "field 'mIncidenciaMarcaje'", CustomTextView.class);
    target.mTvHoraMarcaje = Utils.findRequiredViewAsType(source, R.id.tv_hora_marcaje, "field 'mTvHoraMarcaje'", CustomTextView.class);
    target.mIconMarcaje = Utils.findRequiredViewAsType(source, R.id.icon_marcaje, "field 'mIconMarcaje'", ImageView.class);
    target.mLineSeparator = Utils.findRequiredView(source, R.id.line_separator_marcaje, "field 'mLineSeparator'");
    Context context = source.getContext();
    target.mColorPink = ContextCompat.getColor(context, R.color.pink);
    target.mColorGray = ContextCompat.getColor(context, R.color.gray_valtevel);
  }

  /**
   * unbind is empty; the fields keep their views and colors.
   */
  @Override
  public void unbind() {
  }
}
