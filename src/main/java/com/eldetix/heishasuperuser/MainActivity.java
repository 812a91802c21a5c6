/*
 * Shows the devices stored in a LitePal database as a list and lets the user add a new one through
 * a dialog. onCreate sets up the list and the add button, then opens the database. onStart reloads
 * all stored Device records each time the screen becomes visible. The dialog requires an alias and
 * a serial, refuses a serial that is already stored, saves the new Device and reloads the list
 * when the save succeeds.
 */
package com.eldetix.heishasuperuser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MainActivity extends AppCompatActivity {
    public  static final String DEVICE_SERIAL = "serial";
    private RecyclerView mRecyclerView;

    private List<Device> mDeviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Runs after initView, so the list and button are ready before onStart first queries the
        // database.
        LitePal.getDatabase();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, and is also the first point where the list receives
        // an adapter.
        refreshData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_device);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FloatingActionButton mAddButton = findViewById(R.id.btn_add_device);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because the dialog, not the activity, hosts this
                // layout.
                LinearLayout mLayout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_add_device,null);

                AlertDialog mAddDialog = new AlertDialog.Builder(MainActivity.this).create();
                mAddDialog.setTitle("添加DNEST设备");
                mAddDialog.setView(mLayout);
                mAddDialog.show();

                final EditText mEditAlias = mLayout.findViewById(R.id.edit_device_alias);
                final EditText mEditSerial = mLayout.findViewById(R.id.edit_device_serial);
                final Spinner mSpinnerType = mLayout.findViewById(R.id.spinner_device_type);

                Button mAddDevice = mLayout.findViewById(R.id.btn_add);
                mAddDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mAlias = mEditAlias.getText().toString();
                        final String mSerial = mEditSerial.getText().toString();

                        // The alias is checked first, so only one field shows an error at a time.
                        if (TextUtils.isEmpty(mAlias)){
                            mEditAlias.setError("Not Null!");
                        } else if (TextUtils.isEmpty(mSerial)){
                            mEditSerial.setError("Not Null!");
                        } else {
                            // The spinner's selected index is stored as the device type, so the
                            // order of the spinner entries defines the type codes; picking the
                            // first entry stores 0.
                            Device device = new Device(mSerial, mAlias, mSpinnerType.getSelectedItemPosition());
                            // Duplicates are matched on exact serial text. On a match the dialog
                            // stays open so the user can change the serial.
                            List<Device> mQueryDevices = LitePal.where("serial = ?", mSerial).find(Device.class);

                            if (mQueryDevices.size() > 0){
                                Toast.makeText(MainActivity.this, "This device already exists", Toast.LENGTH_SHORT).show();
                            } else {
                                if (device.save()) {
                                    Toast.makeText(MainActivity.this, "Add Successful", Toast.LENGTH_SHORT).show();
                                    refreshData();
                                } else {
                                    Toast.makeText(MainActivity.this, "Add Error", Toast.LENGTH_SHORT).show();
                                }
                                // Closes the dialog whether or not the save succeeded. Empty
                                // fields and duplicate serials leave it open.
                                mAddDialog.dismiss();

                            }
                        }
                    }
                });
            }
        });
    }

    private void refreshData() {
        // Builds a new adapter from a fresh query on each call instead of updating the existing
        // list in place.
        mDeviceList = LitePal.findAll(Device.class);
        DeviceAdapter adapter = new DeviceAdapter(mDeviceList);
        mRecyclerView.setAdapter(adapter);
    }
}
