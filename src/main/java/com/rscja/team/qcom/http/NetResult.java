/*
 * Carries the outcome of one HttpUtils call: a success flag, a message holding a status text, an
 * HTTP code or an error description, and the response bytes, which HttpUtils sets only on success.
 * The constructor logs the flag, the message and the array reference at debug level.
 */
package com.rscja.team.qcom.http;

import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * 网络请求返回类
 */
public class NetResult {
	public String tag="NetResult";
	public boolean success=false;
	public String message=null;
	public byte[] data = null;
	
	public NetResult(boolean success, String message, byte[] data){
		this.success=success;
		this.message=message;
		this.data=data;
		LogUtility_qcom.myLogDebug(tag, "NetResult!  isSucces="+success+" messages="+message+" data="+data);
	}
	
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
