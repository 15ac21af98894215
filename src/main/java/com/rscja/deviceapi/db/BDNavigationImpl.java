/*
 * Drives a satellite navigation receiver over a serial link and turns its NMEA text into
 * locations, UTC time, speed and satellite counts for registered listeners. open() opens the port,
 * sends and saves a configuration command, then starts ReadThread, which drains the port every 500
 * ms and hands each package to handleRawData, which calls parseNmea. parseNmea splits the package
 * into sentences, builds a per-package satellite list through parseSatellites, and updates the
 * shared last-location, time and count fields that the getters return. changeBDStartMode resets
 * the receiver and resetData clears that state; warm and cold resets pause parsing for 2 s.
 */
package com.rscja.deviceapi.db;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.BDNavigation.BDLocationListener;
import com.rscja.deviceapi.BDNavigation.BDStartModeEnum;
import com.rscja.deviceapi.BDNavigation.BDStatusListener;
import com.rscja.deviceapi.BDNavigation.TestResultRawData;
import com.rscja.deviceapi.entity.BDLocation;
import com.rscja.deviceapi.entity.SatelliteEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.QcomDeviceModule;
import com.rscja.utility.StringUtility;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class BDNavigationImpl implements IBDNavigation {

	public static final String TAG = "DeviceAPI_BDAPI";
	/**
	 * Lazily created shared instance; getInstance is synchronized so concurrent first calls build
	 * only one.
	 */
	public static BDNavigationImpl instance;
	public boolean debug = StringUtility.debug;
	public BDLocationListener mlocListener;
	public BDStatusListener mstatusListener;
	public TestResultRawData mrawdataListener;
	public ReadThread mReadThread=null;
	//卫星状态相关
	public BDLocation mLastlocation = null;
	public int mLastSatelliteC = 0;
	public long mStartTime ;
	/**
	 * Stays -1 until the first fix; it then holds the milliseconds from mStartTime to that fix,
	 * and resetData sets it back to -1.
	 */
	public int mTimeToFixSecond = -1;
	/**
	 * Counts packages without a fix after the first fix, so locating is re-reported only about
	 * every 51 such packages.
	 */
	public int mCount =0;
	public int mLastSatelliteVC = 0;
	public double mLastSpeed =0;
	public Date mLastUTCDateTime;
	public boolean isOpen = false;
	/**
	 * elapsedRealtime stamp of the last warm or cold reset; handleRawData skips parsing for 2000
	 * ms after it.
	 */
	public long mLastResetTime = 0;
	public Long mStartMillis= System.currentTimeMillis();
    public ArrayList<SatelliteEntity> satelliteList = new ArrayList<SatelliteEntity>();
    public DeviceConfiguration_qcom deviceConfiguration = null;
    public QcomDeviceModule device = null;
    public String lastData = null;

	public static synchronized BDNavigationImpl getInstance() throws ConfigurationException {
		if (instance == null) {
			instance = new BDNavigationImpl();
		}
		return instance;
	}
	
	
	/**
	 * If the configuration cannot be built, deviceConfiguration stays null and open() then returns
	 * false.
	 */
	public BDNavigationImpl() {
        try {
            deviceConfiguration = DeviceConfiguration_qcom.builderBDConfiguration();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
		device = QcomDeviceModule.getInstance();
	}
	
	@Override
	public synchronized boolean writeData(byte[] mValue) {
		boolean result = false;
		// Sends only while open, so a closed device returns false without touching the port.
		if (isOpen) {
            result =  device.send(mValue);
			Log.i(TAG,"writeData----result="+result);
		}
		
		return result;
	}

	@Override
	public Date getLastUTCDateTime() {
		return mLastUTCDateTime ;
	}


	@Override
	public int getLastSatelliteUCount()  {
		return mLastSatelliteC;
	}


	@Override
	public int getLastsatelliteVCount()  {
		return mLastSatelliteVC;
	}


	@Override
	public int getTimeToFirstFix()  {
		return mTimeToFixSecond;
	}


	@Override
	public void addBDStatusListener(BDStatusListener listener) {
		if (listener != null) {
			mstatusListener = listener;
		} 
	}


	@Override
	public void addTestBDRawDataListener(TestResultRawData listener) {
		if (listener !=null) {
			mrawdataListener = listener;
		}
	}


	@Override
	public BDLocation getLastLocation() {
		return mLastlocation;
	}


	 @Override
	 public synchronized boolean open() {
	 	if (isOpen) {
		 	Log.d(TAG, "已经打开!");
            return true;
        }
		if (deviceConfiguration == null) {
			return false;
		}
		lastData = null;

        // On failure the device is powered off by name and isOpen stays false, so a later open()
        // retries from scratch.
        if (!device.openSerail(deviceConfiguration.getUart(), 115200, 8, 1, 0)) {
	 		DeviceAPI.getInstance().bdOff(deviceConfiguration.getDeviceName());
		 	Log.d(TAG, "打开串口失败!");
		 	return false;
		}
		// Must be set before setBdMode, because writeData refuses to send while isOpen is false.
		isOpen = true;
		setBdMode();
		// Only one reader thread runs; close() clears mReadThread so the next open() starts a
		// fresh one.
		if (mReadThread == null) {
			mReadThread = new ReadThread();
			mReadThread.start();
			mReadThread.stopped = false;
			Log.d(TAG, "开启接收数据的线程!");
		}
		Log.d(TAG, "open() success");
		return true;
	}

	@Override
	public synchronized boolean close() {
	 	if (!isOpen) {
		 	Log.d(TAG, "已经关闭!");
			return true;
		 }

	 if (mReadThread != null) {
		// Setting stopped and interrupting wakes the thread from its sleep; run() catches the
		// interrupt and then sees stopped and exits.
		mReadThread.stopped = true;
		mReadThread.interrupt();
		if(debug) Log.e(TAG, "mReadThread.Stop:"+ mReadThread.stopped);
		 mReadThread = null;

	 }
		 device.closeSerail();
		 Log.d(TAG, "close() end");
		isOpen = false;
		return true;
	}


	@Override
	public void addBDLocationListener(BDLocationListener listener) {
		if (listener == null) {
			return;
		}
		mlocListener = listener;
	}

	@Override
	public void changeBDStartMode(BDStartModeEnum mode) {
		if (mode == BDStartModeEnum.WARM) {
			// Each branch sends a different reset command and waits 100 ms; only WARM and COLD
			// stamp mLastResetTime, so other modes do not pause parsing.
			writeData("$RESET,0,h01*0C\r\n".getBytes()); // $RESET,0,h01*0C
			SystemClock.sleep(100);
			mLastResetTime = SystemClock.elapsedRealtime();
		} else if (mode == BDStartModeEnum.COLD) {
			writeData("$RESET,0,hFF*0D\r\n".getBytes());
			SystemClock.sleep(100);
			mLastResetTime = SystemClock.elapsedRealtime();
		} else {
			writeData("$RESET,0,h00*0D\r\n".getBytes());
			SystemClock.sleep(100);
		}
		// Clears the cached fix, counts and timer so time to first fix is measured again from this
		// reset.
		resetData();
	}

	public final void setBdMode() {
		Log.d(TAG, "setBDMode!");
		// Sends a configuration command, then polls up to 10 times, 100 ms apart, for a reply
		// containing OK; the save command below is sent whether or not OK arrived.
		if (writeData("$CFGSYS,h00000090*56\r\n".getBytes()) == true) {
			int count = 10;
			for (int i = 0; i < count; i++) {
				try {
					byte[] b = readResponse();
					if (b != null && b.length > 0) {
						String msg = new String(b);
						Log.d(TAG, "msg=" + msg);
						if (msg.toUpperCase().contains("OK")) {
							break;
						}
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		Log.d(TAG, "CFGSAVE!");
		if (writeData("$CFGSAVE\r\n".getBytes()) == true) {
			int count = 10;
			for (int i = 0; i < count; i++) {
				try {
					byte[] b = readResponse();
					if (b != null && b.length > 0) {
						String msg = new String(b);
						Log.d(TAG, "msg2=" + msg);
						if (msg.toUpperCase().contains("OK")) {
							break;
						}
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Collects every chunk receiveEx returns until it yields null or empty, and returns them
	 * joined, or null when nothing arrived or an exception occurred.
	 */
	public final byte[] readResponse() {
		try {
			byte[] packageData = new byte[20 * 1024];
			int packageSize = 0;
			byte[] rData;
			while ((rData = device.receiveEx()) != null && rData.length != 0) {
				// The limit is checked before each copy, so the total can pass 16 KB by one chunk
				// inside the 20 KB buffer.
				if (packageSize > 16 * 1024) {
					break;
				}
				System.arraycopy(rData, 0, packageData, packageSize, rData.length);
				packageSize += rData.length;
			}
			if (packageSize > 0) {
				return Arrays.copyOfRange(packageData, 0, packageSize);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public class ReadThread extends java.lang.Thread{
		public volatile  boolean stopped = false;
		public long sleepTime = 500L;// sleep时间间隔

		
		/**
		 * Runs on the calling thread inside open(): restarts the time-to-fix timer and reports
		 * locating before any data is read.
		 */
		public ReadThread(){
			//初始化卫星信息
			mStartTime = System.currentTimeMillis();
            Log.d(TAG, "start ReadThread");
			if (mstatusListener != null) {
				mstatusListener.onBDSatelliteLocating();
			}
		}
		
		public void run(){
			byte[] rData;
			byte packageData[] = new byte[20*1024]; //包的组成的buffer空间
			int packageSize = 0; //buffer的大小
			while (!stopped) {
				try {
					// The buffer is zeroed and refilled every round, so each package handed on
					// holds only data read in this round.
					Arrays.fill(packageData, (byte)0x00);
					packageSize = 0;
					while ((rData = device.receiveEx()) != null && rData.length != 0) {
                        if (packageSize > 16 * 1024) {
                            break;
                        }

						System.arraycopy(rData, 0, packageData,
								packageSize, rData.length);

						packageSize += rData.length;
					}

					if (packageSize > 0) {
						handleRawData(packageData, packageSize);

					}

					Thread.sleep(sleepTime);

				} catch (Exception e) {
					// Any exception, including the interrupt from close(), just restarts the loop,
					// which then checks stopped.
					continue;
				}
			}
			if (debug) {
				Log.i(TAG,"BD ReadThread run end");
			}
		}
		
		/**
		 * 设置休眠时间
		 * @param period
		 */
		public void setInterval(int period){
			sleepTime = period;
		}

	}
	
	/**
	 * Raw listeners get every package, even during the post-reset pause; NMEA parsing runs only
	 * for packages longer than one byte.
	 */
	public final synchronized void handleRawData(byte[] buffer, int length) {
		String mStringRslt = new String(buffer,0,length);
		if (mrawdataListener != null) {
			mrawdataListener.ResultALLRawData(mStringRslt);
			mrawdataListener.ResultALLRawData(buffer, length);

		}

		if (length > 1) {
			if ((SystemClock.elapsedRealtime() - mLastResetTime) > 2000) {
					// A new list per package is handed to onBDSatelliteChanged, so it holds only
					// satellites seen in this package.
					ArrayList<SatelliteEntity> satelliteList = new ArrayList<SatelliteEntity>();
					parseNmea(mStringRslt, satelliteList);
					if (mstatusListener != null) {
						for (int i = 0; i < satelliteList.size(); i++) {
						}
						mstatusListener.onBDSatelliteChanged(satelliteList);
					}
			}
		}
	}
	
	/**
	 * 解析NMEA串
	 * @param dataMsg
	 */
	public final void parseNmea(String dataMsg,
			ArrayList<SatelliteEntity> satelliteList) {
		if (dataMsg == null) {
			return; // 跳过该包
		}
		//判断数据是否正常数据
		//0$,这种开头的需要判断后，进行数据截取，将不正常数据去掉
		int allSatelliteC = -1;
		int allUsedSatelliteC = -1;

		try {
			if (StringUtility.isEmpty(dataMsg)) { // 数据为空
				return;
			}
			BDLocationListener td = mlocListener;
			if (td != null) {
				td.onDataResult(dataMsg);
			}

			int posBD = dataMsg.indexOf("$");
			if (posBD == -1) { // 该包里面没有$,$是新的一段开始
				return;
			}

			BDLocation loc= null;

			// Text before the first $ is dropped and the rest is split into sentences on CRLF.
			String[] nmeas = dataMsg.substring(posBD).split("\r\n");



			for (int i = 0; i < nmeas.length; i++) {

				String item = nmeas[i];
				if (item.indexOf(",") == -1) { // 可能存在数据既不是时间也不是纬度
					continue;
				}
				//只有这种情况，数值中包括$,说明数据产生多种情况，可以根据$分割
				if (item.indexOf("$", 1) != -1) {
					continue;
				}
				String[] nmeaType = item.split(",");
				if (nmeaType.length < 2) { // 表示 $GPGSA, 这种
					continue;
				}

				if (nmeaType[0].length() < 6) {
					continue;
				}
				// From "$GPGGA" this gives talker "GP" and type "GGA"; names shorter than six
				// characters were skipped above.
				String startType = nmeaType[0].substring(1, 3);
				String nmeaFileType = nmeaType[0].substring(3, 6);
				DecimalFormat df6 = new DecimalFormat("######0.000000");
				if (nmeaFileType.contains("GGA")) {//GGA数据，获取位置、高度
					if (nmeaType.length < 10) {
						continue;
					}
					if (startType.toUpperCase().trim().equals("BD") || startType.toUpperCase().trim().equals("GB")) {
						// The used-satellite count is taken only from BD or GB talker GGA
						// sentences.
						allUsedSatelliteC = (int) parseNumber(nmeaType[7]);

					}
					// Fix quality 1 to 3 counts as a fix; 0 or a missing field parses as 0 and
					// gives no location.
					if (parseNumber(nmeaType[6])>=1 && parseNumber(nmeaType[6])<=3) {
						//定位成功
						if (StringUtility.isEmpty(nmeaType[2])
								|| StringUtility.isEmpty(nmeaType[4])) {
							continue;
						}
						// Converts ddmm.mmmm to decimal degrees: 3102.3582 / 100 = 31.023582,
						// degrees 31, fraction 2.3582 / 60 = 0.039303, result 31.039303.
						double latitude = parseNumber(nmeaType[2]) / 100;
						double longitude = parseNumber(nmeaType[4]) / 100;

						double latDegrees = (int) latitude;

						double latFraction = ((latitude - latDegrees) * 100) / 60;

						latitude = latDegrees + latFraction;

						double lonDegrees = (int) longitude;
						double lonFraction = ((longitude - lonDegrees) * 100) / 60;
						longitude = lonDegrees + lonFraction;

						if (!StringUtility.isEmpty(nmeaType[3])) {
							if (nmeaType[3].toUpperCase().equals("S")) { // 南纬

								latitude = -latitude;
							}
						}

						if (!StringUtility.isEmpty(nmeaType[5])) {
							if (nmeaType[5].toUpperCase().equals("W")) { // 西经
								longitude = -longitude;
							}
						}


						// Field 9 is passed as the third value along with the talker type.
						loc = new BDLocation(latitude, longitude,
						parseNumber(nmeaType[9]), startType);
						if (debug) {
							Log.i(TAG,"GGA 定位");
						}

					}

				} else if (nmeaFileType.contains("GLL")) {

				} else if (nmeaFileType.contains("ZDA")) {
					//ZDA格式“$ GPZDA, hhmmss.sss, xx, xx, xxxx, xx, xx* hh <CR> <LF>”，本句给出UTC时间、日、月及年份，以及当地时区。

					Log.e(TAG," ZDA:"+nmeaType[0]+" "+nmeaType[1]+" "+nmeaType[2]+" "+nmeaType[3]+" "+nmeaType[4]);
//				$GPZDA,202840.00,30,12,2015,08,00*60
					if (nmeaType[1].indexOf(".")>0 && nmeaType[1].length()>nmeaType[1].indexOf(".")){
						// Joins fields 2 to 4 with the time before the dot and parses it strictly
						// as UTC; a failed parse leaves mLastUTCDateTime unchanged.
						StringBuilder UTCDataString = new StringBuilder();
						UTCDataString.append(nmeaType[2]+nmeaType[3]+nmeaType[4]+" ");
						String gpsTime = nmeaType[1].substring(0, nmeaType[1].indexOf("."));
						UTCDataString.append(gpsTime);
						DateFormat dat = new SimpleDateFormat("ddMMyy HHmmss");
						dat.setLenient(false);
						dat.setTimeZone(TimeZone.getTimeZone("UTC"));
						Log.e(TAG," ZDA:"+UTCDataString.toString());
						Date gpsUTCDateTime = null;
						try {
							gpsUTCDateTime = dat.parse(UTCDataString.toString());
							if (gpsUTCDateTime != null) {
								mLastUTCDateTime = gpsUTCDateTime;
							}
						} catch (ParseException e) {
						}
					}

				}else if (nmeaFileType.contains("GSA")) {
//$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39
//(本语句中A表示自动选星，M表示强制选定2D/3D；3表示3D定位，2表示2D定位；后面是用于解算的卫星PRN（可多达12颗卫星）；最后是“位置精度因子（PDOP）”、“水平精度因子（HDOP）”、“垂直精度因子（VDOP）”
					if (nmeaType.length < 15) {
						continue;
					}
					for (int j = 3; j < 15; j++) {
						if (!valiSatelliteNum(nmeaType[j])) {

						}
					}

				} else if (nmeaFileType.contains("GSV")) {
					// 第3个字段为可见卫星总数，之后每4个字段为一颗卫星的信息
					if (nmeaType.length < 4) {
						continue;
					}

						// Across several GSV sentences in one package, the largest total-in-view
						// field wins.
						if ((int)parseNumber(nmeaType[3]) > allSatelliteC) {
							allSatelliteC = (int) parseNumber(nmeaType[3]);
						}


					// Eight fields are needed to hold the header plus at least one satellite's
					// number.
					if (nmeaType.length < 8) {
						continue;
					}
					parseSatellites(nmeaType, satelliteList);

				} else if (nmeaFileType.contains("RMC")) {
//$GPRMC,025105.000,A,3102.3582,N,12126.5928,E,0.13,93.03,080915,,,A*76
//$GPRMC,080420.000,V,2225.1097,N,11404.0386,E,0.00,80.95,170218,,,N*5B
					// Receiver 推荐小数据包
					if (nmeaType.length < 10) {
						continue;

					}
					//日期，时间
					if (nmeaType[1].indexOf(".")>0 && nmeaType[1].length()>nmeaType[1].indexOf(".")){
						StringBuilder UTCDataString = new StringBuilder();
						UTCDataString.append(nmeaType[9]+" ");
						String gpsTime = nmeaType[1].substring(0, nmeaType[1].indexOf("."));
						UTCDataString.append(gpsTime);
						DateFormat dat = new SimpleDateFormat("ddMMyy HHmmss");
						dat.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date gpsUTCDateTime = null;
						try {
							gpsUTCDateTime = dat.parse(UTCDataString.toString());
							if (gpsUTCDateTime != null) {
								mLastUTCDateTime = gpsUTCDateTime;
							}
						} catch (ParseException e) {
						}
					}

					// Only status A yields a location; a V sentence still updates the UTC time
					// above.
					if (nmeaType[2].equals("A")) {

						double latitude = parseNumber(nmeaType[3]) / 100;
						double longitude = parseNumber(nmeaType[5]) / 100;

						double latDegrees = (int) latitude;

						double latFraction = ((latitude - latDegrees) * 100) / 60;

						latitude = latDegrees + latFraction;

						double lonDegrees = (int) longitude;
						double lonFraction = ((longitude - lonDegrees) * 100) / 60;
						longitude = lonDegrees + lonFraction;

						if (!StringUtility.isEmpty(nmeaType[4])) {
							if (nmeaType[4].toUpperCase().equals("S")) { // 南纬

								latitude = -latitude;
							}
						}

						if (!StringUtility.isEmpty(nmeaType[6])) {
							if (nmeaType[6].toUpperCase().equals("W")) { // 西经
								longitude = -longitude;
							}
						}


							loc = new BDLocation(latitude, longitude, startType);
							if (debug) {
								Log.i(TAG,"RMC 定位");
							}

						String speedStr = nmeaType[7];
						if (!StringUtility.isEmpty(speedStr)) {
							// Knots to km/h: 0.13 knots × 1.852 = 0.24076; listeners hear only
							// when the value changes.
							double speed = Double.parseDouble(speedStr) * 1.852; // knot
							// 海里到公里
							if (speed != mLastSpeed) {
								mLastSpeed = speed;
								BDStatusListener statusListener = mstatusListener;
								if (statusListener != null) {
									statusListener.onSpeed(speed);
								}
							}
						}
					}
				}

			}

			// No fix in this package: locating is reported on every package until the first fix,
			// afterwards only when mCount passes 50.
			if (loc == null) {

				BDStatusListener status = mstatusListener;
					if (status != null) {

						if (mTimeToFixSecond == -1) {
							status.onBDSatelliteLocating();
						} else {
							mCount++;
							if (mCount > 50) {
								status.onBDSatelliteLocating();
								mCount = 0;
							}
						}
					}

			} else {
				// The first fix records time to first fix; later fixes notify listeners only when
				// the location differs from the cached one by equals.
				if (mLastlocation == null) {
					if (mTimeToFixSecond == -1) {
						mTimeToFixSecond = (int) (System.currentTimeMillis() - mStartTime);
					}

					mLastlocation = loc;
					
					BDLocationListener tmpLISTENER = mlocListener;

					if (tmpLISTENER != null) {
						tmpLISTENER.onLocationChanged(loc);
					}
					BDStatusListener tmpSTATUS = mstatusListener;
					if (tmpSTATUS != null) {
						tmpSTATUS.onBDSatelliteFIX( getLastSatelliteUCount());
					}
				} else {
					if (!mLastlocation.equals(loc)) {
						mLastlocation = loc;
						
						BDLocationListener tmpLISTENER = mlocListener;

						if (tmpLISTENER != null) {
							tmpLISTENER.onLocationChanged(loc);
						}
						BDStatusListener tmpSTATUS = mstatusListener;
						if (tmpSTATUS != null) {
							tmpSTATUS.onBDSatelliteFIX( getLastSatelliteUCount());
						}
					}
				}
			}
			if (loc != null) {
				mCount = 0;
			}

			if (mstatusListener != null) {
				//卫星可见数
				if (allSatelliteC != getLastsatelliteVCount() && allSatelliteC != -1 ) {
					mLastSatelliteVC = allSatelliteC;
					mstatusListener.onBDSatelliteViewChanged( getLastsatelliteVCount());
				}
				//使用中卫星数
				if (allUsedSatelliteC != getLastSatelliteUCount() && allUsedSatelliteC != -1 ) {
					mLastSatelliteC = allUsedSatelliteC;
					mstatusListener.onBDSatelliteUsedChanged( getLastSatelliteUCount());

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseNMEAMsg ex="+e.toString());
		}
	}

	
	/**
	 * 解析卫星消息
	 * @param nmeaType
	 * @param satelliteList2
	 */
	public final synchronized void parseSatellites(String[] nmeaType,
			ArrayList<SatelliteEntity> satelliteList2) {
		// $GPGSV,2,1,08,02,78,243,46,13,59,162,35,44,47,285,33,12,44,055,32,0*5F
		for (int i = 1; i < nmeaType.length / 4; i++) {
			int num = i * 4;
			if (num + 3 <= nmeaType.length - 1) {// 防止数组溢出
				String number = nmeaType[num];
				String signal = nmeaType[num + 3];
				if (signal.indexOf("*") != -1) {
					// Strips the checksum when the signal is the sentence's last field, so "32*5F"
					// becomes "32".
					signal = signal.substring(0, signal.indexOf("*"));
				}
				if (valiSatelliteNum(number)
						&& valiSatelliteNum(signal)) { // 验证是否是卫星数据
					// 查找已有卫星列表，找到就更新信号数据，没有找到就新加一个卫星
					int pos = findSatelliteIndex(satelliteList2, number);
					if (pos > -1) {
						satelliteList2.get(pos).setSignal(signal);
						satelliteList2.get(pos).setLastTime(
								SystemClock.elapsedRealtime());
					} else {
						satelliteList2.add(new SatelliteEntity(number,
								signal, SystemClock.elapsedRealtime()));
					}
				}
			}
		}

	}

	/**
	 * 查找卫星所在satelliteList2的位置
	 * @param satelliteList2
	 * @param number
	 * @return
	 */
	public final int findSatelliteIndex(ArrayList<SatelliteEntity> satelliteList2,
			String number) {
		// Linear search by exact number string; returns the first match or -1.
		for (int k = 0; k < satelliteList2.size(); k++) {
			if (satelliteList2.get(k).getNumber().equals(number)) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * 验证卫星数据
	 * @param num
	 * @return
	 */
	public final boolean valiSatelliteNum(String num) {
		// Valid only when the trimmed text is numeric and parses to a positive int; 0, blanks and
		// parse errors give false.
		num = num.trim();
		if (StringUtility.isEmpty(num)) {
			return false;
		}
		if (!StringUtility.isNum(num)) {
			return false;
		} else {
			try {
				int n = Integer.parseInt(num);
				if (n > 0) {
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "valiSatelliteNum-- error");
				return false;
			}

		}
		return false;
	}

	public final BDLocation parseLocation(String msg) {
		return null;
	}

	/**
	 * 解析number
	 * 
	 * @param num
	 * @return
	 */
	public final double parseNumber(String num) {
		// Empty, non-numeric or a lone "-" all yield 0, which callers treat as no fix or no count.
		if (StringUtility.isEmpty(num)) {
			return 0;
		}
		if (StringUtility.isNum(num) && !num.trim().equals("-")) {
			return Double.parseDouble(num.trim());
		}
		return 0;
	}

	/**
	 * 重新设置各种值
	 */
	public final synchronized void resetData() {
		// Listeners are then told of the cleared state: empty satellite list, zero counts, a null
		// location and a marker line in the data stream.
		satelliteList.clear();
		mLastSatelliteVC = 0;
		mLastSatelliteC = 0;


		mStartTime = System.currentTimeMillis();
		mTimeToFixSecond = -1;

		mLastlocation = null;

		if (mstatusListener != null) {
			mstatusListener.onBDSatelliteLocating();
			mstatusListener.onBDSatelliteChanged(satelliteList);
		}
		if (mstatusListener != null) {
			mstatusListener.onBDSatelliteViewChanged( getLastsatelliteVCount());
		}
		if (mstatusListener != null) {
			mstatusListener.onBDSatelliteUsedChanged( getLastSatelliteUCount());
		}
		if (mlocListener !=null) {
			mlocListener.onLocationChanged(null);
			mlocListener.onDataResult("============resetData==============");
		}
	}


}
