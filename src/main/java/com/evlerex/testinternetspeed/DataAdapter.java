/*
 * RecyclerView adapter that shows one card per Information record and fills four text views with
 * its date, Wi-Fi, mobile and total strings. onCreateViewHolder inflates the card layout, and
 * DataViewHolder caches its views. onBindViewHolder copies one record's fields into them. The list
 * is held by reference, so a caller either swaps it through updateData or assigns dataList
 * directly and then notifies the adapter itself.
 */
package com.evlerex.testinternetspeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataViewHolder> {

    private Context context;
    /**
     * Public so the activity can replace the list in place; getItemCount reads its size, so it
     * must not be null.
     */
    public List<Information> dataList;

    public DataAdapter(Context context, List<Information> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_card_row, viewGroup, false);

        DataViewHolder viewHolder = new DataViewHolder(layoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder viewHolder, int position) {

        Information details = dataList.get(position);

        viewHolder.vDate.setText(details.date);
        viewHolder.vWifi.setText(details.wifi);
        viewHolder.vMobile.setText(details.mobile);
        viewHolder.vTotal.setText(details.total);

    }

    /**
     * Replaces the list and redraws every row, since notifyDataSetChanged carries no position
     * information.
     */
    public void updateData (List<Information> viewModels) {
        dataList = viewModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class DataViewHolder extends RecyclerView.ViewHolder {

        TextView vDate;
        TextView vWifi;
        TextView vMobile;
        TextView vTotal;
        LinearLayout linearCard;

        /**
         * Each view is looked up once per holder, so binding does not repeat findViewById.
         */
        DataViewHolder(View v) {
            super(v);
            vDate =  (TextView) v.findViewById(R.id.id_date);
            vWifi = (TextView)  v.findViewById(R.id.id_wifi);
            vMobile = (TextView) v.findViewById(R.id.mobile);
            vTotal =  (TextView)  v.findViewById(R.id.total);
            linearCard = (LinearLayout)  v.findViewById(R.id.linearCard);
        }
    }
}
