/*
 * Drives the reader's four output ports and the wgData0/wgData1 lines by writing "1" or "0" to
 * sysfs files, and reads four input ports from sysfs. inputStatus turns the four input files into
 * a list of entities named GPI1 to GPI4, or null if any value fails to parse. Setting a callback
 * starts a GpioStateThread that polls inputStatus about every 5 ms and can invert each 0/1
 * reading. The thread calls the callback on its first good reading and after that only when a
 * port's value changes. gpiStateReverse and gpiStateCallback are read by that thread, and
 * stopGPIOStateThread ends it so that a later start begins with no remembered state.
 */
package com.rscja.team.qcom.urax;

import android.util.Log;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class URA4GpioDevice implements IURA4Gpio {
	private String tag = "RKURA4Gpio";

	/**
	 * When true, the polling thread swaps 0 and 1 in each reading before it compares and
	 * dispatches; other values pass through unchanged.
	 */
	private boolean gpiStateReverse = false;
	private IGPIStateCallback gpiStateCallback;

	/**
	 * Storing the callback also starts polling, but only if no thread is running; passing null
	 * leaves a running thread going, and that thread then skips the callback call.
	 */
	@Override
	public void setGPIStateCallback(IGPIStateCallback gpiStateCallback) {
		this.gpiStateCallback = gpiStateCallback;
		startGPIOStateThread();
	}

	@Override
	public void setGPIStateReverse(boolean reverse) {
		gpiStateReverse = reverse;
	}

	/**
	 * Each output method writes "1" (on) or "0" (off) into the matching sysfs file and returns the
	 * result of FileUtility.WriteFile.
	 */
	@Override
	public boolean output1Off() {
		return FileUtility.WriteFile(new File(outputPort1Path), "0", false);
	}

	@Override
	public boolean output1On() {
		return FileUtility.WriteFile(new File(outputPort1Path), "1", false);
	}

	@Override
	public boolean output2Off() {
		return FileUtility.WriteFile(new File(outputPort2Path), "0", false);
	}

	@Override
	public boolean output2On() {
		return FileUtility.WriteFile(new File(outputPort2Path), "1", false);
	}

	@Override
	public boolean output3On() {
		return FileUtility.WriteFile(new File(outputPort3Path), "1", false);
	}

	@Override
	public boolean output3Off() {
		return FileUtility.WriteFile(new File(outputPort3Path), "0", false);
	}

	@Override
	public boolean output4On() {
		return FileUtility.WriteFile(new File(outputPort4Path), "1", false);
	}

	@Override
	public boolean output4Off() {
		return FileUtility.WriteFile(new File(outputPort4Path), "0", false);
	}

	/**
	 * The wgData lines use Linux sysfs GPIO value files, unlike the numbered ports, which sit
	 * under misc_power_en.
	 */
	@Override
	public boolean outputWgData0On() {
		return FileUtility.WriteFile(new File(wgData0Path), "1", false);
	}

	@Override
	public boolean outputWgData0Off() {
		return FileUtility.WriteFile(new File(wgData0Path), "0", false);
	}

	@Override
	public boolean outputWgData1On() {
		return FileUtility.WriteFile(new File(wgData1Path), "1", false);
	}

	@Override
	public boolean outputWgData1Off() {
		return FileUtility.WriteFile(new File(wgData1Path), "0", false);
	}

	/**
	 * Reads the four input files in order and parses the first line of each as an int, so a
	 * non-null result always has exactly four entries. A missing file gives "" from readStatus;
	 * the guard below skips it, but parseInt("") in the list step throws, so the whole call
	 * returns null.
	 */
	@Override
	public List<GPIStateEntity> inputStatus() {
		String input1, input2, input3, input4;
		try {
			input1 = readStatus(inputPort1Path);
			input2 = readStatus(inputPort2Path);
			input3 = readStatus(inputPort3Path);
			input4 = readStatus(inputPort4Path);

			// a value that is not a number ends in the catch below and yields null
			if (input1 != null && !input1.isEmpty()) {
				Integer.parseInt(input1);
			}
			if (input2 != null && !input2.isEmpty()) {
				Integer.parseInt(input2);
			}
			if (input3 != null && !input3.isEmpty()) {
				Integer.parseInt(input3);
			}
			if (input4 != null && !input4.isEmpty()) {
				Integer.parseInt(input4);
			}

			List<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
			list.add(new GPIStateEntity("GPI1", Integer.parseInt(input1)));
			list.add(new GPIStateEntity("GPI2", Integer.parseInt(input2)));
			list.add(new GPIStateEntity("GPI3", Integer.parseInt(input3)));
			list.add(new GPIStateEntity("GPI4", Integer.parseInt(input4)));

			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the file's first line, or "" if the file does not exist or opening it throws, or
	 * null if the file is empty; failures are logged, not thrown.
	 */
	private String readStatus(String filePath) {
		String ret = "";
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				fis = new FileInputStream(f);
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr, 4096);
				ret = br.readLine();
			}
		} catch (Exception ex) {
			Log.i(tag, "-------ReadStatus----------ex=" + ex.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception ignored) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception ignored) {
				}
			}
		}

		return ret;
	}

	private final String outputPort1Path = "/sys/devices/platform/misc_power_en/uhf_output_port1";
	private final String outputPort2Path = "/sys/devices/platform/misc_power_en/uhf_output_port2";
	private final String outputPort3Path = "/sys/devices/platform/misc_power_en/uhf_output_port3";
	private final String outputPort4Path = "/sys/devices/platform/misc_power_en/uhf_output_port4";

	private final String wgData0Path = "/sys/class/gpio/gpio88/value";
	private final String wgData1Path = "/sys/class/gpio/gpio89/value";

	private final String inputPort1Path = "/sys/devices/platform/misc_power_en/uhf_input_port1";
	private final String inputPort2Path = "/sys/devices/platform/misc_power_en/uhf_input_port2";
	private final String inputPort3Path = "/sys/devices/platform/misc_power_en/uhf_input_port3";
	private final String inputPort4Path = "/sys/devices/platform/misc_power_en/uhf_input_port4";

	/**
	 * Non-null only while a poller started here has not been asked to stop; it is guarded by this
	 * object's monitor through the two synchronized methods.
	 */
	private GpioStateThread stateThread = null;

	/**
	 * Starts at most one poller, and only once a callback is set.
	 */
	@Override
	public synchronized void startGPIOStateThread() {
		if (stateThread == null && gpiStateCallback != null) {
			stateThread = new GpioStateThread();
			stateThread.start();
		}
	}

	/**
	 * Clearing the field at once lets a following start create a new thread, even while the old
	 * one is still finishing its last poll.
	 */
	@Override
	public synchronized void stopGPIOStateThread() {
		if (stateThread != null) {
			stateThread.requestStop();
			stateThread = null;
		}
	}

	class GpioStateThread extends Thread {
		/**
		 * Used only for the timed wait between polls, so that requestStop can wake the thread
		 * early.
		 */
		private Object lock = new Object();
		private boolean stopped = false;
		/**
		 * The last dispatched list; it is null until the first dispatch, so a fresh thread always
		 * reports its first good reading.
		 */
		private List<GPIStateEntity> lastState = null;

		@Override
		public void run() {

			LogUtility_qcom.myLogDebug(tag, "开启检测gpio状态的线程!");

			while (!stopped) {
				List<GPIStateEntity> ret = inputStatus();

				// A failed reading is skipped and leaves lastState as it was.
				if (ret != null) {
					checkStates(ret);
				}

				synchronized (lock) {
					try {
						// Waits up to 5 ms between polls; an interrupt is swallowed and the loop
						// simply checks stopped again.
						lock.wait(5);
					} catch (InterruptedException ignored) {
					}
				}
			}

			LogUtility_qcom.myLogDebug(tag, "退出检测gpio状态的线程!");

		}

		/**
		 * The flag is set before the notify, so a thread woken from wait(5) sees stopped on its
		 * next loop check.
		 */
		public void requestStop() {
			stopped = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		/**
		 * With reverse on, 0 becomes 1 and 1 becomes 0; any other value, such as 2, is returned as
		 * is.
		 */
		private int invertState(int state) {
			int _state = state;
			if (gpiStateReverse) {
				if (state == 0) {
					_state = 1;
				} else if (state == 1) {
					_state = 0;
				}
			}
			return _state;
		}

		private void checkStates(List<GPIStateEntity> newState) {
			if (newState == null && newState.size() > 0) {
				return;
			}

			// The inverted value is written back into each entity, so both the list kept as
			// lastState and the one given to the callback hold inverted values.
			for (int i = 0; i < newState.size(); i++) {
				GPIStateEntity entity = newState.get(i);
				int state = invertState(entity.getGpiState());
				entity.setGpiState(state);
			}

			if (lastState == null) {
				dispatchState(newState);
				return;
			}

			// A result of -1 means the name was not found. A new value of -1 never triggers a
			// dispatch, so an input that reads "-1" is treated like a missing one.
			int gpi1 = findState("GPI1", newState);
			int lastgpi1 = findState("GPI1", lastState);
			int gpi2 = findState("GPI2", newState);
			int lastgpi2 = findState("GPI2", lastState);
			int gpi3 = findState("GPI3", newState);
			int lastgpi3 = findState("GPI3", lastState);
			int gpi4 = findState("GPI4", newState);
			int lastgpi4 = findState("GPI4", lastState);

			// Example: last GPI1=0 and GPI2=1, new GPI1=0 and GPI2=0. GPI1 is unchanged, while
			// GPI2 differs and is not -1, so the whole new list is dispatched and becomes
			// lastState. At most one dispatch happens per poll.
			if (gpi1 != lastgpi1) {
				if (gpi1 != -1) {
					dispatchState(newState);
					return;
				}
			}

			if (gpi2 != lastgpi2) {
				if (gpi2 != -1) {
					dispatchState(newState);
					return;
				}
			}

			if (gpi3 != lastgpi3) {
				if (gpi3 != -1) {
					dispatchState(newState);
					return;
				}
			}

			if (gpi4 != lastgpi4) {
				if (gpi4 != -1) {
					dispatchState(newState);
					return;
				}
			}

		}

		/**
		 * Linear search by exact name that returns the first match's state; it returns -1 for a
		 * null or empty list or a null name.
		 */
		private int findState(String name, List<GPIStateEntity> state) {
			if (state == null || state.size() == 0 || name == null) {
				return -1;
			}
			for (int i = 0; i < state.size(); i++) {
				GPIStateEntity gpi = state.get(i);
				if (gpi.getGpiName().equals(name)) {
					return gpi.getGpiState();
				}
			}

			return -1;
		}

		/**
		 * Formats exactly the first four entries of each list, matching the four-entry lists built
		 * by inputStatus.
		 */
		private void logStateChange(List<GPIStateEntity> oldState, List<GPIStateEntity> newState) {
			// there is no old state before the first dispatch
			if (LogUtility_qcom.isDebug() && oldState != null) {
				StringBuilder builder = new StringBuilder();
				builder.append("oldState=").append(oldState.get(0).getGpiName()).append("=").append(oldState.get(0).getGpiState()).append(" ")
						.append(oldState.get(1).getGpiName()).append("=").append(oldState.get(1).getGpiState()).append(" ")
						.append(oldState.get(2).getGpiName()).append("=").append(oldState.get(2).getGpiState()).append(" ")
						.append(oldState.get(3).getGpiName()).append("=").append(oldState.get(3).getGpiState()).append("\n");

				builder.append("newState=").append(newState.get(0).getGpiName()).append("=").append(newState.get(0).getGpiState()).append(" ")
						.append(newState.get(1).getGpiName()).append("=").append(newState.get(1).getGpiState()).append(" ")
						.append(newState.get(2).getGpiName()).append("=").append(newState.get(2).getGpiState()).append(" ")
						.append(newState.get(3).getGpiName()).append("=").append(newState.get(3).getGpiState());
				LogUtility_qcom.myLogDebug(tag, builder.toString());
			}
		}

		/**
		 * Logs before the callback, then records the list so that the next poll compares against
		 * the last delivered state; the list is recorded even when no callback is set.
		 */
		private void dispatchState(List<GPIStateEntity> newState) {
			logStateChange(lastState, newState);
			if (gpiStateCallback != null) {
				gpiStateCallback.callback(newState);
			}
			lastState = newState;
		}
	}
}
