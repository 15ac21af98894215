/*
 * Presents a UART-connected UHF RFID reader as one lazily created shared instance. Tag inventory,
 * read, write, lock, kill, Gen2, firmware-update and radio-setting calls pass straight to a
 * UhfUartDevice built in the constructor. Antenna, address, beeper, work-mode and I/O calls go
 * through getDeviceAPI(), which turns the device's integer statuses into booleans, nulls or lists.
 * Those calls also pack and unpack the byte and bit layouts the device uses. setANT works by first
 * reading the current states with getANT, editing them and writing a full two-byte mask back.
 * init(Context) opens the device unless it already reports CONNECTED.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.IntStringAppender;
import com.rscja.deviceapi.StringConcat;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag operations are forwarded to the UART device object. Antenna, network, beep, work-mode and
 * I/O settings go through the DeviceAPI from getDeviceAPI(). Device results of 0 mean success
 * throughout.
 */
public class UhfQcomReader extends UhfBase implements IRFIDWithUHFUrxUart {
	/**
	 * Log tag built once from the shared prefix plus "UHF"; every log call in this class passes
	 * it.
	 */
	private final static String TAG=StringConcat.concat(new StringBuilder(), StringUtility.TAG_PREFIX, "UHF");
	/**
	 * Assigned only in the constructor, so its null or non-null state is fixed for the life of the
	 * instance.
	 */
	private UhfUartDevice uhfuart = null;
	/**
	 * Once set by getInstance it is never replaced or cleared, so every caller shares one reader
	 * and one device object.
	 */
	private static UhfQcomReader single = null;
	protected DeviceConfiguration_qcom config;
	/**
	 * If UhfUartDevice throws ConfigurationException, the exception is only printed and uhfuart
	 * stays null. init and free then return false; the other forwarding methods depend on that
	 * field.
	 */
	protected UhfQcomReader() {

		try {
			uhfuart = new UhfUartDevice();
		} catch (ConfigurationException e) {
			e.printStackTrace();

		}
    }
    /**
     * One shared instance is created lazily on the first call and returned on every later call.
     */
    public static synchronized UhfQcomReader getInstance() {
        if(single == null) {
            synchronized (UhfQcomReader.class) {
                if(single == null) {
                    single = new UhfQcomReader();
                }
            }
        }

        return single;
    }
	/**
	 * This is the single point where the DeviceAPI is obtained for most settings calls here, so a
	 * subclass can supply a different one.
	 */
	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}   
	@Override
	public synchronized boolean init(Context context) {
		// A null device here means construction failed, so init reports false instead of throwing.
		if(uhfuart == null) {
			Log.e(TAG, "uhfuart is null, init failed");
			return false;
		}
		// An already connected module returns true without running device init again, so repeated
		// init calls leave the open connection alone.
		if(uhfuart.getConnectStatus() == ConnectionStatus.CONNECTED){
			Log.i(TAG, "模块已经初始化，不用重复初始化!");
			return true;
		}
		return uhfuart.init(context);
	}

	@Override
	public boolean free() {
		return uhfuart != null && uhfuart.free();
	}
	
	/**
	 * Declared synchronized like init, so a UART name change cannot interleave with an init call
	 * on the same instance.
	 */
	@Override
	public synchronized void setUart(String name){
		uhfuart.setUart(name);
	}

	@Override
	public String getVersion() {
		return uhfuart.getVersion();
	}

	@Override
	public int getFrequencyMode() {
		return uhfuart.getFrequencyMode();
	}

	@Override
	public boolean setFrequencyMode(int freMode) {
		return uhfuart.setFrequencyMode(freMode);
	}

	/**
	 * startInventoryTag, readTagFromBuffer and stopInventory all go to the same device object, so
	 * a continuous inventory is started, drained and stopped on one connection.
	 */
	@Override
	public boolean startInventoryTag() {
		return uhfuart.startInventoryTag();
	}

	@Override
	public UHFTAGInfo readTagFromBuffer() {
		return uhfuart.readTagFromBuffer();
	}

	@Override
	public boolean stopInventory() {
		return uhfuart.stopInventory();
	}

	@Override
	public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
		return uhfuart.generateLockCode(lockBank, lockMode);
	}

	/**
	 * Filtered overload; the two-argument overload below forwards only the password and lock code,
	 * without the filter fields.
	 */
	@Override
	public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String lockCode) {
		return uhfuart.lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
	}

	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		return uhfuart.lockMem(accessPwd, lockCode);
	}

	/**
	 * Single-shot inventory, forwarded unchanged; it does not pass through startInventoryTag or
	 * stopInventory here.
	 */
	@Override
	public UHFTAGInfo inventorySingleTag() {
		return uhfuart.inventorySingleTag();
	}

	/**
	 * Unfiltered read; the eight-argument overload below adds the filter bank, pointer, count and
	 * data in front of the same bank, ptr and cnt.
	 */
	@Override
	public String readData(String accessPwd, int bank, int ptr, int cnt) {
		return uhfuart.readData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt) {
		return uhfuart.readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean writeData(String accessPwd, int bank, int ptr, int cnt,
			String data) {
		return uhfuart.writeData(accessPwd, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt, String data) {
		return uhfuart.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String data) {
		return false;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, String data) {
		return false;
	}

	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt, String data) {
		return uhfuart.blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt) {
		return uhfuart.eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
		return uhfuart.eraseData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public boolean setFilter(int bank, int ptr, int cnt, String data) {
		return uhfuart.setFilter(bank, ptr, cnt, data);
	}

	@Override
	public boolean killTag(String killPwd) {
		return uhfuart.killTag(killPwd);
	}

	@Override
	public boolean killTag(String killPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
		return uhfuart.killTag(killPwd, filterBank, filterPtr, filterCnt, filterData);
	}

	@Override
	public boolean setProtocol(int protocol) {
		return uhfuart.setProtocol(protocol);
	}

	@Override
	public int getProtocol() {
		return uhfuart.getProtocol();
	}

	@Override
	public boolean setFreHop(float freHop) {
		return uhfuart.setFreHop(freHop);
	}

	@Override
	public boolean setRFLink(int mode) {
		return uhfuart.setRFLink(mode);
	}

	@Override
	public int getRFLink() {
		return uhfuart.getRFLink();
	}

	@Override
	public boolean setFastID(boolean enable) {
		return uhfuart.setFastID(enable);
	}

	@Override
	public boolean setTagFocus(boolean enable) {
		return uhfuart.setTagFocus(enable);
	}

	@Override
	public boolean setEPCMode() {
		return uhfuart.setEPCMode();
	}

	@Override
	public boolean setEPCAndTIDMode() {
		return uhfuart.setEPCAndTIDMode();
	}

	@Override
	public boolean setEPCAndTIDUserMode(int userPtr, int userLen) {
		return uhfuart.setEPCAndTIDUserMode(userPtr, userLen);
	}

	/**
	 * Entity form of the mode setter; getEPCAndTIDUserMode below reads the setting back from the
	 * same device.
	 */
	@Override
	public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryMode) {
		return uhfuart.setEPCAndTIDUserMode(inventoryMode);
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode() {
		return uhfuart.getEPCAndTIDUserMode();
	}

	@Override
	public int getTemperature() {
		return uhfuart.getTemperature();
	}

	@Override
	public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int readLock, int bank, int ptr, int range, byte[] mask) {
		return uhfuart.uhfBlockPermalock(accessPwd, filterBank, filterPtr, filterCnt, filterData, readLock, bank, ptr, range, mask);
	}

	/**
	 * setGen2 and getGen2 pass the entity through unchanged in both directions.
	 */
	@Override
	public boolean setGen2(Gen2Entity gen2) {
		return uhfuart.setGen2(gen2);
	}

	@Override
	public Gen2Entity getGen2() {
		return uhfuart.getGen2();
	}

	@Override
	public boolean setCW(int flag) {
		return uhfuart.setCW(flag);
	}

	@Override
	public int getCW() {
		return uhfuart.getCW();
	}

	@Override
	public boolean uhfJump2Boot() {
		return uhfuart.uhfJump2Boot();
	}

	@Override
	public boolean uhfJump2Boot(int type) {
		return uhfuart.uhfJump2Boot(type);
	}

	/**
	 * Type 0 is what selects this boot path.
	 */
	@Override
	public boolean uhfJump2BootSTM32() {
		return uhfuart.uhfJump2Boot(0);
	}

	@Override
	public String getSTM32Version() {
		// Reports the UART device's hardware version.
		return uhfuart.getHardwareVersion();
	}

	/**
	 * Uses the same byte and bit layout as getANT() and returns null on a non-zero status.
	 * Otherwise the list always holds 16 entries.
	 */
	@Override
	public List<AntennaConnectState> getAntennaConnectState() {
		// Only data[0] and data[1] are decoded below; the remaining bytes of the buffer are never
		// read.
		byte[] data = new byte[16];
		int status = getDeviceAPI().UHFGetANTConnectState(data);
		if(status != 0) {
			return null;
		}
		List<AntennaConnectState> list=new ArrayList<AntennaConnectState>();
		// For example, data[1]=0x05 and data[0]=0x80 mark ANT1, ANT3 and ANT16 as connected and
		// the other thirteen as not connected.
		list.add(new AntennaConnectState(AntennaEnum.ANT1, (data[1] & 0x01) == 0x01? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT2, (data[1] & 0x02) == 0x02? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT3, (data[1] & 0x04) == 0x04? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT4, (data[1] & 0x08) == 0x08? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT5, (data[1] & 0x10) == 0x10? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT6, (data[1] & 0x20) == 0x20? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT7, (data[1] & 0x40) == 0x40? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT8, (data[1] & 0x80) == 0x80? true:false));

		list.add(new AntennaConnectState(AntennaEnum.ANT9, (data[0] & 0x01) == 0x01? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT10, (data[0] & 0x02) == 0x02? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT11, (data[0] & 0x04) == 0x04? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT12, (data[0] & 0x08) == 0x08? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT13, (data[0] & 0x10) == 0x10? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT14, (data[0] & 0x20) == 0x20? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT15, (data[0] & 0x40) == 0x40? true:false));
		list.add(new AntennaConnectState(AntennaEnum.ANT16, (data[0] & 0x80) == 0x80? true:false));

		return list;
	}

	@Override
	public boolean startInventoryTag(InventoryParameter parameter) {
		return false;
	}

    /**
     * No order among start, updating and stop is enforced here; each of the three calls goes
     * straight to the device.
     */
    @Override
    public boolean uhfStartUpdate() {
        return uhfuart.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] data){
        return uhfuart.uhfUpdating(data);
    }

    @Override
    public boolean uhfStopUpdate() {
        return uhfuart.uhfStopUpdate();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        uhfuart.setConnectionStatusCallback(callback);
    }

    /**
     * Error code and connection status are both read from the UART device, not from the DeviceAPI.
     */
    @Override
    public int getErrCode() {
        return uhfuart.getErrCode();
    }
    @Override
    public ConnectionStatus getConnectStatus() {
        return uhfuart.getConnectStatus();
    }

	@Override
	public boolean isInventorying() {
		return uhfuart.isInventorying();
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback callback) {
		uhfuart.setInventoryCallback(callback);
	}

	@Override
	public boolean enableBeep() {
		// True only when the device returns 0.
		int result = getDeviceAPI().UHFSetBeep(1);
		if(result == 0) return true;
		return false;
	}

	@Override
	public boolean disableBeep() {
		// Same as enableBeep but sends 0, and again only a device result of 0 counts as success.
		int result = getDeviceAPI().UHFSetBeep(0);
		if(result == 0) return true;
		return false;
	}

	@Override
	public boolean isEnableBeep() {
		// Only a result of exactly 1 counts as enabled, so 0, any other value and any failure code
		// all read as false.
		int result = getDeviceAPI().UHFGetBeep();
		QcomLogUtil.log("isEnableBeep  result=",result, TAG);
		if(result == 1) return true;
		return false;
	}

	/**
	 * Checks run in a fixed order: IP, then port, then mask, then gateway. Invalid input throws
	 * IllegalArgumentException rather than returning false, and false means only that the device
	 * call failed. Only a negative port is rejected here.
	 */
	@Override
	public boolean setUhfReaderIP(ReaderIPEntity ipEntity) {
		String ip = ipEntity.getIp();
		int port = ipEntity.getPort();
		String subnetMask = ipEntity.getSubnetMask();
		String gateway = ipEntity.getGateway();
		LogUtility_qcom.myLogDebug(TAG,"ip="+ip);
		LogUtility_qcom.myLogDebug(TAG,"port="+port);
		if(StringUtility.isIP(ip)) {
			if(port < 0) {
				throw new IllegalArgumentException("The port is illegal");
			}
			if(TextUtils.isEmpty( subnetMask )) {
				// An empty or null mask defaults to a /24 mask.
				subnetMask = "255.255.255.0";
			}
			if(TextUtils.isEmpty( gateway )) {
				gateway = ip.substring( 0,ip.lastIndexOf( "." ) ) + ".1";
			}
			LogUtility_qcom.myLogDebug(TAG,"mask="+subnetMask);
			LogUtility_qcom.myLogDebug(TAG,"gate="+gateway);
			// Mask and gateway are checked after the defaults are filled in, so a derived gateway
			// is validated by the same isIP test as one the caller supplied.
			if(StringUtility.isIP(subnetMask)) {
				if (StringUtility.isIP(gateway)) {
					// The split arrays are indexed 0 to 3 with no length check, so parsing relies
					// on isIP having accepted a four-part dotted string.
					String[] ipSplit = ip.split("\\.");
					String[] subnetMaskSplit = subnetMask.split("\\.");
					String[] gatewaySplit = gateway.split("\\.");
					// Octets above 127 become negative bytes but keep the same bit pattern, so 192
					// is sent as (byte)0xC0.
					byte[] ipBytes = new byte[]{(byte)Integer.parseInt(ipSplit[0]),(byte)Integer.parseInt(ipSplit[1]),(byte)Integer.parseInt(ipSplit[2]),(byte)Integer.parseInt(ipSplit[3])};
					byte[] subnetMaskBytes = new byte[]{(byte)Integer.parseInt(subnetMaskSplit[0]),(byte)Integer.parseInt(subnetMaskSplit[1]),(byte)Integer.parseInt(subnetMaskSplit[2]),(byte)Integer.parseInt(subnetMaskSplit[3])};
					byte[] gatewayBytes = new byte[]{(byte)Integer.parseInt(gatewaySplit[0]),(byte)Integer.parseInt(gatewaySplit[1]),(byte)Integer.parseInt(gatewaySplit[2]),(byte)Integer.parseInt(gatewaySplit[3])};
					// Port is passed as an int, while the three addresses go as four-byte arrays
					// in octet order.
					int result = getDeviceAPI().UHFSetIp(ipBytes, port, subnetMaskBytes, gatewayBytes);
					QcomLogUtil.log("result=",result, TAG);
					if(result == 0) return true;
					return false;
				} else {
					throw new IllegalArgumentException("The gateway is illegal");
				}
			} else {
				throw new IllegalArgumentException("The subnet mask is illegal");
			}
		} else {
			throw new IllegalArgumentException("The ip is illegal");
		}
	}

	@Override
	public ReaderIPEntity getUhfReaderIP() {
		// One device call fills all three four-byte buffers and the port array; the method returns
		// null on any non-zero status.
		byte[] ip = new byte [4];
		int[] port = new int[2];
		byte[] subnetMask = new byte [4];
		byte[] gateway = new byte [4];
		int result = getDeviceAPI().UHFGetIp(ip, port, subnetMask, gateway);
		if(result == 0) {
			StringBuilder ipSb = new StringBuilder();
			// The & 0xff undoes Java's signed bytes, so a stored byte of -64 prints as 192 rather
			// than -64.
			IntStringAppender.appendIntAndText(ip[0]&0xff,ipSb,".");
			IntStringAppender.appendIntAndText(ip[1]&0xff,ipSb,".");
			IntStringAppender.appendIntAndText(ip[2]&0xff,ipSb,".");
			ipSb.append(String.valueOf(ip[3]&0xff));

			StringBuilder gatewaySb = new StringBuilder();
			// Gateway and mask are formatted the same way as the IP, with the last octet appended
			// without a trailing dot.
			IntStringAppender.appendIntAndText(gateway[0]&0xff,gatewaySb,".");
			IntStringAppender.appendIntAndText(gateway[1]&0xff,gatewaySb,".");
			IntStringAppender.appendIntAndText(gateway[2]&0xff,gatewaySb,".");
			gatewaySb.append(String.valueOf(gateway[3]&0xff));

			StringBuilder subnetMaskSb = new StringBuilder();
			IntStringAppender.appendIntAndText(subnetMask[0]&0xff,subnetMaskSb,".");
			IntStringAppender.appendIntAndText(subnetMask[1]&0xff,subnetMaskSb,".");
			IntStringAppender.appendIntAndText(subnetMask[2]&0xff,subnetMaskSb,".");
			subnetMaskSb.append(String.valueOf(subnetMask[3]&0xff));

			// Only the first slot of the port array is used.
			ReaderIPEntity entity = new ReaderIPEntity(ipSb.toString(),port[0]);
			entity.setGateway(gatewaySb.toString());
			entity.setSubnetMask(subnetMaskSb.toString());
			return entity;
		} else {
			return null;
		}
	}

	@Override
	public ReaderIPEntity getDestIP() {
		// Reads only an address and port, so the returned entity has no mask or gateway set.
		byte[] ip = new byte [4];
		int[] port = new int[2];
		LogUtility_qcom.myLogDebug(TAG,"------------getDestIP()------------");
		int result = getDeviceAPI().UHFGetDestIP(ip,port);
		if(result == 0) {
			StringBuilder ipSb = new StringBuilder();
			IntStringAppender.appendIntAndText(ip[0]&0xff,ipSb,".");
			IntStringAppender.appendIntAndText(ip[1]&0xff,ipSb,".");
			IntStringAppender.appendIntAndText(ip[2]&0xff,ipSb,".");
			ipSb.append(String.valueOf(ip[3]&0xff));

			return new ReaderIPEntity(ipSb.toString(),port[0]);
		} else {
			return null;
		}
	}

	@Override
	public boolean setDestIP(ReaderIPEntity ipEntity) {
		String ip = ipEntity.getIp();
		int port = ipEntity.getPort();
		LogUtility_qcom.myLogDebug(TAG,"ip="+ip);
		LogUtility_qcom.myLogDebug(TAG,"port="+port);
		// Same IP and negative-port checks as setUhfReaderIP but without mask or gateway. Bad
		// input throws IllegalArgumentException, and false means only that the device call failed.
		if(StringUtility.isIP(ip)) {
			if(port < 0) {
				throw new IllegalArgumentException("The port is illegal");
			}
			String[] ipSplit = ip.split("\\.");
			byte[] ipBytes = new byte[]{(byte)Integer.parseInt(ipSplit[0]),(byte)Integer.parseInt(ipSplit[1]),(byte)Integer.parseInt(ipSplit[2]),(byte)Integer.parseInt(ipSplit[3])};
			int result = getDeviceAPI().UHFSetDestIp(ipBytes , port);
			QcomLogUtil.log("result=",result,TAG);
			if(result == 0) return true;
			return false;
		} else {
			throw new IllegalArgumentException("The ip is illegal");
		}
	}

	/**
	 * Read-modify-write: the current states come from getANT() and only antennas named in antList
	 * change, so unlisted antennas keep their state. An empty list writes the current states back
	 * unchanged. If an antenna appears twice, the later entry wins.
	 */
	@Override
	public boolean setANT(List<AntennaState> antList) {
		// A null list throws rather than returning false; more than sixteen entries are refused,
		// while duplicates within sixteen are accepted.
		if(antList == null || antList.size() > 16) {
			throw new IllegalArgumentException("The ant is illegal");
		}
		// Same layout as getANT(): index 1 holds ANT1..ANT8 and index 0 holds ANT9..ANT16, lowest
		// bit first. For example, enabling only ANT1 and ANT10 gives {0x02, 0x01}.
		byte[] workanthigh = new byte[2];
		List<AntennaState> ants = getANT();
		// Without a readable current state nothing is written, so a failed read never clears
		// antennas the caller did not mention.
		if (null == ants) {
			LogUtility_qcom.myLogDebug(TAG, "getANT fail");
			return false;
		}
		for (AntennaState a : ants) {
			for (AntennaState cantenna : antList) {
				if (a.getAntennaName() == cantenna.getAntennaName()) {
					LogUtility_qcom.myLogDebug(TAG, "setANT  getAntennaName()=" + a.getAntennaName() + " :" + cantenna.isEnable());
					a.setEnable(cantenna.isEnable());
				}
			}
		}
		// The mask is built from the merged list, not from antList, so each antenna the device
		// already has enabled stays set unless the request turned it off.
		for (int i = 0; i < ants.size(); i++) {
			LogUtility_qcom.myLogDebug(TAG, ants.get(i).getAntennaName() + " :" + ants.get(i).isEnable());
			if (ants.get(i).isEnable()) {
				if (ants.get(i).getAntennaName() == AntennaEnum.ANT1) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x01);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT2) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x02);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT3) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x04);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT4) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x08);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT5) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x10);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT6) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x20);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT7) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x40);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT8) {
					workanthigh[1] = (byte) (workanthigh[1] | 0x80);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT9) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x01);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT10) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x02);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT11) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x04);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT12) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x08);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT13) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x10);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT14) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x20);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT15) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x40);
				} else if (ants.get(i).getAntennaName() == AntennaEnum.ANT16) {
					workanthigh[0] = (byte) (workanthigh[0] | 0x80);
				}
			}
		}
		// workanthigh goes out in the same index order getANT decodes, with the leading 0x01 fixed
		// on every call; only status 0 counts as success.
		int status = getDeviceAPI().UHFSetANT((byte) 0x01, workanthigh);
		if (status != 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public List<AntennaState> getANT() {
		// Only data[0] and data[1] are decoded, and the list always comes back in ANT1..ANT16
		// order with sixteen entries. For example, data[1]=0x81 and data[0]=0x00 enable only ANT1
		// and ANT8.
		byte[] data = new byte[16];
		int status = getDeviceAPI().UHFGetANTState(data);
		if(status != 0) {
			return null;
		}
		List<AntennaState> ants=new ArrayList<AntennaState>();
		ants.add(new AntennaState(AntennaEnum.ANT1, (data[1] & 0x01) == 0x01? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT2, (data[1] & 0x02) == 0x02? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT3, (data[1] & 0x04) == 0x04? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT4, (data[1] & 0x08) == 0x08? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT5, (data[1] & 0x10) == 0x10? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT6, (data[1] & 0x20) == 0x20? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT7, (data[1] & 0x40) == 0x40? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT8, (data[1] & 0x80) == 0x80? true:false));

		ants.add(new AntennaState(AntennaEnum.ANT9, (data[0] & 0x01) == 0x01? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT10, (data[0] & 0x02) == 0x02? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT11, (data[0] & 0x04) == 0x04? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT12, (data[0] & 0x08) == 0x08? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT13, (data[0] & 0x10) == 0x10? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT14, (data[0] & 0x20) == 0x20? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT15, (data[0] & 0x40) == 0x40? true:false));
		ants.add(new AntennaState(AntennaEnum.ANT16, (data[0] & 0x80) == 0x80? true:false));
		return ants;
	}

	@Override
	public boolean setAntennaPower(AntennaEnum ant, int power) {
		// Calls DeviceAPI.getInstance() itself rather than getDeviceAPI(), so an overriding
		// subclass does not change where this call goes. The same power value is sent in both
		// power slots.
		byte ant_temp=(byte)ant.getValue();
		int result=DeviceAPI.getInstance().UHFSetANTPower(1, ant_temp, power, power);
		if(result != 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int getAntennaPower(AntennaEnum ant) {
		// -1 covers both a failed or empty read and an antenna that is not in the list. Otherwise
		// the first entry whose antenna matches wins.
		List<AntennaPowerEntity> list=getAntennaPower();
		if(list == null || list.size() == 0) {
			return -1;
		}
		for (AntennaPowerEntity temp : list) {
			if (temp.getAnt() == ant) {
				return temp.getPower();
			}
		}
		return -1;
	}

	@Override
	public List<AntennaPowerEntity> getAntennaPower() {
		byte[] buffer=new byte[100];
		int[] len=new int[10];
		// Like setAntennaPower, this calls DeviceAPI.getInstance() directly instead of
		// getDeviceAPI().
		int result=DeviceAPI.getInstance().UHFGetANTPower(buffer, len);
		if(result != 0) {
			return null;
		} else {
			// The reply packs three bytes per antenna with the power in the middle byte, so the
			// entry count is len[0]/3. For example, len[0]=12 gives four entries whose powers come
			// from buffer[1], buffer[4], buffer[7] and buffer[10]. Only len[0] is read from the
			// length array.
			byte j = -1;
			// Logs each raw reply byte before decoding; it has no effect on the returned list.
			for(int k=0;k<len[0];k++){
				Log.d(TAG,"k="+buffer[k]);
			}
			List<AntennaPowerEntity> list=new ArrayList<>();
			for(int k=0;k<len[0]/3;k++)
			{
				AntennaPowerEntity temp=new AntennaPowerEntity();
				// The power is taken as a signed byte and widened when stored, so raw values up to
				// 127 come through unchanged.
				byte a=buffer[3*k+1];
				// Entries past the sixteenth match no case and are added with no antenna set.
				switch (k) {
				case 0:
					temp.setAnt(AntennaEnum.ANT1);
					// The first entry's power is kept in j, so a first entry of 0 leaves the
					// fallback at 0 too.
					j=a;
					break;

				case 1:
					temp.setAnt(AntennaEnum.ANT2);
					break;
				case 2:
					temp.setAnt(AntennaEnum.ANT3);
					break;
				case 3:
					temp.setAnt(AntennaEnum.ANT4);
					break;
				case 4:
					temp.setAnt(AntennaEnum.ANT5);
					break;
				case 5:
					temp.setAnt(AntennaEnum.ANT6);
					break;
				case 6:
					temp.setAnt(AntennaEnum.ANT7);
					break;
				case 7:
					temp.setAnt(AntennaEnum.ANT8);
					break;
				case 8:
					temp.setAnt(AntennaEnum.ANT9);
					break;
				case 9:
					temp.setAnt(AntennaEnum.ANT10);
					break;
				case 10:
					temp.setAnt(AntennaEnum.ANT11);
					break;
				case 11:
					temp.setAnt(AntennaEnum.ANT12);
					break;
				case 12:
					temp.setAnt(AntennaEnum.ANT13);
					break;
				case 13:
					temp.setAnt(AntennaEnum.ANT14);
					break;
				case 14:
					temp.setAnt(AntennaEnum.ANT15);
					break;
				case 15:
					temp.setAnt(AntennaEnum.ANT16);
					break;
				}
				// a power of 0 falls back to the first antenna's power
				if(a==0){
					a=j;
				}
				temp.setPower(a);
				list.add(temp);
			}
			return list;
		}

	}

	@Override
	public int getWorkMode() {
		// The device's return value is passed back unchanged, with no status check or conversion
		// here.
		return getDeviceAPI().UHFGetWorkMode();
	}

	@Override
	public boolean setWorkMode(int workMode) {
		// workMode is narrowed to a byte, so only its low eight bits reach the device; 257 is sent
		// as 1.
		int result = getDeviceAPI().UHFSetWorkMode((byte) workMode);
		if(result == 0) return true;
		return false;
	}

	@Override
	public boolean setTriggerWorkModePara(int delayS, int intervalS, int delayE, int level) {
		// delayS and level are narrowed to bytes, while intervalS and delayE go as full ints; true
		// only when the device returns 0.
		int result = getDeviceAPI().UHFSetTriggerWorkModePara((byte) delayS, intervalS, delayE, (byte) level);
		if(result == 0) return true;
		return false;
	}

	@Override
	public int[] getTriggerWorkModePara() {
		byte [] delayS = new byte[1];
		int [] intervalS = new int[1];
		int [] delayE = new int[1];
		byte [] level = new byte[1];
		int result =getDeviceAPI().UHFGetTriggerWorkModePara(delayS, intervalS, delayE, level);
		if(result == 0) {
			// Values come back in the order setTriggerWorkModePara takes them. delayS is masked
			// with 0xff so a stored 200 stays 200, but level is sign-widened so a stored 200 comes
			// back as -56.
			return new int[]{delayS[0] & 0xff, intervalS[0], delayE[0], (int) level[0]};
		} else {
			return null;
		}
	}

	@Override
	public byte[] getInputStatus() {
		byte[] result = new byte[2];
		// The two bytes the device fills are returned unchanged, or null when the call reports a
		// non-zero status.
		int ret = getDeviceAPI().UHFGetIoControl(result);
		if(ret == 0) return result;
		return null;
	}

	@Override
	public boolean setRelayStatus(byte level) {
		// Both leading arguments are fixed at 0x01 and only level varies; the result is true only
		// for a device status of 0.
		int result = getDeviceAPI().UHFSetIOControl((byte) 0x01, (byte) 0x01, level);
		if(result == 0) return true;
		return false;
	}
}
