/*
 * Lists requests as swipeable rows; swiping a row's front layer shows a menu with view, edit and
 * cancel buttons on the background layer. Each Solicitud keeps its own expanded flag, which the
 * swipe listener and row taps update and each bind applies again. That way a recycled row shows
 * the state of the item it now holds. A menu button first collapses the row, then hands the
 * request and its adapter position to the optional listener.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.valtevel.lupe.R;
import com.valtevel.lupe.models.Solicitud;
import com.valtevel.lupe.widget.CustomTextView;

import base.BaseAdapter;

import io.sulek.ssml.SimpleSwipeMenuLayout;

import app.helpers.DateUtils;

import io.sulek.ssml.OnSwipeListener;

public class SolicitudAdapter extends BaseAdapter<SolicitudAdapter.SolicitudViewHolder, Solicitud> {

    /**
     * May be null; each menu action checks it before calling.
     */
    private SolicitudListener listener;

    public SolicitudAdapter(SolicitudListener listener) {
        this.listener = listener;
    }

    @Override
    public SolicitudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = inflate(parent, R.layout.component_item_adapter_solicitud);
        return new SolicitudViewHolder(cell);
    }

    public class SolicitudViewHolder extends BaseViewHolder<Solicitud> {

        @BindView(R.id.tv_solicitud_tipo)
        CustomTextView tvTipoSolicitud;

        @BindView(R.id.tv_solicitud_fecha)
        CustomTextView tvFechaSolicitud;

        @BindView(R.id.tv_solicitud_estado)
        CustomTextView tvEstadoSolicitud;

        @BindView(R.id.tv_solicitud_asunto)
        CustomTextView tvAsuntoSolicitud;

        /**
         * Public and set by findViewById on every bind, so it stays null until the first bind.
         */
        public LinearLayout background;

        public SolicitudViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Clears the flag and applies it, so the menu closes before the listener runs. The
         * position passed is getAdapterPosition at click time, which can be
         * RecyclerView.NO_POSITION (-1) while the row is being removed.
         */
        private void onViewClicked(Solicitud solicitud, View view) {
            solicitud.setExpanded(false);
            SimpleSwipeMenuLayout lytSwipeContainer = itemView.findViewById(R.id.swipeContainer);
            lytSwipeContainer.apply(solicitud.isExpanded());

            if (listener != null) {
                listener.onSolicitudView(solicitud, getAdapterPosition());
            }
        }

        /**
         * Follows the same collapse-then-notify order as onViewClicked, ending in onSolicitudEdit.
         */
        private void onEditClicked(Solicitud solicitud, View view) {
            solicitud.setExpanded(false);
            SimpleSwipeMenuLayout lytSwipeContainer = itemView.findViewById(R.id.swipeContainer);
            lytSwipeContainer.apply(solicitud.isExpanded());

            if (listener != null) {
                listener.onSolicitudEdit(solicitud, getAdapterPosition());
            }
        }

        /**
         * Follows the same collapse-then-notify order, ending in onSolicitudCancel.
         */
        private void onCancelClicked(Solicitud solicitud, View view) {
            solicitud.setExpanded(false);
            SimpleSwipeMenuLayout lytSwipeContainer = itemView.findViewById(R.id.swipeContainer);
            lytSwipeContainer.apply(solicitud.isExpanded());

            if (listener != null) {
                listener.onSolicitudCancel(solicitud, getAdapterPosition());
            }
        }

        @Override
        public void onBindViewHolder(Solicitud item, int position) {
            background = itemView.findViewById(R.id.backgroundContainer);
            SimpleSwipeMenuLayout lytSwipeContainer = itemView.findViewById(R.id.swipeContainer);
            // Keeps the item's flag in step with swipes made by hand, so the open state stays with
            // the item when rows are recycled.
            lytSwipeContainer.setOnSwipeListener(new OnSwipeListener() {
                @Override
                public void onSwipe(boolean isExpanded) {
                    item.setExpanded(isExpanded);
                }
            });

            // A tap on the front layer toggles the flag and opens or closes the menu to match. A
            // closed row opens on the first tap and closes on the next.
            itemView.findViewById(R.id.swipeContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setExpanded(!item.isExpanded());
                    itemView.<SimpleSwipeMenuLayout>findViewById(R.id.swipeContainer).apply(item.isExpanded());
                }
            });

            // Applied on every bind, so a reused row drops the open or closed state left by its
            // previous item.
            itemView.<SimpleSwipeMenuLayout>findViewById(R.id.swipeContainer).apply(item.isExpanded());

            // Each lambda captures this bind's item, so the buttons act on the request the row
            // shows now.
            background.findViewById(R.id.btn_view_solicitud_option).setOnClickListener(view -> onViewClicked(item, view));
            background.findViewById(R.id.btn_edit_solicitud_option).setOnClickListener(view -> onEditClicked(item, view));
            background.findViewById(R.id.btn_cancel_solicitud_option).setOnClickListener(view -> onCancelClicked(item, view));

            tvTipoSolicitud.setText(item.getSolicitudTipoNombre());
            // formatIsoDate turns the creation timestamp into day/month/year hour:minute text.
            tvFechaSolicitud.setText(DateUtils.formatIsoDate(item.getFechaHoraCreacion(), "dd/MM/yyyy HH:mm"));

            // A null state clears the text, so a recycled row does not keep the previous request's
            // state.
            if(item.getEstadoSolicitud() != null) {
                tvEstadoSolicitud.setText(item.getEstadoSolicitud().name());
            }else {
                tvEstadoSolicitud.setText("");
            }

            tvAsuntoSolicitud.setText(item.getAsunto());
        }
    }

    public interface SolicitudListener {
        void onSolicitudView(Solicitud solicitud, int position);

        void onSolicitudEdit(Solicitud solicitud, int position);

        void onSolicitudCancel(Solicitud solicitud, int position);
    }
}
