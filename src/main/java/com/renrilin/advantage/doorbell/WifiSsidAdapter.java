/*
 * Shows Wi-Fi scan results in a RecyclerView, one row per ScanResult. Each row is labelled with
 * its SSID, or with its BSSID when the SSID is empty. The adapter hands its click listener to
 * every view holder it creates, and a tap on a row's button reports that row's adapter position
 * back through the listener. The constructor keeps the list by reference, and that list's size
 * drives getItemCount.
 */
package com.renrilin.advantage.doorbell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilin.advantage.data.HardwareConfig;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.lights.LightViewHolderBase;
import com.renrilin.advantage.myair5.R;

import java.util.ArrayList;

class WifiSsidAdapter extends RecyclerView.Adapter {

    private static final String TAG = WifiSsidAdapter.class.getSimpleName();

    private final WifiSsidViewHolder.OnSsidClickListener listener;
    /**
     * Same list object the caller passed in, so the caller's later changes to it are visible here
     * once the adapter is notified.
     */
    private final ArrayList<ScanResult> scanResults;

    public WifiSsidAdapter(ArrayList<ScanResult> scanResultItems, WifiSsidViewHolder.OnSsidClickListener listener) {
        scanResults = scanResultItems;
        this.listener = listener;
    }

    public static class WifiSsidViewHolder extends LightViewHolderBase {

        private final Button viewDataButton;
        private final OnSsidClickListener listener;
        private final TextView nameView;

        /**
         * Finds the name label and the button in the inflated row, and registers this holder as
         * the button's click handler.
         */
        public WifiSsidViewHolder(View itemView, OnSsidClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtBackupName);
            viewDataButton = itemView.findViewById(R.id.btnViewBackupData);
            viewDataButton.setOnClickListener(this);
            this.listener = listener;
        }

        public TextView getNameView() {
            return nameView;
        }

        @Override
        public void onClick(View view) {
            // Only the row button's id is handled. Clicks from any other view registered to this
            // holder are ignored, and so are all clicks when no listener was given.
            if (view.getId() == R.id.btnViewBackupData) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                    // change is pending, and the listener receives that value unchanged.
                    listener.onSsidClick(getAdapterPosition());
                }
            }
        }

        @Override
        public void bind(int position) {
        }

        interface OnSsidClickListener {
            void onSsidClick(int position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ScanResult scanResult = scanResults.get(position);
        String ssid = scanResult.SSID;
        // An empty SSID would show a blank row, so the BSSID is used as the label instead.
        if (ssid.equals("")) {
            ssid = scanResult.BSSID;
        }

        if (holder instanceof WifiSsidAdapter.WifiSsidViewHolder ssidHolder) {
            ssidHolder.getNameView().setText(ssid);


            // Reads the master data while holding the MasterStore class monitor, so the read
            // cannot interleave with other blocks synchronized on that same class.
            synchronized (MasterStore.class) {
                MasterStore store = MasterStore.getInstance();

                var hwConfig = new HardwareConfig();
                hwConfig.updateFromMasterData(store.masterData);
            }
        }
    }

    @NonNull
    @Override
    public WifiSsidViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passes false for attachToRoot because RecyclerView attaches the row view itself.
        View contactView = inflater.inflate(R.layout.layout_wifi_ssid, viewGroup, false);
        return new WifiSsidViewHolder(contactView, listener);
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }
}
