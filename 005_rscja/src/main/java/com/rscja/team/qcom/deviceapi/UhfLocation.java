/*
 * Turns repeated reads of one filtered tag into a proximity level of up to 100 for a locating
 * callback. startLocation2 sets a filter on the target tag and starts inventory. A worker thread
 * then polls the reader's buffer, averages the RSSI it finds and posts the result to a handler on
 * the main looper, which converts it to a level and reports it. When readings stop arriving, the
 * handler lowers the level in steps down to zero. stopLocation clears the running flag that ends
 * the thread, stops inventory and resets the filter.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;

import java.util.ArrayList;
import java.util.List;

public class UhfLocation{
	
	
	/**
	 * Bound to the main looper, so every level update and every callback below runs on the main
	 * thread.
	 */
	private LocationHandler handler;
	
	 private final int MSG_DECAY=1;
	 private final int MSG_UPDATE=0;
	 private final int MSG_CLEAR=2;

	private IUHF reader;
	private IUhfBle bleReader;
	private IUHFLocationCallback locationCallback;
	/**
	 * Holds the last reported level, because each decay step subtracts from it and so needs it to
	 * persist between messages.
	 */
	private int level=0;
	
	/**
	 * Written by the calling thread and read by the worker loop, hence volatile; clearing it is
	 * what ends TagReadThread.
	 */
	private volatile boolean running=false;
	
	private TagReadThread locationThread;
	
	public UhfLocation(Context context, IUHF reader){
	    handler=new LocationHandler(context);
		this.reader = reader;
		// BLE readers are polled for a whole list of tags at a time instead of one tag.
		if (reader instanceof IUhfBle){
			bleReader = (IUhfBle) reader;
		}
	}

	/**
	 * 在主线程
	 */
	private class LocationHandler extends Handler{
		public LocationHandler(Context context){
			super(context.getMainLooper());
		}
	    	
		public  void handleMessage(Message msg){
			if (msg.what == MSG_UPDATE) {
		    	   // Cancels any pending decay, so a fresh reading restarts the one-second wait
		    	   // instead of being lowered right away.
		    	   handler.removeMessages(MSG_DECAY);
		    	   level = rssiToLevel((Float)msg.obj);
		    	   if(level<0){
		    		   level=0;
		    	   }
		    	   if(locationCallback != null){
		    		   locationCallback.getLocationValue(level, true);
		    	   }
		    	   handler.sendEmptyMessageDelayed(MSG_DECAY, 1000);
		         } else if (msg.what == MSG_DECAY) {
		        	 // Each step subtracts 20 and repeats every 100 ms while the level is above
		        	 // zero; from 70 it reports 50, 30, 10 and 0, then stops.
		        	 level=level-20;
		        	 if(level<0){
		        		 level=0;
		        	 }
		        	 if(locationCallback != null){
		        		 locationCallback.getLocationValue(level, false);
		        	 }
		        	 if(level > 0){
		        		 handler.sendEmptyMessageDelayed(MSG_DECAY, 100);
		        	 }
		         }else if(msg.what == MSG_CLEAR) {
		        	 if(locationCallback != null){
		        		 locationCallback.getLocationValue(0, false);
		        	 }
		         }
	    }
	}
	
	/**
	 * Maps RSSI linearly as (rssi + 80) * 2, clamped to 1..100: -60 gives 40, -30 or stronger
	 * gives 100, and -80 or weaker gives 1.
	 */
	private int rssiToLevel(float rssi){
		float value=(rssi+100-20);
		value=value*2;
		value=NumberUtility.round(2, value);
		
		if(value>100){
			value=100;
		}else if(value<1){
			value=1;
		}
		return (int)value;
	}
	
	/**
	 * The callback is stored before any check runs. The method returns false without starting when
	 * the reader is null, already inventorying or not connected, or when it rejects the filter or
	 * the start; an empty EPC throws.
	 */
	public boolean startLocation2(String epc, int memBank,int strAddr,
			IUHFLocationCallback locationCallback) {
		if (TextUtils.isEmpty(epc))
			throw new IllegalArgumentException("label is null!");

		// Pads an odd-length hex EPC so that it fills whole bytes, e.g. ABC becomes ABC0.
		if (epc.length() % 2 == 1) {
			epc = epc + "0";
		}

		this.locationCallback = locationCallback;

		if (reader != null) {
			if (reader.isInventorying()) {
				LogUtility_qcom.myLogDebug("UhfLocation",
						"startLocation() already start!");
				return false;
			}

			if (reader.getConnectStatus() != ConnectionStatus.CONNECTED) {
				LogUtility_qcom.myLogDebug("UhfLocation",
						"startLocation() DISCONNECTED ");
				return false;
			}

			// The filter length is given in bits, four per hex digit, so ABC0 gives 16.
			boolean result = reader.setFilter(memBank, strAddr, epc.length() * 4, epc);
			if (!result) {
				LogUtility_qcom.myLogDebug("UhfLocation", "setFilter() fail!");
				return false;
			}
			
			// No inventory callback is set; TagReadThread takes tags by polling the reader's
			// buffer instead.
			reader.setInventoryCallback(null);
			result = reader.startInventoryTag();
			if (result) {
				LogUtility_qcom.myLogDebug("UhfLocation", "startLocation true");
				running = true;
				// A thread is created only when none is held; stopLocation drops the reference, so
				// the next start creates a new one.
				if(locationThread == null){
					LogUtility_qcom.myLogDebug("UhfLocation", "startLocation 111");
					locationThread=new TagReadThread();
					locationThread.start();
				}
				return true;
			} else {
				LogUtility_qcom.myLogDebug("UhfLocation", "startLocation fail");
				return false;
			}
		}

		return false;
	}
	
	public boolean stopLocation() {
		// Does nothing unless a location run is active, but returns true in every case.
		if (running) {
			// running is cleared before inventory stops, so the worker loop exits at its next
			// check.
			running = false;
			if (reader != null) {
				boolean result = reader.stopInventory();
				LogUtility_qcom.myLogDebug("UhfLocation", "stopLocation result=" + result);
				if(locationThread != null){
					SystemClock.sleep(10);
					locationThread = null;
				}
				//清除过滤器
				SystemClock.sleep(100);
				// A zero-length filter, so later inventories are no longer limited to the located
				// tag.
				reader.setFilter(1, 0x20, 0,"00");
			}
		}
		return true;
	}
	
	/**
	 * Each pass gathers tags that have a usable RSSI, averages only that pass's readings and posts
	 * the mean; a pass that finds no tag sleeps 1 ms.
	 */
	private class TagReadThread extends Thread {
    	public void run() {
    		UHFTAGInfo uhftagInfo=null;
    		List<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();  
    		long ljlong = SystemClock.uptimeMillis();     
	        while(running){
	        	if (bleReader != null){
					List<UHFTAGInfo> listTemp;
					if ((listTemp = bleReader.readTagFromBufferList_EpcTidUser()) == null || listTemp.size() <= 0){
						SystemClock.sleep(1);
					}else {
						for (UHFTAGInfo tagInfo : listTemp) {
	        				// Tags whose RSSI is empty or N/A are dropped so that they cannot
	        				// break the numeric average.
	        				if (!TextUtils.isEmpty(tagInfo.getRssi()) && !tagInfo.getRssi().equals("N/A")){
	        					list.add(tagInfo);
	        				}
						}
	        		}
	        	}else if ((uhftagInfo=reader.readTagFromBuffer())!=null){
	        		if (!TextUtils.isEmpty(uhftagInfo.getRssi()) && !uhftagInfo.getRssi().equals("N/A")){
	        			list.add(uhftagInfo);
	        		}
	        	}else{
		        	SystemClock.sleep(1);
	        	}
	        	
	        	if(list.size() > 0){
	        		float rssiSum=0;
	        		for (int i=0;i<list.size();i++){
	        			UHFTAGInfo rfidTagInfo=list.get(i);
	        			// Commas are replaced with dots so that values written with a decimal
	        			// comma still parse; -50 and -60 average to -55.
	        			rssiSum+=Float.parseFloat(rfidTagInfo.getRssi().replace(",", "."));
	        		}
	        		rssiSum=rssiSum/list.size();
	        		rssiSum=NumberUtility.round(2, rssiSum);
	        		handler.sendMessage(handler.obtainMessage(MSG_UPDATE, rssiSum));
	        	}
	        	ljlong = SystemClock.uptimeMillis();
	        	// The list is emptied on each pass, so each update reflects a single poll.
	        	list.clear();
	        }
    	}
	}
	
}
