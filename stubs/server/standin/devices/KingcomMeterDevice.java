// Stands in for the Kingcom taximeter on a USB serial (CDC ACM) adapter, reached through
// Robolectric's USB shadows (ShadowUsbManager, ShadowUsbDeviceConnection, ShadowUsbRequest). It reads
// the app's "TXG01#" (car info) and "TXG02#" (ride info) polls and answers each with a "$DTXG,1,...#"
// or "$DTXG,2,...#" frame, CR LF ended, built from its own meter state. Tests that use it run with
// @Config(shadows = KingcomMeterDevice.UsbHost.class), which hands it each connection the app opens.
package standin.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.hardware.usb.IUsbSerialReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class KingcomMeterDevice {
    public static final int AVAILABLE = 1;
    public static final int IN_TRIP = 3;
    public static final int STOP_TRIP = 4;
    public static final int END_TRIP = 5;

    private static final Map<String, KingcomMeterDevice> plugged = new HashMap<>();
    private static final String NOT_ENDED = "2000/00/00 00:00:00";

    private final UsbDevice device;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private int status = AVAILABLE;
    private boolean engineOn = true;
    private double longitude = 106.6602;
    private double latitude = 10.7626;
    private int speed;
    private long money;
    private double distanceKm;
    private int waitingSeconds;
    private long waitingFare;
    private int trip;
    private Date tripStart;
    private double startLongitude;
    private double startLatitude;
    private Date tripEnd;
    private volatile int polls;

    /** Plugs the meter into the USB host port; the app is allowed to use it. */
    public static KingcomMeterDevice plugIn(String deviceName) {
        KingcomMeterDevice meter = new KingcomMeterDevice(deviceName);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(meter.device, true);
        plugged.put(deviceName, meter);
        return meter;
    }

    private KingcomMeterDevice(String deviceName) {
        // a CDC ACM adapter: a control interface and a data interface with a bulk pair; the IN
        // endpoint hands over one byte per packet, as the shadow's reads model a byte stream
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {control, data});
        device = new UsbDevice.Builder(deviceName, 0x1a86, 0x7523, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
                "Kingcom", "Taximeter", "1.0", new UsbConfiguration[] {configuration}, "KC0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "KC0001";
                    }
                });
    }

    public UsbDevice getDevice() {
        return device;
    }

    public int getPolls() {
        return polls;
    }

    /** Unplugs the meter: the app's port disappears. */
    public void unplug() {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).removeUsbDevice(device);
        plugged.remove(device.getDeviceName());
    }

    /** The driver starts the meter for a trip here. */
    public synchronized void startTrip() {
        trip++;
        money = 12000;
        distanceKm = 0;
        waitingSeconds = 0;
        waitingFare = 0;
        tripStart = new Date();
        tripEnd = null;
        startLongitude = longitude;
        startLatitude = latitude;
        status = IN_TRIP;
    }

    /** The car moves on with the meter running. */
    public synchronized void drive(double km, long fare, double toLongitude, double toLatitude) {
        distanceKm += km;
        money += fare;
        longitude = toLongitude;
        latitude = toLatitude;
        speed = 40;
    }

    public synchronized void waitInTraffic(int seconds, long fare) {
        waitingSeconds += seconds;
        waitingFare += fare;
        money += fare;
        speed = 0;
    }

    /** The driver pauses the meter: the ride is not over yet. */
    public synchronized void stopTrip() {
        status = STOP_TRIP;
        speed = 0;
    }

    /** The driver ends the trip on the meter. */
    public synchronized void endTrip() {
        status = END_TRIP;
        speed = 0;
        tripEnd = new Date();
    }

    private synchronized String answer(String command) {
        polls++;
        if (command.equals("TXG01")) {
            return String.format(Locale.US, "$DTXG,1,%s,%d,%d,%.4f,%.4f,%d,%d,%d,%.2f,%d,%d,%d#\r\n",
                    format.format(new Date()), status, engineOn ? 1 : 0, longitude, latitude, speed, speed,
                    money, distanceKm, waitingSeconds, waitingFare, trip);
        }
        if (command.equals("TXG02")) {
            String end = tripEnd != null ? format.format(tripEnd) : NOT_ENDED;
            String reply = String.format(Locale.US, "$DTXG,2,%d,%s,%.4f,%.4f,%s,%.4f,%.4f,%.2f,%d,%d,%d,%d,%d#\r\n",
                    trip, format.format(tripStart != null ? tripStart : new Date()), startLongitude, startLatitude, end,
                    longitude, latitude, distanceKm, waitingSeconds, waitingFare, money, 0, 0);
            if (status == END_TRIP) {
                // the ride is reported: the meter is free again
                status = AVAILABLE;
            }
            return reply;
        }
        return null;
    }

    private void serve(ShadowUsbDeviceConnection connection) {
        Thread thread = new Thread(() -> {
            // the shadow makes its pipe when the app claims the interface
            while (ReflectionHelpers.getField(connection, "outgoingDataPipedInputStream") == null) {
                sleep();
            }
            InputStream fromApp = connection.getOutgoingDataStream();
            StringBuilder command = new StringBuilder();
            while (plugged.get(device.getDeviceName()) == this) {
                int b;
                try {
                    // the shadow's pipe wakes no reader on a write, so look for data often
                    if (fromApp.available() == 0) {
                        sleep();
                        continue;
                    }
                    b = fromApp.read();
                } catch (IOException e) {
                    return;
                }
                if (b == -1) {
                    return;
                }
                if (b != '#') {
                    command.append((char) b);
                    continue;
                }
                String reply = answer(command.toString());
                command.setLength(0);
                if (reply != null) {
                    try {
                        connection.writeIncomingData(reply.getBytes(StandardCharsets.US_ASCII));
                        wake(connection);
                    } catch (IllegalStateException e) {
                        // the app closed its read request
                    }
                }
            }
        }, "KingcomMeterDevice");
        thread.setDaemon(true);
        thread.start();
    }

    /** Flushes the pipe of the app's pending read, so its reader wakes now rather than on its next poll. */
    private static void wake(ShadowUsbDeviceConnection connection) {
        Object listener = ReflectionHelpers.getField(connection, "dataListener");
        if (listener == null) {
            return;
        }
        UsbRequest request = ReflectionHelpers.callInstanceMethod(listener, "getUsbRequest");
        OutputStream pipe = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(request), "incomingDataPipedOutputStream");
        try {
            pipe.flush();
        } catch (IOException e) {
            // the request was closed
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The USB host: hands each connection the app opens to the meter plugged in under that name. */
    @Implements(UsbManager.class)
    public static class UsbHost extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice usbDevice) {
            KingcomMeterDevice meter = plugged.get(usbDevice.getDeviceName());
            if (meter == null) {
                return null;
            }
            UsbDeviceConnection connection = ReflectionHelpers.callConstructor(UsbDeviceConnection.class,
                    ClassParameter.from(UsbDevice.class, usbDevice));
            meter.serve(shadowOf(connection));
            return connection;
        }
    }
}
