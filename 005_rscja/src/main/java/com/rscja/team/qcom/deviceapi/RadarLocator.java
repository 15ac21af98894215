/*
 * Combines UHF tag inventory with the device heading to build radar-style location data.
 * startLocation registers the accelerometer and magnetometer, or only the gyroscope when either is
 * missing, then sets the reader filter, starts inventory and starts a background thread. Sensor
 * events update the shared angle field and report each new heading through the callback. The
 * thread reads tags from the reader buffer and merges each one, with the current angle and a value
 * derived from its RSSI, into a list sorted by tag bytes. At most about every 20 ms it posts a
 * copy of that list to a main-looper handler, which passes it to the callback; stopLocation clears
 * the running flag, stops inventory and resets the filter.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.RadarLocationEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.utility.GyroHeadingTracker;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;

import java.util.LinkedList;
import java.util.List;

public class RadarLocator implements SensorEventListener {

    private final String logTag = "UhfRadarLocation";
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Output buffers reused on every magnetometer event; gravity and geomagnetic keep the latest
     * raw readings, so the azimuth is always built from the most recent accelerometer sample.
     */
    private final float[] orientationAngles = new float[3];
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];

    private final LocationHandler handler;
    /**
     * Written by the caller of start and stop and read by the inventory thread's loop, which ends
     * once this is false.
     */
    private volatile boolean running = false;
    /**
     * Heading in whole degrees as last set by onSensorChanged; the inventory thread samples it
     * when it reads tags.
     */
    private int angle = 0;
    private IUHF uhf;
    private IUhfBle uhfBle;
    private volatile IUHFRadarLocationCallback radarCallback;
    List<RadarLocationEntity> locations = new LinkedList<>();
    private final int reserved = 0;
    /**
     * Static, so every RadarLocator shares one gyroscope heading tracker, which is reset on each
     * start.
     */
    private static final GyroHeadingTracker angleCalculator= new  GyroHeadingTracker();
    private Sensor gyroscope;

    private InventoryThread inventoryThread;


    /**
     * Any of the three sensors can be null on devices that lack them. uhfBle is set only when the
     * reader also implements IUhfBle, and that choice selects the list-based read path in the
     * inventory thread.
     */
    public RadarLocator(Context context, IUHF uhf){
        sensorManager =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        handler = new LocationHandler(context);
        this.uhf = uhf;
        if(uhf instanceof IUhfBle){
            uhfBle = ((IUhfBle)uhf);
        }
    }

    /**
     * 添加标签到队列，队列以标签值排序
     *
     * @param locations 作队列
     * @param tag       标签值
     */
    private void addTag(List<RadarLocationEntity> locations, UHFTAGInfo tag, int angle, int uhfBank) {
        // If the RSSI cannot be parsed as a float, the tag is logged and dropped.
        int value = 0;
        try {
            float rssi = Float.parseFloat(tag.getRssi());
            value = rssiToValue(rssi);
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(logTag, "UHFTAGInfo{EPC:" + tag.getEPC() + ", RSSI:" + tag.getRssi() + "}  The rssi is wrong");
            return;
        }

        // A bank other than EPC, TID or USER keeps the empty string as the key. A null value from
        // the chosen bank drops the tag.
        String tagValue = "";
        if (uhfBank == IUHF.Bank_EPC) {
            tagValue = tag.getEPC();
        } else if (uhfBank == IUHF.Bank_TID) {
            tagValue = tag.getTid();
        }else if (uhfBank == IUHF.Bank_USER) {
            tagValue = tag.getUser();
        }

        if (tagValue == null) {
            return;
        }

        boolean[] isCons = {false};
        int findIndex = findTagIndex(locations, tagValue.getBytes(), isCons);
        if (isCons[0]) {// 说明当前集合中有此标签
            // An existing entry is overwritten when the new value is higher, when the stored value
            // is above 60, or when the new angle is within 5 degrees of the stored one; the >= 355
            // test catches that closeness across the 0/360 wrap. For example, stored 40 at 90
            // degrees with a new reading of 30 at 180 degrees keeps the stored entry.
            if (locations.get(findIndex).getValue() < value || locations.get(findIndex).getValue() > 60 || Math.abs(angle - locations.get(findIndex).getAngle()) <= 5 || Math.abs(angle - locations.get(findIndex).getAngle()) >= 355) {
                //更新数据
                locations.get(findIndex).setValue(value);
                locations.get(findIndex).setAngle(angle);
            }
        } else {
            RadarLocationEntity radarLocationEntity = new RadarLocationEntity.Builder()
                    .setTag(tagValue)
                    .setAngle(angle)
                    .setValue(value)
                    .setUhfBank(uhfBank)
                    .build();
            // findIndex is the insertion point, so adding there keeps the list sorted ascending by
            // unsigned tag bytes.
            locations.add(findIndex, radarLocationEntity);
            LogUtility_qcom.myLogInfo(logTag, "add to list with " + radarLocationEntity.toString());
        }
    }

    /**
     * 根据比较规则去寻找tag的下标 本方法采用二分法
     */
    private int findTagIndex(List<RadarLocationEntity> locations, byte[] tag, boolean[] isContains) {
        // Binary search that returns the matching index with isContains[0] true, or otherwise the
        // insertion point. Trace with list ["A","C"] and key "B": i=0 compares greater, so low=1;
        // i=1 compares smaller and i equals low, so it returns 1, before "C". Key "D" instead
        // walks to i=1 == high and returns 2, which appends it.
        int i = 0;
        int low = 0;
        int size = locations.size();
        if (size == 0) {
            isContains[0] = false;
            return 0;
        } else {
            int high = size - 1;
            while (true) {
                i = (low + high) / 2;
                int result = compareBytes(tag, locations.get(i).getTag().getBytes());// 大->正数 小->负数,相等->0
                if (result > 0) {
                    if (i != high) {
                        low = i + 1;
                        continue;
                    } else {
                        isContains[0] = false;
                        i = i + 1;// 找不到，产生新的，下标加1，在其大端
                        break;
                    }
                } else if (result >= 0) {// 相等
                    isContains[0] = true;
                    break;
                } else {
                    if (i != low) {
                        high = i - 1;
                    } else {
                        isContains[0] = false;
                        break;// 找不到，产生新的
                    }
                }
            }
        }
        return i;
    }

    /**
     * Compares bytes lexicographically as unsigned values, and a shorter prefix sorts first. For
     * example, "AB" against "ABC" gives -2. Callers use only the sign.
     */
    private static int compareBytes(byte[] a, byte[] b) {
        int minLength = Math.min(a.length, b.length);
        for (int i = 0; i < minLength; i++) {
            if ((a[i] & 0xff) > (b[i] & 0xff)) {
                return 1;
            }
            if ((a[i] & 0xff) < (b[i] & 0xff)) {
                return -1;
            }
        }
        if (a.length > b.length)
            return 2;

        if (a.length < b.length) {
            return -2;
        }
        return 0;
    }

    /**
     * 将rssi值转换成一个值，对外显示
     *
     * @param rssi RSSI值
     * @return 转换后的值
     */
    private int rssiToValue(float rssi) {
        // Value is (rssi + 100 - 20) * 2 after NumberUtility.round, clamped to 1..100 and
        // truncated. For example, rssi -55 gives 25 * 2 = 50; -30 gives 100; -95 gives -30, which
        // is clamped to 1.
        float n = 20;
        float A = 100; //基准参考
        float distanc = rssi + A;
        float distances = NumberUtility.round(2, (distanc - n) * 2);
        if (distances > 100) {
            distances = 100;
        } else if (distances < 1) {
            distances = 1;
        }
        return (int) distances;
    }


    /**
     * Returns false if no usable sensor is available, the reader is null, already inventorying or
     * not connected, the filter fails, or inventory fails to start. Every false return unregisters
     * the sensor listeners first.
     */
    public boolean startLocation(String epcFilterValue, int uhfMemBank, int offsettingBits, IUHFRadarLocationCallback radarLocationCallback) {
        boolean isHasAccelerameterSensor = false;
        boolean isHasMagneticSensor = false;
        // Set before the sensors are registered because their events call it.
        radarCallback = radarLocationCallback;
        angleCalculator.reset();
        if (accelerometer != null) {
            isHasAccelerameterSensor = sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetometer != null) {
            isHasMagneticSensor = sensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        if (!isHasAccelerameterSensor) {
            LogUtility_qcom.myLogErr(logTag, "The device does not support Accelerometer sensors!");
        }

        if (!isHasMagneticSensor) {
            LogUtility_qcom.myLogErr(logTag, "The device does not support Magnetic sensors!");
        }

        // A compass heading needs both accelerometer and magnetometer. Otherwise both are dropped
        // and the gyroscope alone is used, with isHasAccelerameterSensor reused to hold the
        // gyroscope registration result.
        if (!isHasAccelerameterSensor || !isHasMagneticSensor) {
            sensorManager.unregisterListener(this);
            isHasAccelerameterSensor = false;
            isHasMagneticSensor = false;
            if (gyroscope != null  ) {
                isHasAccelerameterSensor = sensorManager.registerListener(this, gyroscope,
                        SensorManager.SENSOR_DELAY_GAME);
            }
            if (!isHasAccelerameterSensor) {
                LogUtility_qcom.myLogErr(logTag, "The device does not support Gyroscope sensors!");
                sensorManager.unregisterListener(this);
                return false;
            }
        }else {
            SystemClock.sleep(200);
        }

        int filterLength;
        // The filter is treated as hex, so its length times 4 gives the bit count passed to
        // setFilter. For example, "ABC" is padded to "ABC0" and gives 16 bits. An empty filter
        // sends "00" with 0 bits.
        if (TextUtils.isEmpty(epcFilterValue)) {
            epcFilterValue = "00";
            filterLength = 0;
        } else {
            // 补齐为偶数长度
            filterLength = epcFilterValue.length();
            if (filterLength % 2 == 1) {
                epcFilterValue = epcFilterValue + "0";
                ++filterLength;
            }
        }

        if (uhf == null){
            sensorManager.unregisterListener(this);
            return false;
        }
        if (uhf.isInventorying()) {
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() already start!");
            sensorManager.unregisterListener(this);
            return false;
        }

        if (uhf.getConnectStatus() != ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() DISCONNECTED ");
            sensorManager.unregisterListener(this);
            return false;
        }

        if(!uhf.setFilter(uhfMemBank, offsettingBits, filterLength * 4, epcFilterValue)){
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation setFilter() fail!");
            sensorManager.unregisterListener(this);
            return false;
        }

        // Clears any inventory callback; this class pulls tags with buffer reads in its own thread
        // instead.
        uhf.setInventoryCallback(null);

        if (uhf.startInventoryTag()) {
            LogUtility_qcom.myLogInfo(logTag, "startRadarLocation startInventoryTag true");
            running = true;

            // A thread is created only when the field is null. stopLocation nulls it, so the next
            // start creates a new one, while the old thread ends once running is false.
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread(uhfMemBank);
                inventoryThread.start();
            }

            return true;
        } else {
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation startInventoryTag fail");
            sensorManager.unregisterListener(this);
            return false;
        }
    }

    /**
     * Returns true when not running. Otherwise it returns the result of stopInventory, and after a
     * 100 ms pause it drops the thread reference and resets the reader filter to zero length.
     */
    public boolean stopLocation() {
        sensorManager.unregisterListener(this);
        if (!running) {
            return true;
        }

        running = false;
        boolean result = false;
        if (uhf != null) {
            result = uhf.stopInventory();
            LogUtility_qcom.myLogDebug(logTag, "stopLocation result=" + result);
            SystemClock.sleep(100);
            inventoryThread = null;
            uhf.setFilter(IUHF.Bank_EPC, 32, 0, "00");
        }
        return result;
    }

    private class InventoryThread extends Thread {
        /**
         * The bank is stamped on every copied entry and used as the key source in addTag.
         */
        private final int uhfBank;

        public InventoryThread(int uhfBank) {
            super();
            this.uhfBank = uhfBank;
        }

        /**
         * Builds new entities because addTag later changes the thread's own entries through
         * setters, and the posted list must not change under the callback.
         */
        private List<RadarLocationEntity> copyOf(List<RadarLocationEntity> src) {
            List<RadarLocationEntity> copy = new LinkedList<>();
            for (RadarLocationEntity e : src) {
                copy.add(new RadarLocationEntity.Builder()
                        .setTag(e.getTag())
                        .setAngle(e.getAngle())
                        .setValue(e.getValue())
                        .setUhfBank(uhfBank)
                        .build());
            }
            return copy;
        }

        @Override
        public void run() {
            super.run();

            // This thread keeps its own list rather than the field, and a copy of it is posted to
            // the main thread so this thread can keep changing it.
            List<RadarLocationEntity> locations = new LinkedList<>();

            UHFTAGInfo tag;
            List<UHFTAGInfo> _tagList;
            long lastTime = System.currentTimeMillis();
            while (running) {
                if (uhfBle != null) {
                    _tagList = uhfBle.readTagFromBufferList_EpcTidUser();
                    // Sampled once per read, so every tag in one batch gets the same heading.
                    int _angle = angle;
                    if (_tagList != null && _tagList.size() > 0) {
                        for (UHFTAGInfo _tag : _tagList) {
                            addTag(locations, _tag, _angle, uhfBank);
                        }

                        // 发消息
                        if (System.currentTimeMillis() - lastTime > 20) {
                            handler.sendMessage(handler.obtainMessage(MSG_ID_VALUE, copyOf(locations)));
                            lastTime = System.currentTimeMillis();
                        }
                    } else {
                        // Waits 5 ms when the buffer is empty instead of polling again at once.
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    tag = uhf.readTagFromBuffer();
                    int _angle = angle;
                    if (tag != null) {
                        addTag(locations, tag, _angle, uhfBank);

                        // 发消息
                        if (System.currentTimeMillis() - lastTime > 20) {
                            handler.sendMessage(handler.obtainMessage(MSG_ID_VALUE, copyOf(locations)));
                            lastTime = System.currentTimeMillis();
                        }
                    } else {
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static final int MSG_ID_VALUE = 0;
    /**
     * Bound to the context's main looper, so getLocationValue is called on the main thread.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_VALUE:
                    radarCallback.getLocationValue((List<RadarLocationEntity>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            // Only stores the reading; the heading is computed when a magnetometer event arrives.
            case Sensor.TYPE_ACCELEROMETER:
                gravity = (float[]) event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = (float[]) event.values.clone();
                SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);

                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // Converts azimuth to degrees, shifts negative values by 360 and rounds half up.
                // For example, -90 becomes 270, and 359.6 becomes 360, so the reported range is 0
                // to 360.
                double mOrientation = Math.toDegrees(orientationAngles[0]);
                mOrientation = mOrientation < 0 ? (360 + mOrientation) : mOrientation;
                angle = (int) (mOrientation + 0.5);
                radarCallback.getAngleValue(angle);
                break;
            case Sensor.TYPE_GYROSCOPE:
                // Gyroscope values are angular rates in rad/s about x, y and z. They are converted
                // to degrees and fed to the shared tracker, whose heading is truncated to an int.
                float pitch = (float) Math.toDegrees(event.values[0]);
                float yaw = (float) Math.toDegrees(event.values[1]);
                float roll = (float) Math.toDegrees(event.values[2]);
                angleCalculator.updateAngle ( pitch,  yaw,         roll);
               angle=(int)(angleCalculator.heading);
                radarCallback.getAngleValue(angle);
                break;
            default:
                break;
        }
    }

}
