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

public class FingerprintWithTLK1NCImpl implements IFingerprintWithTLK1NC {

	public DeviceConfiguration_qcom configuration;// 配置信息
	public int messageWhat=1;
	public Handler handler;
	public volatile boolean running = false;// 线程是否运行
	public volatile boolean cancelled = false;// 用户是否取消
	public FingerprintWithTLK1NC.IUPImageCallback callback = null;// 图像采集结果回调

	public static FingerprintWithTLK1NCImpl instance;

	public final int progressType = 3;// 进度回调
	public final int completeType = 5;// 完成回调
	public final int infoType = 2;// 信息回调

	public int successCode = 0;// 成功
	public int failureCode = -1;// 采集失败
	public int timeoutCode = -2;// 超时

	public DeviceAPI getDeviceApi(){
		return DeviceAPI.getInstance();
	}

	/**
	 * Lazily creates the single shared instance. The constructor may throw ConfigurationException,
	 * in which case no instance is kept.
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

	public FingerprintWithTLK1NCImpl() throws ConfigurationException {
		// The no-argument Handler binds to the Looper of the thread that creates the instance, so
		// all callbacks run on that thread.
		handler = new Handler() {
			public void handleMessage(Message paramMessage) {
				// Messages with a different what, or arriving while no callback is set, are
				// dropped. arg1 selects the callback type.
				if ((messageWhat == paramMessage.what) && (callback != null)) {
					switch (paramMessage.arg1) {
					case infoType:
						callback.messageInfo(paramMessage.obj.toString());
						break;
					case progressType:
						callback.progress(paramMessage.arg2);
						break;
					case completeType:
						if (paramMessage.obj != null) {
							callback.onComplete(true, (byte[]) paramMessage.obj, paramMessage.arg2);
						} else {
							callback.onComplete(false, null, paramMessage.arg2);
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

	public final void sendMessage(int paramInt1, int paramInt2, Object paramObject) {
		Message localMessage = Message.obtain();
		localMessage.arg1 = paramInt1;
		localMessage.arg2 = paramInt2;
		localMessage.obj = paramObject;
		localMessage.what = this.messageWhat;
		this.handler.sendMessage(localMessage);
	}

	public final boolean saveToFile(String paramString, byte[] paramArrayOfByte) {
      OutputStream localFileOutputStream = null;
      try {
      	File localFile=new File(paramString);
		      // An existing file is overwritten from the start by the FileOutputStream below.
		      if (!localFile.exists() ) {
		          localFile.createNewFile();
		      }
      	localFileOutputStream = new FileOutputStream(localFile);
          localFileOutputStream.write(paramArrayOfByte, 0, paramArrayOfByte.length);
          localFileOutputStream.close();
          localFileOutputStream = null;
          return true;
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          try {
              if (localFileOutputStream != null) {
                  localFileOutputStream.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      return false;
	}

	@Override
	public synchronized boolean init() {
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
	public synchronized boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum paramLevel) {
		char[] arrayOfChar = new char[2];
			arrayOfChar[0] = (char) paramLevel.value;
		// The first argument selects the target: 0x00 means a buffer named by BufferEnum, and 0x01
		// means a flash page. The second char stays 0 for buffers.
		if (getDeviceApi().DAJfingerStoreChar((char) 0x00, arrayOfChar) == 0) {
			return true;
		} else
			return false;
	}

	@Override
	public synchronized boolean fingerStoreCharToFlashPage(int paramInt) {
	    // Page IDs are limited to 0-127. Each one is sent as two chars, low byte then high byte,
	    // so page 5 becomes {5, 0} and the high byte is always 0 in this range.
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      char c1 = (char)(paramInt & 0xFF);
	      char c2 = (char)(paramInt >> 8 & 0xFF);
	      char[] arrayOfChar = new char[2];
	      arrayOfChar[0] = c1;
	      arrayOfChar[1] = c2;
	      
	      if (getDeviceApi().DAJfingerStoreChar((char) 0x01, arrayOfChar) == 0) {
				return true;
			} else
				return false;
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum paramLevel) {
		char[] arrayOfChar = new char[2];
		arrayOfChar[0] = (char) paramLevel.value;
		char[] arrayOfChar1 = getDeviceApi().DAJfingerUPTemplate((char) 0x00, arrayOfChar);
		// Response layout: char 0 is the status (0 means OK), and chars 2-1025 carry the 1024
		// template bytes.
		if (arrayOfChar1[0] == 0)
			return StringUtility.charsTobytes(Arrays.copyOfRange(arrayOfChar1, 2, 1026),
					Arrays.copyOfRange(arrayOfChar1, 2, 1026).length);
		else
			return null;
	}

	@Override
	public byte[] fingerUPTemplateFromFlashPage(int paramInt) {
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      char c1 = (char)(paramInt & 0xFF);
	      char c2 = (char)(paramInt >> 8 & 0xFF);
	      char[] arrayOfChar1 = new char[2];
	      arrayOfChar1[0] = c1;
	      arrayOfChar1[1] = c2;
	      char[] arrayOfChar2 = getDeviceApi().DAJfingerUPTemplate((char) 0x01, arrayOfChar1);
	      if (arrayOfChar2[0] == 0)
				return StringUtility.charsTobytes(Arrays.copyOfRange(arrayOfChar2, 2, 1026),
						Arrays.copyOfRange(arrayOfChar2, 2, 1026).length);
	      else {
				return null;
			}
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerDOWNTemplateToFlashPage(int paramInt, byte[] paramArrayOfByte) {
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      // Only a 1024-byte template is accepted, matching the size returned by the upload
	      // methods.
	      if ((paramArrayOfByte != null) && (paramArrayOfByte.length == 1024))
	      {
	        char c1 = (char)(paramInt & 0xFF);
	        char c2 = (char)(paramInt >> 8 & 0xFF);
	        char[] arrayOfChar1 = new char[2];
	        arrayOfChar1[0] = c1;
	        arrayOfChar1[1] = c2;
	        char[] arrayOfChar2 = StringUtility.bytesTochars(paramArrayOfByte, paramArrayOfByte.length);
	        if (getDeviceApi().DAJfingerDOWNTemplate((char) 0x01, arrayOfChar1, arrayOfChar2) == 0) {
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
	public boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum paramLevel, byte[] paramArrayOfByte) {
		char[] arrayOfChar = new char[2];
			arrayOfChar[0] = (char) paramLevel.value;
		if (paramArrayOfByte != null) {
			char[] arrayOfChar1 = StringUtility.bytesTochars(paramArrayOfByte, paramArrayOfByte.length);
			if (getDeviceApi().DAJfingerDOWNTemplate((char) 00, arrayOfChar, arrayOfChar1) == 0) {
				return true;
			} else {
				return false;
			}
		}
		throw new IllegalArgumentException("templateData error");
	}

	@Override
	public boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum paramLevel, FingerprintWithTLK1NC.BufferEnum paramLevel2) {
		char[] arrayOfChar1 = new char[2];
			arrayOfChar1[0] = (char) paramLevel.value;
		char[] arrayOfChar2 = new char[2];
			arrayOfChar2[0] = (char) paramLevel2.value;
		if (getDeviceApi().DAJfingerPKTemplate((char) 0x00, arrayOfChar1, (char) 0x00, arrayOfChar2) == 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean fingerPKTemplatePage(int paramInt1, int paramInt2) {
	    if ((paramInt1 >= 0) && (paramInt1 <= 127))
	    {
	      if ((paramInt2 >= 0) && (paramInt2 <= 127))
	      {
	        char c1 = (char)(paramInt1 & 0xFF);
	        char c2 = (char)(paramInt1 >> 8 & 0xFF);
	        char[] arrayOfChar1 = new char[2];
	        arrayOfChar1[0] = c1;
	        arrayOfChar1[1] = c2;
	        char c3 = (char)(paramInt2 & 0xFF);
	        char c4 = (char)(paramInt2 >> 8 & 0xFF);
	        char[] arrayOfChar2 = new char[2];
	        arrayOfChar2[0] = c3;
	        arrayOfChar2[1] = c4;
	        if (getDeviceApi().DAJfingerPKTemplate((char) 0x01, arrayOfChar1, (char) 0x01, arrayOfChar2) == 0) {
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
	public boolean fingerPKTemplate(int paramInt, FingerprintWithTLK1NC.BufferEnum paramLevel) {
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      char c1 = (char)(paramInt & 0xFF);
	      char c2 = (char)(paramInt >> 8 & 0xFF);
	      char[] arrayOfChar1 = new char[2];
	      arrayOfChar1[0] = c1;
	      arrayOfChar1[1] = c2;
	      char[] arrayOfChar2 = new char[2];
	      arrayOfChar2[0] = (char)(paramLevel.value);
	      // Argument order matters: the flash page comes first and the buffer second.
	      // fingerPKTemplate2 swaps them.
	      if (getDeviceApi().DAJfingerPKTemplate((char) 0x01, arrayOfChar1, (char) 0x00, arrayOfChar2) == 0) {
				return true;
			} else {
				return false;
			}
	    }
	    throw new IllegalArgumentException("PageID error");
	}

	@Override
	public boolean fingerPKTemplate2(FingerprintWithTLK1NC.BufferEnum paramLevel, int paramInt) {
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      char c1 = (char)(paramInt & 0xFF);
	      char c2 = (char)(paramInt >> 8 & 0xFF);
	      char[] arrayOfChar1 = new char[2];
	      arrayOfChar1[0] = c1;
	      arrayOfChar1[1] = c2;
	      char[] arrayOfChar2 = new char[2];
			arrayOfChar2[0] = (char) paramLevel.value;
	      if (getDeviceApi().DAJfingerPKTemplate((char) 0x00, arrayOfChar2, (char) 0x01, arrayOfChar1) == 0) {
				return true;
			} else {
				return false;
			}
	    }
		throw new IllegalArgumentException("PageID error");
	}

	@Override
	public int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum paramLevel, int paramInt1, int paramInt2) {
		char[] arrayOfChar1 = new char[2];
			arrayOfChar1[0] = (char) paramLevel.value;
			
		    // The page range is not checked here. Both bounds are sent as low byte, high byte.
		    char c1 = (char)(paramInt1 & 0xFF);
		    char c2 = (char)(paramInt1 >> 8 & 0xFF);
		    char[] arrayOfChar2 = new char[2];
		    arrayOfChar2[0] = c1;
		    arrayOfChar2[1] = c2;
		    
		    char c3 = (char)(paramInt2 & 0xFF);
		    char c4 = (char)(paramInt2 >> 8 & 0xFF);
		    char[] arrayOfChar3 = new char[2];
		    arrayOfChar3[0] = c3;
		    arrayOfChar3[1] = c4;
		    
		char[] arrayOfChar4 = getDeviceApi().DAJfingerSearchTemplate(
				arrayOfChar1, arrayOfChar2, arrayOfChar3);
		if (arrayOfChar4[0] == 0) {
			// On success, chars 2 and 3 hold the matched page ID, low byte first. For example, {0,
			// x, 0x10, 0x00} yields page 16.
			int i = ((Character) arrayOfChar4[2]).charValue();
			int j = ((Character) arrayOfChar4[3]).charValue();
			int k = i | j << 8;
			return k;
		} else {
			// A return of -1 means the status was nonzero, not that page -1 matched.
			return -1;
		}

	}

	@Override
	public boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum paramLevel) {
		char[] arrayOfChar = new char[2];
			arrayOfChar[0] = (char) paramLevel.value;
		if (getDeviceApi().DAJfingerDELTemplate((char) 0x00, arrayOfChar) == 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean fingerDELTemplatePageID(int paramInt) {
	    if ((paramInt >= 0) && (paramInt <= 127))
	    {
	      char c1 = (char)(paramInt & 0xFF);
	      char c2 = (char)(paramInt >> 8 & 0xFF);
	      char[] arrayOfChar = new char[2];
	      arrayOfChar[0] = c1;
	      arrayOfChar[1] = c2;
	      if (getDeviceApi().DAJfingerDELTemplate((char) 0x01, arrayOfChar) == 0) {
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
		int i = getDeviceApi().DAJfingerGETTemplateCount();
		// Any nonzero device value, including a negative one, is returned unchanged.
		if (i != 0) {
			return i;
		} else {
			return 0;
		}
	}

	@Override
	public String getVersion() {
		char[] arrayOfChar = getDeviceApi().DAJfingerGETInfo();
		if ((arrayOfChar == null) || (arrayOfChar[0] != 0)) {
			return null;
		}
		// Char 0 is the status, char 1 is the text length, and the text starts at char 2.
		return new String(Arrays.copyOfRange(arrayOfChar, 2, arrayOfChar[1] + 2));
	}

	@Override
	public synchronized void startUPImage(FingerprintWithTLK1NC.IUPImageCallback paramIUPImageCallback) {
		// The callback is replaced before the running check, so a rejected call still redirects
		// the results of the grab that is already in progress to the new callback.
		this.callback = paramIUPImageCallback;
		LogUtility_qcom.myLogDebug(logTag, "startUPImage =>runing=" + this.running);
	      if (this.running)
	      {
	        sendMessage(infoType, 0, FingerprintWithTLK1NC.getStatusMsg(202));
	        return;
	      }
	    this.cancelled = false;
	    this.running = true;
	    // The image grab gives up after 3000 ms if no finger is detected.
	    int i = 3000;
	    new ImageGrabThread(i, true).start();
	}

	@Override
	public int getBaudRate() {
		return getDeviceApi().DAJfingerGetBaudRate();
	}
	
    public class ProgressThread
      extends Thread
    {
      public ProgressThread() {}
      public void run()
      {
        while ((running) && (!cancelled))
        {
          int i = getDeviceApi().DAJfingerUPImageProgress();
	      QcomLogUtil.log("Progress =", i,logTag);
          sendMessage(progressType, i, null);
          SystemClock.sleep(100L);
        }
      }
    }
	
    public class ImageGrabThread extends Thread {
    	public int timeoutMillis = 0;// ms
    	public int resultCode = failureCode;
    	public boolean singleImage;
    	
		public ImageGrabThread(int timeoutMillis, boolean single) {
			this.timeoutMillis = timeoutMillis;
			this.singleImage = single;
		}

		@Override
		public void run() {
			sendMessage(progressType, 0, null);
			byte[] imageData = null;
			if ((imageData = grabImage()) != null) {
				sendMessage(progressType, 100, null);// 进度100%

			}
			// Running is cleared before the complete message is queued. This also ends
			// ProgressThread's loop and lets the callback start the next grab.
			running = false;
			// The complete message is always sent. Its obj is null on failure, timeout or cancel,
			// and arg2 carries resultCode (0, -1 or -2).
			sendMessage(completeType, resultCode, imageData);
		}
		public final byte[] grabImage() {
			LogUtility_qcom.myLogDebug(logTag, "ThreadGRAB==>getData()");
			long startTime = android.os.SystemClock.uptimeMillis();
	        byte[] localObject1 = new byte[102400];
	        byte[] localObject2 = new byte[102400];
	        int offset = 0;

	        // The cancel flag is checked only while waiting for a finger. Once an upload has
	        // started, it runs to completion or failure.
	        while (android.os.SystemClock.uptimeMillis() - startTime < timeoutMillis)
	        {
	          if (cancelled)
	          {
	            reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(201));
	            return null;
	          }
	          // A positive result means a finger is present. Otherwise the method waits 50 ms and
	          // reports status 101 before polling again.
	          int i = fingerGETImage();
	          if(i>0)
	          {
	        	// Progress polling starts only when a finger is detected. It stops when the grab
	        	// thread clears running or the user cancels.
	        	new ProgressThread().start();
		        sendMessage(infoType, -1, FingerprintWithTLK1NC.getStatusMsg(1));
	          int m;
	          if (singleImage)
	          {
	        	  m =  getDeviceApi().DAJfingerUPImage((byte)0x00, (byte[])localObject1);
	        	  QcomLogUtil.log("压缩图片 DAJfingerUPImage dataLen=", m,logTag);
	        		if (m <= 0)
	        		{
	        		  LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
	        		  reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(203));
	        		  return null;
	        		}
	            else
	            {
	            	LogUtility_qcom.myLogDebug(logTag, "采集图片成功");
	                reportError(successCode, FingerprintWithTLK1NC.getStatusMsg(204));
	                byte[] arrayOfByte1 = Arrays.copyOfRange((byte[])localObject1, 0, m);
	                return arrayOfByte1;    
	          }
	          }else {
				// When not in single-image mode, parts 1 and 2 are uploaded in turn and appended
				// at offset. Together they must fit in the 102400-byte buffer, or arraycopy
				// throws.
				for (int k = 1; k <= 2; k++) {
					QcomLogUtil.log("DAJfingerUPImage k=", k,logTag);
					int j = getDeviceApi().DAJfingerUPImage((byte) k, (byte[]) localObject2);
					QcomLogUtil.log("原始图片 DAJfingerUPImage dataLen=", j,logTag);
					if (j <= 0) {
						LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
						reportError(failureCode, FingerprintWithTLK1NC.getStatusMsg(203));
						return null;
					} else {
						System.arraycopy(localObject2, 0, localObject1, offset, j);
						offset += j;
					}

				}


	        	  
              LogUtility_qcom.myLogDebug(logTag, "采集图片成功");
              reportError(successCode, FingerprintWithTLK1NC.getStatusMsg(204));
              byte[] arrayOfByte1 = Arrays.copyOfRange((byte[])localObject1, 0, offset);
              return arrayOfByte1;
	          }
	          
	          }
	          else
	          {
	            android.os.SystemClock.sleep(50L);
	            sendMessage(infoType, -1, FingerprintWithTLK1NC.getStatusMsg(101));
	          }
	        }
        	LogUtility_qcom.myLogDebug(logTag, "采集图片超时");
	        reportError(timeoutCode, FingerprintWithTLK1NC.getStatusMsg(205));
	        return null;
		}

		/**
		 * This is used for success too: it records the code that onComplete will receive, then
		 * sends the status text as an info message.
		 */
		public final void reportError(int code, String msg) {
			resultCode = code;
			sendMessage(infoType, -1, msg);
		}

	}

	@Override
	public boolean generateImg(byte[] paramArrayOfByte, String paramString) {
	    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0)) {
			return false;
		}
	    if ((paramString == null) || (paramString.isEmpty()))
	    {

	      return false;
	    }

	    // The output is an 8-bit grayscale BMP with a fixed width of 256 pixels and a height of
	    // length/256 rows. For example, 92160 bytes give 360 rows and a file of 1078 + 92160 =
	    // 93238 bytes.
	    int i = 256;
	    int j = paramArrayOfByte.length / i;
	    // The header is 1078 bytes: a 14-byte file header, a 40-byte info header, and a 256-entry
	    // palette of 4 bytes each, which is why the pixel data offset written at byte 10 is 1078.
	    byte[] arrayOfByte1 = new byte[1078];
	    
	    arrayOfByte1[0] = (byte)'B';
	    arrayOfByte1[1] = (byte)'M';
	    byte[] arrayOfByte2 = StringUtility.int2Bytes(arrayOfByte1.length + paramArrayOfByte.length);
	    for (int k = 0; k < 4; k++) {
			// BMP fields are little-endian, so each value from int2Bytes is written into the
			// header with its byte order reversed.
			arrayOfByte1[(k + 2)] = arrayOfByte2[(3 - k)];
		}
	    arrayOfByte1[6] = 0;
	    arrayOfByte1[7] = 0;
	    arrayOfByte1[8] = 0;
	    arrayOfByte1[9] = 0;
	    byte[] arrayOfByte3 = StringUtility.int2Bytes(arrayOfByte1.length);
	    for (int m = 0; m < 4; m++) {
			arrayOfByte1[(m + 10)] = arrayOfByte3[(3 - m)];
		}
	    byte[] arrayOfByte4 = StringUtility.int2Bytes(40);
	    for (int n = 0; n < 4; n++) {
			arrayOfByte1[(n + 14)] = arrayOfByte4[(3 - n)];
		}
	    byte[] arrayOfByte5 = StringUtility.int2Bytes(i);
	    for (int i1 = 0; i1 < 4; i1++) {
			arrayOfByte1[(i1 + 18)] = arrayOfByte5[(3 - i1)];
		}
	    byte[] arrayOfByte6 = StringUtility.int2Bytes(j);
	    for (int i2 = 0; i2 < 4; i2++) {
			arrayOfByte1[(i2 + 22)] = arrayOfByte6[(3 - i2)];
		}
	    // Bytes 26-29 hold 1 plane and 8 bits per pixel, which must match the 256-entry palette.
	    // Compression and image size stay 0, which means uncompressed.
	    arrayOfByte1[26] = 1;
	    arrayOfByte1[27] = 0;
	    arrayOfByte1[28] = 8;
	    arrayOfByte1[29] = 0;
	    
	    arrayOfByte1[30] = 0;
	    arrayOfByte1[31] = 0;
	    arrayOfByte1[32] = 0;
	    arrayOfByte1[33] = 0;
	    int i3 = paramArrayOfByte.length;
	    for (int i4 = 0; i4 < 4; i4++) {
			arrayOfByte1[(i4 + 34)] = 0;
		}
	    for (int i5 = 0; i5 < 16; i5++) {
			arrayOfByte1[(i5 + 38)] = 0;
		}
	    // Palette entry i has blue, green and red all equal to i, so each pixel byte is drawn as
	    // that gray level.
	    for (int i6 = 0; i6 < 256; i6++)
	    {
	      arrayOfByte1[(54 + i6 * 4)] = ((byte)i6);
	      arrayOfByte1[(55 + i6 * 4)] = ((byte)i6);
	      arrayOfByte1[(56 + i6 * 4)] = ((byte)i6);
	      arrayOfByte1[(57 + i6 * 4)] = 0;
	    }
	    byte[] arrayOfByte7 = new byte[arrayOfByte1.length + paramArrayOfByte.length];
	    for (int i7 = 0; i7 < arrayOfByte1.length; i7++) {
			arrayOfByte7[i7] = arrayOfByte1[i7];
		}
	    for (int i8 = 0; i8 < j; i8++) {
			for (int i9 = 0; i9 < i; i9++) {
				// BMP rows are stored bottom-up, so output row i8 takes the i8-th row counted from
				// the end of the input, and the input's first row appears at the top. If the
				// length is not a multiple of 256, only the last j*256 input bytes are placed.
				arrayOfByte7[(arrayOfByte1.length + i9 + i8 * i)] = paramArrayOfByte[(i3 - i * (i8 + 1) + i9)];
			}
		}
	    // Write errors are printed and the method returns false when the file could not be
	    // written.
	    return saveToFile(paramString, arrayOfByte7);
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
