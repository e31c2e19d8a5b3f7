package com.valtevel.lupe.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.valtevel.lupe.R;
import com.valtevel.lupe.models.Notification;
import com.valtevel.lupe.widget.CustomTextView;

import base.BaseAdapter;

import app.helpers.DateUtils;
import app.helpers.FontUtils;

/**
 * Whether a notification has been read is stored on the Notification item itself. It decides the
 * subject's font style.
 */
public class NotificacionAdapter extends BaseAdapter<NotificacionAdapter.NotificacionViewHolder, Notification> {

    private final NotificacionListener listener;

    public NotificacionAdapter(NotificacionListener listener) {
        this.listener = listener;
    }

    @Override
    public NotificacionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = inflate(parent, R.layout.component_item_adapter_notificacion);
        return new NotificacionViewHolder(cell);
    }

    public class NotificacionViewHolder extends BaseViewHolder<Notification> {

        @BindView(R.id.tv_notificacion_asunto)
        CustomTextView mAsunto;

        @BindView(R.id.tv_notificacion_tipo)
        CustomTextView mTipo;

        @BindView(R.id.tv_notificacion_fecha)
        CustomTextView mFecha;

        @BindView(R.id.container_notificacion_single)
        CardView mRootContainer;

        public NotificacionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item is marked read and restyled before the listener runs, so the listener already
         * sees leido as true. Style 6 is the same one onBindViewHolder uses for read items. A row
         * that is no longer in the list (being removed or moved) has no item to mark.
         */
        private void onRootClicked(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            markAsRead();
            FontUtils.applyFontByStyle(mAsunto, mAsunto.getContext(), 6);

            if(listener != null) {
                listener.onNotificacionClick(getItem(getAdapterPosition()));
            }
        }

        /**
         * This changes the item held in the adapter's list, so the read state survives a rebind.
         */
        private void markAsRead() {
            getItem(getAdapterPosition()).setLeido(true);
        }

        @Override
        public void onBindViewHolder(Notification item, int position) {
            mAsunto.setText(item.getAsunto());
            // getTipo must not be null. The enum constant name is shown as is.
            mTipo.setText(item.getTipo().name());
            // Input is like "yyyy-MM-dd'T'HH:mm:ss.SSSZ", where Z is a numeric offset such as
            // +0100. It is shown as "dd/MM/yyyy HH:mm".
            mFecha.setText(DateUtils.convertDate(item.getFecha(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy HH:mm"));

            // unread notifications get a different font style than read ones
            if(!item.getLeido()){
                FontUtils.applyFontByStyle(mAsunto, mAsunto.getContext(), 1);
            } else {
                FontUtils.applyFontByStyle(mAsunto, mAsunto.getContext(), 6);
            }

            // On click, the item is found from getAdapterPosition at that moment, not from the
            // item passed to this bind.
            mRootContainer.setOnClickListener(view -> onRootClicked(view));
        }
    }

    public interface NotificacionListener {
        void onNotificacionClick(Notification notification);
    }
}
