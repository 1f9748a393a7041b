/*
 * Shows scanned Bluetooth devices as RecyclerView rows, each with the device name, its address and
 * a fixed Bluetooth icon. The adapter reads directly from the list given to its constructor, so
 * the caller adds devices to that same list and must notify the adapter before new rows appear.
 * Taps and long presses go to the listener with the row's current position. hasDevice lets the
 * caller test a scan result against the devices already listed.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.ble.adapter.ExtendedBluetoothDevice;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;

import java.util.ArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * RecyclerView adapter for data from bluetooth device, display the device address, device name
 * and device icon
 */
public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {

    private final Context context;
    /**
     * This is the caller's own list object, and getItemCount and onBindViewHolder read it
     * directly.
     */
    private final ArrayList<ExtendedBluetoothDevice> listBluetooth;
    private final RecyclerViewListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView tvName;
        final AppCompatTextView tvAddress;
        final ImageView ivDevice;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvAddress =  view.findViewById(R.id.tv_address);
            ivDevice = view.findViewById(R.id.iv_device);
        }
    }

    public BluetoothDeviceAdapter(Context context, ArrayList<ExtendedBluetoothDevice> listBluetooth, RecyclerViewListener listener) {
        this.context = context;
        this.listBluetooth = listBluetooth;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_bluetooth_device, parent, false);
        // The row is inflated against the parent with attachToRoot false, so it gets the parent's
        // layout params while RecyclerView adds the view itself.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ExtendedBluetoothDevice bluetoothDevice = listBluetooth.get(position);

        holder.tvName.setText(bluetoothDevice.getName());
        holder.tvAddress.setText(bluetoothDevice.getAddress());

        // Load icon device
        int resourceId = R.drawable.ic_bluetooth_white_64dp;
        // The same drawable is the image, the placeholder and the error image, so every row ends
        // up with this icon. fit() waits until the ImageView is measured, then centerInside scales
        // the icon to fit inside it.
        Picasso.with(context)
                .load(resourceId)
                .placeholder(resourceId)
                .error(resourceId)
                .fit()
                .centerInside()
                .into(holder.ivDevice);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows later inserts and removals. itemView.getId() is the row layout's id,
                // which is the same for every row.
                listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClickListener(holder.itemView.getId(),
                        holder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return listBluetooth.size();
    }

    /**
     * Asks each listed device in turn whether it matches the result and stops at the first match;
     * an empty list returns false.
     */
    public boolean hasDevice(final ScanResult result) {
        for (final ExtendedBluetoothDevice device : listBluetooth) {
            if (device.matches(result))
                return true;
        }
        return false;
    }
}
