/*
 * Shows a list of devices as RecyclerView rows, each with its alias, type name and serial, and
 * colours each row's background by device type. Tapping a row opens DeviceInfo and passes that
 * row's serial in the intent, so the two screens only share the serial.
 */
package com.eldetix.heishasuperuser;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * The caller's list object itself is kept, not a copy, so later changes to it show up once the
     * adapter is notified.
     */
    private List<Device> mDeviceList;

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding a reused row does
     * no further lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View viewItem;

        TextView txtAlias;

        TextView txtType;

        TextView txtSerial;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewItem = itemView;
            txtAlias = itemView.findViewById(R.id.txt_alias);
            txtType = itemView.findViewById(R.id.txt_type);
            txtSerial = itemView.findViewById(R.id.txt_serial);
        }
    }

    public DeviceAdapter(List<Device> deviceList) {
        mDeviceList = deviceList;
    }

    @NonNull
    @Override
    public DeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_item, parent, false));
        holder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DeviceInfo.class);
                // The position is read at click time, not when the holder is created, because
                // holders are reused for other rows. A holder without a position, while the list
                // changes, ignores the tap. Only the serial is passed on, and DeviceInfo loads the
                // rest from the database.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                intent.putExtra(MainActivity.DEVICE_SERIAL, mDeviceList.get(position).getSerial());
                v.getContext().startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAdapter.ViewHolder holder, int position) {
        // Runs for new and recycled rows alike, so every field, including the background, is set
        // again here.
        Device device = mDeviceList.get(position);
        holder.txtAlias.setText(device.getAlias());
        // DeviceType.convert returns its first constant for unknown ordinals, so the type text is
        // never built from a null.
        holder.txtType.setText(DeviceType.convert(device.getType()).toString());
        holder.txtSerial.setText(device.getSerial());
        // convert only returns one of the four constants, and each has a case, so a recycled row
        // never keeps the colour of the device it showed before.
        switch (DeviceType.convert(device.getType())) {
            case DNEST50:
                holder.viewItem.setBackgroundColor(Color.parseColor("#0088FF"));
                break;
            case DNEST60:
                holder.viewItem.setBackgroundColor(Color.parseColor("#FF6F00"));
                break;
            case DNEST80:
                holder.viewItem.setBackgroundColor(Color.parseColor("#FFF200"));
                break;
            case DNEST135:
                holder.viewItem.setBackgroundColor(Color.parseColor("#95FF01"));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the stored list's current size.
        return mDeviceList.size();
    }
}
