/*
 * Drives an A4 UHF reader over an RS232 link. Each GPIO output call builds a frame with
 * UhfConfigCommands, sends it through sendAndReceive and checks the reply with the matching ack
 * test. inputStatus queries the four inputs on demand. After a successful init, a
 * GpioMonitorThread polls GPIO frames from the data handle and passes them to onGpioFrame, which
 * reports changes to gpiStateCallback and keeps the last frame in gpioInfo. free stops that thread
 * before releasing the base reader.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4RS232;
import com.rscja.team.qcom.rs232utils.UhfConfigCommands;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA4RS232Qcom extends UhfRs232Reader implements IRFIDWithUHFA4RS232{
	private static String TAG = "RFIDWithUHFA4RS232_qcom";
	private static volatile RFIDWithUHFA4RS232Qcom instance5;

	/**
	 * The constructor also installs this object as the inherited codec, so this class and the
	 * inherited code share one UhfConfigCommands instance.
	 */
	private UhfConfigCommands rs232 = null;

	@SuppressWarnings("unused")
	private String deviceName = null;
	
	public RFIDWithUHFA4RS232Qcom(){
		rs232 = new UhfConfigCommands();
		this.codec = rs232;
	}

	/**
	 * Double-checked lazy singleton; instance5 is volatile, so the outer null check sees only a
	 * fully built object on another thread.
	 */
	public static RFIDWithUHFA4RS232Qcom getInstance(){
		if(instance5 == null){
			synchronized (RFIDWithUHFA4RS232Qcom.class) {
				if(instance5 == null){
					instance5 = new RFIDWithUHFA4RS232Qcom();
				}
			}
		}
		return instance5;
	}

	private boolean gpioReversed = false;

	/**
	 * When reversal is on, 0 maps to 1 and any other value maps to 0. Since decoded inputs are
	 * already 0 or 1, this flips each level.
	 */
	private int applyReverse(int state) {
		if (!gpioReversed) {
			return state;
		}
		return state == 0 ? 1 : 0;
	}
	
	private GpioMonitorThread monitorThread = null;
	private GPIOInfo gpioInfo = null;
	
	@Override
	public synchronized boolean init(Context context) {
		if(context == null)
			return false;
		boolean b = super.init(context);
		
		if(b && monitorThread == null) {
			monitorThread = new GpioMonitorThread();
			monitorThread.start();
		}
		return b;
	}

	@Override
	public synchronized boolean free() {
		// stopMonitor only sets the flag and wakes the thread; it does not wait for the thread to
		// end. Clearing gpioInfo makes the first frame after the next init count as new.
		if(monitorThread != null) {
			monitorThread.stopMonitor();
			monitorThread = null;
		}
		
		boolean b = super.free();
		gpioInfo = null;
		return b;
	}
	
	@Override
	public boolean output2Off() {
		// Each output method returns false when uartManager is null or no reply arrives; otherwise
		// the ack check decides. Off methods pass 0x00 and On methods pass 0x01.
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand15(0x00), 15);
		if(cmd == null){
			return false;
		}
		return rs232.isAck15(cmd.data);
	}
	
	@Override
	public boolean output2On() {
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand15(0x01), 15);
		if(cmd == null){
			return false;
		}
		return rs232.isAck15(cmd.data);
	}

	@Override
	public boolean output1Off() {
		if(uartManager == null)
			return false;
		// The number passed to sendAndReceive matches the builder and ack suffix. Output1 uses 14,
		// output2 15, output3 16, output4 17, Wiegand data0 18 and data1 19.
		CmdInfo cmd = sendAndReceive(rs232.buildCommand14(0x00), 14);
		if(cmd == null){
			return false;
		}
		return rs232.isAck14(cmd.data);
	}
	
	@Override
	public boolean output1On() {
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand14(0x01), 14);
		if(cmd == null){
			return false;
		}
		return rs232.isAck14(cmd.data);
	}

	@Override
	public List<GPIStateEntity> inputStatus() {
		// Returns null, not an empty list, when the port is missing or no reply comes within the
		// 2000 wait argument.
		if(uartManager == null)
			return null;
		CmdInfo cmd = sendAndReceive(rs232.buildInputStatusCommand(), 20, 2000);
		if(cmd == null){
			return null;
		}
		byte[] data = cmd.data;
		int state = rs232.parseInputStatus(data);
		// Bit 0 is not read here; bits 1 to 4 become GPI1 to GPI4. For example, state 0x0A gives
		// input1=1, input2=0, input3=1 and input4=0.
		int input1 = (state & 0x02) == 0x02 ? 1 : 0;
		int input2 = (state & 0x04) == 0x04 ? 1 : 0;
		int input3 = (state & 0x08) == 0x08 ? 1 : 0;
		int input4 = (state & 0x10) == 0x10 ? 1 : 0;
		LogUtility_qcom.myLogDebug(getClass().getSimpleName(), "input1 ="+input1+" input2 ="+input2+" input3 ="+input3+" input4 ="+input4);
		
		// Reversal is not applied here.
		List<GPIStateEntity> states = new ArrayList<>();
		states.add(new GPIStateEntity("GPI1", input1));
		states.add(new GPIStateEntity("GPI2", input2));
		states.add(new GPIStateEntity("GPI3", input3));
		states.add(new GPIStateEntity("GPI4", input4));
		return states;
	}

	@Override
	public boolean output3On() {
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand16(0x01), 16);
		if(cmd == null){
			return false;
		}
		return rs232.isAck16(cmd.data);
	}

	@Override
	public boolean output3Off() {
		if (uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand16(0x00), 16);
		if (cmd == null) {
			return false;
		}
		return rs232.isAck16(cmd.data);
	}
	
	@Override
	public boolean output4On() {
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand17(0x01), 17);
		if(cmd == null){
			return false;
		}
		return rs232.isAck17(cmd.data);
	}

	@Override
	public boolean output4Off() {
		if (uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand17(0x00), 17);
		if (cmd == null) {
			return false;
		}
		return rs232.isAck17(cmd.data);
	}

	@Override
	public boolean outputWgData0On() {
		if(uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand18(0x01), 18);
		if(cmd == null){
			return false;
		}
		return rs232.isAck18(cmd.data);
	}

	@Override
	public boolean outputWgData0Off() {
		if (uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand18(0x00), 18);
		if (cmd == null) {
			return false;
		}
		return rs232.isAck18(cmd.data);
	}

	@Override
	public boolean outputWgData1On() {
		if (uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand19(0x01), 19);
		if (cmd == null) {
			return false;
		}
		return rs232.isAck19(cmd.data);
	}
	
	@Override
	public boolean outputWgData1Off() {
		if (uartManager == null)
			return false;
		CmdInfo cmd = sendAndReceive(rs232.buildCommand19(0x00), 19);
		if (cmd == null) {
			return false;
		}
		return rs232.isAck19(cmd.data);
	}

	/**
	 * Polls the data handle until stopMonitor is called, waiting up to 100 ms on lock whenever no
	 * frame is ready. notifyAll in stopMonitor cuts that wait short so the loop exits promptly. An
	 * interrupt during the wait is swallowed and polling continues. uartManager is dereferenced on
	 * every pass.
	 */
	class GpioMonitorThread extends Thread{
		private Object lock = new Object();
		/**
		 * Volatile so that a flag set by the thread calling free is seen by the loop.
		 */
		private volatile boolean stoped = false;
		
		public void run() {
			LogUtility_qcom.myLogDebug(TAG, "开启检测gpio状态的线程!");
			while(!stoped) {
				CmdInfo cmd = uartManager.getDataHandle().pollGpioFrame();
				if(cmd == null) {
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {
	
						}
					}
				}else {
					onGpioFrame(cmd);
				}
			}
			LogUtility_qcom.myLogDebug(TAG, "退出检测gpio状态的线程!");
		}
		
		public void stopMonitor() {
			stoped = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	// Handles a GPIO state frame polled by the monitor thread and remembers it
	private void onGpioFrame(CmdInfo cmd) {
		if(cmd == null) {
			return;
		}
		
		// Frames are decoded only while a callback is registered, but the frame is stored in
		// gpioInfo either way.
		if(gpiStateCallback != null) {
			// Bytes 1 and 2 form a big-endian state, so a frame needs at least three bytes. For
			// example, data[1]=0x00 and data[2]=0x07 give state 7, success 1, input1=1, input2=1,
			// input3=0 and input4=0.
			int state = (cmd.data[1] & 0xff)<<8 | (cmd.data[2] & 0xff);
			int isSUccess = state & 0x01;
			int input1 = (state & 0x02) == 0x02 ? 1 : 0;
			int input2 = (state & 0x04) == 0x04 ? 1 : 0;
			int input3 = (state & 0x08) == 0x08 ? 1 : 0;
			int input4 = (state & 0x10) == 0x10 ? 1 : 0;

			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogInfo(TAG,
						"isSUccess="+isSUccess+"  input1="+applyReverse(input1) + "  input2="+applyReverse(input2) 
						+ "  input3="+applyReverse(input3) + "  input4="+applyReverse(input4));
			}

			// A frame with bit 0 clear is not reported but still replaces the stored frame below.
			if(isSUccess == 1 && gpiStateCallback != null) {
				int gpi1 = applyReverse(input1);
				int gpi2 = applyReverse(input2);
				int gpi3 = applyReverse(input3);
				int gpi4 = applyReverse(input4);
				// The raw frames are compared byte by byte, so a difference in any byte, not only
				// the input bits, triggers one callback; the break stops duplicates. A first
				// frame, or one of a different length, is always reported.
				if(gpioInfo != null && gpioInfo.getData().length == cmd.data.length) {
					// report only when the frame differs from the previous one
					for(int i=0;i< gpioInfo.getData().length;i++) {
						if(gpioInfo.getData()[i] != cmd.data[i]) {
							if (LogUtility_qcom.isDebug()) {
								LogUtility_qcom.myLogDebug(TAG,"GPIOCallback  GPIO回调= input1"+gpi1 + "  input2="+gpi2
										+ "  input3="+gpi3 + "  input4="+gpi4);
							}
							List<GPIStateEntity> list = new ArrayList<>();
							GPIStateEntity e1 = new GPIStateEntity("GPI1", gpi1);
							GPIStateEntity e2 = new GPIStateEntity("GPI2", gpi2);
							GPIStateEntity e3 = new GPIStateEntity("GPI3", gpi3);
							GPIStateEntity e4 = new GPIStateEntity("GPI4", gpi4);
							list.add(e1);
							list.add(e2);
							list.add(e3);
							list.add(e4);
							gpiStateCallback.callback(list);
							break;
						}
					}
				}else {
					if (LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogDebug(TAG,"GPIOCallback  GPIO回调  input1="+gpi1 + "  input2="+gpi2
								+ "  input3="+gpi3 + "  input4="+gpi4);
					}
					List<GPIStateEntity> list = new ArrayList<>();
					GPIStateEntity e1 = new GPIStateEntity("GPI1", gpi1);
					GPIStateEntity e2 = new GPIStateEntity("GPI2", gpi2);
					GPIStateEntity e3 = new GPIStateEntity("GPI3", gpi3);
					GPIStateEntity e4 = new GPIStateEntity("GPI4", gpi4);
					list.add(e1);
					list.add(e2);
					list.add(e3);
					list.add(e4);
					gpiStateCallback.callback(list);
				}
			}
		}
		
		// Keeps this frame for the next comparison. controlWork is taken from byte 0 only when
		// gpioInfo is first created.
		if(gpioInfo != null) {
			gpioInfo.setData(cmd.data);
			gpioInfo.setFullData(cmd.data);
		}else {
			gpioInfo = new GPIOInfo();
			gpioInfo.setControlWork(cmd.data[0]);
			gpioInfo.setData(cmd.data);
			gpioInfo.setFullData(cmd.data);
		}
	}

	@Override
	public void setGPIStateReverse(boolean isReverse) {
		gpioReversed = isReverse;
	}

	@Override
	public void outputOnAndOff(List<GPOEntity> list) {
		if(list == null || list.size() == 0) {
			return;
		}
		byte[] data = new byte[6];
		data[0] = (byte)0xff;
		data[1] = (byte)0xff;
		data[2] = (byte)0xff;
		data[3] = (byte)0xff;
		data[4] = (byte)0xff;
		data[5] = (byte)0xff;
		for(int i=0;i<list.size() && i<6;i++) {
			GPOEntity gpoEntity = list.get(i);
			switch(gpoEntity.getGpoName()) {
			case "GPO1":
				data[0] = (byte)gpoEntity.getGpoState();
				break;
			case "GPO2":
				data[1] = (byte)gpoEntity.getGpoState();
				break;
			case "GPO3":
				data[2] = (byte)gpoEntity.getGpoState();
				break;
			case "GPO4":
				data[3] = (byte)gpoEntity.getGpoState();
				break;
			case "WiegandData0":
				data[4] = (byte)gpoEntity.getGpoState();
				break;
			case "WiegandData1":
				data[5] = (byte)gpoEntity.getGpoState();
				break;
			}
		}
		CmdInfo cmd = sendAndReceive(rs232.buildOutputControlCommand(data), 23);
		if(cmd == null){
			return;
		}
		rs232.parseOutputControlResult(cmd.data);
	}
	
}
