/*
 * Extends an MTK UHF reader for sensor tags whose TID carries an ambient temperature, a contact
 * resistance and a pressure value. Inventory results from the parent class pass through
 * parseTemperatureTag, which decodes these into a TemperatureTagInfo. Single reads use
 * inventorySingleTemperatureTag2, and continuous reads go to the callback given to
 * setTemperatureCallback, because the plain callback setter and inventorySingleTag throw. The mode
 * setters adjust the inherited TidLength field alongside the device call.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 测温标签模块
 */
public class UHFTemperatureSensors extends MtkUhfDevice {

    /**
     * Shared instance created lazily by getInstance2; the constructor is also public, so other
     * instances can exist.
     */
    public static UHFTemperatureSensors instance;

    /**
     * The check inside the class lock repeats the one already made under the method's own lock, so
     * only one instance is created; a ConfigurationException from the constructor propagates and
     * leaves instance null.
     */
    public static synchronized UHFTemperatureSensors getInstance2() throws ConfigurationException {
        if (null == instance) {
            synchronized (UHFTemperatureSensors.class) {
                if (null == instance) {
                    instance = new UHFTemperatureSensors();
                }
            }
        }
        return instance;
    }


    public UHFTemperatureSensors() throws ConfigurationException {
        super();
    }

    /**
     * 设置 EPC+TID模式
     */
    @Override
    public boolean setEPCAndTIDMode() {
        // TidLength is set to 6 both before and after the parent call, so it ends up 6 whether or
        // not the call succeeds.
        TidLength = 6;
        boolean setEPCAndTIDMode = super.setEPCAndTIDMode();
        if (setEPCAndTIDMode) {
            TidLength = 6;
        }
        return setEPCAndTIDMode;
    }

    /**
     * 设置 EPC+TID模式
     *
     * @param startAddr TID地址
     * @param wordCnt   TID长度
     */
    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int wordCnt) {
        // Unlike setEPCAndTIDMode, this sets TidLength to 6 only when the parent call succeeds;
        // the given wordCnt does not affect it.
        boolean setEPCAndTIDMode = super.setEPCAndTIDUserMode(startAddr, wordCnt);

        if (setEPCAndTIDMode) {
            TidLength = 6;
        }
        return setEPCAndTIDMode;
    }

    /**
     * 设置 EPC模式
     */
    public boolean setEPCUserMode() {
        final int lenu = 14;
        // Status 0 means success; any other status is logged and leaves TidLength unchanged.
        int status = getDeviceAPI().UHFSetEPCUserMode((char) lenu, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        if (status == 0) {
            TidLength = 5;
            return true;
        } else {
            LogUtil.log("setEPCUSERMode() err :", status, "DeviceAPI");
            return false;
        }
    }

    /**
     * 测温标签结果集
     */
    public static class TemperatureTagInfo {
        /**
         * 标签信息
         */
        public UHFTAGInfo tagInfo;

        /**
         * 环境温度，数值保留两位小数，单位为摄氏度（℃）
         */
        public float temperature;

        /**
         * 通过接触电阻计算得到的温度，数值最多保留两位小数，单位为摄氏度（℃）
         */
        public float contactResistance;

        /**
         * 气压
         */
        public int pressure;

        public UHFTAGInfo getTagInfo() {
            return tagInfo;
        }

        public void setTagInfo(UHFTAGInfo tagInfo) {
            this.tagInfo = tagInfo;
        }

        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public float getContactResistance() {
            return contactResistance;
        }

        public void setContactResistance(float contactResistance) {
            this.contactResistance = contactResistance;
        }

        public int getPressure() {
            return pressure;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }
    }


    /**
     * Read on every tag while inventory runs, so it can be set or cleared after startInventoryTag;
     * while it is null, tags are dropped.
     */
    public IUHFInventoryTemperatureTagCallback temperatureCallback;

    public void setTemperatureCallback(IUHFInventoryTemperatureTagCallback temperatureCallback) {
        this.temperatureCallback = temperatureCallback;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        // Continuous results must go through setTemperatureCallback, because startInventoryTag
        // installs its own parent callback.
        throw new UnsupportedOperationException("Please use setInventoryCallback(com.rscja.custom.UHFTemperatureSensors.IUHFInventoryTemperatureTagCallback inventoryCallback)");
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        // Single reads go through inventorySingleTemperatureTag2, which calls the parent method
        // directly.
        throw new UnsupportedOperationException("Please use inventorySingleTemperatureTag()!");
    }

    /**
     * 单次盘点获取测温数据
     */
    public TemperatureTagInfo inventorySingleTemperatureTag2() {
        // A null result from the parent read gives null, since parseTemperatureTag maps null to
        // null.
        return parseTemperatureTag(super.inventorySingleTag());
    }

    /**
     * 开启多标签盘点并获取测温数据
     *
     * @return 启动是否成功
     */
    @Override
    public boolean startInventoryTag() {

        // Uses super.setInventoryCallback because this class's override throws; the installed
        // callback converts each tag before handing it on.
        super.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                if (temperatureCallback == null)
                    return;
                TemperatureTagInfo temperatureTagInfo = parseTemperatureTag(uhftagInfo);
                // parseTemperatureTag returns null only for a null tag, so this check skips
                // nothing else.
                if (temperatureTagInfo == null) {
                    return;
                }
                temperatureCallback.callback(temperatureTagInfo);
            }
        });

        return super.startInventoryTag();

    }


    @Override
    public synchronized boolean stopInventory() {
        // Delegates unchanged; being synchronized, it shares the object lock with
        // parseTemperatureTag, so a stop waits for a parse in progress.
        return super.stopInventory();
    }

    /**
     * 解析测温数据
     *
     * @return 解析后的测温数据
     */
    public final synchronized TemperatureTagInfo parseTemperatureTag(UHFTAGInfo tagInfo) {
        if (tagInfo == null) {
            return null;
        }

        TemperatureTagInfo temperatureTagInfo = new TemperatureTagInfo();
        // A TID that is missing or not exactly 20 characters yields a result holding only the tag:
        // temperature, contactResistance and pressure stay 0 and the TID is kept.
        if (tagInfo.getTid() == null || tagInfo.getTid().length() != 20) {
            temperatureTagInfo.setTagInfo(tagInfo);
            return temperatureTagInfo;
        }

        temperatureTagInfo.setTagInfo(tagInfo);

        // Each value is two TID bytes stored low byte first and swapped before parsing; for
        // example, characters 4 to 8 reading C409 become 09C4, which is 2500, giving 25.00. As
        // unsigned 16-bit values they range from 0 to 65535, so the temperature lies between 0.00
        // and 655.35. Locale.US keeps a dot for Float.valueOf, and non-hex characters throw
        // NumberFormatException.
        String tid = tagInfo.getTid();

        /*  TID第3、4字节（低字节在前），环境温度数据  */
        String hexAmbientTemperature = tid.substring(6, 8) + tid.substring(4, 6);
        /*  环境温度，保留两位小数  */
        temperatureTagInfo.setTemperature(Float.valueOf(String.format(Locale.US, "%.2f", Integer.parseInt(hexAmbientTemperature, 16) / 100f)));

        /*  TID第5、6字节（低字节在前），接触电阻数据  */
        String hexContactResistance = tid.substring(10, 12) + tid.substring(8, 10);
        /*  由接触电阻换算成的温度值    */
        temperatureTagInfo.setContactResistance(calculateTemperature(Integer.parseInt(hexContactResistance, 16)));

        /*  TID第7、8字节（低字节在前），气压数据  */
        String hexPressure = tid.substring(14, 16) + tid.substring(12, 14);
        /*  气压    */
        temperatureTagInfo.setPressure(Integer.parseInt(hexPressure, 16));

        // The TID is cleared on the caller's tag object once decoded, so the returned tagInfo no
        // longer carries it.
        tagInfo.setTidBytes(null);
        tagInfo.setTid(null);

        Log.d("DeviceAPI", "hexAmbientTemperature=" + hexAmbientTemperature + " ambientTemperature=" + temperatureTagInfo.getTemperature()
                + "  hexContactResistance=" + hexContactResistance + "  temperatureByContactResistance=" + temperatureTagInfo.getContactResistance()
                + "  hexPressure=" + hexPressure + "  pressure=" + temperatureTagInfo.getPressure());
        return temperatureTagInfo;
    }


    /**
     * calculate temperature by contact resistance.
     *
     * @param resistance contact resistance value read from the tag
     * @return temperature in degrees Celsius
     */
    public final float calculateTemperature(int resistance) {
        // Uses the beta thermistor equation T = B / ln(R / (R25 · e^(−B/298.15))) − 273.15, with
        // R25 = 10000 and B = 3428. For example, resistance 10000 makes the logarithm 11.4976, and
        // 3428 / 11.4976 ≈ 298.15 K gives 25.0 °C; a larger resistance gives a lower temperature.
        double temperature;

        final int R25 = 10000;
        /**  B25   */
        final int B3435K = 3428;

        // -11.497568338084857 = -B3435K / (273.15 + 25)
        temperature = B3435K / Math.log(resistance / (Math.exp(-11.497568338084857) * R25)) - 273.15f;

        // Rounds to at most two decimals using DecimalFormat's default half-even rounding; US
        // symbols keep a dot so Float.valueOf can parse the text.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        return Float.valueOf(decimalFormat.format(temperature));

    }


    /**
     * 实时测温回调接口
     */
    public interface IUHFInventoryTemperatureTagCallback {
        /**
         * Receives each tag decoded during startInventoryTag, including tags whose TID could not
         * be decoded and so carry zero values.
         */
        void callback(TemperatureTagInfo temperatureTagInfo);
    }


}
