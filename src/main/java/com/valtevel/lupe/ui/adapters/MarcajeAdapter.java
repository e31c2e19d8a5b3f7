/*
 * Shows a list that mixes Punch items with date headers; the class of the item at each position
 * picks its row type. getItemViewType maps a Punch to TYPE_MARCAJE and anything else to
 * TYPE_HEADER, and onCreateViewHolder inflates the matching layout. A punch row draws the
 * direction text, icon, separator color, incidence cause, time and a colored dot for the proof's
 * review state. A header row binds a DateHolder and shows its date string.
 */
package com.valtevel.lupe.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindView;

import com.valtevel.lupe.R;
import com.valtevel.lupe.models.DateHolder;
import com.valtevel.lupe.models.Punch;
import com.valtevel.lupe.utils.PunchType;
import com.valtevel.lupe.utils.ResponseStatus;
import com.valtevel.lupe.widget.CustomTextView;

import base.BaseAdapter;

public class MarcajeAdapter extends BaseAdapter<BaseAdapter.BaseViewHolder, Object> {

    public static final Integer TYPE_MARCAJE = 1;
    public static final Integer TYPE_HEADER = 2;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Integer constant is unboxed for the comparison. Any viewType other than TYPE_MARCAJE
        // falls through to the header layout.
        if(viewType == TYPE_MARCAJE) {
            View cell = inflate(parent, R.layout.component_item_adapter_marcaje);
            return new MarcajeViewHolder(cell);
        }

        View cell = inflate(parent, R.layout.component_item_header_adapter_marcaje);
        return new HeaderMarcajeViewHolder(cell);
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by runtime class, so an item of any other type, and also a null entry, is
        // treated as a header.
        if(getItem(position) instanceof Punch) {
            return TYPE_MARCAJE;
        }else {
            return TYPE_HEADER;
        }
    }

    /**
     * Built only for TYPE_MARCAJE positions, which getItemViewType gives only to Punch items, so
     * the Punch type argument matches the items it binds.
     */
    public class MarcajeViewHolder extends BaseViewHolder<Punch> {

        /**
         * Public, and found with plain findViewById in the constructor rather than by annotation;
         * it is null if the layout has no view_foreground.
         */
        public CardView foreground;

        @BindView(R.id.view_point_status_justificante)
        View mPointStatusJustificante;

        @BindView(R.id.tv_sentido_marcaje)
        CustomTextView mTipoMarcaje;

        @BindView(R.id.tv_incidencia_marcaje)
        CustomTextView mIncidenciaMarcaje;

        @BindView(R.id.tv_hora_marcaje)
        CustomTextView mTvHoraMarcaje;

        @BindView(R.id.icon_marcaje)
        ImageView mIconMarcaje;

        /**
         * Holds a resolved color int set by the binding, not a resource id.
         */
        @BindColor(R.color.pink)
        int mColorPink;

        @BindColor(R.color.gray_valtevel)
        int mColorGray;

        @BindView(R.id.line_separator_marcaje)
        View mLineSeparator;

        MarcajeViewHolder(View itemView) {
            super(itemView);
            this.foreground = itemView.findViewById(R.id.view_foreground);
        }

        @Override
        public void onBindViewHolder(Punch item, int position) {
            Context c = mTipoMarcaje.getContext();

            mLineSeparator.setBackgroundColor(item.isEntrada() ? mColorPink : mColorGray);
            mIconMarcaje.setImageDrawable(ContextCompat.getDrawable(c, item.isEntrada() ? R.drawable.entrada : R.drawable.salida));

            // The default branch covers the other constants, and null or an unknown name, which
            // count as SIN_ASIGNAR.
            switch (PunchType.fromName(item.getSentido())) {
                case ENTRADA:
                    mLineSeparator.setBackgroundColor(mColorPink);
                    mIconMarcaje.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.entrada));
                    break;
                case SALIDA:
                    mLineSeparator.setBackgroundColor(mColorGray);
                    mIconMarcaje.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.salida));
                    break;
                default:
                    mLineSeparator.setBackgroundColor(mColorGray);
                    mIconMarcaje.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_question_mark));
                    break;
            }

            mTipoMarcaje.setText(item.getSentido());
            mTipoMarcaje.setTextColor(item.isEntrada() ? mColorPink : mColorGray);
            // Falls back to the any_incidencia string when the punch has no cause name.
            mIncidenciaMarcaje.setText(item.getCausaNombre() != null ? item.getCausaNombre() : c.getString(R.string.any_incidencia));
            // Shows only the hour and minute of the punch time, in 24-hour form, such as 08:05.
            mTvHoraMarcaje.setText(item.formatFecha("HH:mm"));

            // The status dot shows only for punches that have a cause id. GONE also frees its
            // layout space, and the dot is made visible again on rebind because holders are
            // recycled.
            if(item.getCausaId() != null) {
                mPointStatusJustificante.setVisibility(View.VISIBLE);
                // The dot is gray when there is no proof or no state yet. With a state, RECHAZADO
                // gives red, ACEPTADO green and any other constant yellow.
                if(item.hasJustificante() && item.getEstadoJustificante() != null) {
                    // valueOf needs the exact constant name; any other string throws
                    // IllegalArgumentException here.
                    switch (ResponseStatus.valueOf(item.getEstadoJustificante())) {
                        case RECHAZADO:
                            mPointStatusJustificante.setBackground(ContextCompat.getDrawable(c, R.drawable.drawable_point_red));
                            break;
                        case ACEPTADO:
                            mPointStatusJustificante.setBackground(ContextCompat.getDrawable(c, R.drawable.drawable_point_green));
                            break;
                        default:
                            mPointStatusJustificante.setBackground(ContextCompat.getDrawable(c, R.drawable.drawable_point_yellow));
                            break;
                    }
                }else {
                    mPointStatusJustificante.setBackground(ContextCompat.getDrawable(c, R.drawable.drawable_point_gray));
                }

            }else {
                mPointStatusJustificante.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Holder for the date header rows; it binds a DateHolder and shows its getFecha text as is.
     */
    public class HeaderMarcajeViewHolder extends BaseViewHolder<DateHolder> {

        @BindView(R.id.header_marcaje)
        CustomTextView mTvFecha;

        HeaderMarcajeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(DateHolder item, int position) {
            mTvFecha.setText(item.getFecha());
        }
    }
}
