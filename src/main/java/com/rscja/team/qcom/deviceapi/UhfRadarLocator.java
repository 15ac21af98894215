/*
 * Combines the device heading with UHF tag reads to build a per-tag list of angle and signal
 * strength. start() registers the accelerometer and magnetometer, or the gyroscope alone when
 * either is missing, then sets the reader filter, starts inventory and launches InventoryThread.
 * Sensor events write the shared angle field and report it through callback.getAngleValue. The
 * thread drains the reader buffer, merges each tag into a list kept sorted by tag bytes, and posts
 * copies of that list through LocationHandler to callback.getLocationValue on the main looper.
 * stop() clears running, which ends the thread loop, then stops inventory and resets the filter.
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
import com.rscja.team.qcom.utility.GyroIntegrator;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;

import java.util.LinkedList;
import java.util.List;

public class UhfRadarLocator implements SensorEventListener {

    public final String TAG = "UhfRadarLocation";
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public Sensor gyroscope;

    /**
     * orientation receives azimuth, pitch and roll in radians from getOrientation, and r is the
     * 3x3 rotation matrix built from the latest gravity and geomagnetic readings.
     */
    public final float[] orientation = new float[3];
    public float[] gravity = new float[3];
    public float[] geomagnetic = new float[3];
    public final float[] r = new float[9];

    /**
     * Static, so every locator shares one integrator; start() resets it so the gyroscope heading
     * begins fresh.
     */
    public static final GyroIntegrator sensorHelper = new GyroIntegrator();

    public IUhfBle bleReader;

    /**
     * Written by start() and stop() on the caller's thread and read in the InventoryThread loop,
     * hence volatile.
     */
    public volatile boolean running = false;
    /**
     * Latest heading in whole degrees, written by onSensorChanged and sampled once per read by
     * InventoryThread.
     */
    public int angle = 0;

    public List<RadarLocationEntity> listData = new LinkedList<>();

    public final LocationHandler handler;
    public final int mode = 0;

    public IUHF reader;

    /**
     * Created only when null; stop() drops the reference so the next start() creates a new thread.
     */
    public UhfRadarLocator.InventoryThread inventoryThread;

    public volatile IUHFRadarLocationCallback callback;


    /**
     * Any of the three sensors may be null on devices without it; start() checks each before
     * registering. bleReader is set only when the reader implements IUhfBle, which makes
     * InventoryThread use the list-based read.
     */
    public UhfRadarLocator(Context context, IUHF reader) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        handler = new LocationHandler(context);

        this.reader = reader;

        if (reader instanceof IUhfBle) {
            this.bleReader = (IUhfBle) reader;
        }
    }

    /**
     * 开始寻卡
     *
     * @param value      需要定位的标签数据，为空则不过滤
     * @param filterBank 过滤区域 1：EPC，2：TID，3：User，同时作为需要处理的uhf数据区域
     * @param filterPtr  过滤起始地址
     * @param callback   角度和定位结果的回调
     * @return 返回true代表成功，否则代表失败
     */
    public boolean start(String value, int filterBank, int filterPtr, IUHFRadarLocationCallback callback) {

        // A second start() while running is rejected without changing the sensors or the reader.
        if (running) {
            LogUtility_qcom.myLogDebug(TAG, "startRadarLocation() already start!");
            return false;
        }
        // Set before the sensors are registered because their events call it.
        this.callback = callback;
        sensorHelper.reset();
        boolean hasAcc = false,
                hasMag = false;

        // 注册加速度传感器
        if (accelerometer != null) {
            hasAcc = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // 注册磁力传感器
        if (magnetometer != null) {
            hasMag = sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (!hasAcc) {
            LogUtility_qcom.myLogErr(TAG, "The device does not support Accelerometer sensors!");
        }
        if (!hasMag) {
            LogUtility_qcom.myLogErr(TAG, "The device does not support Magnetic sensors!");
        }
        // If either sensor failed, whichever one did register is dropped and the gyroscope is used
        // alone; if that also fails, start() returns false before touching the reader.
        if (!hasAcc || !hasMag) {
            sensorManager.unregisterListener(this); // 反注册
            // 没有加速度或磁力传感器时改用陀螺仪
            if (gyroscope == null || !sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME)) {
                LogUtility_qcom.myLogErr(TAG, "The device does not support Gyroscope sensors!");
                sensorManager.unregisterListener(this); // 反注册
                return false;
            }
        } else {
            // Gives both sensors time to deliver readings before inventory begins.
            SystemClock.sleep(200);
        }

        int filterDataLength;
        String filterValue;
        // An empty value sends a zero-length filter with "00". An odd-length value is padded with
        // '0', so "ABC" becomes "ABC0" with length 4, and setFilter gets 4 * 4 = 16 bits.
        if (TextUtils.isEmpty(value)) {
            filterDataLength = 0;
            filterValue = "00";
        } else {
            filterDataLength = value.length();
            if (filterDataLength % 2 == 1) {
                filterValue = value + "0";
                filterDataLength++;
            } else {
                filterValue = value;
            }
        }

        // Every failure after registration unregisters the listener so sensor events stop calling
        // the callback.
        if (reader != null) {
            if (reader.isInventorying()) {
                LogUtility_qcom.myLogDebug(TAG, "startRadarLocation() already start!");
                sensorManager.unregisterListener(this); // 反注册
                return false;
            }
            if (reader.getConnectStatus() != ConnectionStatus.CONNECTED) {
                LogUtility_qcom.myLogDebug(TAG, "startRadarLocation() DISCONNECTED ");
                sensorManager.unregisterListener(this); // 反注册
                return false;
            }
            boolean result = reader.setFilter(filterBank, filterPtr, filterDataLength * 4, filterValue);
            if (!result) {
                LogUtility_qcom.myLogDebug(TAG, "startRadarLocation setFilter() fail!");
                sensorManager.unregisterListener(this); // 反注册
                return false;
            }

            // The reader's inventory callback is cleared before inventory starts; InventoryThread
            // then pulls tags from the reader buffer itself.
            reader.setInventoryCallback(null);
            result = reader.startInventoryTag();

            if (result) {
                LogUtility_qcom.myLogInfo(TAG, "startRadarLocation startInventoryTag true");
                // Set before the thread starts so its while (running) loop is entered.
                running = true;
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread(filterBank);
                    inventoryThread.start();
                }
                return true;
            } else {
                LogUtility_qcom.myLogDebug(TAG, "startRadarLocation startInventoryTag fail");
                sensorManager.unregisterListener(this); // 反注册
                return false;
            }
        } else {
            sensorManager.unregisterListener(this); // 反注册
            return false;
        }

    }


    /**
     * 停止寻卡
     *
     * @return 返回true代表成功，否则代表失败
     */
    public boolean stop() {
        // Unregistered first so sensor callbacks stop even when not running; calling stop() again
        // just returns true.
        sensorManager.unregisterListener(this); // 反注册
        if (!running) {
            return true;
        }
        running = false;
        boolean result = false;

        if (reader != null) {
            result = reader.stopInventory();
            LogUtility_qcom.myLogDebug(TAG, "stopLocation result=" + result);
            // The pause lets the thread see running == false before its reference is dropped.
            SystemClock.sleep(100);
            inventoryThread = null;
            //将读卡器的过滤器下掉
            reader.setFilter(1, 32, 0, "00");
        }
        return result;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer events only store gravity; the heading is computed on magnetometer events
        // using the most recent gravity.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values.clone(); // 使用 clone()
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone(); // 使用 clone()
                // 计算旋转矩阵
                SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
                // 转换为欧拉角
                SensorManager.getOrientation(r, orientation);
                // Azimuth is in [-180, 180] degrees; -90 becomes 270, and 359.6 rounds to 360, so
                // angle ranges from 0 to 360.
                double degrees = Math.toDegrees(orientation[0]);
                if (degrees < 0)
                    degrees += 360;
                angle = (int) (degrees + 0.5);
                callback.getAngleValue(angle);

                break;

            case Sensor.TYPE_GYROSCOPE:
                // Gyroscope rates arrive in radians per second and are converted to degrees before
                // integration.
                float rx = (float) Math.toDegrees(event.values[0]);
                float ry = (float) Math.toDegrees(event.values[1]);
                float rz = (float) Math.toDegrees(event.values[2]);

                // 更新角度计算
                sensorHelper.update(rx, ry, rz);
                angle = sensorHelper.heading;
                callback.getAngleValue(angle);

                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The RSSI text has commas turned into dots, so "-55,5" parses as -55.5; unparsable RSSI drops
     * the read. The tag text is taken from the bank being located, a bank other than EPC, TID or
     * User leaves the empty string, and a null value drops the read.
     */
    private void addOrUpdateTag(List<RadarLocationEntity> list, UHFTAGInfo info, int angle, final int uhfBank) {
        int value;
        try {
            String rssi = info.getRssi();
            rssi = rssi.replace(",", ".");
            value = rssiToPercent(Float.parseFloat(rssi));
        } catch (Exception e) {
            LogUtility_qcom.myLogErr(TAG, "UHFTAGInfo{EPC:" + info.getEPC() + ", RSSI:" + info.getRssi() + "}  The rssi is wrong");
            return;
        }

        String tag = "";
        if (uhfBank == IUHF.Bank_EPC) {
            tag = info.getEPC();
        } else if (uhfBank == IUHF.Bank_TID) {
            tag = info.getTid();
        } else if (uhfBank == IUHF.Bank_USER) {
            tag = info.getUser();
        }

        if (tag == null) {
            return;
        }

        boolean[] isExist = new boolean[1];
        int index = findTagIndex(list, tag.getBytes(), isExist);
        if (!isExist[0]) {
            RadarLocationEntity entity = new RadarLocationEntity.Builder()
                    .setTag(tag)
                    .setAngle(angle)
                    .setValue(value)
                    .setUhfBank(uhfBank)
                    .build();
            list.add(index, entity);
            LogUtility_qcom.myLogInfo(TAG, "add to list with " + entity.toString());
        } else if (list.get(index).getValue() < value || list.get(index).getValue() > 60
                || (Math.abs(angle - list.get(index).getAngle()) <= 5) || (Math.abs(angle - list.get(index).getAngle()) >= 355)) {
            list.get(index).setValue(value);
            list.get(index).setAngle(angle);
        }
    }

    /**
     * 查找标签索引
     */
    private int findTagIndex(List<RadarLocationEntity> list, byte[] targetTag, boolean[] isExist) {

        // 若列表为空，直接插入首位
        if (list.size() == 0) {
            isExist[0] = false;
            return 0;
        }
        int index = 0,
                left = 0,
                right = list.size() - 1;
        while (true) {
            index = (left + right) / 2;
            int rs = compareBytes(targetTag, list.get(index).getTag().getBytes());
            if (rs > 0) {
                if (index == right) {
                    isExist[0] = false;
                    return index + 1;
                }
                left = index + 1;
            } else if (rs < 0) {
                if (index == left) {
                    isExist[0] = false;
                    return index;
                }
                right = index - 1;
            } else {
                isExist[0] = true;
                return index;
            }
        }
    }

    /**
     * Delivers list snapshots (what == 0) to the callback on the context's main looper.
     */
    public class LocationHandler extends Handler {

        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.getLocationValue((List<RadarLocationEntity>) msg.obj);
                    break;
            }
        }
    }

    /**
     * The tag list is local to this thread; only copies are sent to the handler. Each read uses
     * one angle snapshot, and the loop sleeps 5 ms when nothing was read.
     */
    public class InventoryThread extends Thread {

        public final int uhfBank;

        public InventoryThread(int uhfBank) {
            this.uhfBank = uhfBank;
        }

        @Override
        public void run() {
            super.run();

            UHFTAGInfo tagInfo;
            List<UHFTAGInfo> listInfo;
            List<RadarLocationEntity> list = new LinkedList<>();
            int angle;
            long currentTime = System.currentTimeMillis();

            while (running) {
                if (bleReader != null) {
                    listInfo = bleReader.readTagFromBufferList_EpcTidUser();
                    angle = UhfRadarLocator.this.angle;
                    if (listInfo != null && listInfo.size() > 0) {
                        for (UHFTAGInfo info : listInfo) {
                            addOrUpdateTag(list, info, angle, uhfBank);
                        }
                        long curTime = System.currentTimeMillis();
                        // A copy is posted only when more than 20 ms have passed since the last
                        // post; reads in between accumulate in the list and appear in the next
                        // copy.
                        if (curTime - currentTime > 20) {
                            handler.sendMessage(handler.obtainMessage(0, new LinkedList<>(list)));
                            currentTime = System.currentTimeMillis();
                        }
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    tagInfo = reader.readTagFromBuffer();
                    angle = UhfRadarLocator.this.angle;
                    if (tagInfo != null) {
                        addOrUpdateTag(list, tagInfo, angle, uhfBank);
                        long curTime = System.currentTimeMillis();
                        if (curTime - currentTime > 20) {
                            handler.sendMessage(handler.obtainMessage(0, new LinkedList<>(list)));
                            currentTime = System.currentTimeMillis();
                        }
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps RSSI as (rssi + 100 - 20) * 2, rounded to two decimals, clamped to 1..100 and
     * truncated: -70 gives 20, -30 gives 120 clamped to 100, -95 gives -30 clamped to 1.
     */
    private int rssiToPercent(float rssiValue) {
        // 将RSSI映射为1到100之间的数值
        float normalized = rssiValue + 100.0f;
        float percent = normalized - 20.0f;
        percent *= 2.0f;
        percent = NumberUtility.round(2, percent);

        if (percent > 100) {
            percent = 100;
        } else if (percent < 1) {
            percent = 1;
        }
        return (int) percent;
    }

    /**
     * 比较两个byte数组  a >  b    返回1<p>
     * a == b  返回0<p>
     * a < b    返回-1<p>
     * 数值比较的规则是逐个byte比大小，从第一个byte开始，见第一个不同的byte就可以有结论。如果数值相同，则长度较短的数组比长度长的数组小，此时返回2或-2。
     */
    public static int compareBytes(byte[] a, byte[] b) {
        // 逐个byte比较
        int index = 0;
        // Bytes compare as unsigned, so 0x80 sorts above 0x7F. A shared prefix returns 2 or -2,
        // which findTagIndex treats by sign only, so a shorter tag sorts before its longer
        // extension.
        int count = Math.min(a.length, b.length);
        while (index < count) {
            int a1 = a[index] & 0xff; //转无符号整形
            int b1 = b[index] & 0xff; //转无符号整形
            if (a1 > b1) {
                return 1;
            } else if (a1 < b1) {
                return -1;
            } else {
                index++;
            }
        }

        // 如果数值相同，则长度较短的数组比长度长的数组小。
        if (a.length > b.length) {
            return 2;
        } else if (a.length < b.length) {
            return -2;
        } else {
            return 0;
        }
    }
}
