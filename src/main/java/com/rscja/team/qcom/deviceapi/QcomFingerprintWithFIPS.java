/*
 * Drives a fingerprint module through the DeviceAPI singleton and runs block encryption through
 * the same API. Plain calls each send one command tagged with a rolling sequence number. Long
 * operations (grab, capture, enroll, template verify, identification) run on a worker thread that
 * sends a start command, then polls responseContinue until a terminal status arrives or the shared
 * running flag is cleared. Status, progress and final results are posted as Messages to a Handler,
 * which calls the matching user callback. The start* methods refuse to launch while running is set
 * or idle is false, so only one such operation runs at a time.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.FingerprintWithFIPS;
import com.rscja.deviceapi.FingerprintWithFIPS.DataFormat;
import com.rscja.deviceapi.FingerprintWithFIPS.EnrollCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.FingerprintInfo;
import com.rscja.deviceapi.FingerprintWithFIPS.GRABCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.IdentificationCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.PtCaptureCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.TemplateVerifyCallBack;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.mtk.deviceapi.InfoLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

public class QcomFingerprintWithFIPS extends PowerSwitchable implements IFingerprintWithFIPS {
	/**
	 * Lazily filled by getInstance. It stays null if building the configuration throws.
	 */
	public static QcomFingerprintWithFIPS INSTANCE=null;
	public static final String TAG = "FingerprintWithFIPS";
	public static boolean DEBUG = false;
	public DeviceConfiguration_qcom config;
	public Context context = null;


	/**命令序号，0-255循环*/
	public char counter = 0;
	public int timeoutShort = 12;
	public int timeoutLong = 15;
	public int timeoutMax = 46;
	/**
	 * Static and shared by all workers. start* sets it, stop* clears it, and a worker clears it
	 * when it finishes. A worker sees it cleared only after the device replies to its next poll.
	 */
	public static boolean running = false;
	/**
	 * Set false at the start of a worker's run and true at its end, so a new start is refused
	 * until the worker has fully returned, even after running is cleared.
	 */
	public boolean idle = true;

	public GRABCallBack grabCallBack = null;
	public PtCaptureCallBack ptCaptureCallBack = null;
	public EnrollCallBack enrollCallBack = null;
	public IdentificationCallBack identificationCallBack = null;
	public TemplateVerifyCallBack templateVerifyCallBack = null;

	/**
	 * Used as Message.what and as the selector in isCallbackMissing, so each kind of operation
	 * maps to exactly one callback field.
	 */
	public int MSG_GRAB = 0x01;
	public int MSG_ENROLL = 0x02;
	public int MSG_PT_CAPTURE = 0x03;
	public int MSG_IDENTIFICATION = 0x04;
	public int MSG_TEMPLATE_VERIFY = 0x05;

	/**
	 * Final codes passed to callbacks in arg2. Enroll and identification put a finger number there
	 * instead on success.
	 */
	public int RESULT_OK = 0;
	public int ERR_TIMEOUT = -2;
	public int ERR_FAILED = -1;//失败
	public int ERR_MISMATCH = -3;

	/**
	 * Written to Message.arg1 so handleMessage can tell a status text, a progress value and a
	 * completion apart for the same operation.
	 */
	public final int MSG_ARG_PROGRESS = 0x03;
	public final int MSG_ARG_INFO = 0x02;
	public final int MSG_ARG_COMPLETE = 0x05;

	/**
	 * Created with no looper argument, so the Handler binds to the looper of the thread that first
	 * builds the instance. All callbacks run on that thread. arg1 holds 2 for info, 3 for progress
	 * and 5 for completion, the MSG_ARG_* values the notify methods set.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Callbacks are checked for null again here because a setter may clear them after the
			// message was posted.
			if (msg.what == MSG_GRAB) {
				if (grabCallBack == null) {
					return;
				}
				if (msg.arg1 == MSG_ARG_INFO) {
					grabCallBack.messageInfo(msg.obj.toString());
				} else if (msg.arg1 == MSG_ARG_PROGRESS) {
					int progress = msg.arg2;
					grabCallBack.progress(progress);
				} else if (msg.arg1 == MSG_ARG_COMPLETE) {
					if (msg.obj != null) {
						grabCallBack.onComplete(true, (byte[]) (msg.obj), msg.arg2);
					} else {
						grabCallBack.onComplete(false, null, msg.arg2);
					}
				}
			} else if (msg.what == MSG_ENROLL) {
				if (enrollCallBack == null) {
					return;
				}
				if (msg.arg1 == MSG_ARG_INFO) {
					enrollCallBack.messageInfo(msg.obj.toString());
				} else if (msg.arg1 == MSG_ARG_COMPLETE) {
					// The fourth argument is 0 when arg2 is a positive finger number, else the
					// error code itself; for example, arg2 = -2 gives (…, -2, -2).
					if (msg.obj != null) {
						enrollCallBack.onComplete(true, (byte[]) (msg.obj),
								msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
					} else {
						enrollCallBack.onComplete(false, null,
								msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
					}
				}
			} else if (msg.what == MSG_PT_CAPTURE) {
				if (ptCaptureCallBack == null) {
					return;
				}
				if (msg.arg1 == MSG_ARG_INFO) {
					ptCaptureCallBack.messageInfo(msg.obj.toString());
				} else if (msg.arg1 == MSG_ARG_COMPLETE) {
					if (msg.obj != null) {
						ptCaptureCallBack.onComplete(true, (byte[]) (msg.obj), msg.arg2);
					} else {
						ptCaptureCallBack.onComplete(false, null, msg.arg2);
					}
				}
			} else if (msg.what == MSG_IDENTIFICATION) {
				if (identificationCallBack == null) {
					return;
				}
				if (msg.arg1 == MSG_ARG_INFO) {
					identificationCallBack.messageInfo(msg.obj.toString());
				} else if (msg.arg1 == MSG_ARG_COMPLETE) {
					// Success means arg2 >= 0, because on success the worker returns the finger
					// number and every failure code is negative.
					identificationCallBack.onComplete(msg.arg2 >= 0, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
				}
			} else if (msg.what == MSG_TEMPLATE_VERIFY) {
				if (templateVerifyCallBack == null) {
					return;
				}
				if (msg.arg1 == MSG_ARG_INFO) {
					templateVerifyCallBack.messageInfo(msg.obj.toString());
				} else if (msg.arg1 == MSG_ARG_COMPLETE) {
					// Only status 0 (RESULT_OK) counts as a match. ERR_MISMATCH, ERR_FAILED and
					// ERR_TIMEOUT all give false.
					templateVerifyCallBack.onComplete(msg.arg2 == 0, msg.arg2);

				}
			}

		}

	};

	/**
	 * Throws ConfigurationException when the fingerprint configuration can't be built; getInstance
	 * catches it and returns null.
	 */
	public QcomFingerprintWithFIPS() throws ConfigurationException {
		config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
	}

	/**
	 * The method is already synchronized, so the inner check-and-lock adds no extra guarding; the
	 * first caller builds the instance and every later caller gets the same one.
	 */
	public static synchronized QcomFingerprintWithFIPS getInstance() {
		if (INSTANCE == null) {
			synchronized (QcomFingerprintWithFIPS.class) {
				if (INSTANCE == null) {
					try {
						INSTANCE = new QcomFingerprintWithFIPS();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return INSTANCE;
	}


	/**
	 * Pre-increments, so after init resets to 0 the first command gets 1. When it passes 255 it
	 * wraps to 0, giving the sequence 1…255, 0, 1…
	 */
	public final synchronized char getCounter() {
		counter++;

		if (counter > 255) {
			counter = 0;
		}

		return counter;
	}
	
	public DeviceAPI getDeviceApi(){
		return DeviceAPI.getInstance();
	}


	@Override
	public synchronized boolean init(Context context) {
		// A return value above -1 counts as success and marks power on. The Context is stored
		// either way, because cryptBlocks passes it on its fi != 0 path.
		int ret = getDeviceApi().PTInit(config.getDeviceName(), config.getUart());
		counter = 0;
		this.context = context;
		if (ret > -1) {
			Log.i(TAG, "init() succ");
			setPowerOn(true);
			return true;
		}
		LogUtil.log("init() err:", ret, TAG);
		return false;
	}
	
	@Override
	public synchronized boolean init() {
		int ret = getDeviceApi().PTInit(config.getDeviceName(), config.getUart());
		counter = 0;
		
		if (ret > -1) {
			Log.i(TAG, "init() succ");
			setPowerOn(true);
			return true;
		}
		LogUtil.log("init() err:", ret, TAG);
		return false;
	}

	@Override
	public synchronized boolean free() {
		// Unlike init, only a return of exactly 0 counts as success and marks power off.
		int ret = getDeviceApi().PTExit(config.getDeviceName());
		counter = 0;
		if (ret == 0) {
			Log.i(TAG, "free() succ");
			setPowerOn(false);
			return true;
		}
		LogUtil.log("free() err:", ret, TAG);
		return false;
	}

	@Override
	public synchronized int enroll() {
		return getDeviceApi().PTEnroll(getCounter());
	}

	@Override
	public synchronized int verifyALL() {
		return getDeviceApi().PTVerifyALL(getCounter());
	}
	
	@Override
	public synchronized int Verify(char[] templateData, int finger) {
		Log.i(TAG, "Verify(char[] data, int len)");
		return getDeviceApi().PTVerify(getCounter(), templateData , finger );
	}

	@Override
	public synchronized int deleteAllFingers() {
		return getDeviceApi().PTDeleteAllFingers(getCounter());
	}

	@Override
	public int storeFinger(byte[] templateData) {
		int result = -1;
		if (templateData != null) {
			// The counter is narrowed to a byte, so values 128–255 go out as negative bytes with
			// the same low 8 bits. Any negative device result is flattened to -1.
			result = getDeviceApi().PTStoreFinger((byte)getCounter(),templateData);
			if (result < 0) {
				return -1;
			}
		} else {
			throw new IllegalArgumentException("templateData error");
		}
		return result;
	}

	@Override
	public synchronized int getFingersCount() {
		// The first 4 bytes of the reply are the status; on status 0, bytes 8–11 hold the count.
		// Any other status gives -1.
		byte[] result = getDeviceApi().PTListAllFingers(getCounter());

		int ret = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
		if (ret == 0) {
			return StringUtility.bytesToInt(Arrays.copyOfRange(result, 8, 12));
		}
		return -1;
	}

	/**
	 * Lets the notify methods skip building a Message when nobody listens. A code that matches no
	 * known operation is never reported as missing.
	 */
	public final boolean isCallbackMissing(int what) {
		if (what == MSG_GRAB && grabCallBack == null) {
			if (DEBUG) {
				Log.i(TAG, "what==iGRAB && grabCallBack==null");
			}
			return true;
		} else if (what == MSG_ENROLL && enrollCallBack == null) {
			if (DEBUG) {
				Log.i(TAG, "what==iENROLLL && enrollCallBack==null");
			}
			return true;
		} else if (what == MSG_PT_CAPTURE && ptCaptureCallBack == null) {
			if (DEBUG) {
				Log.i(TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
			}
			return true;
		} else if (what == MSG_IDENTIFICATION && identificationCallBack == null) {
			if (DEBUG) {
				Log.i(TAG, "what==iIDENTIFICATION && identificationCallBack==null");
			}
			return true;
		} else if (what == MSG_TEMPLATE_VERIFY && templateVerifyCallBack == null) {
			if (DEBUG) {
				Log.i(TAG, "what==iTEMPLATEVERIFY && templateVerifyCallBack==null");
			}
			return true;
		}

		return false;
	}

	/**
	 * Converts a raw device status to text with FingerprintWithFIPS.getStatusMsg before posting,
	 * so callbacks receive text rather than the code.
	 */
	public final void notifyStatus(int iStatus, int what) {
		if (isCallbackMissing(what)) {
			return;
		}

		if (DEBUG) {
			Log.i(TAG, "iStatus=" + iStatus);
		}
		Message msg = Message.obtain();
		msg.arg1 = MSG_ARG_INFO;
		msg.what = what;
		msg.obj=FingerprintWithFIPS.getStatusMsg(iStatus);
		handler.sendMessage(msg);
	}

	/**
	 * obj carries the captured bytes or template, or null on failure. The handler uses that null
	 * to report success as false for grab, capture and enroll.
	 */
	public final void notifyResult(int what, Object obj, int result) {
		if (isCallbackMissing(what)) {
			return;
		}

		Message msg = Message.obtain();
		msg.arg1 = MSG_ARG_COMPLETE;
		msg.arg2 = result;
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Progress values sent are 0–100 percentages worked out by the grab worker.
	 */
	public final void notifyProgress(int progress, int what) {
		if (isCallbackMissing(what)) {
			return;
		}

		if (DEBUG) {
			Log.i(TAG, "progress=" + progress);
		}
		Message msg = Message.obtain();
		msg.arg1 = MSG_ARG_PROGRESS;
		msg.arg2 = progress;
		msg.what = what;
		handler.sendMessage(msg);
	}

	//返回数据: 第0字节为状态, 第1、2字节为长度, 其后为有效数据
	public final byte[] cryptBlocks(byte[] src, int len,
							   byte mode, byte[] key ,int key_len , int fi) {
		// Returns null without calling the device for a null source, null key or non-positive
		// length. fi == 0 selects the plain device call; any other value selects the call that
		// also takes the stored Context.
		if (src == null || len <= 0 || key == null) {
			return null;
		}
		byte[] result = null;
		// Only the first len bytes are passed, so a longer src is trimmed to a whole number of
		// 8-byte blocks.
		if (len % 8 == 0) {
			//长度刚恰好是8的整数倍
			src = Arrays.copyOf(src, len);
			if(fi==0) {
				result = getDeviceApi().fips_encryption_decryption(src, src.length, key, key.length, mode);
			}else{
				result = getDeviceApi().fips_encryption_decryption_EX(src, src.length, key, key.length, mode,context,fi);
			}
		} else {
			//不是8的倍数 需要填充
			int newSize = 8 - (len % 8) + len ;
			// Rounds up to the next multiple of 8 and fills the tail with zeros; for example, len
			// = 13 gives newSize = 8 - 5 + 13 = 16, with bytes 13–15 set to 0.
			byte[] newData = new byte[newSize];
			for (int i = 0; i < newSize; i++) {
				if(i<src.length){
					newData[i] = src[i];
				}else{
					newData[i] = 0;
				}
			}
			if(fi==0) {
				result = getDeviceApi().fips_encryption_decryption(newData , newSize, key, key.length, mode);
			}else{
				result = getDeviceApi().fips_encryption_decryption_EX(newData, newSize, key, key.length, mode,context,fi);
			}
		}
		// A reply status byte of 0 means success. Bytes 1–2 form a big-endian length; for example,
		// bytes 0x01, 0x10 give 272 bytes copied from index 3 to 275.
		if(result[0] == 0){
			return Arrays.copyOfRange(result,3,3 + (result[1] & 0xff) * 256 + (result[2] & 0xff));
		}else{
			return null;
		}
	}


	@Override
	public synchronized int ptCapture() {
		return getDeviceApi().PTCapture(getCounter());
	}
	@Override
	public synchronized byte[] ptConvertTemplateEx(DataFormat type,byte[] templatedata,int finger){
		// Maps the requested format to the device's format code 0x10–0x13. A null or unmatched
		// type falls back to 0x10, the ANSI code.
		int status = 0x10;

		if(type == DataFormat.ANSI) {
			status = 0x10;
		}else if(type == DataFormat.ISO_FMR) {
			status = 0x11;
		}else if(type == DataFormat.ISO_FMC_NORMAL) {
			status = 0x12;
		}else if(type == DataFormat.ISO_FMC_COMPACT) {
			status = 0x13;
		}

		byte[] result = getDeviceApi().PTConvertTemplateEx((byte)getCounter(), (byte)status, templatedata, finger);

		// Reply layout: status in bytes 0–3, payload length in 4–7, payload from byte 8. Only
		// status 0 yields data; otherwise null is returned.
		int ret = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
		if(ret == 0){
			return Arrays.copyOfRange(result,8, StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8)) + 8);
		}

		return null;
	}

	@Override
	public synchronized int responseCancel() {
		return getDeviceApi().PTGUICancel(getCounter());
	}


	@Override
	public synchronized byte[] responseContinue() {
		return getDeviceApi().PTResponseContinue(getCounter());
	}

	@Override
	public synchronized int grab() {
		return getDeviceApi().PTGrab(getCounter());
	}


	/**
	 * Collects an image in chunks. The device streams pieces with status 101 until status 0 marks
	 * the image complete.
	 */
	public class GrabThread extends Thread {
		public int result = -1;

		public GrabThread() {
		}

		@Override
		public void run() {
			// The finally-less order matters: notifyResult is posted before idle and running are
			// reset, so a callback that immediately starts a new grab is refused as busy.
			idle = false;
			byte[] data = getData();
			notifyResult(MSG_GRAB, data, result);
			idle = true;
			running = false;
		}

		public final byte[] getData() {
			if (DEBUG) {
				Log.i(TAG, "ThreadGRAB==>getData()");
			}
			// Fixed 100000-byte buffer. Chunks are appended at index and the finished image is
			// trimmed to index bytes.
			byte[] grabData = new byte[100000];
			byte[] bData;
			int index = 0;
			int status = grab();
			notifyStatus(status, MSG_GRAB);
			notifyProgress(0, MSG_GRAB);
			// Every reply is reported through notifyStatus before it is handled, so the callback
			// sees each intermediate status, including the terminal one.
			while (true) {

				bData = responseContinue();

				status = StringUtility.bytesToInt(Arrays.copyOfRange(
						bData, 0, 4));
				notifyStatus(status, MSG_GRAB);

				// Chunk length comes from bytes 4–7 and its data starts at byte 8, the same layout
				// the other replies use.
				if (status == 101) {
					byte[] chunk = Arrays.copyOfRange(
							bData,
							8,
							8 + StringUtility.bytesToInt(Arrays.copyOfRange(
									bData, 4, 8)));
					for (int i = 0; i < chunk.length; i++) {
						grabData[index] = chunk[i];
						index += 1;
					}

					// Progress is measured against 95000 bytes; for example, index 47500 gives 50.
					// A value of 0 is not re-sent here.
					float progress = index / 95000.0F * 100.0F;
					if (progress > 0) {
						notifyProgress((int) progress, MSG_GRAB);
					}
				} else if (status == 0) {
					notifyProgress(100, MSG_GRAB);
					result = RESULT_OK;
					return Arrays.copyOf(grabData, index);
				} else if (status < 0) {
					// 采集错误
					responseCancel();
					result = ERR_FAILED;
					return null;
				} else if (status != 47) {
					if (DEBUG) {
						Log.i(TAG, "ThreadGRAB==>getData() 重新采集图片");
					}
					notifyProgress(0, MSG_GRAB);
					index = 0;
				}

				// A stop is noticed only here, after a reply arrives. The worker then cancels
				// twice, reports status 0xc9 and ends with ERR_TIMEOUT.
				if (!running) {
					responseCancel();
					responseCancel();
					notifyStatus(0xc9, MSG_GRAB);
					result = ERR_TIMEOUT;
					return null;
				}
			}
		}

	}

	/**
	 * Captures one template and returns its bytes. The worker field result holds the code passed
	 * to the callback, while the local of the same name holds the data.
	 */
	public class PtCaptureThread extends Thread {
		public int result = -1;

		public PtCaptureThread() {
		}

		@Override
		public void run() {
			idle = false;
			byte[] result = getData();
			if (DEBUG) {
				if (result == null) {
					Log.i(TAG, "ThreadPtCapture==>getData()==null");
				} else {
					Log.i(TAG, "ThreadPtCapture==>getData() data.len=" + result.length);
				}
			}
			if (DEBUG && ptCaptureCallBack == null) {
				Log.i(TAG, "ThreadPtCapture==>ptCaptureCallBack==null");
			}
			notifyResult(MSG_PT_CAPTURE, result, this.result);
			idle = true;
			running = false;
		}

		public final byte[] getData() {

			byte[] data;

			// The first status comes from the start command's own return value; later ones come
			// from the first 4 bytes of each responseContinue reply.
			int status = ptCapture();

			notifyStatus(status, MSG_PT_CAPTURE);
			while (true) {
				byte[] result = responseContinue();
				status = StringUtility.bytesToInt(Arrays.copyOfRange(
						result, 0, 4));
				notifyStatus(status, MSG_PT_CAPTURE);
				if (status == 0) {
					// 识别完成
					if (result.length >= 10) {
						// A status-0 reply shorter than 10 bytes is taken as a failed capture.
						// Otherwise bytes 4–7 give the template length and the template starts at
						// byte 8.
						int templateSize = StringUtility.bytesToInt(Arrays
								.copyOfRange(result, 4, 8));
						if (DEBUG) {
							Log.i(TAG,
									"ThreadPtCapture==>getData() result.leng="
											+ result.length + " templateSize="
											+ templateSize);
						}
						data = Arrays.copyOfRange(result, 8,
								8 + templateSize);
						this.result = RESULT_OK;
						return data;
					} else {
						// 识别完成 并且 失败
						responseCancel();
						this.result = ERR_FAILED;
						return null;
					}
				} else if (status < 0) {
					// 采集完成 失败
					if (DEBUG) {
						Log.i(TAG, "ThreadPtCapture==>getData() 采集完成 失败");
					}
					responseCancel();
					this.result = ERR_FAILED;
					return null;
				}
				if (!running) {
					responseCancel();
					responseCancel();
					notifyStatus(0xc9, MSG_PT_CAPTURE);
					this.result = ERR_TIMEOUT;
					return null;
				}
			}
		}
	}

	/**
	 * Enrolls a finger. On success the field result is the finger number the device assigned
	 * rather than RESULT_OK, which the handler passes on to the callback.
	 */
	public class EnrollThread extends Thread {
		public int result = -1;

		public EnrollThread() {
		}

		@Override
		public void run() {
			idle = false;
			byte[] data = getData();
			notifyResult(MSG_ENROLL, data, result);
			idle = true;
			running = false;
		}

		public final byte[] getData() {
			byte[] data = null;

			// Reset so a reused thread object doesn't report a stale number. The local byte[]
			// named result below hides this field, hence this.result.
			result = -1;

			int status = enroll();
			notifyStatus(status, MSG_ENROLL);

			while (true) {

				byte[] result = responseContinue();

				status = StringUtility.bytesToInt(Arrays.copyOfRange(
						result, 0, 4));
				notifyStatus(status, MSG_ENROLL);
				if (status == 0) {
					// 识别完成
					this.result = StringUtility.bytesToInt(Arrays.copyOfRange(
							result, 8, 12));//获取返回的指抹编号
					// Enroll replies put the finger number in bytes 8–11, so the template starts
					// at byte 12 instead of 8; its length is still taken from bytes 4–7.
					data = Arrays.copyOfRange(result, 12,
							12 + StringUtility.bytesToInt(Arrays.copyOfRange(
									result, 4, 8)));
					break;
				} else if (status < 0) {
					// 采集完成 失败
					this.result = ERR_FAILED;
					if (DEBUG) {
						Log.i(TAG, "ThreadEnroll==>getData() 采集完成 失败");
					}
					responseCancel();
					responseCancel();
					data = null;
					break;
				}
				if (!running) {
					responseCancel();
					responseCancel();
					this.result = ERR_TIMEOUT;
					notifyStatus(0xc9, MSG_ENROLL);
					data = null;
					break;
				}
			}
			return data;
		}
	}

	/**
	 * Checks a captured finger against the given template. Only status codes count here, and no
	 * data comes back.
	 */
	public class TemplateVerifyThread extends Thread {
		public char[] templateData;

		public TemplateVerifyThread(char[] templateData) {
			this.templateData = templateData;
		}

		@Override
		public void run() {
			idle = false;
			int result = verifyTemplate(templateData);

			if (DEBUG && templateVerifyCallBack == null) {
				Log.i(TAG, "ThreadTemplateVerify==>templateVerifyCallBack==null");
			}

			notifyResult(MSG_TEMPLATE_VERIFY, null, result);
			idle = true;
			running = false;
		}

		public int verifyTemplate(char[] templateData) {
			int status = -1;
			// The template length is passed as the finger argument of Verify. A null templateData
			// throws here on the worker thread, before any callback is posted.
			Verify(templateData, templateData.length);

			while (true) {
				byte[] result = responseContinue();
				//获取状态码
				status = StringUtility.bytesToInt(Arrays.copyOfRange(
						result, 0, 4));

				notifyStatus(status, MSG_TEMPLATE_VERIFY);
				if (status == 0) {
					// 识别完成
					return RESULT_OK;
				} else if (status == 0x30) {// 0x30 -认证失败
					// Device status 0x30 becomes ERR_MISMATCH, which the handler reports as false
					// with -3.
					return ERR_MISMATCH;
				} else if (status < 0) {
					responseCancel();
					return ERR_FAILED;
				}

				if (!running) {
					responseCancel();
					responseCancel();
					notifyStatus(0xc9, MSG_TEMPLATE_VERIFY);
					return ERR_TIMEOUT;
				}
			}
		}
	}


	/**
	 * 一对多　验证
	 */
	public class IdentificationThread extends Thread {
		/**
		 * The order of notifyResult before idle and running are reset is the same as in the other
		 * workers.
		 */
		@Override
		public void run() {
			idle = false;
			int result = verifyAll();
			if (DEBUG && identificationCallBack == null) {
				Log.i(TAG, "ThreadVerifyALL==>verifyALLCallBack==null");
			}
			notifyResult(MSG_IDENTIFICATION, null, result);
			idle = true;
			running = false;
		}

		/**
		 * Returns the matched finger number from bytes 8–11 on status 0. Every failure path
		 * returns a negative code, which the handler's arg2 >= 0 test depends on.
		 */
		public int verifyAll() {
			int status = -1;
			verifyALL();
			while (true) {
				byte[] data = responseContinue();
				status = StringUtility.bytesToInt(Arrays.copyOfRange(
						data, 0, 4));

				notifyStatus(status, MSG_IDENTIFICATION);

				if (status == 0) {
					// 识别完成
					return StringUtility.bytesToInt(Arrays.copyOfRange(
							data, 8, 12));//设备返回的指抹编号
				}else if (status == 0x30) {// 0x30 -认证失败
					return ERR_MISMATCH;

				} else if (status < 0) {
					responseCancel();
					return ERR_FAILED;
				}

				if (!running) {
					responseCancel();
					responseCancel();

					notifyStatus(0xc9, MSG_IDENTIFICATION);

					return ERR_TIMEOUT;
				}
			}
		}
	}

	/**
	 * The key is the hex string from readMmcCid turned into bytes. It returns null when no CID
	 * line could be read, and it goes through the Context-taking device call (fi = 1).
	 */
	@Deprecated
	public byte[] encryptWithCid(byte[] src, int len) {
		String cid = readMmcCid();
		if(cid.length()<=0){
			return null;
		}
		byte[] key = StringUtility.hexString2Bytes(cid);
		return cryptBlocks(src, len, (byte)0, key ,key.length,1);
	}

	/**
	 * Each char of keyText is narrowed to its low 8 bits, so characters above U+00FF lose their
	 * high byte. Mode byte 0 is the same mode used for encryptWithCid.
	 */
	@Deprecated
	public byte[] encryptWithString(byte[] src, int len,String keyText) {
		if(keyText == null || keyText.length() <0){
			return null;
		}

		char[] keyChars = keyText.toCharArray();
		byte[] key =  new byte[keyChars.length];
		for(int i=0;i<keyChars.length;i++){
			key[i] = (byte)keyChars[i];
		}

		return cryptBlocks(src, len, (byte)0, key ,key.length,0);
	}

	@Deprecated
	public byte[] decryptWithCid(byte[] src, int len) {
		String cid = readMmcCid();
		if(cid.length()<=0){
			return null;
		}
		byte[] key = StringUtility.hexString2Bytes(cid);
		return cryptBlocks(src, len, (byte)1, key ,key.length, 1);
	}

	/**
	 * The same key conversion as encryptWithString, but with mode byte 1, the mode the decrypt
	 * methods use.
	 */
	@Deprecated
	public byte[] decryptWithString(byte[] src, int len,String keyText) {
		if(keyText == null || keyText.length() <0){
			return null;
		}

		char[] keyChars = keyText.toCharArray();
		byte[] key =  new byte[keyChars.length];
		for(int i=0;i<keyChars.length;i++){
			key[i] = (byte)keyChars[i];
		}

		return cryptBlocks(src, len, (byte)1, key ,key.length,0);
	}

	/**
	 * Only an 8-byte key is accepted; any other length or null gives null before the device is
	 * called.
	 */
	@Deprecated
	public byte[] decryptWithKey(byte[] src, int len,byte[] key){
		if(key == null ||  key.length != 8){
			return null;
		}
		return cryptBlocks(src, len, (byte)1, key ,key.length,0);
	}


	@Override
	public synchronized void startPtCapture() {
		if (DEBUG) {
			InfoLog.log(new StringBuilder("StartPtCapture =>runing=").append(running).append(" ,isStop="), idle, TAG);
		}
		// When busy, the refusal is reported only as status 0xca through the capture callback; no
		// thread starts and no completion is posted.
		if (running || !idle) {
			notifyStatus(0xca, MSG_PT_CAPTURE);
			return;
		}
		// Set while still holding the monitor, so a second start on another thread sees running
		// and is refused.
		running = true;
		new PtCaptureThread().start();
	}

	@Override
	public synchronized void startGRAB() {
		if (DEBUG) {
			InfoLog.log(new StringBuilder("StartGRAB =>runing=").append(running).append(" ,isStop="), idle, TAG);
		}
		if (running || !idle) {
			notifyStatus(0xca, MSG_GRAB);
			return;
		}
		running = true;
		new GrabThread().start();
	}


	@Override
	public synchronized void startTemplateVerify(char[] templateData) {
		if (DEBUG) {
			InfoLog.log(new StringBuilder("StartTemplateVerify =>runing=").append(running).append(" ,isStop="), idle, TAG);
		}
		if (running || !idle) {
			notifyStatus(0xca, MSG_TEMPLATE_VERIFY);
			return;
		}
		running = true;
		new TemplateVerifyThread(templateData).start();
	}

	@Override
	public synchronized void startEnroll() {
		if (DEBUG) {
			InfoLog.log(new StringBuilder("StartEnroll =>runing=").append(running).append(" ,isStop="), idle, TAG);
		}
		if (running || !idle) {
			notifyStatus(0xca, MSG_ENROLL);
			return;
		}
		running = true;
		new EnrollThread().start();
	}

	@Override
	public synchronized void startIdentification() {
		if (DEBUG) {
			InfoLog.log(new StringBuilder("StartIdentification =>runing=").append(running)
					.append(" ,isStop="), idle, TAG);
		}
		if (running || !idle) {
			notifyStatus(0xca, MSG_IDENTIFICATION);
			return;
		}
		running = true;
		new IdentificationThread().start();
	}

	/**
	 * Each stop clears the same static flag, so any stop method ends whichever worker is active,
	 * not only the one its name suggests.
	 */
	@Override
	public synchronized void stopGRAB() {
		running = false;
	}

	@Override
	public synchronized void stopEnroll() {
		running = false;
	}
	
	@Override
	public synchronized void stopPtCapture() {
		running = false;
	}

	@Override
	public synchronized void stopTemplateVerify() {
		running = false;
	}

	@Override
	public synchronized void stopIdentification() {
		running = false;
	}

	/**
	 * Setters are not synchronized. A callback set to null while a worker runs makes later
	 * notifications get skipped.
	 */
	@Override
	public void setGrabCallBack(GRABCallBack grabCallBack) {
		this.grabCallBack = grabCallBack;
	}

	@Override
	public void setEnrollCallBack(EnrollCallBack enrollCallBack) {
		this.enrollCallBack = enrollCallBack;
	}

	@Override
	public void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack) {
		this.ptCaptureCallBack = ptCaptureCallBack;
	}

	@Override
	public void setIdentificationCallBack(
			IdentificationCallBack verifyALLCallBack) {
		this.identificationCallBack = verifyALLCallBack;
	}

	@Override
	public void setTemplateVerifyCallBack(TemplateVerifyCallBack TemplateVerifyCallBack) {
		this.templateVerifyCallBack = TemplateVerifyCallBack;
	}

	/**
	 * Sends two device commands, PTInfo then the one inside getID. When PTInfo fails, the returned
	 * info has only the ID filled in.
	 */
	@Override
	public synchronized FingerprintInfo getPTInfo() {
		FingerprintInfo info = new FingerprintInfo();
		byte[] data = null;
		data = getDeviceApi().PTInfo(getCounter());
		int status = StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4));
		if (status == 0 && data.length >= 12) {
			byte[] versionBytes = Arrays.copyOfRange(data, 8, 12);
			int versionNo = versionBytes[3] & 0xff;
			int other_version = versionBytes[2] & 0xff;
			// Version bytes are read from reply bytes 8–11. The pair byte[3] = 5 and byte[2] = 0
			// gives a fixed name; otherwise the four bytes are reversed and shown as hex.
			if(versionNo == 5 && other_version == 0 ){
				info.setVersions("TCETC1(TCD58v3)");
			}else{
				byte[] result = new byte[4];
				for (int i = 0; i <= 3; i++) {
					result[i] = versionBytes[3 - i];
				}
				info.setVersions(StringUtility.bytesHexString(result));
			}
		}
		info.setId(getID());
		return info;
	}

	/**
	 * Rejects null, empty and non-hex input before any command is sent. The byte count goes to the
	 * device as a char, and only a device return of 0 is success.
	 */
	@Override
	public synchronized boolean setID(String IDCode) {
		if (IDCode == null || IDCode.length() == 0) {
			return false;
		}

		if (!StringUtility.isHexNumberRex(IDCode)) {
			return false;
		}

		char[] id = StringUtility.hexString2Chars(IDCode);

		if (getDeviceApi().PTSetAppData(getCounter(), id ,(char)id.length ) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized String getID() {
		// Stays empty when the reply status is nonzero or the stored length is 0. Otherwise bytes
		// 8 onward, for the length in bytes 4–7, are shown as hex.
		String ID = "";
		byte[] data = getDeviceApi().PTGetAppData(getCounter());
		if (StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4)) == 0) {
			int len = StringUtility.bytesToInt(Arrays.copyOfRange(data, 4, 8));
			if (len > 0) {
				ID = StringUtility.bytesHexString(Arrays.copyOfRange(data, 8, 8+len));
			}

		}
		return ID;
	}

	/**
	 * Writes data as an 8-bit grayscale BMP 256 pixels wide. Empty data or an empty path gives
	 * false without writing.
	 */
	@Override
	public boolean generateImg(byte[] data, String path) {
		if(data == null || data.length==0){
			return false;
		}
		if(path==null || path.length()==0){
			return false;
		}
		int pos = 0;
		//固定宽256
		int width = 256;
		// The height rounds down; for example, 92160 bytes gives 360 rows. Leftover bytes beyond
		// whole rows of 256 are not drawn.
		int heigth = data.length/width;

		// 14-byte file header plus 40-byte info header plus 256 palette entries of 4 bytes: 14 +
		// 40 + 1024 = 1078.
		int offset = 1078;
		byte[] bitmap = new byte[offset];
		byte[] bf_type = {'B', 'M'};// 文件类型

		for (int i = 0; i < bf_type.length; i++) {
			bitmap[pos++] = bf_type[i];// 固定头文件，用来记录是否为BMP
		}

		// Each 4-byte field copies int2Bytes's output in reverse order. The size counts all of
		// data, not just the whole rows.
		byte[] bf_size = StringUtility.int2Bytes(data.length + offset);
		for (int i = 0; i < 4; i++) {// 圖片的總大小
			bitmap[pos + i] = bf_size[3 - i];
		}
		pos += 4;

		byte[] bf_reserved1 = {0, 0};// 保留字段
		for (int i = 0; i < bf_reserved1.length; i++) {
			bitmap[pos++] = bf_reserved1[i];
		}

		byte[] bf_reserved2 = {0, 0};// 保留字段
		for (int i = 0; i < bf_reserved2.length; i++) {
			bitmap[pos++] = bf_reserved2[i];
		}

		byte[] bf_off_bits = StringUtility.int2Bytes(offset);// 圖片的偏移地址
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bf_off_bits[3 - i];
		}
		pos += 4;

		byte[] bi_size = StringUtility.int2Bytes(40);// 圖片結構體的大小
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_size[3 - i];
		}
		pos += 4;

		byte[] bi_width = StringUtility.int2Bytes(width);// 圖片的寬
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_width[3 - i];
		}
		pos += 4;

		byte[] bi_height = StringUtility.int2Bytes(heigth);// 圖片的高
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_height[3 - i];
		}
		pos += 4;

		byte[] bi_planes = {1, 0};// 位面數
		for (int i = 0; i < 2; i++) {
			bitmap[pos + i] = bi_planes[i];
		}
		pos += 2;

		byte[] bi_bit_count = {8, 0};// 圖片位數，8位灰度
		for (int i = 0; i < 2; i++) {
			bitmap[pos + i] = bi_bit_count[i];
		}
		pos += 2;

		byte[] bi_compression = {0, 0,0 ,0};// 是否壓縮
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_compression[i];
		}
		pos += 4;

		// 圖片的大小，此處為0
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_compression[i];
		}
		pos += 4;

		byte[] bi_x_px_per_meter = {0, 0, 0, 0};// 水平像素
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_x_px_per_meter[i];
		}
		pos += 4;

		byte[] bi_y_px_per_meter = {0, 0, 0, 0};// 垂直像素
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_y_px_per_meter[i];
		}
		pos += 4;

		byte[] bi_clr_used = {0, 0, 0, 0};// 使用的色彩 此處為0
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_clr_used[i];
		}
		pos += 4;

		byte[] bi_clr_important = {0, 0, 0, 0};// 重要顏色 ,此處為0
		for (int i = 0; i < 4; i++) {
			bitmap[pos + i] = bi_clr_important[i];
		}
		pos += 4;

		byte[] colorus = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};// 圖片顏色 保留字節，每個圖片都設置為0

		// The palette maps each value i to gray (i, i, i), so pixel bytes are used directly as
		// brightness.
		for (int i = 0; i < 256; i++) {
			bitmap[pos + i * 4] = (byte) i;
			bitmap[pos + i * 4 + 1] = (byte) i;
			bitmap[pos + i * 4 + 2] = (byte) i;
			bitmap[pos + i * 4 + 3] = colorus[3];
		}

		byte[] file = new byte[bitmap.length+data.length];
		for (int i = 0; i < bitmap.length; i++) {
			file[i] = bitmap[i];
		}
		// BMP stores the bottom row first, so the last row of data is written first; for example,
		// with 360 rows, file row 0 takes data row 359.
		for (int i = 0; i < heigth; i++) {
			for (int j = 0; j < width; j++) {
				file[bitmap.length + i * width + j] = data[data.length - (i + 1) * width+ j];
			}
		}
		// Write errors are printed inside saveFile, which reports whether the file was written.
		return saveFile(path, file);
	}

	/**
	 * 建立檔案，並儲存圖片
	 */
	public final boolean saveFile(String path, byte[] data) {
		// Creates the file when missing and overwrites any content. Any open or write error
		// returns false; an error while closing is printed but still returns true.
		OutputStream out = null;
		File file = null;
		try {
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(file);

			try {
				out.write(data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}


	/**
	 * Runs the command in a shell and keeps only the first output line. It returns an empty string
	 * when the shell fails or prints nothing, which is what the CID callers check.
	 */
	public final String readMmcCid(){
		Process process = null;
		OutputStream outs = null;
		BufferedReader br = null;
		String res = "";
		String cmd = "cat /sys/class/mmc_host/mmc*/mmc1:*/cid";
		try {
			process = Runtime.getRuntime().exec("sh");
			//写命令
			outs = process.getOutputStream();
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if(outs != null){
				outs.write(cmd.getBytes());//输出命令到控制台,相当于在控制台输入一句话
				outs.write("\n".getBytes());
				outs.flush();//记得刷新
				// exit is queued after the command so the shell ends once the command has run;
				// readLine waits for the first line of output or end of stream.
				outs.write("exit\n".getBytes());//如果你的命令执行完成，记得退出
				//读命令
				String line = br.readLine();
				if(line != null){
					if(line.length()>0){
						res = line;
					}
				}
			}
		} catch (IOException e) {
			Log.d(TAG,"IOException " +e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
			try {
				if (outs != null) {
					outs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (process != null) {
					process.getErrorStream().close();
					process.destroy();
				}
			} catch (Exception e) {
			}
		}

		return res;
	}


}
