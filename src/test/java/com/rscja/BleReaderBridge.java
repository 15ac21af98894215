package com.rscja;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.service.BLEService_qcom;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Test helper: the reader's Bluetooth LE module on the host's GATT. It serves the UART service
 * (RX written by the app, TX notified to it) and the device information service; what the app
 * writes to RX goes to the reader stand-in, whose answer comes back as TX changes, 20 bytes each.
 */
public final class BleReaderBridge extends BluetoothGattCallback implements AutoCloseable {

    private final HandheldUhfReader reader;
    private final ReaderLink link;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;

    public BleReaderBridge(HandheldUhfReader reader, String address) throws IOException {
        this.reader = reader;
        link = new ReaderLink(reader);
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
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    /** The module accepts the connection the app asked for. */
    public void accept() {
        gatt.connect();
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
        byte[] answer;
        try {
            answer = link.write(c.getValue());
        } catch (IOException e) {
            return;
        }
        for (int i = 0; i < answer.length; i += 20) {
            tx.setValue(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
            app.onCharacteristicChanged(gatt, tx);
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
    }
}
