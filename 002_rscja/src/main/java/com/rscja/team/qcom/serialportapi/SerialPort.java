/*
 * Opens a serial device through native methods of the DeviceAPIQ library, which the class loads on
 * initialization only when DeviceConfiguration_qcom.isLoadLibrary is set. The constructor first
 * makes the device file readable and writable, running chmod 666 through su when it is not, then
 * calls the native open; close, SendData and readBuffData are then used on the built object.
 */
package com.rscja.team.qcom.serialportapi;

import android.util.Log;

import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.File;
import java.io.IOException;

public class SerialPort
{

	private static final String TAG = "CwLog_SerialPort";

	static{
		if(DeviceConfiguration_qcom.isLoadLibrary){
			System.loadLibrary("DeviceAPIQ");
			Log.d("DeviceAPI", "[QCOM] load DeviceAPIQ.so");
		}
	}
	native static private int open(String path, int baudrate, int flags);
	native public void close();
	native public int SendData(byte buffer[],int size);
	native public int readBuffData(byte iBuff[]);

	/**
	 * A failed chmod, a nonzero su exit or still-missing access all end in SecurityException, and
	 * a native open result of 0 ends in IOException.
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException
	{

		/* Check access permission */
		if (!device.canRead() || !device.canWrite()) {
			Process su = null;
			try {
				/* Missing read/write permission, trying to chmod the file */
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

		int mFd = open(device.getAbsolutePath(), baudrate, flags);
		if (mFd == 0) {
			Log.e(TAG, "native open returns null");
			throw new IOException();

		}


	}
}
