/*
 * Drives a satellite positioning receiver over a serial port and turns its NMEA text into getter
 * values and listener callbacks. open() opens the UART, sends two configuration commands and waits
 * for OK replies, then starts ReadThread. Each pass of that thread drains the port and hands the
 * bytes to processRawData. processRawData forwards raw text to a test listener and, unless a warm
 * or cold restart happened in the last two seconds, parses GGA, RMC, ZDA and GSV lines into a
 * location, UTC time, speed, a satellite list and satellite counts. Results are kept in instance
 * fields shared by the getters and the parser, and are pushed to listeners only when they change.
 * close() stops the thread and closes the port, and changeBDStartMode sends a reset command and
 * clears the tracked state.
 */
package com.rscja.deviceapi.db;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.BDNavigation;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.deviceapi.entity.SatelliteEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.SerialPortManager;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * getInstance hands out one shared object, but the constructor is public, and each object keeps
 * its own parse state and listeners in its fields.
 */
public class BDNavigationImpl implements IBDNavigation {
    private static final String TAG = "DeviceAPI_BDAPI";
    private static BDNavigationImpl instance;

    /**
     * If loading the receiver configuration throws, the exception is only printed and
     * configuration stays null, which makes open() return false.
     */
    public BDNavigationImpl() {
        try {
            configuration = DeviceConfiguration_qcom.builderBDConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        serialPort = SerialPortManager.getInstance();
    }

    /**
     * Synchronized lazy creation, so concurrent first callers get the same object; later calls
     * return it without rebuilding.
     */
    public synchronized static BDNavigationImpl getInstance() throws ConfigurationException {
        if (null == instance) {
            instance = new BDNavigationImpl();
        }
        return instance;
    }

    private boolean debugEnabled = StringUtility.DEBUG;
    private BDNavigation.BDLocationListener locationListener;
    private BDNavigation.BDStatusListener statusListener;
    private BDNavigation.TestResultRawData rawDataListener;
    /**
     * Non-null only between a successful open() and close(); open() creates a thread only when
     * this is null.
     */
    private ReadThread readThread = null;

    /**
     * Background poller: each pass clears the buffer, drains all pending serial chunks, parses
     * them, then sleeps.
     */
    private class ReadThread extends Thread {
        /**
         * volatile so the true written by close() on another thread is seen by the loop without
         * locking.
         */
        volatile boolean stopped;
        private long sleepInterval = 500;

        public void setSleepInterval(int sleepInterval) {
            this.sleepInterval = sleepInterval;
        }

        /**
         * Restarts the time-to-first-fix clock at thread creation and tells the status listener
         * that locating has begun; this runs on the thread calling open(), before start().
         */
        private ReadThread() {
            stopped = false;
            startTime = System.currentTimeMillis();
            Log.d(TAG, "start ReadThread");
            if (statusListener != null) {
                statusListener.onBDSatelliteLocating();
            }
        }

        public void run() {
            int read = 0;
            byte[] total = new byte[1024 * 20];
            while (!stopped) {
                try {
                    Arrays.fill(total, (byte) 0);
                    read = 0;
                    byte[] rec_data;
                    // Keeps reading while the port yields non-empty chunks and no more than 16384
                    // bytes are held; with 1000-byte chunks it stops at read = 17000.
                    while ((rec_data = serialPort.receiveEx()) != null && rec_data.length != 0 && read <= 1024 * 16) {
                        System.arraycopy(rec_data, 0, total, read, rec_data.length);
                        read = read + rec_data.length;
                    }
                    // An empty pass skips parsing, so it also produces no no-fix callbacks.
                    if (read > 0) {
                        processRawData(total, read);
                    }
                    // close() interrupts this sleep; the InterruptedException lands in the empty
                    // catch, and the loop then sees stopped and ends.
                    Thread.sleep(sleepInterval);
                } catch (Exception localException) {
                }
            }

            if (debugEnabled) {
                Log.i(TAG, "BD ReadThread run end");
            }
        }
    }

    @Override
    public synchronized boolean writeData(byte[] data_write) {
        if (opened) {
            boolean result = serialPort.send(data_write);
            Log.i(TAG, "writeData----result=" + result);
            return result;
        } else {
            return false;
        }
    }

    private BDLocation lastLocation = null;
    private int usedSatelliteCount = 0;
    /**
     * Set by ReadThread's constructor and by resetData; time to first fix is measured from it.
     */
    private long startTime;  //Time Fix
    /**
     * -1 means no fix since the last thread start or resetData; set once, in milliseconds, on the
     * first fix.
     */
    private int timeToFirstFix = -1;  //Time Fix
    /**
     * Consecutive parsed batches without a fix after the first fix; drives the periodic locating
     * callback.
     */
    private int noFixCount = 0;
    private int viewedSatelliteCount = 0;
    /**
     * Last reported speed in km/h; onSpeed fires only when a new value differs from it.
     */
    private double speed = 0.0d;
    /**
     * UTC time from the latest ZDA or RMC sentence that parsed; null until one does.
     */
    private Date lastUtcDateTime;
    private boolean opened = false;
    /**
     * Elapsed realtime of the last warm or cold restart; parsing is held back for 2000 ms after
     * it. At 0, the check passes once the device has been up more than 2 seconds.
     */
    private long startModeTime = 0;
    private Long creationTime = System.currentTimeMillis();
    /**
     * Cleared by resetData; the parser fills a new list for each batch instead of this one.
     */
    private ArrayList<SatelliteEntity> satellites = new ArrayList<>();
    private DeviceConfiguration_qcom configuration = null;
    private SerialPortManager serialPort = null;

    @Override
    public Date getLastUTCDateTime() {
        return lastUtcDateTime;
    }

    @Override
    public int getLastSatelliteUCount() {
        return this.usedSatelliteCount;
    }

    @Override
    public int getLastsatelliteVCount() {
        return viewedSatelliteCount;
    }

    @Override
    public int getTimeToFirstFix() {
        return this.timeToFirstFix;
    }

    @Override
    public void addBDStatusListener(BDNavigation.BDStatusListener listener) {
        if (null != listener) {
            this.statusListener = listener;
        }
    }

    @Override
    public void addTestBDRawDataListener(BDNavigation.TestResultRawData Listener) {
        if (null != Listener) {
            this.rawDataListener = Listener;
        }
    }

    @Override
    public BDLocation getLastLocation() {
        return this.lastLocation;
    }

    @Override
    public synchronized boolean open() {
        // A second call on an open object returns true at once without reconfiguring.
        if (opened) {
            Log.d(TAG, "\ufffd\u047e\ufffd\ufffd\ufffd!");
            return true;
        }

        // configuration is null when loading it in the constructor failed.
        if (configuration == null) {
            return false;
        }
        pendingData = null;
        // Opens the configured UART at 115200 with settings 8, 1, 0; on failure it calls bdOff for
        // the configured device name and returns false with opened still false.
        if (!serialPort.openSerail(configuration.getUart(), 115200, 8, 1, 0)) {
            DeviceAPI.getInstance().bdOff(configuration.getDeviceName());
            Log.d(TAG, "\ufffd\udabe\udeb4\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!");
            return false;
        }

        // opened must be true before setBdMode, since writeData refuses to send while it is false.
        opened = true;

        // Configuration runs before the reader thread exists, so readResponse is the only consumer
        // of serial replies and the OK cannot be taken by ReadThread.
        setBdMode();


        // A new thread is made on each open because close() drops the old reference.
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
            readThread.stopped = false;
            Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0775\ufffd\ufffd\u07f3\ufffd!");
        }
        Log.d(TAG, "open() success");
        return true;
    }

    @Override
    public synchronized boolean close() {
        // Closing an already closed object succeeds without side effects.
        if (!opened) {
            Log.d(TAG, "\ufffd\u047e\ufffd\ufffd\u0631\ufffd!");
            return true;
        }
        // Signals and interrupts the thread without waiting for it to end; the reference is
        // dropped so the next open() starts a new one.
        if (null != readThread) {
            readThread.stopped = true;
            readThread.interrupt();

            if (debugEnabled) {
                Log.e(TAG, "mReadThread.Stop:" + readThread.stopped);
            }
            readThread = null;
        }
        serialPort.closeSerail();
        Log.d(TAG, "close() end");
        opened = false;
        return true;
    }

    @Override
    public void addBDLocationListener(BDNavigation.BDLocationListener listener) {
        if (null == listener) {
            return;
        }
        locationListener = listener;
    }

    /**
     * Sends two commands in turn, each followed by up to ten polls for a reply containing OK
     * (case-insensitive), with 100 ms sleeps between polls that miss. The second command is sent
     * whether or not the first was acknowledged, and neither outcome is returned.
     */
    private void setBdMode() {
        Log.d(TAG, "setBDMode!");

        String strRead;
        if (writeData("$CFGSYS,h00000090*56\r\n".getBytes())) {
            for (int i = 0; i < 10; ++i) {
                try {
                    byte[] rec_data = readResponse();
                    if (rec_data != null && rec_data.length > 0) {
                        strRead = new String(rec_data);

                        Log.d(TAG, "msg=" + strRead);
                        if (strRead.toUpperCase().contains("OK")) {
                            break;
                        }
                    }
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            }
        }
        Log.d(TAG, "CFGSAVE!");
        if (writeData("$CFGSAVE\r\n".getBytes())) {
            for (int i = 0; i < 10; ++i) {
                try {
                    byte[] rec_data = readResponse();
                    if (rec_data != null && rec_data.length > 0) {
                        strRead = new String(rec_data);

                        Log.d(TAG, "msg2=" + strRead);
                        if (strRead.toUpperCase().contains("OK")) {
                            break;
                        }
                    }
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            }
        }

    }

    /**
     * Drains the port like ReadThread, with the same 16384-byte limit, but returns a copy trimmed
     * to the bytes read, or null when nothing arrived or reading threw.
     */
    private byte[] readResponse() {
        int read = 0;
        byte[] total = new byte[1024 * 20];
        byte[] result = null;
        try {
            byte[] rec_data;
            while ((rec_data = serialPort.receiveEx()) != null && rec_data.length != 0 && read <= 1024 * 16) {
                System.arraycopy(rec_data, 0, total, read, rec_data.length);
                read = read + rec_data.length;
            }
            if (read > 0) {
                result = Arrays.copyOfRange(total, 0, read);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs under this object's lock, so open, close and writeData wait while a batch is handled.
     */
    private synchronized void processRawData(byte[] rxdata, int length) {
        String tmp = new String(rxdata, 0, length);

        // The test listener gets every batch, including those held back from parsing below, once
        // as text and once as the buffer with its valid length.
        if (null != rawDataListener) {
            rawDataListener.ResultALLRawData(tmp);
            rawDataListener.ResultALLRawData(rxdata, length);
        }
        // Parsing needs at least two bytes and more than 2000 ms since startModeTime, which hides
        // output right after a warm or cold restart.
        if ((length > 1) && (SystemClock.elapsedRealtime() - startModeTime > 2000)) {
            // A fresh list per batch, so the list sent to the listener holds only satellites from
            // this batch's GSV lines.
            ArrayList<SatelliteEntity> list = new ArrayList<>();

            parseNmeaSentence(tmp, list);

            if (statusListener != null) {
                for (int i = 0; i < list.size(); i++) {
                }
                statusListener.onBDSatelliteChanged(list);
            }
        }
    }

    String pendingData = null;

    /**
     * Works line by line over one batch. Each recognised sentence may set the local location, N or
     * Satnum, or update the time and speed fields directly. After the loop, those locals are
     * compared with the stored values, and listeners hear only about changes. Any exception is
     * logged and ends the batch.
     */
    private void parseNmeaSentence(String nmeaData, ArrayList<SatelliteEntity> satellites) {
        if (nmeaData == null) {
            return;
        }
        try {
            if (StringUtility.isEmpty(nmeaData)) {
                return;
            }
            // The location listener receives the whole batch text before the '$' check, so it also
            // sees batches that hold no sentence.
            if (null != locationListener) {
                locationListener.onDataResult(nmeaData);
            }
            BDLocation location = null;
            if (nmeaData.indexOf("$") == -1) {
                return;
            }
            // highest satellites-in-view count from GSV sentences
            int N = -1;
            // satellites used, from BeiDou GGA sentences
            int Satnum = -1;

            // Drops any partial line before the first '$'.
            nmeaData = nmeaData.substring(nmeaData.indexOf("$"));

            // A sentence split across two reads stays incomplete in each batch and usually fails
            // the field-count checks below.
            String[] parts = nmeaData.split("\r\n");


            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part.indexOf(",") == -1) {
                    continue;
                }
                // A "$" after the first character means more than one sentence is on this line, so
                // the line is skipped.
                if (part.lastIndexOf("$") > 0) {
                    continue;
                }
                String[] NMEAItmes = part.split(",");
                if (NMEAItmes.length < 2) {
                    continue;
                }
                // Needs '$', a two-letter talker and a three-letter type; '$GBGGA' gives code 'GB'
                // and type 'GGA'.
                if (NMEAItmes[0].length() < 6) {
                    continue;
                }
                String code = NMEAItmes[0].substring(1, 3);
                String type = NMEAItmes[0].substring(3, 6);
                DecimalFormat df = new DecimalFormat(
                        "######0.000000");

                // Each GGA fix or valid RMC overwrites location, so only the last one in the batch
                // counts.
                if (type.contains("GGA")) //GGA
                {
                    if (NMEAItmes.length < 10) {
                        continue;
                    }
                    // Only BeiDou talker IDs set Satnum, so GP or GN GGA sentences never change
                    // the used count.
                    if (code.toUpperCase().trim().equals("BD") || code.toUpperCase().trim().equals("GB")) {
                        Satnum = (int) parseDoubleOrZero(NMEAItmes[7]);
                    }

                    // Standard GGA fields: 2 and 4 hold latitude ddmm.mmmm and longitude
                    // dddmm.mmmm, 3 and 5 the hemispheres, 6 the fix quality, 7 the satellites
                    // used and 9 the altitude. A fix is taken only for quality 1 to 3 with both
                    // coordinates present; an empty quality parses as 0 and is rejected.
                    if ((parseDoubleOrZero(NMEAItmes[6]) < 1)
                            || (parseDoubleOrZero(NMEAItmes[6]) > 3)
                            || StringUtility.isEmpty(NMEAItmes[2])
                            || StringUtility.isEmpty(NMEAItmes[4])) {

                    } else {

                        // Degrees-minutes to decimal degrees: '3015.1234' becomes 30.151234, then
                        // 30 + 15.1234 / 60 = 30.252057.
                        double lat_In = parseDoubleOrZero(NMEAItmes[2]) / 100;
                        double lng_In = parseDoubleOrZero(NMEAItmes[4]);
                        double lat = ((int) lat_In)
                                + ((double) ((lat_In - (int) lat_In) * 100) / 60);
                        // Longitude divides inline: '12030.5000' gives 120 + 30.5 / 60 =
                        // 120.508333.
                        double lng = ((int) (lng_In / 100))
                                + ((double) ((lng_In / 100.0D - (int) (lng_In / 100)) * 100) / 60);

                        // South and west make the value negative; an empty field or any other
                        // letter leaves it positive.
                        if (!StringUtility.isEmpty(NMEAItmes[3])
                                && NMEAItmes[3].toUpperCase().equals("S")) {
                            lat = -lat;
                        }
                        if (!StringUtility.isEmpty(NMEAItmes[5])
                                && NMEAItmes[5].toUpperCase().equals("W")) {
                            lng = -lng;
                        }
                        // Field 9 goes in as the third argument; a missing value gives 0.
                        location = new BDLocation(lat, lng, parseDoubleOrZero(NMEAItmes[9]), code);
                        if (debugEnabled) {
                            Log.i(TAG, "GGA \ufffd\ufffd\u03bb");
                        }
                    }
                } else if (type.contains("GLL")) {
                } else if (type.contains("ZDA")) {
                    Log.e(TAG, " ZDA:" + NMEAItmes[0] + " " + NMEAItmes[1]
                            + " " + NMEAItmes[2] + " " + NMEAItmes[3] + " "
                            + NMEAItmes[4]);
                    // Time must be hhmmss.ss. Only the part before the dot is used, together with
                    // the day, month and four-digit year.
                    if ((NMEAItmes[1].indexOf(".") > 0)
                            && (NMEAItmes[1].length() > NMEAItmes[1]
                            .indexOf("."))) {
                        // Joins ZDA fields 2, 3 and 4 (day, month, year) with the whole seconds of
                        // field 1 to match the pattern below.
                        String dateText = NMEAItmes[2] + NMEAItmes[3]
                                + NMEAItmes[4]
                                + " "
                                + NMEAItmes[1].substring(0,
                                NMEAItmes[1].indexOf("."));

                        SimpleDateFormat s_f = new SimpleDateFormat(
                                "ddMMyyyy HHmmss");
                        // Strict parsing, so out-of-range parts throw ParseException and
                        // lastUtcDateTime keeps its old value.
                        s_f.setLenient(false);
                        s_f.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Log.e(TAG, " ZDA:" + dateText);
                        try {
                            Date date = s_f.parse(dateText);
                            if (date != null) {
                                lastUtcDateTime = date;
                            }
                        } catch (ParseException localParseException1) {
                        }
                    }
                } else if (type.contains("GSA")) {
                    if (NMEAItmes.length < 15) {
                        continue;
                    }
                    for (int j = 3; j < 15; j++) {
                        isValidSatelliteNumber(NMEAItmes[j]);
                    }
                } else if (type.contains("GSV")) {
                    if (NMEAItmes.length < 4) {
                        continue;
                    }
                    // N keeps the largest total-in-view across all GSV lines and talkers in the
                    // batch; GP with 12 and GB with 9 give 12.
                    if ((int) parseDoubleOrZero(NMEAItmes[3]) > N) {
                        N = (int) parseDoubleOrZero(NMEAItmes[3]);
                    }
                    // Eight fields is the minimum for one satellite block (ID, elevation, azimuth,
                    // SNR) after the four header fields.
                    if (NMEAItmes.length < 8) {
                        continue;
                    }
                    parseSatelliteInfo(NMEAItmes, satellites);

                } else if (type.contains("RMC")) {
                    // Standard RMC fields: 1 time, 2 status, 3 to 6 position, 7 speed in knots, 9
                    // date ddmmyy.
                    if (NMEAItmes.length < 10) {
                        continue;
                    }
                    if ((NMEAItmes[1].indexOf(".") > 0)
                            && (NMEAItmes[1].length() > NMEAItmes[1].indexOf("."))) {
                        String dateText = NMEAItmes[9]
                                + " "
                                + NMEAItmes[1].substring(0,
                                NMEAItmes[1].indexOf("."));


                        // Lenient by default, unlike ZDA, so out-of-range parts roll over instead
                        // of failing; two-digit years follow SimpleDateFormat's century rule.
                        SimpleDateFormat s_f = new SimpleDateFormat("ddMMyy HHmmss");
                        s_f.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            Date date = s_f.parse(dateText);
                            if (date != null) {
                                lastUtcDateTime = date;
                            }
                        } catch (ParseException localParseException1) {
                        }
                    }
                    // Status 'A' means valid; any other status leaves location untouched. The
                    // degree conversion matches GGA.
                    if (NMEAItmes[2].equals("A")) {
                        double lat_In = parseDoubleOrZero(NMEAItmes[3]) / 100;
                        double lng_In = parseDoubleOrZero(NMEAItmes[5]);
                        double lat = ((int) lat_In)
                                + ((double) ((lat_In - (int) lat_In) * 100) / 60);
                        double lng = ((int) (lng_In / 100))
                                + ((double) ((lng_In / 100.0D - (int) (lng_In / 100)) * 100) / 60);

                        if (!StringUtility.isEmpty(NMEAItmes[4])
                                && NMEAItmes[4].toUpperCase().equals("S")) {
                            lat = -lat;
                        }
                        if (!StringUtility.isEmpty(NMEAItmes[6])
                                && NMEAItmes[6].toUpperCase().equals("W")) {
                            lng = -lng;
                        }
                        // RMC has no altitude, so this uses the two-coordinate constructor.
                        location = new BDLocation(lat, lng, code);
                        if (debugEnabled) {
                            Log.i(TAG, "RMC \ufffd\ufffd\u03bb");
                        }
                        if (!StringUtility.isEmpty(NMEAItmes[7])) {
                            // knots to km/h
                            double _speed = Double.parseDouble(NMEAItmes[7]) * 1.852;
                            // 10 knots gives 18.52 km/h; onSpeed fires only when this differs from
                            // the last value.
                            if (_speed != speed) {
                                speed = _speed;
                                if (null != statusListener) {
                                    statusListener.onSpeed(_speed);
                                }
                            }
                        }
                    }
                }
            }
            // With no fix in the batch, every parsed batch reports locating before the first fix;
            // after it, locating is reported on the 51st consecutive no-fix batch and the counter
            // restarts.
            if (location == null) {
                if (statusListener != null) {
                    if (timeToFirstFix == -1) {
                        statusListener.onBDSatelliteLocating();
                    } else if (++noFixCount > 50) {
                        statusListener.onBDSatelliteLocating();
                        noFixCount = 0;
                    }
                }
            } else {
                // The first fix since start or reset records time to first fix once and is always
                // reported; later fixes are reported only when not equal to the last one.
                if (lastLocation == null) {
                    if (timeToFirstFix == -1) {
                        // Thread started at T and fix parsed at T+32500 ms gives 32500.
                        timeToFirstFix = (int) (System.currentTimeMillis() - startTime);
                    }
                    lastLocation = location;
                    if (null != locationListener) {
                        locationListener.onLocationChanged(location);
                    }
                    if (null != statusListener) {
                        statusListener.onBDSatelliteFIX(getLastSatelliteUCount());
                    }
                } else if ((lastLocation != null) && (!lastLocation.equals(location))) {
                    lastLocation = location;
                    if (null != locationListener) {
                        locationListener.onLocationChanged(location);
                    }
                    if (null != statusListener) {
                        statusListener.onBDSatelliteFIX(getLastSatelliteUCount());
                    }
                }
            }
            // Any fix ends the no-fix run.
            if (location != null) {
                noFixCount = 0;
            }


            // Counts are stored only when a status listener exists and the batch produced a new
            // value; -1 means no GSV line was seen, leaving the count unchanged.
            if (statusListener != null
                    && (N != getLastsatelliteVCount() && N != -1)) {
                viewedSatelliteCount = N;
                statusListener.onBDSatelliteViewChanged(getLastsatelliteVCount());
            }

            // The fix callback above already ran with the used count stored before this batch's
            // Satnum is applied.
            if (statusListener != null && (Satnum != getLastSatelliteUCount() && Satnum != -1)) {
                usedSatelliteCount = Satnum;
                statusListener
                        .onBDSatelliteUsedChanged(getLastSatelliteUCount());
            }
        } catch (Exception ex) {
            Log.e(TAG, "parseNMEAMsg ex=" + ex.toString());
        }
    }

    /**
     * GSV lines have four header fields, then up to four blocks of ID, elevation, azimuth and SNR,
     * with block i starting at 4*i. A 20-field line gives count 5 and blocks at 4, 8, 12 and 16; a
     * 12-field line gives blocks at 4 and 8.
     */
    private synchronized void parseSatelliteInfo(String[] parts,
                                                 ArrayList<SatelliteEntity> satellites) {
        int count = parts.length / 4;
        int startIndex;
        for (int i = 1; i < count; i++) {
            startIndex = i * 4;
            int endIndex = startIndex + 3;
            // Stops at a partial trailing block.
            if (endIndex > parts.length - 1) {
                break;
            }
            String satelliteNumber = parts[(startIndex)];
            String snr = parts[(startIndex + 3)];
            // The last block's SNR carries the '*checksum' suffix, which is cut off.
            if (snr.indexOf("*") != -1) {
                snr = snr.substring(0, snr.indexOf("*"));
            }

            // Satellites without a positive numeric ID or SNR, such as ones in view with an empty
            // SNR, are skipped. An ID already in the list gets its SNR and time refreshed instead
            // of a duplicate entry.
            if (isValidSatelliteNumber(satelliteNumber)
                    && isValidSatelliteNumber(snr)) {
                int position = findSatelliteIndex(satellites, satelliteNumber);
                if (position > -1) {
                    satellites.get(position).setSignal(snr);
                    satellites.get(position).setLastTime(
                            SystemClock.elapsedRealtime());
                } else {
                    satellites.add(new SatelliteEntity(satelliteNumber, snr,
                            SystemClock.elapsedRealtime()));
                }
            }
        }
    }

    /**
     * Linear search by exact ID string, returning -1 when absent, so '07' and '7' count as
     * different.
     */
    private int findSatelliteIndex(ArrayList<SatelliteEntity> satellites,
                                   String satelliteNumber) {
        int position = -1;
        for (int i = 0; i < satellites.size(); i++) {
            if (satellites.get(i).getNumber().equals(satelliteNumber)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Trims the value, which must then be non-empty, accepted by isNum, and parse as an int above
     * zero. If isNum accepts a value parseInt rejects, the failure is logged and false is
     * returned. Also used for SNR values.
     */
    private boolean isValidSatelliteNumber(String satelliteNumber) {
        satelliteNumber = satelliteNumber.trim();
        if (StringUtility.isEmpty(satelliteNumber)) {
            return false;
        }
        if (!StringUtility.isNum(satelliteNumber)) {
            return false;
        }
        try {
            int number = Integer.parseInt(satelliteNumber);
            return number > 0;
        } catch (Exception ex) {
            Log.e(TAG, "valiSatelliteNum-- error");
        }

        return false;
    }

    private BDLocation parseLocation(String data) {
        return null;
    }

    /**
     * Empty values, values isNum rejects and a lone '-' all map to 0.0, so missing fields read as
     * zero; an empty fix-quality field becomes 0.
     */
    private double parseDoubleOrZero(String value) {
        if (StringUtility.isEmpty(value)) {
            return 0.0D;
        }
        if ((!StringUtility.isNum(value) || (value.trim().equals("-")))) {
            return 0.0D;
        }
        return Double.parseDouble(value.trim());
    }

    /**
     * Clears the stored satellite list and counts, restarts the time-to-first-fix clock and clears
     * lastLocation so the next fix is reported as a first fix. Listeners then get locating, an
     * empty list, zero counts, a null location and a marker line. noFixCount and speed keep their
     * values.
     */
    private synchronized void resetData() {
        satellites.clear();
        viewedSatelliteCount = 0;
        usedSatelliteCount = 0;
        startTime = System.currentTimeMillis();
        timeToFirstFix = -1;
        lastLocation = null;
        if (null != statusListener) {
            statusListener.onBDSatelliteLocating();
            statusListener.onBDSatelliteChanged(satellites);
        }
        if (null != statusListener) {
            statusListener.onBDSatelliteViewChanged(getLastsatelliteVCount());
        }
        if (null != statusListener) {
            statusListener.onBDSatelliteUsedChanged(getLastSatelliteUCount());
        }
        if (null != locationListener) {
            locationListener.onLocationChanged(null);
            locationListener.onDataResult("============resetData==============");
        }
    }

    @Override
    public void changeBDStartMode(BDNavigation.BDStartModeEnum startMode) {
        if (startMode == BDNavigation.BDStartModeEnum.WARM) {
            writeData("$RESET,0,h01*0C\r\n".getBytes());
            SystemClock.sleep(100);
            startModeTime = SystemClock.elapsedRealtime();
        } else if (startMode == BDNavigation.BDStartModeEnum.COLD) {
            writeData("$RESET,0,hFF*0D\r\n".getBytes());
            SystemClock.sleep(100);
            startModeTime = SystemClock.elapsedRealtime();
        } else {
            writeData("$RESET,0,h00*0D\r\n".getBytes());
            SystemClock.sleep(100);
        }

        resetData();
    }


}
