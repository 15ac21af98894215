/*
 * Acts as the public entry point for a Bluetooth scanner: a single shared object whose methods
 * each forward to an IBluetoothReader delegate. The delegate sits in a static field, which the
 * constructor sets to BluetoothReaderImpl's instance and which subclasses can replace through
 * setDelegate. Battery, beep, volume, barcode-scan, sendData and STM32 version calls are
 * synchronized on this object, so those calls do not overlap one another through it. The other
 * calls forward without locking.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeResult;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;

import java.util.HashMap;

/**
 * 蓝牙扫描枪接口
 */

public class BluetoothReader implements IBluetoothReader {

    /**
     * Receives the raw bytes from the device. It is registered through setOnDataChangeListener and
     * handed to the delegate as is.
     */
    public static interface OnDataChangeListener {
        //bytes为原始数据
        public void receive(byte[] bytes);
    }

    /**
     * Receives a finished BarcodeResult.
     */
    public interface DecodeCallback {
        void onDecodeComplete(BarcodeResult result);
    }

    private static BluetoothReader instance;
    /**
     * Static, so a delegate set through any BluetoothReader object (or subclass) changes the
     * target for every object.
     */
    private static IBluetoothReader delegate;

    /**
     * Protected so subclasses can be built. Each construction resets the shared delegate to
     * BluetoothReaderImpl, which overwrites any delegate set earlier through setDelegate.
     */
    protected BluetoothReader() {
        delegate = BluetoothReaderImpl.getInstance();
    }

    /**
     * Writes the static field, not a per-object one, so the new delegate applies to all existing
     * readers.
     */
    protected void setDelegate(IBluetoothReader delegate) {
        BluetoothReader.delegate = delegate;
    }

    /**
     * 获取实例
     * @return
     */
    public synchronized static BluetoothReader getInstance() {

        // Creates the facade lazily on the first call, and later calls get the same object.
        if (instance == null) {

            synchronized (BluetoothReader.class) {

                if (instance == null) {

                    instance = new BluetoothReader();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean init(Context context) {
        return delegate.init(context);
    }


    @Override
    public boolean free() {
        return delegate.free();
    }

    @Override
    public void startScanBTDevices(ScanBTCallback callback) {
        delegate.startScanBTDevices(callback);
    }

    @Override
    public void stopScanBTDevices() {
        delegate.stopScanBTDevices();
    }

    @Override
    public void setConnectionStatusCallback(final ConnectionStatusCallback<Object> callback) {
        // Status changes are reported through this callback. The connect overload below takes its
        // own callback for that attempt.
        delegate.setConnectionStatusCallback(callback);
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> callback) {
        delegate.connect(address, callback);
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback callback) {
        delegate.setKeyEventCallback(callback);
    }

    @Override
    public boolean openLed() {
        return delegate.openLed();
    }

    @Override
    public boolean closeLed() {
        return delegate.closeLed();
    }

    @Override
    public boolean blinkOfLed(int onMs, int offMs, int count) {
        // The on and off times in milliseconds and the repeat count pass to the device unchanged.
        return delegate.blinkOfLed(onMs, offMs, count);
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return delegate.getConnectStatus();
    }

    /**
     * Battery, beep and volume queries take the object lock, so two threads cannot interleave
     * these calls through this facade.
     */
    @Override
    public synchronized int getBattery() {
        return delegate.getBattery();
    }

    @Override
    public synchronized boolean setBeep(boolean enabled) {
        return delegate.setBeep(enabled);
    }

    @Override
    public synchronized int getBeep() {
        return delegate.getBeep();
    }


    @Override
    public boolean triggerBeep(int timeMs) {
        return delegate.triggerBeep(timeMs);
    }

    /**
     * The string form and the byte form of a scan both hold the object lock while the delegate
     * waits for a result.
     */
    @Override
    public synchronized String scanBarcode() {
        return delegate.scanBarcode();
    }

    @Override
    public synchronized byte[] scanBarcodeToBytes() {
        return delegate.scanBarcodeToBytes();
    }

    @Override
    public boolean stopScanBarcode() {
        return delegate.stopScanBarcode();
    }

    @Override
    public boolean setBarcodeTypeInSSIID(boolean isBarcodeType) {
        return delegate.setBarcodeTypeInSSIID(isBarcodeType);
    }

    @Override
    public int getBarcodeTypeInSSIID() {
        return delegate.getBarcodeTypeInSSIID();
    }

    @Override
    public BarcodeResult startScanBarcode() {
        return delegate.startScanBarcode();
    }

    /**
     * Keys and values are opaque byte arrays that are passed to the delegate without checks.
     */
    @Override
    public boolean setParameter(byte[] key, byte[] value) {
        return delegate.setParameter(key, value);
    }

    @Override
    public byte[] getParameter(byte[] key) {
        return delegate.getParameter(key);
    }

    @Override
    public void setOnDataChangeListener(OnDataChangeListener listener) {
         delegate.setOnDataChangeListener(listener);
    }

    /**
     * 透传数据
     *
     * @param msg 待发送的数据
     * @return 设置成功与否
     */
    @Override
    public synchronized boolean sendData(byte[] msg) {
        return delegate.sendData(msg);
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return delegate.setRemoteBluetoothName(name);
    }

    @Override
    public synchronized String getSTM32Version() {
        return delegate.getSTM32Version();
    }

    /**
     * Returns the delegate's map as is.
     */
    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return delegate.getBluetoothVersion();
    }

    @Override
    public String getBleHardwareVersion() {
        return delegate.getBleHardwareVersion();
    }

    @Override
    public synchronized boolean setVolume(int volume) {
        return delegate.setVolume(volume);
    }

    @Override
    public synchronized int getVolume() {
        return delegate.getVolume();
    }

    /**
     * Overload without a status callback. Any callback set through setConnectionStatusCallback is
     * left to the delegate.
     */
    @Override
    public void connect(String address) {
        delegate.connect(address);
    }
}
