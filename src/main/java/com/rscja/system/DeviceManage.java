package com.rscja.system;

import android.content.Context;

/**
 * 设备管理
 */
public abstract class DeviceManage extends SystemBase {
    private String TAG = "DeviceManage";

    /**
     * Stores the Context used by every command the subclass sends.
     */
    public DeviceManage(Context context) {
        this.context = context;
    }

    /**
     * 关机
     */
    public abstract void shutdown();

    /**
     * 重启
     */
    public abstract void reboot();

    /**
     * 恢复出厂设置并清除用户数据
     */
    public abstract void factoryReset();

    /**
     * 禁用/启用系统通知栏
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableStatusBar(boolean disabled);

    /**
     * 禁用/启用系统Home键
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableHomeKey(boolean disabled);

    /**
     * 禁用/启用系统Back键
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableBackKey(boolean disabled);

    /**
     * 禁用/启用系统导航栏
     *
     * @param disabled true禁用、false启用
     */
    public abstract void hideNavigationBar(boolean disabled);

    /**
     * 禁用/启用SIM卡拨号功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableDial(boolean disabled);

    /**
     * 禁用/启用SIM卡短信收发功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableSms(boolean disabled);

    /**
     * 禁用/启用Wifi功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableWifi(boolean disabled);

    /**
     * 禁用/启用移动网络功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableMobileData(boolean disabled);

    /**
     * 禁用/启用蓝牙功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableBluetooth(boolean disabled);

    /**
     * 禁用/启用USB数据功能
     *
     * @param disabled true禁用(关闭)、false启用(打开)
     */
    public abstract void disableUsbData(boolean disabled);

    /**
     * 禁用/启用GPS功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableGps(boolean disabled);

    /**
     * 禁用/启用NFC功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableNfc(boolean disabled);

    /**
     * 禁用/启用设置键
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableSettingKey(boolean disabled);

    /**
     * 禁用/启用菜单键
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableMenuKey(boolean disabled);

    /**
     * 禁用/启用系统通知
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableSystemNotification(boolean disabled);

    /**
     * 禁用/启用最近任务键
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableAppSwitchKey(boolean disabled);

    /**
     * 禁用/启用设置大部分系统设置界面，但不完全(仅系统应用可以配置)
     *
     * @param disabled true禁用、false启用
     */
    public abstract void restrictSystemSettings(boolean disabled);

    /**
     * 禁用/启用软键盘
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableSoftKeyboard(boolean disabled);

    /**
     * 禁用/启用ADB调试功能
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableAdb(boolean disabled);

    /**
     * 禁用/启用ENTER键，要求plistyle必须为1(Native扫描键监听)或4(3.0扫描键监听)
     *
     * @param disabled true禁用、false启用
     */
    public abstract void disableEnterKey(boolean disabled);

    /**
     * 禁用/启用摄像头
     *
     * @param type 0启用、1只允许拍照、2只允许录像、3禁用
     */
    public abstract void disableCamera(int type);

    /**
     * 设置Android系统属性,仅系统应用可以设置
     *
     * @param type  属性的类型，可选 Global，System，Secure
     * @param key   属性的key
     * @param value 属性的value
     */
    public abstract void setAndroidSetting(int type, String key, String value);

    /**
     * 设置Android系统属性,仅系统应用可以设置
     *
     * @param key   属性的key
     * @param value 属性的value
     */
    public abstract void setAndroidProperty(String key, String value);

    /**
     * 宏定义品牌名,重启后生效
     *
     * @param brand 终端品牌
     */
    public abstract void setBrand(String brand);

    /**
     * 宏定义生产厂商名,重启后生效
     *
     * @param manufacture 生产厂商
     */
    public abstract void setManufacture(String manufacture);

    /**
     * 宏定义型号名,重启后生效
     *
     * @param model 终端型号
     */
    public abstract void setModel(String model);

    /**
     * 通知白名单，设置白名单的应用的通知栏功能将不被禁用
     *
     * @param packageNames APP包名，每个包名之间使用,隔开
     */
    public abstract void setNotificationWhiteList(String packageNames);

    /**
     * 设置系统音量
     *
     * 0 通知音量范围：[0,15]
     * 1 铃声音量范围：[1,7]
     * 2 闹铃音量范围：[0,15]
     * 3 媒体音量范围：[1,15]
     *
     * @param streamType 音量类型 0~3
     * @param volume     音量值，超出范围时抛出 IllegalArgumentException
     */
    public abstract void setVolume(int streamType, int volume);

    /**
     * 开启/关闭物理按键按键唤醒功能
     *
     * @param enabled true启用、false禁用
     */
    public abstract void enableScanKeyWakeup(boolean enabled);

    /**
     * 设备信息
     *
     */
    public static class DeviceInfo {
        /**
         * 设备序列号
         */
        private String sn;
        /**
         * 设备IMEI卡1
         */
        private String imei;
        /**
         * 设备IMEI卡2
         */
        private String imei2;
        /**
         * 蓝牙地址
         */
        private String bluetoothMac;
        /**
         * Wi-Fi地址
         */
        private String wifiMac;

        public String getSn() {
            return sn;
        }

        public String getImei() {
            return imei;
        }

        public String getImei2() {
            return imei2;
        }

        public String getBluetoothMac() {
            return bluetoothMac;
        }

        public String getWifiMac() {
            return wifiMac;
        }

        /**
         * Fields left unset stay null in the built DeviceInfo; a builder can be reused, and each
         * build() copies its current values into a new object.
         */
        public static class Builder {
            /**
             * 设备序列号
             */
            private String sn;
            /**
             * 设备IMEI卡1
             */
            private String imei;
            /**
             * 设备IMEI卡2
             */
            private String imei2;
            /**
             * 蓝牙地址
             */
            private String bluetoothMac;
            /**
             * Wi-Fi地址
             */
            private String wifiMac;

            public Builder() {
            }

            public Builder setSn(String sn) {
                this.sn = sn;
                return this;
            }

            public Builder setImei(String imei) {
                this.imei = imei;
                return this;
            }

            public Builder setImei2(String imei2) {
                this.imei2 = imei2;
                return this;
            }

            public Builder setBluetoothMac(String bluetoothMac) {
                this.bluetoothMac = bluetoothMac;
                return this;
            }

            public Builder setWifiMac(String wifiMac) {
                this.wifiMac = wifiMac;
                return this;
            }

            /**
             * Every field is copied, so later changes to the builder do not affect an info that
             * was already built.
             */
            public DeviceInfo build() {
                DeviceInfo info = new DeviceInfo();
                info.sn = sn;
                info.imei = imei;
                info.imei2 = imei2;
                info.bluetoothMac = bluetoothMac;
                info.wifiMac = wifiMac;
                return info;
            }
        }
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public abstract DeviceInfo getDeviceInfo();
}
