package com.rscja.team.qcom.serialportapi;

import android.util.Log;

import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.File;
import java.io.IOException;

public class SerialPort {

	private static final String TAG = "CwLog_SerialPort";

	static {
		// The native library is loaded only when this flag is set; otherwise the native methods
		// below fail with UnsatisfiedLinkError when called.
		if(DeviceConfiguration_qcom.isLoadLibrary){
			System.loadLibrary("DeviceAPIQ");
			Log.d("DeviceAPI", "[QCOM] load DeviceAPIQ.so");
		}
	}
	
	private native static int open(String path, int baudrate, int flags);

	public native int SendData(byte[] mBuffer, int mLen);
	
	public native int readBuffData(byte[] readBuffer);
	
	public native void close();

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {

		/* Check access permission */
		if (!device.canRead() || !device.canWrite()) {
			Process su = null;
			try {
				/* Missing read/write permission, trying to chmod the file */
				// Tries to gain read/write access through su; if su is absent, fails, or access is
				// still missing, the constructor throws SecurityException.
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
						+ "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				if ((su.waitFor() != 0) || !device.canRead()
						|| !device.canWrite()) {
					throw new SecurityException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SecurityException();
			} finally {
				if (su != null) {
					su.destroy();
				}
			}
		}

		// A native result of 0 counts as a failed open; any other value is taken as success, so no
		// Java-side field holds the descriptor.
		int fd = open(device.getAbsolutePath(), baudrate, flags);
		if (fd != 0) {
			return;
		}
		Log.e(TAG, "native open returns null");
		throw new IOException();
	}

}
