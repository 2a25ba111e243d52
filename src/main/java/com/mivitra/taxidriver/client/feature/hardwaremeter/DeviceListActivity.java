/*
 * onCreate sets a cancelled result, lists the bonded devices, and registers a receiver for
 * discovery results and the end of a scan. The scan button clears the found list and starts
 * discovery. A tap on either list finishes with RESULT_OK and that row's address. Each list keeps
 * an address list next to its adapter, filled and cleared in step with it, so a tapped row's
 * position looks up its address.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices and, after a scan, the ones discovered nearby; the chosen
 * device's address goes back to the caller under Message.BluetoothAddress.
 */
public class DeviceListActivity extends DriverActivity {

    /**
     * The constant's name serves as the extra key for the returned address.
     */
    public enum Message {
        BluetoothAddress
    }

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> pairedAdapter;
    private ArrayAdapter<String> foundAdapter;
    /**
     * Row i of pairedAdapter belongs to pairedAddresses[i], and the same holds for the found pair;
     * they are always added to together.
     */
    private final List<String> pairedAddresses = new ArrayList<>();
    private final List<String> foundAddresses = new ArrayList<>();
    private Button btnScan;

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // paired devices are already in the first list
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED
                        && !foundAddresses.contains(device.getAddress())) {
                    foundAddresses.add(device.getAddress());
                    foundAdapter.add(label(device));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Once the scan ends, the button is usable again and gets its label back.
                btnScan.setEnabled(true);
                btnScan.setText(R.string.device_list_scan);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.device_list_activity;
    }

    /**
     * This screen reacts to no socket events.
     */
    @Override
    protected void onSocketResponse(String event, AppResponse response) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_list_title);
        // backing out returns no device
        setResult(Activity.RESULT_CANCELED);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        foundAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        ListView lvPaired = (ListView) findViewById(R.id.lvPairedDevices);
        lvPaired.setAdapter(pairedAdapter);
        // The empty view shows when no device is paired.
        lvPaired.setEmptyView(findViewById(R.id.tvNoPairedDevices));
        lvPaired.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(pairedAddresses.get(position));
            }
        });
        ListView lvFound = (ListView) findViewById(R.id.lvFoundDevices);
        lvFound.setAdapter(foundAdapter);
        lvFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(foundAddresses.get(position));
            }
        });
        btnScan = (Button) findViewById(R.id.btnScanDevices);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before any scan can start, so no result is missed.
        registerReceiver(discoveryReceiver, filter);

        // Bonded devices are read once, when the screen is created.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            pairedAddresses.add(device.getAddress());
            pairedAdapter.add(label(device));
        }
    }

    private void startDiscovery() {
        btnScan.setEnabled(false);
        btnScan.setText(R.string.device_list_scanning);
        // Both found lists are cleared together so their positions stay aligned.
        foundAddresses.clear();
        foundAdapter.clear();
        // A scan already in progress is cancelled so that startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    private void chooseDevice(String address) {
        // The scan is stopped as soon as a device is picked.
        bluetoothAdapter.cancelDiscovery();
        Intent result = new Intent();
        result.putExtra(Message.BluetoothAddress.toString(), address);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private static String label(BluetoothDevice device) {
        // Yields the name on one line and the address on the next, or just the address when the
        // device reports no name.
        return (device.getName() != null ? device.getName() + "\n" : "") + device.getAddress();
    }

    @Override
    protected void onDestroy() {
        // The null check only matters if onCreate did not get as far as setting the adapter.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }
}
