/*
 * Wraps the fingerprint calls of the shared DeviceAPI singleton behind the IFingerprintSM206B
 * interface. The constructor builds a device configuration once. init and free pass its device
 * name, and for init also its UART, to the native layer, and they return true only for a zero
 * result. The capture methods each allocate a fixed-size buffer and a one-element length array,
 * and the native call fills both. On a zero result the buffer is trimmed to the reported length;
 * any other result is logged through logResultMessage and yields null.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintSM206B;
import com.rscja.team.mtk.deviceapi.DebugLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.util.Arrays;

public class QcomFingerprintReader implements IFingerprintSM206B {

	/**
	 * Shared instance handed out by getInstance; the constructor is public, so other instances can
	 * still be created directly.
	 */
	public static QcomFingerprintReader instance = null;

	public DeviceConfiguration_qcom configuration = null;
	public String tag = "zk_finger_qcom";

	public QcomFingerprintReader() {
		// If building the configuration fails, configuration stays null and init and free
		// return false.
		try {
			configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is itself synchronized, so the inner check also runs under a lock and getInstance
	 * builds at most one instance.
	 */
	synchronized public static QcomFingerprintReader getInstance() {
		if (instance == null) {
			synchronized (QcomFingerprintReader.class) {
				if (instance == null) {
					instance = new QcomFingerprintReader();
				}
			}
		}
		return instance;
	}

	@Override
	public boolean init(Context context) {
		if (configuration == null) {
			return false;
		}
		// The third argument is passed to the native layer unchanged; only a zero result counts as
		// success, and every other code becomes false without being logged.
		int result = getDeviceAPI().zk206BInit(configuration.getDeviceName(), configuration.getUart(), 9600);
		if(result == 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean free() {
		if (configuration == null) {
			return false;
		}
		int result = getDeviceAPI().zk206BFree(configuration.getDeviceName());
		if (result == 0) {
			return true;
		}

		return false;
	}

	@Override
	public String getDeviceVersion() {
		byte[] deviceVersion = new byte[1024];
		int[] deviceVersionLen = new int[1];
		// The native call writes the bytes into deviceVersion and their count into
		// deviceVersionLen[0].
		int result = getDeviceAPI().zkGetDeviceInfo(deviceVersion, deviceVersionLen);
		if(result == 0) {
			// This trims the 1024-byte buffer to the reported length, so a length of 12 yields 12
			// bytes, which are decoded with the platform default charset.
			deviceVersion = Arrays.copyOf(deviceVersion, deviceVersionLen[0]);
			return new String(deviceVersion, 0, deviceVersion.length);
		}

		logResultMessage(result);

		return null;
	}

	@Override
	public byte[] enroll() {
		byte[] template = new byte[1024];
		int[] templateLen = new int[1];
		// The template and its length come back through the two arrays, with the same
		// copy-and-trim pattern as getDeviceVersion.
		int result = getDeviceAPI().zkRegisterFinger(template, templateLen, 5000);
		DebugLog.log("enroll result=", result,tag);
		if(result == 0) {
			template = Arrays.copyOf(template, templateLen[0]);
			Log.d(tag,"enroll data.length=" + template.length);
			return template;
		}

		logResultMessage(result);

		return null;

	}

	@Override
	public byte[] getFingerTemplate() {
		byte[] template = new byte[1024];
		int[] templateLen = new int[1];
		int result = getDeviceAPI().zkGetFinger(template, templateLen,5000);
		DebugLog.log("getDeviceSN result=", result,tag);
		if(result == 0) {
			template = Arrays.copyOf(template, templateLen[0]);
			Log.d(tag, "getFingerTemplate data.length=" + template.length);
			return template;
		}

		logResultMessage(result);

		return null;
	}

	@Override
	public byte[] getImage() {
		// Images get a 100 KiB buffer instead of the 1 KiB used for templates; the reported length
		// lands in templateLen[0].
		byte[] image = new byte[100 * 1024];
		int[] templateLen = new int[1];
		int result = getDeviceAPI().zkUploadImage(image, templateLen,5000);
		DebugLog.log("getImage result=", result,tag);
		if(result == 0) {
			image = Arrays.copyOf(image, templateLen[0]);
			Log.d(tag, "getImage data.length=" + image.length);
			return image;
		}

		logResultMessage(result);
		return null;
	}



	/**
	 * This method only logs a message chosen by the result code. Negative codes share one message
	 * under a separate tag, each listed non-negative code has its own message, and unlisted codes,
	 * such as 2, 3 or 6, fall to the default message.
	 */
	public void logResultMessage(int result) {
		if(result < 0) {
			Log.i("zk_finger", "通讯异常");
		} else {
			switch(result) {
				case 0:
					Log.i(tag, "操作成功");
					break;
				case 1:
					Log.i(tag, "操作失败");
					break;
				case 4:
					Log.i(tag, "指纹数据库已满");
					break;
				case 5:
					Log.i(tag, "无此用户");
					break;
				case 7:
					Log.i(tag, "用户已存在");
					break;
				case 8:
					Log.i(tag, "采集超时");
					break;
				case 9:
					Log.i(tag, "空闲");
					break;
				case 10:
					Log.i(tag, "命令执行中");
					break;
				case 11:
					Log.i(tag, "有指纹按上");
					break;
				case 12:
					Log.i(tag, "无指纹按上");
					break;
				case 13:
					Log.i(tag, "指纹认证通过");
					break;
				case 14:
					Log.i(tag, "指纹认证失败");
					break;
				case 15:
					Log.i(tag, "处于安全等级1");
					break;
				case 16:
					Log.i(tag, "处于安全等级2");
					break;
				case 17:
					Log.i(tag, "处于安全等级3");
					break;
				case 18:
					Log.i(tag, "处于安全等级4");
					break;
				case 19:
					Log.i(tag, "处于安全等级5");
					break;
				default:
					Log.i(tag, "其他异常");
			}
		}
	}




	/**
	 * Every native call in this class goes through this accessor, so all of them use the DeviceAPI
	 * singleton.
	 */
	public final DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}
}
