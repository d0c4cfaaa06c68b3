/*
 * Adapter for a RecyclerView list with one row per day of data usage. onCreateViewHolder inflates
 * item_data_usage, and ViewHolder looks up its four TextViews once. onBindViewHolder then copies
 * the date, wifi, mobile and total values of the dc_DataInfo at that position into those views.
 * getItemCount and onBindViewHolder both read the fragment's list at call time, so the row count
 * and the row contents come from the same list object.
 */
package com.renbetec.internetspeedmeter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetec.internetspeedmeter.fragment.d_DataUsageFragment;
import com.renbetec.internetspeedmeter.utils.dc_DataInfo;

import java.util.List;

public class fipple_DailyDataAdapter extends RecyclerView.Adapter<fipple_DailyDataAdapter.ViewHolder> {

    // The rows are read from the fragment's current monthData, which it replaces on a new day and on reset
    private final d_DataUsageFragment fragment;

    public fipple_DailyDataAdapter(d_DataUsageFragment fragment, List<dc_DataInfo> monthData) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // leaving it to RecyclerView to attach the view.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position runs from 0 to getItemCount() - 1, so it indexes the same list that gave
        // the count.
        dc_DataInfo info = fragment.monthData.get(position);
        holder.txt_date.setText(info.date);
        holder.txt_wifi.setText(info.wifi);
        holder.txt_mobile.setText(info.mobile);
        holder.txt_total.setText(info.total);
    }

    @Override
    public int getItemCount() {
        return fragment.monthData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_wifi, txt_mobile, txt_total;

        ViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per holder, so recycled rows skip the view search on every
            // bind.
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_wifi = itemView.findViewById(R.id.txt_wifi);
            txt_mobile = itemView.findViewById(R.id.txt_mobile);
            txt_total = itemView.findViewById(R.id.txt_total);
        }
    }
}
