/*
 * Backs a list view with the list passed in, kept by reference rather than copied, so changes to
 * that list show after notifyDataSetChanged. Each row shows one device's IP and MAC.
 */
package com.renvonia.matrix256_driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.bean.WifiInfoBean;

import java.util.ArrayList;

/**
 * Rows of the IP dialog's device list: address and MAC of each device found.
 */
public class WifiDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<WifiInfoBean> devices;

    public WifiDeviceAdapter(Context context, ArrayList<WifiInfoBean> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different device once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list view offers one; otherwise it inflates without
        // attaching, because the list view attaches the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wifidevice_list, parent, false);
        WifiInfoBean device = devices.get(position);
        ((TextView) row.findViewById(R.id.ip_tv)).setText(device.getIp());
        ((TextView) row.findViewById(R.id.mac_tv)).setText(device.getMac());
        return row;
    }
}
