/*
 * Provides one shared low-frequency RFID object whose card methods each pass straight to a static
 * IRFIDWithLF implementation, which the private constructor fetches from QcomLFDeviceFactory. The
 * first successful getInstance call sets that implementation. On any other device team,
 * construction throws and no instance exists. Most forwarding methods are synchronized on the
 * shared instance, so hardware calls from different threads run one at a time. getData stands
 * apart: it reads a user id from a system property and falls back to a global setting.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithLF;
import com.rscja.team.qcom.deviceapi.QcomLFDeviceFactory;

/**
 * <strong>The low-frequency RFID card operation.</strong>
 * <p>use sample:</p>
 * <pre class="prettyprint">
 *     RFIDWithLF mLFRFID = null;  //member
 *     mLFRFID = RFIDWithLF.getInstance();
 *     mLFRFID.init();
 *     int uid = mLFRFID.getUIDWithHID();
 *     mLFRFID.free();
 * </pre>
 */
public class RFIDWithLF implements IRFIDWithLF{
	private static RFIDWithLF single = null;
	/**
	 * Static and set only by the constructor, so it is non-null whenever getInstance has returned
	 * an instance.
	 */
	private static IRFIDWithLF irfidWithLF = null;

	/**
	 * The factory instance goes into a static field, so only the first construction through
	 * getInstance sets it. Any team other than 2 has none, and construction fails with
	 * ConfigurationException.
	 */
	private RFIDWithLF() throws ConfigurationException {
		// Only team 2 has a low-frequency implementation
		if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
			irfidWithLF = QcomLFDeviceFactory.getInstance();
		}else {
			CWDeviceInfo.getDeviceInfo().getTeam();
			throw new ConfigurationException();
		}
	}

	/**
	 * If the constructor throws, single stays null and the next call tries construction again.
	 */
	public synchronized static RFIDWithLF getInstance() throws ConfigurationException {
		if (single == null) {
			synchronized (RFIDWithLF.class) {
				if (single == null) {
					single = new RFIDWithLF();
				}
			}
		}
		return single;
	}
	
	 /**
	  * Returns the non-empty system property if there is one; otherwise it returns the CW_USER_ID
	  * global setting, and "" when that setting is absent. The context is used only for that
	  * fallback.
	  */
	 public static String getData(Context context) {
			String strData = "";
			// Any exception from the property read is swallowed, which leaves "" and so sends
			// control to the settings lookup.
			try {
				strData = SystemProperties.get("persist.sys.uhf.cw_user_id", "");
				Log.d("a", "" + strData);
			} catch (Exception ex) {
			}
			if (!TextUtils.isEmpty(strData)){
				return strData;
			}
			strData = Settings.Global.getString(context.getContentResolver(),
					"CW_USER_ID");
			Log.d("b", "" + strData);
			// A null result means the setting is not present; replacing it with "" means callers
			// never receive null.
			if (strData == null) {
				strData = "";
			}
			return strData;
	}

	public synchronized boolean init() {
		return irfidWithLF.init();
	}

	public synchronized boolean free() {
		return irfidWithLF.free();
	}

	public synchronized String getHardwareVersion() {
		return irfidWithLF.getHardwareVersion();
	}

	public synchronized String readDataWithIDCard(int timeOut) {
		return irfidWithLF.readDataWithIDCard(timeOut);
	}

	public synchronized AnimalEntity readAnimalTags(int timeOut) {
		return irfidWithLF.readAnimalTags(timeOut);
	}

	public synchronized String readDataWithHitagS(int timeOut) {
		return irfidWithLF.readDataWithHitagS(timeOut);
	}

	public synchronized boolean writeDataWithHitagS(int timeOut,String uid) {
		return irfidWithLF.writeDataWithHitagS(timeOut, uid);
	}
	
	public synchronized String readDataWith4305Card(int timeOut) {
		return irfidWithLF.readDataWith4305Card(timeOut);
	}

	public synchronized boolean writeDataWith4305Card( int timeOut,String uid) {
		return irfidWithLF.writeDataWith4305Card(timeOut, uid);
	}

	public synchronized  int getUIDWithHID() {
		return irfidWithLF.getUIDWithHID();
	}

	public synchronized String getUIDWithHitagS() {
		return irfidWithLF.getUIDWithHitagS();
	}

	public synchronized String getUIDWith4450Card() {
		return irfidWithLF.getUIDWith4450Card();
	}

	/**
	 * Unlike its neighbours this method is not synchronized, so it can run while another call
	 * holds the instance lock.
	 */
	@Override
	public boolean isPowerOn() {
		return irfidWithLF.isPowerOn();
	}

	@Override
	public synchronized boolean initWithNeedleTag() {
		return irfidWithLF.initWithNeedleTag();
	}

	@Override
	public synchronized String readWithNeedleTag() {
		return irfidWithLF.readWithNeedleTag();
	}

	@Override
	public synchronized int configFDXTag(char[] password, char[] animalData) {
		return irfidWithLF.configFDXTag(password, animalData);
	}

	public synchronized String EM125k_ReadHitag1() {
		return irfidWithLF.EM125k_ReadHitag1();
	}
}
