/*
 * Performs blocking HTTP transfers over HttpURLConnection and returns their outcome, including I/O
 * failures, as NetResult values rather than throwing checked exceptions. GET and form POST collect
 * the response body in memory, downloadFile streams a response into a local file while also
 * keeping a copy in memory, and uploadFile sends one file as a multipart/form-data body. The
 * download and upload loops share the stopped flag, which stop() sets so that a running transfer
 * breaks out after its current chunk. Progress callbacks are throttled to roughly one per second,
 * with one final call after each loop.
 */
package com.rscja.team.qcom.http;

import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;

/**
 * 通过HttpURLConnection实现下载和上传文件
 */
public class HttpUtils {
    public final  String logTag = "HttpUtils";
    /**
     * Checked by the download and upload loops after each chunk. Nothing here resets it once
     * stop() sets it, so every later transfer on this instance ends after its first chunk.
     */
    public boolean stopped=false;

    public void stop(){
        stopped=true;
    }
    /**
     * 
     * HttpGet请求数据（默认5000毫秒超时）
     */
    public NetResult httpGet(String urlpath){
       // Uses a 5000 ms connect timeout and a 5000 ms read timeout.
       return httpGetWithTimeout(urlpath,5*1000);
    }
    /**
     * 
     * HttpGet请求数据（可设定超时）
     * @param timeOutMillis 连接和读取超时时间
     */
    public NetResult httpGetWithTimeout(String urlpath,int timeOutMillis){
    	try {
	    	HttpURLConnection  conn = (HttpURLConnection) new URL(urlpath).openConnection();
			conn.setConnectTimeout(timeOutMillis);
			conn.setReadTimeout(timeOutMillis);
			conn.setRequestMethod("GET");
			// Redirects are handled by hand below, so only a single 302 hop is followed and the
			// new connection gets the same timeouts; other 3xx codes fall through to the failure
			// branch with their numeric code.
			conn.setInstanceFollowRedirects(false);
			//开始请求连接
			conn.connect();
			int code = conn.getResponseCode();
			conn.getResponseMessage();
			if(code == HttpURLConnection.HTTP_MOVED_TEMP){
				 //从返回的地址中获取新的地址：
				String  location =  conn.getHeaderField("Location");
				conn = (HttpURLConnection) new URL(location).openConnection();
				conn.setConnectTimeout(timeOutMillis);
				conn.setReadTimeout(timeOutMillis);
				conn.setRequestMethod("GET");
				//开始重新请求连接
				conn.connect();
				// A second 302 is not followed and is reported as a failure with the message
				// "302".
				code = conn.getResponseCode();
				conn.getResponseMessage();
			}
			if(code == HttpURLConnection.HTTP_OK){
				InputStream inputStream=conn.getInputStream();
				// 初始数据
				byte[] data = new byte[1024*4096];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len;
				// 响应体为空时 read 返回 -1
				while ((len = inputStream.read(data)) != -1) {
					baos.write(data, 0, len);
				}
				inputStream.close();
				return new NetResult(true, "success", baos.toByteArray());
			}
			else {
				// The failure message is the status code as text, e.g. "404"; a code of 0 is
				// reported as "-10".
				if(code==0){
					code=-10;
				}
				return new NetResult(false, code+"", null);
			}
			
		} catch (MalformedURLException e) {
			return new NetResult(false, "MalformedURLException", null);
		} catch (ConnectException e) {
			return new NetResult(false, "连接服务器失败", null);
		} catch (SocketTimeoutException e) {
			return new NetResult(false, "服务器响应超时", null);
		} catch (IOException e) {
			return new NetResult(false, "IOException", null);
		}
    }  

    /**
     * 通过post请求获取api的返回结果
     * 
     * 使用HttpURLConnection提交请求，上传也是以post提交<br />
     * 通过设置请求头的语句属性和输出数据到HttpUrlConnection
     * @param urlPath  请求地址
     * @param postDatas  请求参数 
     * @return NetResult 成功时data为返回的数据
     */ 
	public NetResult httpPost(String urlPath, byte[] postDatas) {
		// POST always uses a fixed 30 s connect and read timeout.
		int timeOutMillis = 30 * 1000;
		try {
			// 声明一个HttpURLConnection对象，并获取连接
			HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
			// 设置连接超时时间
			conn.setConnectTimeout(timeOutMillis);
			// 设置读取数据超时时间
			conn.setReadTimeout(timeOutMillis);
			// 使用输入流
			conn.setDoInput(true);
			// 使用输出流
			conn.setDoOutput(true);
			// 使用POST请求
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// 设置请求的消息头
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 有请求参数，设置 Content-Length
			if (null != postDatas && postDatas.length > 0) {
				conn.setRequestProperty("Content-Length", String.valueOf(postDatas.length));
				// 获取输出流并写入数据
				OutputStream out = conn.getOutputStream();
				out.write(postDatas);
			}
			// 开始请求连接
			conn.connect();
			int code = conn.getResponseCode();
			String msg = conn.getResponseMessage();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				// 流处理写入内存
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				byte[] buffer = new byte[1024];
				// available() only sizes the initial buffer; the stream is still read until it
				// returns -1.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(bis.available());
				int readLength = 0;
				while ((readLength = bis.read(buffer)) != -1) {     
					// 流写入内存
					baos.write(buffer, 0, readLength);
				}
				byte[] data = baos.toByteArray();
				bis.close();
				baos.close();
				return new NetResult(true, "success", data);
			} else {
				// On a non-200 status the message is the server's reason phrase, not the numeric
				// code as in httpGet, and it may be null.
				return new NetResult(false, msg, null);
			}
		} catch (MalformedURLException e) {
			return new NetResult(false, "MalformedURLException", null);
		} catch (ConnectException e) {
			return new NetResult(false, "连接服务器失败", null);
		} catch (SocketTimeoutException e) {
			return new NetResult(false, "服务器响应超时", null);
		} catch (IOException e) {
			return new NetResult(false, "IOException", null);
		}
	}
	
	/**
	 * Accepts only status 200, truncates filePath and writes every chunk to it, and on success
	 * also returns the whole body in NetResult.data. Only a connect timeout is set, so reads use
	 * the connection's default read timeout.
	 */
	public NetResult downloadFile(String url,String filePath,IDownLoadProgress_qcom iDownLoadProgress_qcom){
		int downLen;
		// Bytes received since the last progress callback; it is reset to 0 after each callback,
		// so the third argument is a delta while downLen is the running total.
		int currLen=0;
		int fileLen;
		
		HttpURLConnection connection=null;
		InputStream inputStream=null;
		RandomAccessFile randomAccessFile=null;	
		ByteArrayOutputStream byteArrayOutputStream=null;
		try {
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();// 打开连接					
			connection.setRequestMethod("GET");// 设置请求方式为"GET"
			connection.setConnectTimeout(5*1000);// 超时响应时间为5秒
			int responseCode=connection.getResponseCode();
			LogUtility_qcom.myLogDebug(logTag, "DownloadThread==> conn.getResponseCode()=="+responseCode);
			if (responseCode == 200) {
				// getContentLength returns -1 when the server sends no length, and then a stopped
				// download can never match downLen and is reported as failed.
				fileLen=connection.getContentLength();  //文件总长度
				inputStream=connection.getInputStream();				
				downLen=0;				
				byte[] bs = new byte[4096];				
				LogUtility_qcom.myLogDebug(logTag, "---开始下载---");
				byteArrayOutputStream=new ByteArrayOutputStream(inputStream.available());
			    // "rw" creates the file if absent and writes from offset 0.
			    // setLength(0) drops any old content of an existing file.
			    randomAccessFile = new RandomAccessFile(filePath, "rw");				    
			    
			    randomAccessFile.setLength(0);
			    long lastProgressTime=System.currentTimeMillis();
			    int len = -1;
			    while ((len = inputStream.read(bs)) != -1) {
			        randomAccessFile.write(bs, 0, len);
			        byteArrayOutputStream.write(bs, 0, len);//对接收到的数据简单处理，该方法效率较低
			        downLen=downLen+len;
			        currLen+=len;
					LogUtility_qcom.myLogDebug(logTag, "总长度:"+fileLen+",已经完成的文件downLen="+downLen);
					// For example, chunks arriving over 2.5 s produce callbacks at about 1 s and 2
					// s, then one final callback after the loop carries the remainder in currLen.
					if(iDownLoadProgress_qcom!=null&&System.currentTimeMillis()-lastProgressTime>1000){
						lastProgressTime=System.currentTimeMillis();
						iDownLoadProgress_qcom.getProgress(fileLen, downLen,currLen);
						currLen=0;
					}
					if(stopped){
						break;
					}
			    }
			    // len is -1 only when the stream ended; a break on stopped leaves it at the size
			    // of the last chunk, which selects the stop path below.
			    if(len == -1){//数据接收完成
			    	if(iDownLoadProgress_qcom!=null){
			    		iDownLoadProgress_qcom.getProgress(fileLen, downLen,currLen);
			    	}
			    	LogUtility_qcom.myLogDebug(logTag, "下载完成 len="+downLen);
			    	NetResult result = new NetResult(true, "下载完成", byteArrayOutputStream.toByteArray());
			    	try{
			    		byteArrayOutputStream.close();
			    		randomAccessFile.close();
			    		inputStream.close();
			    		connection.disconnect();
			    	}catch(Exception e){
			    	}
			    	return result;
			    }
			    // On the stop path the partial file stays on disk. The result still counts as
			    // success when every announced byte already arrived, e.g. fileLen 8192 with
			    // downLen 8192.
			    try{//已停止下载，关闭文件和连接
				    randomAccessFile.close();
				    inputStream.close();
				    connection.disconnect();				    
			    }catch(Exception e){
			    }
			    if(iDownLoadProgress_qcom!=null){
			    	iDownLoadProgress_qcom.getProgress(fileLen, downLen,currLen);
			    }
			    if(fileLen==downLen){
			    	return new NetResult(true, "下载完成", byteArrayOutputStream.toByteArray());
			    }
			    else{ //没下载完成
			    	return new NetResult(false, "下载失败", null);
			    }
			    			
		    }else{
		    	LogUtility_qcom.myLogDebug(logTag, "请求下载服务器失败!");
		    	try{
					connection.disconnect();
				}catch(Exception e){
	
				}
				try{
					return new NetResult(false, "下载失败,连接服务器出错! conn.getResponseCode():"+responseCode, null);
				}catch(Exception e){
		    		LogUtility_qcom.myLogDebug(logTag, "DownloadAPKThread 下载失败!Exception:"+e.getMessage());
		    		return new NetResult(false, "DownloadAPKThread 下载失败!Exception:"+e.getMessage(), null);
			    }		    	
		    }
		 }catch(Exception e){
			    // Any exception, such as an I/O error or an unwritable filePath, is logged and
			    // returned as a failure carrying its message, after whatever was opened has been
			    // closed.
			    LogUtility_qcom.myLogDebug(logTag, "DownloadAPKThread 下载失败!Exception:"+e.getMessage());
			    try{ if(randomAccessFile!=null) randomAccessFile.close(); }catch(Exception e1){}
			    try{ if(inputStream!=null) inputStream.close(); }catch(Exception e1){}
			    if(connection!=null) connection.disconnect();
			    return new NetResult(false, "DownloadAPKThread 下载失败!Exception:"+e.getMessage(), null);
		    }
	}
    /**
     * 
     * @param url  服务器地址
     * @param uploadfile 文件地址
     * @param iUploadProgress_qcom 上传进度回调
     * @param timeOutMillis 连接和读取超时时间
     * @return NetResult 成功时data为服务器返回的数据
     */
	public NetResult uploadFile(String url,String uploadfile,IUploadProgress_qcom iUploadProgress_qcom,int timeOutMillis){
		// 行尾分隔符
		String LINE_END = "\r\n";
		// 前置分隔符
		String PREFIX = "--";
		// 内容类型
		String CONTENT_TYPE = "multipart/form-data;boundary=";
		// Sends one multipart part named "file" whose body is the raw file bytes, streamed in
		// chunked mode so that no total length is needed. Success requires HTTP 200 and that every
		// byte of the file was sent, so a stop() before the final chunk yields failure even when
		// the server answers 200.
		LogUtility_qcom.myLogDebug(logTag, "------uploadFile--------");
		// 判断文件是否存在
		File uploadFile=new File(uploadfile);
		// A missing file returns before any connection is opened.
		if(!uploadFile.exists()){
			return new NetResult(false, "Not found file!", null);
		}
		
		// 边界分隔符
		String BOUNDRY = UUID.randomUUID().toString();
		// 文件名称
		String uploadFileName=uploadFile.getName();
		// 数据长度
		int fileLen=(int)uploadFile.length();
		long time;
		// Declared outside the try block so the finally block can close whatever was opened, even
		// when an exception interrupts the upload.
		FileInputStream fileInputStream=null,fileInputStream0=null;
		HttpURLConnection connection=null;
		OutputStream out = null; 
		try {
			fileInputStream=new FileInputStream(new File(uploadfile));
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();
			// 设置块传输，一次256K  
            connection.setChunkedStreamingMode(256 * 1024);		
			connection.setDoInput(true);// 允许输入
			connection.setDoOutput(true);// 允许输出
			connection.setUseCaches(false);// 不允许使用缓存
			connection.setReadTimeout(timeOutMillis);//响应超时时间
			connection.setConnectTimeout(timeOutMillis);	
			connection.setRequestMethod("POST");// POST 提交
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// The random UUID boundary in this header must match the body delimiters: with
			// boundary=X, the part starts with "--X" and the body ends with "--X--".
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + BOUNDRY);// 内容类型
											
			StringBuilder sb = new StringBuilder();
			
			// getOutputStream opens the connection, so all request properties must be set above
			// this line; setting them afterwards throws IllegalStateException.
			out=connection.getOutputStream();//以及输出数据			
			out.write((PREFIX + BOUNDRY + LINE_END).getBytes());
			// name:上传的参数名称
			// filename:文件名称
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(uploadFileName).append("\"").append(LINE_END);
			out.write(sb.toString().getBytes());
			out.write(("Content-Type:application/octet-stream " + LINE_END).getBytes());//一个字节流
			// This blank line separates the part headers from the file bytes, as the multipart
			// format requires.
			out.write(LINE_END.getBytes());
			
			byte[] bytes=new byte[8192];
			int len,upTotal=0,currLen=0;
			currLen=0;
			time=System.currentTimeMillis();
			LogUtility_qcom.myLogDebug(logTag, "开始上传");
			fileInputStream0=new FileInputStream(uploadfile);
			while((len=fileInputStream0.read(bytes))!=-1){
				out.write(bytes,0,len);
				upTotal+=len;
				currLen+=len;
				LogUtility_qcom.myLogDebug(logTag, "fileLen="+fileLen+" upTotal="+upTotal+" curr="+len);
				// The callback receives the file size, the bytes sent so far, and the bytes sent
				// since the previous callback.
				if(System.currentTimeMillis()-time>1000 && iUploadProgress_qcom!=null){
					time=System.currentTimeMillis();
					iUploadProgress_qcom.getProgress(fileLen, upTotal, currLen);
					currLen=0;
				}	
				if(stopped){
					LogUtility_qcom.myLogDebug(logTag, "停止上传");
					break;
				}
			}
			// This final callback reports the remainder since the last throttled call, whether the
			// loop ended at end of file or by stop().
			if(iUploadProgress_qcom!=null){
				iUploadProgress_qcom.getProgress(fileLen, upTotal, currLen);
			}
			// The closing boundary is written even after a stop, so the server receives a
			// well-formed body holding a truncated file.
			out.write(LINE_END.getBytes());
			out.write((PREFIX + BOUNDRY + PREFIX + LINE_END).getBytes());		
			
			fileInputStream.close();
			fileInputStream0.close();
			out.flush();
			// Closing the output ends the chunked body; getResponseCode then waits for the reply
			// within the read timeout.
			out.close();

			int code=connection.getResponseCode();
			String msg = connection.getResponseMessage();
			LogUtility_qcom.myLogDebug(logTag, "上传:"+code+"  msg:"+msg);
			if(code == HttpURLConnection.HTTP_OK){
				InputStream inputStream=connection.getInputStream();
				//流处理写入内存
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				byte[] buffer = new byte[1024]; 
				ByteArrayOutputStream baos = new ByteArrayOutputStream(inputStream.available());
				int readLength = 0;  
				while ((readLength = bis.read(buffer)) != -1) {     
					//流写入内存
					baos.write(buffer, 0, readLength);
				}
			 	inputStream.close();
			 	connection.disconnect();
			 	LogUtility_qcom.myLogDebug(logTag, "上传  fileLen="+fileLen+"  upTotal:"+upTotal);
			 	// Compares the bytes actually streamed with the size taken before the upload: e.g.
			 	// 10000 vs 10000 succeeds, while 8192 vs 10000 after a stop fails.
			 	if(fileLen==upTotal){
			 		NetResult result=new NetResult(true, "success", baos.toByteArray());
			 		baos.close();
					return result;
			 	}
			 	else{
			 		baos.close();
			 		return new NetResult(false, "fail", null);
			 	}

			}
			else {
				connection.disconnect();
				return new NetResult(false, msg, null);
			}
		} catch (MalformedURLException e) {
			return new NetResult(false, "MalformedURLException", null);
		} catch (ConnectException e) {
			return new NetResult(false, "连接服务器失败", null);
		} catch (SocketTimeoutException e) {
			return new NetResult(false, "服务器响应超时", null);
		} catch (IOException e) {
			return new NetResult(false, "IOException", null);
		}	
		catch (Exception e) {
			// Unlike httpGet and httpPost, this method also turns runtime exceptions into a
			// failure result.
			return new NetResult(false, "Exception:"+e.getMessage(), null);
		}
		finally {
			// The finally block runs after every return above, so streams and the connection are
			// closed on all paths; each repeat close is wrapped so that its exceptions are
			// ignored.
			try{ if(fileInputStream!=null) fileInputStream.close(); }catch(Exception e1){}
			try{ if(fileInputStream0!=null) fileInputStream0.close(); }catch(Exception e1){}
			try{ if(out!=null) out.close(); }catch(Exception e1){}
			if(connection!=null) connection.disconnect();
		}
	}
}
