/*
 * Drives a serial fingerprint module through native DeviceAPI calls and turns Java arguments into
 * the two-char parameter arrays those calls take. A buffer is passed as its selector value in the
 * first char, and a flash page as low byte then high byte, with a mode char of 0x00 for buffer or
 * 0x01 for page; a native status of 0 means success. Image capture runs in the background:
 * startUPImage sets the shared volatile running flag and starts ImageGrabThread, which polls for a
 * finger, starts ProgressThread, reads the image and reports through sendMessage. The Handler
 * hands those messages to the registered callback on the thread that built the singleton, so
 * getInstance must first be called on a thread with a Looper. generateImg wraps raw gray pixels in
 * an 8-bit BMP file.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.FingerprintWithTLK1NC;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One shared instance is handed out by getInstance, and every hardware call goes through the
 * DeviceAPI singleton; the synchronized methods take this instance's lock.
 */
public class FingerprintWithTLK1NCImpl implements IFingerprintWithTLK1NC {

	public DeviceConfiguration_qcom configuration;// 配置信息
	/**
	 * sendMessage stamps every message with this value, and handleMessage ignores messages with
	 * any other what.
	 */
	public int messageWhat=1;
	public Handler handler;
	/**
	 * Set by startUPImage and cleared by ImageGrabThread once the grab ends; ProgressThread loops
	 * only while it is true.
	 */
	public volatile boolean running = false;// 线程是否运行
	/**
	 * Reset to false on each start and read on every polling pass of grabImage and ProgressThread.
	 */
	public volatile boolean cancelled = false;// 用户是否取消
	/**
	 * Read on the handler's thread; startUPImage replaces it on every call, even when a grab is
	 * already running.
	 */
	public FingerprintWithTLK1NC.IUPImageCallback callback = null;// 图像采集结果回调

	public static FingerprintWithTLK1NCImpl instance;

	/**
	 * These types travel in Message.arg1 and pick the branch in handleMessage, while arg2 carries
	 * a progress value or a result code.
	 */
	public final int progressType = 3;// 进度回调
	public final int completeType = 5;// 完成回调
	public final int infoType = 2;// 信息回调

	/**
	 * One of these ends up in resultCode and reaches onComplete as its third argument.
	 */
	public int successCode = 0;// 成功
	public int failureCode = -1;// 采集失败
	public int timeoutCode = -2;// 超时

	public DeviceAPI getDeviceApi(){
		return DeviceAPI.getInstance();
	}

	/**
	 * The class lock guards lazy creation, so the first caller's thread is the one whose Looper
	 * the Handler binds to.
	 */
	public static synchronized FingerprintWithTLK1NCImpl getInstance() throws ConfigurationException {
		if (instance == null) {
			synchronized (FingerprintWithTLK1NCImpl.class) {
				if (instance == null)
					instance = new FingerprintWithTLK1NCImpl();
			}
		}
		return instance;
	}
	public String logTag="FingerprintWithTLK1NC";

	/**
	 * Android's no-argument Handler constructor binds to the calling thread's Looper and throws if
	 * that thread has none, so callbacks run on the constructing thread.
	 */
	public FingerprintWithTLK1NCImpl() throws ConfigurationException {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if ((messageWhat == msg.what) && (callback != null)) {
					switch (msg.arg1) {
					case infoType:
						callback.messageInfo(msg.obj.toString());
						break;
					case progressType:
						callback.progress(msg.arg2);
						break;
					case completeType:
						// A null payload marks failure: a cancel, a failed read or a timeout gives
						// onComplete(false, null, code), while success passes the image bytes and
						// successCode.
						if (msg.obj != null) {
							callback.onComplete(true, (byte[]) msg.obj, msg.arg2);
						} else {
							callback.onComplete(false, null, msg.arg2);
						}
						break;
					default:
						break;
					}
				}
			}
		};
		configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();		
	}

	/**
	 * Can be called from worker threads; the message is only queued, so the callback runs later on
	 * the handler's thread, in send order.
	 */
	public final void sendMessage(int type, int value, Object data) {
		Message msg = Message.obtain();
		msg.arg1 = type;
		msg.arg2 = value;
		msg.obj = data;
		msg.what = this.messageWhat;
		this.handler.sendMessage(msg);
	}

	/**
	 * Creates the file if it is missing and overwrites it, returning true only after every byte is
	 * written; IO errors are printed and give false.
	 */
	public final boolean saveToFile(String filePath, byte[] data) {
      OutputStream out = null;
      try {
      	File file=new File(filePath);
		      if (!file.exists() ) {
		          file.createNewFile();
		      }
      	out = new FileOutputStream(file);
          out.write(data, 0, data.length);
          out.close();
          // Clearing out after the explicit close keeps the finally block from closing the stream
          // a second time.
          out = null;
          return true;
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          try {
              if (out != null) {
                  out.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      return false;
	}

	@Override
	public synchronized boolean init() {
		// Device name, UART and baud rate all come from the configuration built in the
		// constructor.
		if (getDeviceApi().DAJFingerInit(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate()) == 0)
			return true;
		else
			return false;
	}

	@Override
	public synchronized boolean free() {
		if (getDeviceApi().DAJFingerFree(configuration.getDeviceName()) == 0)
			return true;
		else
			return false;
	}

	@Override
	public synchronized int fingerGETImage() {
		return getDeviceApi().DAJfingerGETImage();
	}

	@Override
	public synchronized boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum buffer) {
		// Only the first char carries the buffer selector; the second stays zero, the default for
		// a new char array.
		char[] bufferChars = new char[2];
			bufferChars[0] = (char) buffer.value;
		if (getDeviceApi().DAJfingerStoreChar((char) 0x00, bufferChars) == 0) {
			return true;
		} else
			return false;
	}

	@Override
	public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
	    // Pages 0 to 127 are accepted and anything else throws. Page 100 becomes {100, 0}, so in
	    // this range the high byte is always 0.
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      char low = (char)(pageID & 0xFF);
	      char high = (char)(pageID >> 8 & 0xFF);
	      char[] pageChars = new char[2];
	      pageChars[0] = low;
	      pageChars[1] = high;
	      
	      if (getDeviceApi().DAJfingerStoreChar((char) 0x01, pageChars) == 0) {
				return true;
			} else
				return false;
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum buffer) {
		char[] bufferChars = new char[2];
		bufferChars[0] = (char) buffer.value;
		char[] response = getDeviceApi().DAJfingerUPTemplate((char) 0x00, bufferChars);
		// response[0] is the status and chars 2 to 1025 are the 1024 template bytes; response[1]
		// is not read. Arrays.copyOfRange pads with zeros if the response is shorter.
		if (response[0] == 0)
			return StringUtility.charsTobytes(Arrays.copyOfRange(response, 2, 1026),
					Arrays.copyOfRange(response, 2, 1026).length);
		else
			return null;
	}

	@Override
	public byte[] fingerUPTemplateFromFlashPage(int pageID) {
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      char low = (char)(pageID & 0xFF);
	      char high = (char)(pageID >> 8 & 0xFF);
	      char[] pageChars = new char[2];
	      pageChars[0] = low;
	      pageChars[1] = high;
	      char[] response = getDeviceApi().DAJfingerUPTemplate((char) 0x01, pageChars);
	      if (response[0] == 0)
				return StringUtility.charsTobytes(Arrays.copyOfRange(response, 2, 1026),
						Arrays.copyOfRange(response, 2, 1026).length);
	      else {
				return null;
			}
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData) {
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      // The page is checked first, so a bad page reports the PageID error even when the data
	      // is also wrong; the template must be exactly 1024 bytes.
	      if ((templateData != null) && (templateData.length == 1024))
	      {
	        char low = (char)(pageID & 0xFF);
	        char high = (char)(pageID >> 8 & 0xFF);
	        char[] pageChars = new char[2];
	        pageChars[0] = low;
	        pageChars[1] = high;
	        char[] templateChars = StringUtility.bytesTochars(templateData, templateData.length);
	        if (getDeviceApi().DAJfingerDOWNTemplate((char) 0x01, pageChars, templateChars) == 0) {
				return true;
			} else {
				return false;
			}
	      }
			throw new IllegalArgumentException("templateData error");
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum buffer, byte[] templateData) {
		char[] bufferChars = new char[2];
			bufferChars[0] = (char) buffer.value;
		// Unlike the page variant, any non-null length is accepted here. The mode literal 00 is
		// octal zero, the same buffer mode as 0x00.
		if (templateData != null) {
			char[] templateChars = StringUtility.bytesTochars(templateData, templateData.length);
			if (getDeviceApi().DAJfingerDOWNTemplate((char) 00, bufferChars, templateChars) == 0) {
				return true;
			} else {
				return false;
			}
		}
		throw new IllegalArgumentException("templateData error");
	}

	@Override
	public boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum buffer1, FingerprintWithTLK1NC.BufferEnum buffer2) {
		char[] bufferChars1 = new char[2];
			bufferChars1[0] = (char) buffer1.value;
		char[] bufferChars2 = new char[2];
			bufferChars2[0] = (char) buffer2.value;
		// Each side of the comparison is a mode char plus its two-char argument, here both in
		// buffer mode; only a native 0 gives true.
		if (getDeviceApi().DAJfingerPKTemplate((char) 0x00, bufferChars1, (char) 0x00, bufferChars2) == 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean fingerPKTemplatePage(int pageID1, int pageID2) {
	    // pageID1 is checked before pageID2, and either one out of range throws the same message.
	    if ((pageID1 >= 0) && (pageID1 <= 127))
	    {
	      if ((pageID2 >= 0) && (pageID2 <= 127))
	      {
	        char low1 = (char)(pageID1 & 0xFF);
	        char high1 = (char)(pageID1 >> 8 & 0xFF);
	        char[] pageChars1 = new char[2];
	        pageChars1[0] = low1;
	        pageChars1[1] = high1;
	        char low2 = (char)(pageID2 & 0xFF);
	        char high2 = (char)(pageID2 >> 8 & 0xFF);
	        char[] pageChars2 = new char[2];
	        pageChars2[0] = low2;
	        pageChars2[1] = high2;
	        if (getDeviceApi().DAJfingerPKTemplate((char) 0x01, pageChars1, (char) 0x01, pageChars2) == 0) {
				return true;
			} else {
				return false;
			}
	      }
	      throw new IllegalArgumentException("PageID error");
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum buffer) {
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      char low = (char)(pageID & 0xFF);
	      char high = (char)(pageID >> 8 & 0xFF);
	      char[] pageChars = new char[2];
	      pageChars[0] = low;
	      pageChars[1] = high;
	      char[] bufferChars = new char[2];
	      bufferChars[0] = (char)(buffer.value);
	      // The page goes first and the buffer second; fingerPKTemplate2 sends the same pair in
	      // the opposite order.
	      if (getDeviceApi().DAJfingerPKTemplate((char) 0x01, pageChars, (char) 0x00, bufferChars) == 0) {
				return true;
			} else {
				return false;
			}
	    }
	    throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerPKTemplate2(FingerprintWithTLK1NC.BufferEnum buffer, int pageID) {
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      char low = (char)(pageID & 0xFF);
	      char high = (char)(pageID >> 8 & 0xFF);
	      char[] pageChars = new char[2];
	      pageChars[0] = low;
	      pageChars[1] = high;
	      char[] bufferChars = new char[2];
			bufferChars[0] = (char) buffer.value;
	      if (getDeviceApi().DAJfingerPKTemplate((char) 0x00, bufferChars, (char) 0x01, pageChars) == 0) {
				return true;
			} else {
				return false;
			}
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum buffer, int startPageID, int mbCount) {
		char[] bufferChars = new char[2];
			bufferChars[0] = (char) buffer.value;
			
		    // No range check is applied here, so only the low 16 bits of startPageID and mbCount
		    // reach the module. A start of 0 with a count of 128 sends {0, 0} and {128, 0}.
		    char startLow = (char)(startPageID & 0xFF);
		    char startHigh = (char)(startPageID >> 8 & 0xFF);
		    char[] startChars = new char[2];
		    startChars[0] = startLow;
		    startChars[1] = startHigh;
		    
		    char countLow = (char)(mbCount & 0xFF);
		    char countHigh = (char)(mbCount >> 8 & 0xFF);
		    char[] countChars = new char[2];
		    countChars[0] = countLow;
		    countChars[1] = countHigh;
		    
		char[] response = getDeviceApi().DAJfingerSearchTemplate(
				bufferChars, startChars, countChars);
		if (response[0] == 0) {
			int i = response[2];
			int j = response[3];
			// Shift binds tighter than OR, so this is (j << 8) | i. Bytes 5 and 1 give 261, the
			// matched page; a non-zero status gives -1.
			return i | j << 8;
		} else {
			return -1;
		}

	}

	@Override
	public boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum buffer) {
		char[] bufferChars = new char[2];
			bufferChars[0] = (char) buffer.value;
		if (getDeviceApi().DAJfingerDELTemplate((char) 0x00, bufferChars) == 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean fingerDELTemplatePageID(int pageID) {
	    if ((pageID >= 0) && (pageID <= 127))
	    {
	      char low = (char)(pageID & 0xFF);
	      char high = (char)(pageID >> 8 & 0xFF);
	      char[] pageChars = new char[2];
	      pageChars[0] = low;
	      pageChars[1] = high;
	      // Mode 0x01 names a flash page, while fingerDELTemplateBufferID sends mode 0x00 with a
	      // buffer selector.
	      if (getDeviceApi().DAJfingerDELTemplate((char) 0x01, pageChars) == 0) {
				return true;
			} else {
				return false;
			}
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerCLEARTemplate() {
		if (getDeviceApi().DAJfingerCLEARTemplate() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean fingerCLEARTemplateBuffer() {
		if (getDeviceApi().DAJfingerCLEARTemplateBuffer() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int fingerGETTemplateCount() {
		int count = getDeviceApi().DAJfingerGETTemplateCount();
		// Both branches return the native value, so negative values pass through unchanged.
		if (count != 0) {
			return count;
		} else {
			return 0;
		}
	}

	@Override
	public String getVersion() {
		char[] response = getDeviceApi().DAJfingerGETInfo();
		if ((response == null) || (response[0] != 0)) {
			return null;
		}
		// response[1] holds the text length, and the text starts at index 2. {0, 3, 'a', 'b', 'c'}
		// gives "abc"; a null response or non-zero status gives null.
		return new String(Arrays.copyOfRange(response, 2, response[1] + 2));
	}

	@Override
	public synchronized void startUPImage(FingerprintWithTLK1NC.IUPImageCallback callback) {
		this.callback = callback;
		LogUtility_qcom.myLogDebug(logTag, "startUPImage =>runing=" + this.running);
	      // Because the method is synchronized, two calls cannot both pass this check. A second
	      // call only posts an info message and starts no new thread.
	      if (this.running)
	      {
	        sendMessage(infoType, 0, FingerprintWithTLK1NC.getStatusMsg(202));
	        return;
	      }
	    this.cancelled = false;
	    this.running = true;
	    // A new grab thread with a 3000 ms timeout starts in single-image mode.
	    new ImageGrabThread(3000, true).start();
	}

	@Override
	public int getBaudRate() {
		return getDeviceApi().DAJfingerGetBaudRate();
	}
	
    /**
     * Started by grabImage once a finger is detected; it posts a native progress reading every 100
     * ms until running is cleared or cancelled is set.
     */
    public class ProgressThread
      extends Thread
    {
      public ProgressThread() {}
      public void run()
      {
        while ((running) && (!cancelled))
        {
          int progress = getDeviceApi().DAJfingerUPImageProgress();
	      QcomLogUtil.log("Progress =", progress,logTag);
          sendMessage(progressType, progress, null);
          SystemClock.sleep(100L);
        }
      }
    }
	
    public class ImageGrabThread extends Thread {
    	public int timeoutMillis = 0;// ms
    	/**
    	 * Starts as failureCode, but every return path of grabImage overwrites it through
    	 * reportError.
    	 */
    	public int resultCode = failureCode;
    	public boolean singleImage;
    	
		public ImageGrabThread(int timeoutMillis, boolean single) {
			this.timeoutMillis = timeoutMillis;
			this.singleImage = single;
		}

		@Override
		public void run() {
			// Progress 0 is posted first, and 100 only after a non-null image.
			sendMessage(progressType, 0, null);
			byte[] imageData = null;
			if ((imageData = grabImage()) != null) {
				sendMessage(progressType, 100, null);// 进度100%

			}
			// Running is cleared before the complete message is queued. This also ends
			// ProgressThread's loop and lets the callback start the next grab.
			running = false;
			sendMessage(completeType, resultCode, imageData);
		}
		public final byte[] grabImage() {
			LogUtility_qcom.myLogDebug(logTag, "ThreadGRAB==>getData()");
			// Uptime is used, so the 3000 ms window ignores wall-clock changes; with a 50 ms sleep
			// per empty poll, that is roughly 60 polls at most.
			long startTime = android.os.SystemClock.uptimeMillis();
	        byte[] imageBuffer = new byte[102400];
	        // Both parts are copied one after another into imageBuffer, so together they must fit
	        // its 102400 bytes.
	        byte[] partBuffer = new byte[102400];
	        int offset = 0;

	        while (android.os.SystemClock.uptimeMillis() - startTime < timeoutMillis)
	        {
	          if (cancelled)
	          {
	            reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(201));
	            return null;
	          }
	          int imageResult = fingerGETImage();
	          if(imageResult>0)
	          {
	        	// Only one ProgressThread starts per grab, because every path inside this branch
	        	// returns.
	        	new ProgressThread().start();
		        sendMessage(infoType, -1, FingerprintWithTLK1NC.getStatusMsg(1));
	          int dataLen;
	          // Single mode reads part 0x00 in one call; otherwise parts 1 and 2 are read and
	          // joined.
	          if (singleImage)
	          {
	        	  dataLen =  getDeviceApi().DAJfingerUPImage((byte)0x00, imageBuffer);
	        	  QcomLogUtil.log("压缩图片 DAJfingerUPImage dataLen=", dataLen,logTag);
	        		if (dataLen <= 0)
	        		{
	        		  LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
	        		  reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(203));
	        		  return null;
	        		}
	            else
	            {
	            	LogUtility_qcom.myLogDebug(logTag, "采集图片成功");
	                reportError(successCode, FingerprintWithTLK1NC.getStatusMsg(204));
	                // The copy is trimmed to the length the native call reported.
	                return Arrays.copyOfRange(imageBuffer, 0, dataLen);
	          }
	          }else {
				for (int k = 1; k <= 2; k++) {
					QcomLogUtil.log("DAJfingerUPImage k=", k,logTag);
					int partLen = getDeviceApi().DAJfingerUPImage((byte) k, partBuffer);
					QcomLogUtil.log("原始图片 DAJfingerUPImage dataLen=", partLen,logTag);
					if (partLen <= 0) {
						LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
						reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(203));
						return null;
					} else {
						// Parts of 40000 and 36000 bytes give an offset of 76000 and a 76000-byte
						// result.
						System.arraycopy(partBuffer, 0, imageBuffer, offset, partLen);
						offset += partLen;
					}

				}


	        	  
              LogUtility_qcom.myLogDebug(logTag, "采集图片成功");
              reportError(successCode, FingerprintWithTLK1NC.getStatusMsg(204));
              return Arrays.copyOfRange(imageBuffer, 0, offset);
	          }
	          
	          }
	          else
	          {
	            // An empty poll waits 50 ms and then posts an info message, so the caller sees a
	            // steady stream of status messages while no finger is present.
	            android.os.SystemClock.sleep(50L);
	            sendMessage(infoType, -1, FingerprintWithTLK1NC.getStatusMsg(101));
	          }
	        }
        	LogUtility_qcom.myLogDebug(logTag, "采集图片超时");
	        reportError(timeoutCode, FingerprintWithTLK1NC.getStatusMsg(205));
	        return null;
		}

		/**
		 * Also used on success, so every outcome posts exactly one info message and sets the code
		 * that later goes to onComplete.
		 */
		public final void reportError(int code, String msg) {
			resultCode = code;
			sendMessage(infoType, -1, msg);
		}

	}

	@Override
	public boolean generateImg(byte[] imageData, String filePath) {
	    if ((imageData == null) || (imageData.length == 0)) {
			return false;
		}
	    if ((filePath == null) || (filePath.isEmpty()))
	    {

	      return false;
	    }

	    // The width is fixed at 256 and the height is the whole number of rows: 92160 bytes give
	    // 360 rows and a file of 1078 + 92160 = 93238 bytes.
	    int width = 256;
	    int height = imageData.length / width;
	    // 1078 = a 14-byte file header, a 40-byte info header and a 256-entry, 4-byte palette.
	    byte[] header = new byte[1078];
	    
	    header[0] = (byte)'B';
	    header[1] = (byte)'M';
	    byte[] fileSize = StringUtility.int2Bytes(header.length + imageData.length);
	    // Each four-byte field is copied from int2Bytes in reverse order into its BMP slot: file
	    // size at 2, pixel offset at 10, info size at 14, width at 18 and height at 22.
	    for (int k = 0; k < 4; k++) {
			header[(k + 2)] = fileSize[(3 - k)];
		}
	    header[6] = 0;
	    header[7] = 0;
	    header[8] = 0;
	    header[9] = 0;
	    byte[] dataOffset = StringUtility.int2Bytes(header.length);
	    for (int k = 0; k < 4; k++) {
			header[(k + 10)] = dataOffset[(3 - k)];
		}
	    byte[] infoSize = StringUtility.int2Bytes(40);
	    for (int k = 0; k < 4; k++) {
			header[(k + 14)] = infoSize[(3 - k)];
		}
	    byte[] widthBytes = StringUtility.int2Bytes(width);
	    for (int k = 0; k < 4; k++) {
			header[(k + 18)] = widthBytes[(3 - k)];
		}
	    byte[] heightBytes = StringUtility.int2Bytes(height);
	    for (int k = 0; k < 4; k++) {
			header[(k + 22)] = heightBytes[(3 - k)];
		}
	    // One colour plane at 26 and 8 bits per pixel at 28; the zeros from 30 to 53 leave
	    // compression, image size, resolution and colour counts at zero.
	    header[26] = 1;
	    header[27] = 0;
	    header[28] = 8;
	    header[29] = 0;
	    
	    header[30] = 0;
	    header[31] = 0;
	    header[32] = 0;
	    header[33] = 0;
	    for (int k = 0; k < 4; k++) {
			header[(k + 34)] = 0;
		}
	    for (int k = 0; k < 16; k++) {
			header[(k + 38)] = 0;
		}
	    // Palette entry level has blue, green and red all equal to level, so each pixel byte is drawn
	    // as that gray level.
	    for (int level = 0; level < 256; level++)
	    {
	      header[(54 + level * 4)] = ((byte)level);
	      header[(55 + level * 4)] = ((byte)level);
	      header[(56 + level * 4)] = ((byte)level);
	      header[(57 + level * 4)] = 0;
	    }
	    // The header is copied first, then the pixels follow from offset 1078, matching the pixel
	    // offset written at 10.
	    byte[] bmp = new byte[header.length + imageData.length];
	    for (int k = 0; k < header.length; k++) {
			bmp[k] = header[k];
		}
	    for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// BMP rows are stored bottom-up, so output row takes the row-th row counted from
				// the end of the input, and the input's first row appears at the top. If the
				// length is not a multiple of 256, only the last height*256 input bytes are placed.
				bmp[(header.length + col + row * width)] = imageData[(imageData.length - width * (row + 1) + col)];
			}
		}
	    // Write errors are printed and the method returns false when the file could not be
	    // written.
	    return saveToFile(filePath, bmp);
	}

	public byte[] getTemplateData() {
		return null;
	}

	public byte[] getImageData() {
		return null;
	}

	public synchronized int getBufferCount() {
		return 0;
	}

	public synchronized int getStatusCode() {
		return 0;
	}

	
	
}
