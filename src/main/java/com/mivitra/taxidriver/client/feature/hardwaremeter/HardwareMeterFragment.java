/*
 * Lets the driver pick a Pulsar, Galsaren 700 or Galsaren 620 meter and connect or disconnect it
 * over Bluetooth. onViewCreated sets the radio buttons and status from the fragment arguments or
 * from the current connection state. The connect button either starts a disconnect or goes through
 * the Bluetooth enable prompt, then DeviceListActivity, then onActivityResult, which sends a mode
 * 13 RequestEvent with the chosen address. Progress arrives in the two @Subscribe handlers. The
 * userDisconnecting flag is set just before a user-started disconnect and cleared by whichever
 * handler reads it, so that handler shows a plain disconnected state instead of a failure or retry
 * prompt.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.squareup.otto.Subscribe;

/**
 * Screen for choosing a Pulsar or Galsaren meter and connecting or disconnecting it over
 * Bluetooth. Radio buttons are made unclickable while a link is connecting or up, so the choice
 * can't change under a live connection.
 */
public class HardwareMeterFragment extends DriverFragment {

    /**
     * Bundle key read in onViewCreated; when any arguments are present, its value alone picks the
     * radio button and the live connection state is not checked.
     */
    public final static String ARG_IS_PULSAR = "is_pulsar";

    /**
     * Values stored through DeviceDB.addGalsarenType and compared against getGalsarenType; any
     * stored value other than HW_GALSAREN_700 is shown as the 620.
     */
    public final static int HW_GALSAREN_700 = 0;
    public final static int HW_GALSAREN_620 = 1;

    /**
     * Request codes that let onActivityResult tell the picker result apart from the
     * enable-Bluetooth prompt result.
     */
    private final static int REQUEST_DEVICE_LIST = 1;
    private final static int REQUEST_ENABLE_BLUETOOTH = 2;

    @BindView(R.id.tvHWStatus)TextView tvHWStatus;
    @BindView(R.id.btnHWConnect)TextView btnHWConnect;
    @BindView(R.id.radio_hw)RadioGroup grHardware;
    @BindView(R.id.radio_pulsar)RadioButton rdPulsar;
    @BindView(R.id.radio_galsaren700)RadioButton rdGalsaren700;
    @BindView(R.id.radio_galsaren620)RadioButton rdGalsaren620;
    /**
     * Set while the system enable-Bluetooth prompt is pending, so repeated connect clicks don't
     * stack prompts; cleared whatever the prompt returns.
     */
    private boolean bluetoothEnableRequested = false;
    /**
     * True from a user-started disconnect until the next action-13 or connection-error event reads
     * it, so that event shows a disconnected state instead of a failure text or retry dialog.
     */
    boolean userDisconnecting;

    @Override
    protected void onSocketResponse(String s, AppResponse appResponse) {}

    @Override
    protected int getLayoutId() {
        return R.layout.hardwaremeter_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.hardware_meter);

        // With arguments, only the radio choice is restored; status text, button label and
        // clickability keep their layout defaults.
        Bundle args = getArguments();
        if (args != null) {
            boolean isPulsar = args.getBoolean(ARG_IS_PULSAR);
            if (isPulsar) {
                rdPulsar.setChecked(true);
            }
            else {
                // A Galsaren choice restores the model saved on the last connect, e.g. stored 0
                // checks the 700, and stored 1 or any other value checks the 620.
                if(DeviceDB.getInstance(getActivity()).getGalsarenType() == HW_GALSAREN_700) {
                    rdGalsaren700.setChecked(true);
                } else {
                    rdGalsaren620.setChecked(true);
                }
            }
        }
        else {
            // Without arguments the screen mirrors the live link: 0 defers to the Galsaren
            // application's own state, 2 and 3 are the Pulsar cases, and any other value leaves
            // the layout untouched.
            int hwType = getHardwareConnectionState();

            switch (hwType) {
                case 0:
                    // Galsaren meter: state comes from the Bluetooth meter application
                    switch (BtMeterApplication.getAppInstance().getConnectionState()) {
                        case 1:
                            if(DeviceDB.getInstance(getActivity()).getGalsarenType() == HW_GALSAREN_700) {
                                rdGalsaren700.setChecked(true);
                            } else {
                                rdGalsaren620.setChecked(true);
                            }
                            disableSelection();
                            tvHWStatus.setText(String.format(getString(R.string.hw_connecting), BtMeterApplication.getAppInstance().getStoredDeviceName()));
                            btnHWConnect.setText(R.string.disconnect);
                            break;
                        case 2:
                            if(DeviceDB.getInstance(getActivity()).getGalsarenType() == HW_GALSAREN_700) {
                                rdGalsaren700.setChecked(true);
                            } else {
                                rdGalsaren620.setChecked(true);
                            }
                            disableSelection();
                            tvHWStatus.setText(String.format(getString(R.string.hw_connected), BtMeterApplication.getAppInstance().getStoredDeviceName()));
                            btnHWConnect.setText(R.string.disconnect);
                            break;
                        // States 0 and 3 unlock the radios, but this branch checks none of them.
                        case 0:
                        case 3:
                            enableSelection();
                            tvHWStatus.setText(R.string.disconnect);
                            btnHWConnect.setText(R.string.connect);
                            break;
                    }
                    break;
                case 2:
                    // Pulsar meter connecting
                    rdPulsar.setChecked(true);
                    disableSelection();
                    tvHWStatus.setText(String.format(getString(R.string.hw_connecting), getHardwareName()));
                    btnHWConnect.setText(R.string.disconnect);
                    break;
                case 3:
                    // Pulsar meter connected
                    rdPulsar.setChecked(true);
                    disableSelection();
                    tvHWStatus.setText(String.format(getString(R.string.hw_connected), getHardwareName()));
                    btnHWConnect.setText(R.string.disconnect);
                    break;
            }
        }
    }

    private void enableSelection() {
        rdPulsar.setClickable(true);
        rdGalsaren700.setClickable(true);
        rdGalsaren620.setClickable(true);
    }

    private void disableSelection() {
        rdPulsar.setClickable(false);
        rdGalsaren700.setClickable(false);
        rdGalsaren620.setClickable(false);
    }

    @OnClick(R.id.btnHWConnect)
    void onHWConnectClick() {
        // For Pulsar only states 0 and 3 act; in any other state, including 2, a click does
        // nothing.
        if(rdPulsar.isChecked()) {
            switch (getHardwareConnectionState()) {
                case 0:
                    connect();
                    break;
                case 3:
                    // The flag must be set before the request, so the events that follow the
                    // disconnect are read as user-started.
                    userDisconnecting = true;
                    sendRequest(new RequestEvent("disconnect", 14, null));
                    break;
            }
        }
        else {
            // Any non-Pulsar choice goes through the Galsaren application, whose state is
            // checked instead of getHardwareConnectionState.
            if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                userDisconnecting = true;
                // The Galsaren side is told to disconnect through a local broadcast rather than a
                // RequestEvent.
                Intent intent = new Intent("galsaren.disconnect");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                // Launch dialog to select device
                connect();
            }
        }
    }

    private void connect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off and a prompt is already pending, the click is ignored and the
        // pending prompt's result carries the flow on.
        if (bluetoothAdapter.isEnabled()) {
            openDeviceList();
        }
        else if (!bluetoothAdapter.isEnabled() && !bluetoothEnableRequested) {
            bluetoothEnableRequested = true;
            // Ask the user to turn Bluetooth on
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(discoverableIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    private void openDeviceList() {
        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_DEVICE_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BLUETOOTH:
                // Cleared before the result is checked, so a refusal lets the next click prompt
                // again.
                bluetoothEnableRequested = false;
                if (resultCode == Activity.RESULT_OK) {
                    //Bluetooth is now Enabled
                    openDeviceList();
                }
                break;
            case REQUEST_DEVICE_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    // The progress indicator is closed by action 12, or by action 13 when no user
                    // disconnect is pending.
                    Messages.showProgress(getActivity());
                    // Get deviceAddress
                    String deviceAddress = data.getStringExtra(DeviceListActivity.Message.BluetoothAddress.toString());

                    // The radio choice at this moment decides the meter type sent; both Galsaren
                    // models send false.
                    boolean isPulsar = rdPulsar.isChecked();
                    RequestEvent event = new RequestEvent(isPulsar, deviceAddress, null);
                    event.setMode(13);
                    sendRequest(event);
                }
                break;
        }
    }

    @Subscribe
    public void onHardwareState(HardwareStateEvent event) {
        // Actions 11 and 12 lock the radios; 13 unlocks them and, depending on userDisconnecting,
        // shows either the failure text or the disconnected state.
        switch (event.getAction()) {
            case 11:
                disableSelection();
                tvHWStatus.setText(String.format(getString(R.string.hw_connecting), event.getData()));
                break;
            case 12:
                disableSelection();
                Messages.closeMessage();
                tvHWStatus.setText(String.format(getString(R.string.hw_connected), event.getData()));
                btnHWConnect.setText(R.string.disconnect);
                // The Galsaren type is saved on every connect, including Pulsar, where neither
                // Galsaren radio is checked and 620 is stored.
                DeviceDB.getInstance(getActivity()).addGalsarenType(!rdGalsaren700.isChecked() ? HW_GALSAREN_620 : HW_GALSAREN_700);
                break;
            case 13:
                enableSelection();
                if (!userDisconnecting) {
                    Messages.closeMessage();
                    tvHWStatus.setText(R.string.hw_connect_failed);
                    btnHWConnect.setText(R.string.connect);
                }
                else {
                    // Consuming the flag here means a later error event will again show the
                    // lost-connection dialog.
                    userDisconnecting = false;
                    tvHWStatus.setText(R.string.disconnect);
                    btnHWConnect.setText(R.string.connect);
                }
                break;
        }
    }

    /**
     * Resets the screen to disconnected, rechecks the radio for the meter type the event names,
     * and offers a retry unless the user started the disconnect.
     */
    @Subscribe
    public void onHardwareConnectionErrorEvent(HardwareConnectionErrorEvent event) {
        tvHWStatus.setText(R.string.disconnect);
        btnHWConnect.setText(R.string.connect);

        enableSelection();

        FragmentActivity activity = getActivity();

        boolean isPulsar = event.isPulsar();
        if(isPulsar) {
            rdPulsar.setChecked(true);
        }
        else {
            if(DeviceDB.getInstance(activity).getGalsarenType() == HW_GALSAREN_700) {
                rdGalsaren700.setChecked(true);
            } else {
                rdGalsaren620.setChecked(true);
            }
        }
        if(!userDisconnecting) {
            // Try again re-runs the connect button logic against the radio choice restored above.
            Messages.showMessageConfirm(activity, R.string.hw_lost_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                @Override
                public void onClick() {
                    onHWConnectClick();
                }
            });
        }
        else
            userDisconnecting = false;
    }

}
