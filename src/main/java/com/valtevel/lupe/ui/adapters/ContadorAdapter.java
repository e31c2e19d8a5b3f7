/*
 * Lists counter summaries, one row per CounterSummary, showing its name, date and value. The
 * holder reformats the date and picks how to format the value from the summary's period unit. A
 * null date or value becomes empty text.
 */
package com.valtevel.lupe.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.valtevel.lupe.R;
import com.valtevel.lupe.models.CounterSummary;
import com.valtevel.lupe.models.LeaveUnit;
import com.valtevel.lupe.widget.CustomTextView;

import base.BaseAdapter;

import app.helpers.DateUtils;
import app.helpers.TimeFormatter;

public class ContadorAdapter extends BaseAdapter<ContadorAdapter.ContadorViewHolder, CounterSummary> {

    @Override
    public ContadorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = inflate(parent, R.layout.component_item_adapter_contador);
        return new ContadorViewHolder(cell);
    }

    public static class ContadorViewHolder extends BaseViewHolder<CounterSummary> {

        @BindView(R.id.tv_contador_nombre)
        CustomTextView nombre;

        @BindView(R.id.tv_contador_fecha)
        CustomTextView fecha;

        @BindView(R.id.tv_contador_valor)
        CustomTextView valor;

        public ContadorViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(CounterSummary item, int position) {
            nombre.setText(item.getNombreContador());
            // Reorders the date from year-month-day to day/month/year. A null date sets blank text
            // instead of passing null to the converter.
            fecha.setText(item.getFecha() != null ? DateUtils.convertDate(item.getFecha(), "yyyy-MM-dd", "dd/MM/yyyy") : "");

            // HORAS counters go through TimeFormatter.formatHours. Any other period, including a
            // null one, shows the value's plain toString.
            if(LeaveUnit.HORAS.equals(item.getPeriodo())) {
                // The empty default covers a null value, so a recycled row never keeps the
                // previous item's text.
                String formated = "";
                if(item.getValor() != null) {
                    formated = TimeFormatter.formatHours(item.getValor());
                }
                valor.setText(formated);
            }else {
                String formated = "";
                if(item.getValor() != null) {
                    formated = item.getValor().toString();
                }
                valor.setText(formated);
            }
        }
    }
}
