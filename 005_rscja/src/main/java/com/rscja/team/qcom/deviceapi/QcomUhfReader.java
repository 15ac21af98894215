/*
 * Exposes a UHF RFID reader through one lazily created instance that implements the UART reader
 * interface. Tag, memory, firmware, protocol and radio calls are passed unchanged to a single
 * UHFUartDevice held in uhfuart, which also owns the connection state that init checks. Antenna,
 * beeper, network address, work mode, trigger and IO calls instead go to the DeviceAPI singleton,
 * converting between entity objects and the fixed-size byte and int buffers it fills, with a
 * status of zero meaning success. In every antenna bitmask, ANT1 to ANT8 are bits of byte 1 and
 * ANT9 to ANT16 are bits of byte 0. Three interface methods return false without contacting the
 * device.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
 * Most methods hold no state of their own and return whatever uhfuart or DeviceAPI returns, so
 * changing behaviour usually means changing those objects rather than this class.
 */
public class QcomUhfReader extends UhfBase implements IRFIDWithUHFUrxUart {

	private static final String TAG= StringUtility.tagPrefix + "UHF";
	
	/**
	 * The shared instance; it is set once by getInstance and never cleared, so later callers
	 * always get the same object.
	 */
	private static QcomUhfReader single = null;
	

	protected DeviceConfiguration_qcom config;
	
	/**
	 * Receives every delegated call, so every delegating method below depends on the constructor
	 * having created it.
	 */
	private UHFUartDevice uhfuart = null;

	/**
	 * If the device constructor throws a ConfigurationException, the exception is only printed,
	 * and uhfuart stays null. init then returns false and free returns false; other methods that
	 * delegate to uhfuart would fail with a NullPointerException.
	 */
	protected QcomUhfReader() {
		try {
			uhfuart = new UHFUartDevice();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Because the method is static synchronized, it already holds the QcomUhfReader.class monitor,
	 * so the inner block on that monitor simply re-enters it; the first caller constructs the
	 * instance and all later callers get the same one.
	 */
	public static synchronized QcomUhfReader getInstance() {

		if(single == null) {
			
			synchronized (QcomUhfReader.class) {
				if(single == null) {
					single = new QcomUhfReader();
				}
			}
			
		}
		
		return single;
	}

	/**
	 * setAntennaPower and getAntennaPower call DeviceAPI.getInstance() directly, so overriding
	 * this method does not change what those two methods talk to.
	 */
	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	@Override
	public synchronized boolean init(Context context) {

		// Checked before touching uhfuart so a failed construction gives a logged false instead of
		// an exception.
		if(uhfuart == null) {
			Log.e(TAG, "uhfuart is null, init failed");
			return false;
		}
		// A reader already reporting CONNECTED returns true without calling uhfuart.init again, so
		// a repeated init does not reopen the port and the new context is ignored.
		if(uhfuart.getConnectStatus() == ConnectionStatus.CONNECTED) {
			Log.i(TAG, "模块已经初始化，不用重复初始化!");
			return true;
		}
		return uhfuart.init(context);
	}
	
	@Override
	public boolean free() {
		// Short-circuits to false when uhfuart is null; otherwise the device's own free result is
		// returned.
		return uhfuart != null && uhfuart.free();
	}
	
	@Override
	public synchronized void setUart(String uart) {
		// Unlike init and free, this has no null check on uhfuart.
		uhfuart.setUart(uart);
	}


	/**
	 * 获取模块版本号
	 * @return 模块版本号
	 */
	@Override
	public String getVersion() {
		return uhfuart.getVersion();
	}
	
	/**
	 * 获取频率模式
	 * @return 频率模式
	 */
	@Override
	public int getFrequencyMode() {
		return uhfuart.getFrequencyMode();
		
	}
	
	/**
	 * 设置频率模式
	 * @param mode 频率模式
	 * @return true:成功  false:失败
	 */
	@Override
	public boolean setFrequencyMode(int mode) {
		return uhfuart.setFrequencyMode(mode);
	}
	
	
	/**
	 * 盘存标签
	 * @return true:成功  false:失败
	 */
	@Override
	public boolean startInventoryTag() {
		// Continuous inventory runs inside uhfuart; readTagFromBuffer, stopInventory,
		// isInventorying and setInventoryCallback all act on that same object.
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
	public String generateLockCode(
			ArrayList<Integer> lockMemberList,
			int lockType) {

        return uhfuart.generateLockCode(lockMemberList, lockType);
	}

	@Override
	public boolean lockMem(
			String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String lockCode)
	{
		return uhfuart.lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);

	}

	@Override
	public boolean lockMem(String accessPwd, String lockCode) {
		return uhfuart.lockMem(accessPwd, lockCode);
	}

	@Override
	public UHFTAGInfo inventorySingleTag() {
		return uhfuart.inventorySingleTag();
	}

	@Override
	public boolean killTag(String accessPwd) {
		return uhfuart.killTag(accessPwd);
	}

	@Override
	public boolean killTag(String strEPC, int nENum, int nMem, int nWordPtr,
			String accessPwd) {
		return uhfuart.killTag(strEPC, nENum, nMem, nWordPtr, accessPwd);

	}

	@Override
	public boolean setFilter(int bank, int ptr, int cnt, String data)
	{
		return uhfuart.setFilter(bank, ptr, cnt, data);
	}

	@Override
	public String readData(String accessPwd, int bank,
			int ptr, int cnt) {
		return uhfuart.readData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, int bank, int ptr, int cnt)
	{
		return uhfuart.readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}

	@Override
	public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data)
	{
        return uhfuart.writeData(accessPwd, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
							 int bank, int ptr, int cnt, String data)
	{
		return uhfuart.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData, String data)
	{
		// Returns false without any device call, so callers cannot tell this apart from a failed
		// write.
		return false;
	}

	@Override
	public boolean writeDataToEpc(String epc, String data)
	{
		// Same as the filtered overload: always false, nothing is sent.
		return false;
	}
	
	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
								  String filterData, int bank, int ptr, int cnt, String data)
	{
		return uhfuart.blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
	}
	
	@Override
	public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt)
	{
		return uhfuart.eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
	}
	
	@Override
	public boolean eraseData(String accessPwd, int bank, int ptr, int cnt)
	{
		return uhfuart.eraseData(accessPwd, bank, ptr, cnt);
	}

	@Override
	public boolean setProtocol(int protocol) {
		return uhfuart.setProtocol(protocol);
	}

	@Override
	public int getProtocol() {
		return  uhfuart.getProtocol();
	}
	
	@Override
	public boolean uhfBlockPermalock(String strEPC, int nENum, int nMem, int nWordPtr, String strPassWord, int Mask_Mem,
                                     int Mask_Adr, int Mask_BuflI, int blockRange, byte[] Mask_Buf)
	{
		return uhfuart.uhfBlockPermalock(strEPC, nENum, nMem, nWordPtr, strPassWord, Mask_Mem, Mask_Adr, Mask_BuflI, blockRange, Mask_Buf);
	}

	@Override
	public boolean uhfJump2Boot() {
		return uhfuart.uhfJump2Boot();
	}

	@Override
	public boolean uhfJump2Boot(int mode) {
		return uhfuart.uhfJump2Boot(mode);
	}

	@Override
	public boolean setTagFocus(boolean enable) {
		return uhfuart.setTagFocus(enable);
	}

	@Override
	public boolean setEPCAndTIDMode()
	{
		return uhfuart.setEPCAndTIDMode();
	}

	@Override
	public boolean setEPCAndTIDUserMode(int wordPtr, int Num)
	{
		return uhfuart.setEPCAndTIDUserMode(wordPtr, Num);
	}

	@Override
	public InventoryModeEntity getEPCAndTIDUserMode()
	{
		return uhfuart.getEPCAndTIDUserMode();
	}

	@Override
	public boolean setEPCMode()
	{
		return uhfuart.setEPCMode();
	}

	@Override
	public boolean uhfJump2BootSTM32() {
		// Implemented as uhfJump2Boot with mode 0 rather than a separate device command.
		return uhfuart.uhfJump2Boot(0);
	}

	@Override
	public String getSTM32Version() {
		// Returns the device's hardware version string.
		return uhfuart.getHardwareVersion();
	}

	@Override
	public boolean uhfStartUpdate() {
		return uhfuart.uhfStartUpdate();
	}

	@Override
	public boolean uhfUpdating(byte[] FirmwareBuf) {
		return uhfuart.uhfUpdating(FirmwareBuf);
	}

	@Override
	public boolean uhfStopUpdate() {
		return uhfuart.uhfStopUpdate();
	}

	@Override
	public boolean setFreHop(float gap)
	{
		return uhfuart.setFreHop(gap);

	}

	@Override
	public boolean setRFLink(int rfLink) {
		return uhfuart.setRFLink(rfLink);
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
	public int getTemperature() {

		return uhfuart.getTemperature();
	}

	@Override
	public boolean setCW(int enable) {
		return uhfuart.setCW(enable);
	}

	@Override
	public int getCW() {
		return uhfuart.getCW();
	}

	@Override
	public boolean setGen2(Gen2Entity gen2Entity) {
		return uhfuart.setGen2(gen2Entity);
	}

	@Override
	public Gen2Entity getGen2() {
		return uhfuart.getGen2();
	}

	@Override
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> stCallback) {
		uhfuart.setConnectionStatusCallback(stCallback);
	}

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
	public List<AntennaConnectState> getAntennaConnectState() {
		// The device may fill up to 16 bytes, but only bytes 0 and 1 are decoded; a non-zero
		// status returns null instead of an empty list.
		byte[] fCmdRet=new byte[16];
		int status= getDeviceAPI().UHFGetANTConnectState(fCmdRet);
		if(status != 0) {
			return null;
		}

		List<AntennaConnectState> list=new ArrayList<AntennaConnectState>();
		// On success the list always holds 16 entries in order ANT1 to ANT16. Example: byte 1 =
		// 0x05 and byte 0 = 0x80 mark ANT1, ANT3 and ANT16 as connected and all others as not.
		list.add(new AntennaConnectState(AntennaEnum.ANT1, (fCmdRet[1] & 0x01) == 0x01));
		list.add(new AntennaConnectState(AntennaEnum.ANT2, (fCmdRet[1] & 0x02) == 0x02));
		list.add(new AntennaConnectState(AntennaEnum.ANT3, (fCmdRet[1] & 0x04) == 0x04));
		list.add(new AntennaConnectState(AntennaEnum.ANT4, (fCmdRet[1] & 0x08) == 0x08));
		list.add(new AntennaConnectState(AntennaEnum.ANT5, (fCmdRet[1] & 0x10) == 0x10));
		list.add(new AntennaConnectState(AntennaEnum.ANT6, (fCmdRet[1] & 0x20) == 0x20));
		list.add(new AntennaConnectState(AntennaEnum.ANT7, (fCmdRet[1] & 0x40) == 0x40));
		list.add(new AntennaConnectState(AntennaEnum.ANT8, (fCmdRet[1] & 0x80) == 0x80));

		// The second byte of the mask is byte 0, holding ANT9 (bit 0x01) up to ANT16 (bit 0x80).
		list.add(new AntennaConnectState(AntennaEnum.ANT9, (fCmdRet[0] & 0x01) == 0x01));
		list.add(new AntennaConnectState(AntennaEnum.ANT10, (fCmdRet[0] & 0x02) == 0x02));
		list.add(new AntennaConnectState(AntennaEnum.ANT11, (fCmdRet[0] & 0x04) == 0x04));
		list.add(new AntennaConnectState(AntennaEnum.ANT12, (fCmdRet[0] & 0x08) == 0x08));
		list.add(new AntennaConnectState(AntennaEnum.ANT13, (fCmdRet[0] & 0x10) == 0x10));
		list.add(new AntennaConnectState(AntennaEnum.ANT14, (fCmdRet[0] & 0x20) == 0x20));
		list.add(new AntennaConnectState(AntennaEnum.ANT15, (fCmdRet[0] & 0x40) == 0x40));
		list.add(new AntennaConnectState(AntennaEnum.ANT16, (fCmdRet[0] & 0x80) == 0x80));

		return list;
	}

	@Override
	public boolean enableBeep() {
        // True only when UHFSetBeep returns status 0.
        return getDeviceAPI().UHFSetBeep((byte)1)==0;
	}

	@Override
	public boolean disableBeep() {
		return getDeviceAPI().UHFSetBeep((byte)0)==0;
	}

	@Override
	public boolean isEnableBeep() {
		int result=getDeviceAPI().UHFGetBeep();
		LogUtility_qcom.myLogDebug(TAG, "isEnableBeep  result="+result);
		// Only a reported value of 1 counts as enabled; 0, an error code or any other value all
		// give false.
		return result == 1;
	}

	@Override
	public boolean startInventoryTag(InventoryParameter InventoryParameter) {
		// Always false; the parameterised start is not passed to uhfuart.
		return false;
	}

	@Override
	public boolean setUhfReaderIP(ReaderIPEntity reader) {
		// A null reader throws a NullPointerException here, before any validation.
		String ip=reader.getIp();
		int port=reader.getPort();
		String mask=reader.getSubnetMask();
		String gate=reader.getGateway();
		LogUtility_qcom.myLogDebug(TAG, "ip="+ip);
		LogUtility_qcom.myLogDebug(TAG, "port="+port);

		if(StringUtility.isIP(ip) == false) throw new IllegalArgumentException("The ip is illegal");
		// Only negative ports are rejected; there is no upper bound check in this method.
		if(port < 0) throw new IllegalArgumentException("The port is illegal");

		if(TextUtils.isEmpty(mask)) mask="255.255.255.0";
		if(TextUtils.isEmpty(gate)) gate=ip.substring(0, ip.lastIndexOf(".")) +".1";

		LogUtility_qcom.myLogDebug(TAG, "mask="+mask);

		LogUtility_qcom.myLogDebug(TAG, "gate="+gate);

		// Mask and gateway are validated after defaulting, so the derived values go through the
		// same check as supplied ones.
		if(StringUtility.isIP(mask) == false) throw new IllegalArgumentException("The subnet mask is illegal");
		if(StringUtility.isIP(gate) == false) throw new IllegalArgumentException("The gateway is illegal");

		// split takes a regular expression, so the dot is escaped; each valid address gives four
		// parts.
		String[] i = ip.split("\\.");
		String[] m = mask.split("\\.");
		String[] g = gate.split("\\.");

		byte[] ipBuf = new byte[4];
		// Octets above 127 become negative bytes with the same bit pattern, e.g. 192 is stored as
		// -64; getUhfReaderIP reverses this with & 0xFF.
		ipBuf[0] = (byte)Integer.parseInt(i[0]);  
		ipBuf[1] = (byte)Integer.parseInt(i[1]);
		ipBuf[2] = (byte)Integer.parseInt(i[2]);  
		ipBuf[3] = (byte)Integer.parseInt(i[3]);

		byte[] maskBuf = new byte[4];
		maskBuf[0] = (byte)Integer.parseInt(m[0]);
		maskBuf[1] = (byte)Integer.parseInt(m[1]);
		maskBuf[2] = (byte)Integer.parseInt(m[2]);
		maskBuf[3] = (byte)Integer.parseInt(m[3]);

		byte[] gateBuf = new byte[4];
		gateBuf[0] = (byte)Integer.parseInt(g[0]);
		gateBuf[1] = (byte)Integer.parseInt(g[1]);
		gateBuf[2] = (byte)Integer.parseInt(g[2]);
		gateBuf[3] = (byte)Integer.parseInt(g[3]);

        // The port is sent as an int while the three addresses are sent as four raw bytes each.
        int result=getDeviceAPI().UHFSetIp(ipBuf, port, maskBuf, gateBuf);

		LogUtility_qcom.myLogDebug(TAG, "result="+result);

		return result == 0;
	}
	@Override
	public ReaderIPEntity getUhfReaderIP() {

		// All four buffers are out parameters filled by UHFGetIp; only port[0] is read afterwards.
		byte[] ip=new byte[4];
		int[] port=new int[2];
		byte[] mask=new byte[4];
		byte[] gate=new byte[4];

		int result= getDeviceAPI().UHFGetIp(ip, port,mask, gate);

		if(result == 0) {
		StringBuilder ip_sb=new StringBuilder();
		// Masking with 0xFF turns each signed byte back into 0 to 255, e.g. -64 prints as 192.
		ip_sb.append(ip[0] & 0xFF);
		ip_sb.append(".");
		ip_sb.append(ip[1] & 0xFF);
		ip_sb.append(".");
		ip_sb.append(ip[2] & 0xFF);
		ip_sb.append(".");
		ip_sb.append(ip[3] & 0xFF);

		StringBuilder gate_sb=new StringBuilder();
		gate_sb.append(gate[0] & 0xFF);
		gate_sb.append(".");
		gate_sb.append(gate[1] & 0xFF);
		gate_sb.append(".");
		gate_sb.append(gate[2] & 0xFF);
		gate_sb.append(".");
		gate_sb.append(gate[3] & 0xFF);

		StringBuilder mask_sb=new StringBuilder();
		mask_sb.append(mask[0] & 0xFF);
		mask_sb.append(".");
		mask_sb.append(mask[1] & 0xFF);
		mask_sb.append(".");
		mask_sb.append(mask[2] & 0xFF);
		mask_sb.append(".");
		mask_sb.append(mask[3] & 0xFF);

		// The entity is built from the IP and port, then gateway and mask are set on it; a
		// non-zero status returns null.
		ReaderIPEntity info=new ReaderIPEntity(ip_sb.toString(),port[0]);
		info.setGateway(gate_sb.toString());
		info.setSubnetMask(mask_sb.toString());
		return info;
		}else {
			return null;
		}
	}

	@Override
	public ReaderIPEntity getDestIP() {
		// Same out-parameter pattern as getUhfReaderIP, but only the destination IP and port are
		// read.
		byte[] ip=new byte[4];
		int[] port=new int[2];

		LogUtility_qcom.myLogDebug(TAG, "------------getDestIP()------------");

		int result= getDeviceAPI().UHFGetDestIP(ip, port);

		if(result == 0) {
			// Each byte is masked with 0xFF so octets above 127 print as positive numbers.
			StringBuilder ip_sb=new StringBuilder();
			ip_sb.append(ip[0] & 0xFF);
			ip_sb.append(".");
			ip_sb.append(ip[1] & 0xFF);
			ip_sb.append(".");
			ip_sb.append(ip[2] & 0xFF);
			ip_sb.append(".");
			ip_sb.append(ip[3] & 0xFF);

			ReaderIPEntity info=new ReaderIPEntity(ip_sb.toString(),port[0]);
			return info;
		}else {
			return null;
		}
	}

	@Override
	public boolean setDestIP(ReaderIPEntity reader) {
		
		// A null reader throws a NullPointerException here; validation matches setUhfReaderIP but
		// without mask or gateway.
		String ip=reader.getIp();
		int port=reader.getPort();
		LogUtility_qcom.myLogDebug(TAG, "ip="+ip);
		LogUtility_qcom.myLogDebug(TAG, "port="+port);

		if(StringUtility.isIP(ip) == false) throw new IllegalArgumentException("The ip is illegal");
		if(port < 0) throw new IllegalArgumentException("The port is illegal");

		// The escaped dot splits the validated address into its four octets, which are narrowed to
		// signed bytes as in setUhfReaderIP.
		String[] i = ip.split("\\.");

		byte[] ipBuf = new byte[4];
		ipBuf[0] = (byte)Integer.parseInt(i[0]);
		ipBuf[1] = (byte)Integer.parseInt(i[1]);
		ipBuf[2] = (byte)Integer.parseInt(i[2]);
		ipBuf[3] = (byte)Integer.parseInt(i[3]);

		int result= getDeviceAPI().UHFSetDestIp(ipBuf, port);
		
		LogUtility_qcom.myLogDebug(TAG, "result="+result);
		
		// True only when UHFSetDestIp returns status 0.
		return result == 0;
	}


    @Override
    public boolean setANT(List<AntennaState> antennas) {
        // Null or more than 16 entries throws; an empty list is allowed and re-sends the current
        // state unchanged.
        if(antennas == null || antennas.size() > 16) throw new IllegalArgumentException("The ant is illegal");

        byte[] ant = new byte[2];
        // The current state is read first so antennas not named in the argument keep their present
        // enable flag; if that read fails nothing is sent.
        List<AntennaState> anstates = getANT();
        if(anstates == null){
            LogUtility_qcom.myLogDebug(TAG, "getANT fail");
            return false;
        }

        for(AntennaState antState:anstates){
            for(AntennaState antparam:antennas){
                // Antennas are matched by enum identity; when the argument names the same antenna
                // twice, the later entry wins because the inner loop overwrites.
                if(antState.getAntennaName() == antparam.getAntennaName()){
                    LogUtility_qcom.myLogDebug(TAG, "setANT  getAntennaName()="+antState.getAntennaName()+" :"+antparam.isEnable());
                    antState.setEnable(antparam.isEnable());
                }
            }
        }

        // Builds the two-byte mask from the merged state. Example: ANT1, ANT2 and ANT10 enabled
        // give ant[1] = 0x03 and ant[0] = 0x02.
        for (int i = 0; i < anstates.size(); i++) {
            LogUtility_qcom.myLogDebug(TAG, anstates.get(i).getAntennaName()+" :"+ anstates.get(i).isEnable());
            if(anstates.get(i).isEnable()){
                if(anstates.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    ant[1] |= 0x01;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    ant[1] |= 0x02;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    ant[1] |= 0x04;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    ant[1] |= 0x08;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    ant[1] |= 0x10;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    ant[1] |= 0x20;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    ant[1] |= 0x40;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    ant[1] |= 0x80;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    ant[0] |= 0x01;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    ant[0] |= 0x02;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    ant[0] |= 0x04;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    ant[0] |= 0x08;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    ant[0] |= 0x10;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    ant[0] |= 0x20;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    ant[0] |= 0x40;
                }else if(anstates.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    ant[0] |= 0x80;
                }
            }
        }
        // True only when UHFSetANT returns status 0.
        return getDeviceAPI().UHFSetANT((byte) 0x01, ant) == 0;
    }

    @Override
    public List<AntennaState> getANT() {
        // Same buffer layout and bit mapping as getAntennaConnectState, but reads the enable
        // state; setANT uses this list as its starting point.
        byte[] fCmdRet=new byte[16];
        int status= getDeviceAPI().UHFGetANTState(fCmdRet);
        if(status != 0) {
            return null;
        }

        List<AntennaState> list=new ArrayList<AntennaState>();
        list.add(new AntennaState(AntennaEnum.ANT1, (fCmdRet[1] & 0x01) == 0x01));
        list.add(new AntennaState(AntennaEnum.ANT2, (fCmdRet[1] & 0x02) == 0x02));
        list.add(new AntennaState(AntennaEnum.ANT3, (fCmdRet[1] & 0x04) == 0x04));
        list.add(new AntennaState(AntennaEnum.ANT4, (fCmdRet[1] & 0x08) == 0x08));
        list.add(new AntennaState(AntennaEnum.ANT5, (fCmdRet[1] & 0x10) == 0x10));
        list.add(new AntennaState(AntennaEnum.ANT6, (fCmdRet[1] & 0x20) == 0x20));
        list.add(new AntennaState(AntennaEnum.ANT7, (fCmdRet[1] & 0x40) == 0x40));
        list.add(new AntennaState(AntennaEnum.ANT8, (fCmdRet[1] & 0x80) == 0x80));

        list.add(new AntennaState(AntennaEnum.ANT9, (fCmdRet[0] & 0x01) == 0x01));
        list.add(new AntennaState(AntennaEnum.ANT10, (fCmdRet[0] & 0x02) == 0x02));
        list.add(new AntennaState(AntennaEnum.ANT11, (fCmdRet[0] & 0x04) == 0x04));
        list.add(new AntennaState(AntennaEnum.ANT12, (fCmdRet[0] & 0x08) == 0x08));
        list.add(new AntennaState(AntennaEnum.ANT13, (fCmdRet[0] & 0x10) == 0x10));
        list.add(new AntennaState(AntennaEnum.ANT14, (fCmdRet[0] & 0x20) == 0x20));
        list.add(new AntennaState(AntennaEnum.ANT15, (fCmdRet[0] & 0x40) == 0x40));
        list.add(new AntennaState(AntennaEnum.ANT16, (fCmdRet[0] & 0x80) == 0x80));

        return list;
    }

    @Override
    public boolean setAntennaPower(AntennaEnum m,int power) {
        // The enum's numeric value is narrowed to a byte and the same power value is passed for
        // both power arguments.
        byte ant = (byte) m.getValue();
        int result = DeviceAPI.getInstance().UHFSetANTPower((byte)1, ant, power, power);

        // True only on status 0 from UHFSetANTPower.
        if(result == 0){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getAntennaPower(AntennaEnum m) {
        // Returns -1 when the read fails, the list is empty, or no entry carries the requested
        // antenna.
        List<AntennaPowerEntity> list = getAntennaPower();
        if(list == null || list.size() == 0) return -1;
        for (AntennaPowerEntity info: list) {
            if(info.getAnt() == m) return info.getPower();
        }
        return -1;
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {

        // Out buffers for UHFGetANTPower; Count[0] is the number of bytes it filled in power.
        byte[] power = new byte[100];
        int[] Count = new int[10];

        int result = DeviceAPI.getInstance().UHFGetANTPower(power, Count);
        if (result == 0){

            // Logs every raw byte up to Count[0], not only the power bytes.
            for(int k=0; k<Count[0]; k++)
                Log.d(TAG, "k=" +power[k]);

            List<AntennaPowerEntity> list = new ArrayList<>();
            // a zero power entry falls back to the first antenna's power
            byte byte0 = -1;
            // Each antenna occupies three bytes and only the middle one is used. Example: Count[0]
            // = 12 gives four entries, ANT1 to ANT4, with powers from power[1], power[4], power[7]
            // and power[10]; leftover bytes below a full triple are ignored.
            for(int i=0; i<Count[0]/3; i++)
            {
                AntennaPowerEntity info = new AntennaPowerEntity();
                byte valueL = power[i * 3 + 1];
                // Entries past the sixteenth match no case, so their antenna stays unset and
                // getAntennaPower(AntennaEnum) can never find them.
                switch (i){
                    case 0:
                        info.setAnt(AntennaEnum.ANT1);
                        byte0 = valueL;
                        break;
                    case 1:
                        info.setAnt(AntennaEnum.ANT2);
                        break;
                    case 2:
                        info.setAnt(AntennaEnum.ANT3);
                        break;
                    case 3:
                        info.setAnt(AntennaEnum.ANT4);
                        break;
                    case 4:
                        info.setAnt(AntennaEnum.ANT5);
                        break;
                    case 5:
                        info.setAnt(AntennaEnum.ANT6);
                        break;
                    case 6:
                        info.setAnt(AntennaEnum.ANT7);
                        break;
                    case 7:
                        info.setAnt(AntennaEnum.ANT8);
                        break;
                    case 8:
                        info.setAnt(AntennaEnum.ANT9);
                        break;
                    case 9:
                        info.setAnt(AntennaEnum.ANT10);
                        break;
                    case 10:
                        info.setAnt(AntennaEnum.ANT11);
                        break;
                    case 11:
                        info.setAnt(AntennaEnum.ANT12);
                        break;
                    case 12:
                        info.setAnt(AntennaEnum.ANT13);
                        break;
                    case 13:
                        info.setAnt(AntennaEnum.ANT14);
                        break;
                    case 14:
                        info.setAnt(AntennaEnum.ANT15);
                        break;
                    case 15:
                        info.setAnt(AntennaEnum.ANT16);
                        break;
                }
                if(valueL == 0){
                    valueL = byte0;
                }
                // The byte is passed as is, so a reported value above 127 arrives as a negative
                // power.
                info.setPower(valueL);
                list.add(info);
            }
            return list;
        } else {
            return null;
        }
    }
    
    
    @Override
	public int getWorkMode() {
    	// Returns the raw value from UHFGetWorkMode; nothing here separates a mode from an error
    	// code.
    	return getDeviceAPI().UHFGetWorkMode();
	}

	@Override
	public boolean setWorkMode(int m) {
		// The int is narrowed to a byte, so only its low 8 bits reach the device.
		return getDeviceAPI().UHFSetWorkMode((byte)m)==0;
	}

	@Override
	public boolean setTriggerWorkModePara(int m, int trigger_time, int interval_time, int trigger_level) {
		// Mode and trigger level are narrowed to bytes while both times are passed as full ints;
		// true only on status 0.
		if(getDeviceAPI().UHFSetTriggerWorkModePara((byte)m, trigger_time, interval_time, (byte)trigger_level) == 0) return true;
		return false;
	}

	@Override
	public int[] getTriggerWorkModePara() {
		// One-element arrays serve as out parameters for UHFGetTriggerWorkModePara.
		byte[] m=new byte[1];
		int[] trigger_time=new int[1];
		int[] interval_time=new int[1];
		byte[] trigger_level=new byte[1];
		
		if(getDeviceAPI().UHFGetTriggerWorkModePara(m, trigger_time, interval_time, trigger_level) == 0) {
			// Result order is mode, trigger time, interval time, trigger level; the two byte
			// values are sign-extended, so 0xFF reads as -1. A non-zero status returns null.
			int[] data=new int[4];
			data[0]=m[0];
			data[1]=trigger_time[0];
			data[2]=interval_time[0];
			data[3]=trigger_level[0];
			return data;
		}
		return null;
	}

	@Override
	public byte[] getInputStatus() {
		byte[] data=new byte[2];
		// Returns the two bytes exactly as the device filled them, or null on a non-zero status.
		if(getDeviceAPI().UHFGetIoControl(data)== 0) return data;
		return null;
	}

	@Override
	public boolean setRelayStatus(byte status) {
		// The caller's status byte is passed as the third argument; true only when UHFSetIOControl
		// returns 0.
		return getDeviceAPI().UHFSetIOControl((byte)0x01, (byte)0x01, status)==0;
	}

}
