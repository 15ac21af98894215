package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;

import java.util.HashMap;

/**
 * 蓝牙手持设备使用此接口来实现
 *
 */
public interface IBluetoothReader extends IReader {

    /**
     * 获取硬件版本key
     */
    String VERSION_BT_HARDWARE = "HARDWARE";

    /**
     * 获取软件版本key
     */
    String VERSION_BT_SOFTWARE = "SOFTWARE";

    /**
     * 获取固件版本key
     */
    String VERSION_BT_FIRMWARE = "FIRMWARE";

    /**
     * 初始化
     *
     * @param context
     * @return true,成功，false,失败
     */
    public boolean init(Context context);


    /**
     * 释放
     *
     * @return true,成功，false,失败
     */
    public boolean free();


    /**
     * 开始搜索周围的蓝牙设备
     *
     * @param callback 搜索到的蓝牙设备会回调到此接口
     */
    public void startScanBTDevices(ScanBTCallback callback);

    /**
     * 停止搜索蓝牙设备
     */
    public void stopScanBTDevices();

    /**
     * 设置连接状态监听回调，连接状态变化时，会回调的此接口
     *
     * @param callback
     */
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);

    /**
     * 连接某个蓝牙设备，调用此方法时，需要当前未连接上的蓝牙设备
     *
     * @param addr 通过搜索蓝牙设备时回调的蓝牙设备的地址
     */
    public void connect(String addr);

    /**
     * 连接某个设备
     *
     * @param addr     蓝牙设备地址
     * @param callback 连接状态监听，状态变化时，会回调到此接口
     */
    public void connect(String addr, ConnectionStatusCallback<Object> callback);

    /**
     * 断开连接
     */
    public void disconnect();

    /**
     * 获取连接状态
     *
     * @return
     */
    public ConnectionStatus getConnectStatus();

    /**
     * 发送数据
     *
     * @param sendData
     * @return
     */
    public boolean sendData(byte[] sendData);


    /**
     * 设置蓝牙名字
     *
     * @param name 要改的名字，字符串长度最长15个英文字母或者数字
     * @return true，表示设置成功后， 重新开机后生效，false，设置失败
     */
    public boolean setRemoteBluetoothName(String name);

    /**
     * 获取蓝牙模块和多个版本号
     *
     * @return
     */
    public HashMap<String, String> getBluetoothVersion();

    /**
     * 获取主板硬件版本号
     */
    public String getBleHardwareVersion();

    /**
     * 设置数据监听器
     */
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener l);

    /**
     * 停止二维扫描
     *
     * @return
     */
    public boolean stopScanBarcode();

    /**
     * 获取蜂鸣器的状态，是否打开
     *
     * @return 0关闭，1打开， -1操作失败,-2设备不支持该操作
     */
    public int getBeep();

    /**
     * 设置音量
     *
     * @param value 0-100，音量大小
     * @return
     */
    public boolean setVolume(int value);

    /**
     * 获取音量
     *
     * @return 0--100
     */
    public int getVolume();


}
