/*
 * Wraps a SocketTcpIp connection whose incoming bytes a background thread appends to a
 * UhfUrAxDataHandle, while callers send commands and wait for replies from that parser. open
 * connects and starts the thread. Socket status changes come back through updateStatus, which
 * stops the thread on DISCONNECTED and notifies the listener. With a CheckConnectState set, the
 * thread sends heartbeats after 5 seconds of silence. It closes the socket after 20 seconds
 * without data unless an inventory is running.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.datahandle.UhfUrAxDataHandle;
import com.rscja.team.qcom.datahandle.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketManageUR4 {
	public boolean debug = LogUtility_qcom.isDebug();
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;

	private String logTag =   StringUtility.TAG_PREFIX+ SocketManageUR4.class.getSimpleName();	

	private SocketTcpIp socketTcp = new SocketTcpIp();

	private ReceiveThread receiveThread = null;
	public UhfUrAxDataHandle responseParser = new UhfUrAxDataHandle();
	private ExecutorService executor = Executors.newFixedThreadPool(20);

	private CheckConnectState checkConnectState = null;
	private IConnectionStatusChangedListener statusListener = null;

	public SocketManageUR4() {
		socketTcp.setStatusListener(new IConnectionStatusChangedListener() {
			@Override
			public void onStatusChanged(ConnectionStatus newStatus) {
				updateStatus(newStatus);
			}
		});
	}

	private void stopReceiveThread() {
		if(receiveThread!=null) {
			receiveThread.requestStop();
			receiveThread=null;
	    }
	}

	private void startReceiveThread() {
		// Keeps a single receive thread; a second open reuses the running one.
		if (receiveThread != null) return;
		receiveThread = new ReceiveThread();
		receiveThread.start();
    }

	private class ReceiveThread extends Thread {
        volatile boolean stopped = false;
		Object lock = new Object();
        @Override
        public void run() {
            int packetNum = 0;

            // Clears the parser at thread start so replies left from an earlier connection are not
            // matched to new commands.
            responseParser.clearAll();
			long currTime = SystemClock.elapsedRealtime();
			long sendGPIOTime = SystemClock.elapsedRealtime();

			// The loop runs only while status is CONNECTED, so it depends on the socket having
			// reported CONNECTED through updateStatus by this check.
			while (!stopped && (status == ConnectionStatus.CONNECTED)){
				byte[]  data = socketTcp.readBytes();

				if(data!=null && data.length>0){

					// Any data resets both the idle and heartbeat timers, and continue skips the
					// 50 ms wait so back-to-back data is read at once.
					currTime = SystemClock.elapsedRealtime();
					sendGPIOTime = currTime;

					responseParser.appendData(data);
					packetNum+= data.length;
					LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable socketTcp.receive size=" + packetNum);
					continue;
				}else{
					// Without a CheckConnectState there is neither an idle timeout nor a
					// heartbeat.
					if(checkConnectState!=null) {
						if (!checkConnectState.isInventorying()) {
							// Skipped while inventorying, so a long inventory with no data keeps
							// the link open.
							if (SystemClock.elapsedRealtime() - currTime > 20000) {
								LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable 20秒没有数据返回断开连接.");

								socketTcp.close();
								return;
							}
						}
						// no data for a while: send a heartbeat every 3 seconds
						if(SystemClock.elapsedRealtime() - currTime > 5000) {
							// Example: last data and last heartbeat at 0 ms; a pass at 5050 passes
							// both checks, sends, and sets sendGPIOTime to 5050, so the next
							// heartbeat follows about 3 seconds later. During inventory a single
							// zero byte is sent instead of heartBeatData.
							if (SystemClock.elapsedRealtime() - sendGPIOTime > 3000) {
								sendGPIOTime = SystemClock.elapsedRealtime();
								if (checkConnectState.isInventorying()) {
									socketTcp.sendHeartbeat(new byte[]{0});
								} else {
									socketTcp.sendHeartbeat(checkConnectState.heartBeatData());
								}
							}
						}
					}

				}
				try {
					synchronized (lock) {
						// Pauses up to 50 ms between empty reads; requestStop's notifyAll ends the
						// pause early.
						lock.wait(50);
					}
				} catch (InterruptedException ignore) {}
			}

			LogUtility_qcom.myLogDebug(logTag, "-----------------ReceiveRunnable  end------------------");
		}

		public void requestStop() {
			this.stopped=true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
    }

	public void setStatusListener(IConnectionStatusChangedListener l) {
		statusListener = l;
	}

	public void setCheckConnectState(CheckConnectState checkConnectState) {
		this.checkConnectState = checkConnectState;
	}

	public ConnectionStatus getStatus() {
		return status;
	}

	public boolean open(String ip, int port) {

		boolean result = socketTcp.connect(ip, port);
		if(result){
			startReceiveThread();
		}

		return result;
	}

	public boolean close() {
		LogUtility_qcom.myLogDebug(logTag, "SocketManageUR4 close()");
        stopReceiveThread();
		return socketTcp.close();
	}

	public CmdInfo sendAndReceive(byte[] sendData) {
		return sendAndReceiveWithTimeout(sendData,2000);
	}

	public CmdInfo sendAndReceiveWithTimeout(byte[] sendData, int timeout) {
		LogUtility_qcom.myLogDebug(logTag, "sendAndreceive()");

		if(status == ConnectionStatus.DISCONNECTED) return null;
		CmdInfo cmd=null;

		if(sendBytes(sendData)){
			// Byte 4 is read unsigned plus one (0x82 gives 131) as the length passed to
			// waitForCmd; sendData needs at least five bytes.
			int cmdLen = (sendData[4] & 0xff) + 1;

			if ((cmd = responseParser.waitForCmd(cmdLen, timeout)) != null) {
				return cmd;
			}
			// Reached only when no reply came within timeout ms; the method then returns null
			// after this short pause.
			SystemClock.sleep(10);
		}

		return null;
	}

	public void clearResponses(){
		responseParser.clearAll();
	}

	public CmdInfo getResponse(){
		return responseParser.pollTag();
	}

    public boolean sendBytes(byte[] data) {
        return socketTcp.sendBytes(data);
    }

	public void updateStatus( ConnectionStatus newStatus) {

		if(newStatus == status ) return;

		LogUtility_qcom.myLogDebug(logTag,"更新连接状态，status="+newStatus);

        status = newStatus;
		// status is set before the thread is stopped, so the loop condition also sees
		// DISCONNECTED.
		if(status==ConnectionStatus.DISCONNECTED){
			stopReceiveThread();
		}
		if (statusListener != null) statusListener.onStatusChanged(status);
	}

	/**
	 * Supplied by the caller. isInventorying decides whether the 20-second close applies and which
	 * heartbeat bytes are sent.
	 */
	public interface CheckConnectState {
		boolean isInventorying();//是否正在盘点
		byte[] heartBeatData();
	}

}
