/*
 * Shows work schedules as alert rows, each with its hours, a days label and an on/off switch, and
 * reports user actions to an optional listener. onCreateViewHolder inflates the alert row layout,
 * and the holder's bind step fills it from one WorkSchedule. Toggling the switch or tapping the
 * card passes that schedule's uid to the listener. With a null listener both actions do nothing.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valtevel.lupe.R;
import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.widget.CustomTextView;

import base.BaseAdapter;

public class AlertsAdapter extends BaseAdapter<AlertsAdapter.AlertViewHolder, WorkSchedule> {

    /**
     * Set once by the constructor and may be null; both callbacks check it before calling.
     */
    private AlertListener listener;

    public AlertsAdapter(AlertListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = inflate(parent, R.layout.component_item_adapter_alerta);
        return new AlertViewHolder(cell);
    }

    class AlertViewHolder extends BaseViewHolder<WorkSchedule> {

        @BindView(R.id.tv_alert_hora)
        CustomTextView mHoraAlarma;

        @BindView(R.id.tv_alert_dias)
        CustomTextView mTvDiasAlarma;

        @BindView(R.id.switch_alarma)
        SwitchMaterial mSwitchAlarma;

        @BindView(R.id.container_alarma_single)
        CardView mRootContainer;

        AlertViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(WorkSchedule item, int position) {
            mHoraAlarma.setText(item.getHours());
            mTvDiasAlarma.setText(item.getDaysLabel());
            // Drops the listener of the item this row showed before, so setChecked cannot toggle it.
            mSwitchAlarma.setOnCheckedChangeListener(null);
            mSwitchAlarma.setChecked(item.isEnable());

            // Attached only after setChecked, so only user toggles reach onAlertChecked. The
            // closure captures this bind's item, so a recycled row reports the schedule it shows
            // now.
            mSwitchAlarma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onAlertChecked(item.getUid(), isChecked);
                    }
                }
            });

            // Replaced on each bind, so a tap always reports the uid of the item currently in the
            // row.
            mRootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlertClick(item.getUid());
                    }
                }
            });
        }
    }

    /**
     * Both callbacks receive the schedule's uid from item.getUid(), not the adapter position.
     */
    public interface AlertListener {
        void onAlertClick(int alertId);

        void onAlertChecked(int alertId, boolean isChecked);
    }
}
