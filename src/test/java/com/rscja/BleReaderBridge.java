package com.rscja;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.service.BLEService_qcom;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Test helper: the reader's Bluetooth LE module on the host's GATT. It serves the UART service
 * (RX written by the app, TX notified to it) and the device information service; what the app
 * writes to RX goes to the reader stand-in over 127.0.0.1, and what the reader sends comes back
 * as TX changes of up to 20 bytes, on the module's own thread, as a device's notifications do.
 */
public final class BleReaderBridge extends BluetoothGattCallback implements AutoCloseable {

    private final HandheldUhfReader reader;
    private final Socket link;
    private final String address;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private Thread notifier;

    /** The module at this address, with the app holding the Bluetooth permissions. */
    public BleReaderBridge(HandheldUhfReader reader, String address) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        this.reader = reader;
        this.address = address;
        link = new Socket(InetAddress.getLoopbackAddress(), reader.listenTcp(0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService uart = new BluetoothGattService(BLEService_qcom.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BLEService_qcom.RX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(BLEService_qcom.TX_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BLEService_qcom.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        BluetoothGattService info = new BluetoothGattService(BLEService_qcom.DEVICE_INFO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(BLEService_qcom.FIRMWARE_REVISION_UUID, reader.bleFirmware));
        info.addCharacteristic(readable(BLEService_qcom.HARDWARE_REVISION_UUID, reader.bleHardware));
        info.addCharacteristic(readable(BLEService_qcom.SOFTWARE_REVISION_UUID, reader.bleSoftware));
        shadow.addDiscoverableService(uart);
        shadow.addDiscoverableService(info);
        if (notifier == null) {
            notifier = new Thread(this::notifyAnswers, "ble-module");
            notifier.setDaemon(true);
            notifier.start();
        }
    }

    /** Hands what the reader sends to the app as TX notifications, until the link closes. */
    private void notifyAnswers() {
        byte[] buffer = new byte[20];
        try {
            InputStream in = link.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                tx.setValue(Arrays.copyOf(buffer, n));
                app.onCharacteristicChanged(gatt, tx);
            }
        } catch (IOException closed) {
            // the test ended
        }
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    /** The app connects its reader to the module; returns the statuses the app is told of. */
    public List<ConnectionStatus> connect(IBluetoothReader app) {
        return connect(callback -> app.connect(address, callback));
    }

    /** The app connects through this call, handed the callback; returns the statuses it is told of. */
    public List<ConnectionStatus> connect(Consumer<ConnectionStatusCallback<Object>> connect) {
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        connect.accept((status, d) -> statuses.add(status));
        gatt.connect();
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.CONNECTED));
        return statuses;
    }

    /** The module drops the link (out of range, switched off). */
    public void drop() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicWrite(gatt, c, status);
        if (!BLEService_qcom.RX_CHARACTERISTIC_UUID.equals(c.getUuid())) {
            return;
        }
        try {
            link.getOutputStream().write(c.getValue());
        } catch (IOException ignored) {
            // the test ended
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
        app.onCharacteristicRead(gatt, c, value, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        app.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void close() throws IOException {
        link.close();
        reader.close();
    }
}
