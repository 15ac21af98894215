/*
 * Reassembles command frames from a byte stream that may arrive in arbitrary chunks and hands each
 * complete frame to the subclass. receiveData joins leftover bytes with the new chunk,
 * extractFrames runs a byte-by-byte state machine over the joined buffer, and parseFrames
 * dispatches what it found. Unconsumed trailing bytes are kept for the next call. Subclasses send
 * frames to cmdQueue, drained by pollCmd, or to cmdCache, which the wait methods search and
 * consume by command and argument while entries older than five seconds are pruned.
 */
package com.rscja.team.qcom.datahandle;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class DataHandleBase {
	
	private String tag = "UHFDataHandleBase";
	
	/**
	 * Frame layout: A5 5A, 2-byte length, command, data, XOR checksum, 0D 0A; the states below
	 * walk it in that order.
	 */
	private final int stateStart=0x00;			// 帧头1
	private final int stateHeader2=0x01;			// 帧头2
	private final int stateLengthHigh=0x02;			// 长度H
	private final int stateLengthLow=0x03;			// 长度L
	private final int stateCommand=0x04;			// 命令码
	private final int stateData=0x05;			// 数据
	private final int stateChecksum=0x06;			// 校验和
	private final int stateCr=0x07;			//  回车符
	private final int stateLf=0x08;			// 换行符
	private final int stateDone=0x09;			//  帧完整
	private final int headerByte1 = 0xA5;
	private final int headerByte2 = 0x5A;		// 帧头
	private final int carriageReturn = 0x0D;		// 回车符
	private final int lineFeed = 0x0A;			// 换行符
	
	/**
	 * Positions in the buffer being parsed: offset is where scanning starts, start is the last
	 * first-header position seen, and end is the index just past the last complete frame.
	 */
	class ParseState{
		int end = 0;
		int start = 0;
		int offset = 0;
		
		public ParseState setEnd(int end) {
			this.end = end;
			return this;
		}

		public ParseState setStart(int start) {
			this.start = start;
			return this;
		}
		
		public ParseState setOffset(int offset) {
			this.offset = offset;
			return this;
		}
		
		public void reset() {
			this.end = 0;
			this.start = 0;
			this.offset = 0;
		}
					
	}
	/**
	 * Holds the data bytes of the frame being parsed. The length check keeps data at most 2040
	 * bytes, so it always fits.
	 */
	private byte[] frameBuffer = new byte[2048];
	private byte[] pendingData = null;
	/**
	 * Static, so setting it ends waits in every instance.
	 */
	public static volatile boolean aborted = false; // 为 true 时 waitForFilteredCmd 提前结束等待

	/**
	 * Bounded at 20480 entries; offer drops the frame once the queue is full.
	 */
	protected LinkedBlockingQueue<CmdInfo> cmdQueue = new LinkedBlockingQueue<>(20 * 1024);// 命令队列
	/**
	 * Copy-on-write, so the loops in takeCmds and removeStale iterate over a snapshot and can
	 * remove entries inside the loop.
	 */
	private CopyOnWriteArrayList<CmdInfo> cmdCache = new CopyOnWriteArrayList<CmdInfo>();
	private byte fillByte = 0x00;
	private ParseState parseState = new ParseState();

	public DataHandleBase() {
	}

	public abstract boolean accept(CmdInfo cmdInfo);

	public abstract void dispatch(CmdInfo cmdInfo);

	/**
	 * Returns every complete frame from parseState.offset on, or null when there is none, and
	 * leaves start and end set for receiveData. Example: A5 5A 00 09 E6 04 EB 0D 0A has length 9,
	 * so one data byte; the checksum is 00^09^E6^04 = EB. The result is cmd 0xE6, data {04}, arg
	 * 4, with end set to 9.
	 */
	private List<CmdInfo> extractFrames(byte[] dataStream, ParseState parseState) {
		List<CmdInfo> cmdInfos = null;
		Arrays.fill(frameBuffer, fillByte);

		int state = stateStart;// 解析状态，取值见上面的状态常量
		byte[] packLen = new byte[2];
		int msgLen = 0, rspMsgIndex = 0;
		int checksum = 0;
		int dataFb = 0;
		int cmd = 0;// 命令码

		// A mismatch in any state only returns to stateStart and moves on to the next byte. Only
		// a failed second header byte is re-examined, as a possible first header byte.
		for (int i = parseState.offset; i < dataStream.length;) {
			dataFb = 0xFF & dataStream[i];
			switch (state) {
			case stateStart: {
				if (dataFb == headerByte1) 
					state = stateHeader2; //有效跳下一状态，
				else // 若没有开头在下一数据重新查找
					state = stateStart;

				rspMsgIndex = 0;
				checksum = 0;
				msgLen = 0;
				Arrays.fill(frameBuffer, fillByte);
			}
				break;
			case stateHeader2: {
				if (dataFb == headerByte2) 
					state = stateLengthHigh;
				else if (dataFb == headerByte1)
					state = stateHeader2;
				else
					state = stateStart;
				// Set even when the second byte fails, so start ends at the last candidate header;
				// receiveData keeps bytes from there when no frame completes.
				parseState.start = i - 1;// 找到开始帧头1的位置
			}
				break;
			case stateLengthHigh: {
				packLen[1] = (byte)dataFb;
				checksum ^= dataFb;
				msgLen = (dataFb) * 256;
				state = stateLengthLow;
			}
				break;
			case stateLengthLow: {
				packLen[0] = (byte)dataFb;
				checksum ^= dataFb;
				msgLen = dataFb + msgLen;

				// The length, high*256+low, counts the whole frame, so values 8..2048 are required
				// and 8 is taken off to get the data length. The checksum covers the length bytes,
				// command and data, but not the header or CR/LF.
				if (msgLen < 8 || msgLen > 2048) {
					state = stateStart;
					break;
				}
				msgLen -= 8;
				state = stateCommand;
			}
				break;
			case stateCommand: {
				cmd = dataFb;
				checksum ^= dataFb;
				if (msgLen > 0) {
					state = stateData;
					break;
				}
				state = stateChecksum;
			}
				break;
			case stateData: {
				if (msgLen == 0) {
					state = stateStart;
					break;
				}

				if (rspMsgIndex < msgLen) {
					checksum ^= dataFb;
					frameBuffer[rspMsgIndex++] = (byte) dataFb;
					if (rspMsgIndex < msgLen) {
						break;
					}
				} else {
					break;
				}

				state = stateChecksum;
			}
				break;
			case stateChecksum: {
				if (checksum != dataFb) {
					state = stateStart;
					break;
				}

				state = stateCr;
			}
				break;
			case stateCr: {
				if (dataFb != carriageReturn) {
					state = stateStart;
					break;
				}
				state = stateLf;
			}

				break;
			case stateLf: {
				state = stateStart;
				if (dataFb == lineFeed) {
					parseState.end = i + 1;// 找到结束帧尾2的下一个位置
					state = stateDone;
				}
			}
				break;
			default: {
				Arrays.fill(frameBuffer, fillByte);
				msgLen = 0;
				rspMsgIndex = 0;
				checksum = 0;

			}
				break;
			}

			if (state == stateDone) {// 有命令帧数据
				// Once the cache holds over 1000 entries it is wiped outright; this is checked on
				// each completed frame.
				if (cmdCache.size() > 1000) {
					if (LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空!");
					}
					cmdCache.clear();
				}

				state = stateStart;
				CmdInfo cmdInfo = new CmdInfo();
				cmdInfo.cmd = cmd;
				if (msgLen > 0) {
					cmdInfo.data = Arrays.copyOf(frameBuffer, msgLen);
					// arg is the first data byte read as unsigned; with no data it stays 0.
					cmdInfo.arg = 0xFF & cmdInfo.data[0];
				} else {
					cmdInfo.data = new byte[] {};
				}
				
				// accept only decides whether the packet is rebuilt; the frame is returned and
				// dispatched either way, with packet left null when rejected.
				if (accept(cmdInfo)) {
					byte[] packet = new byte[msgLen + 8];// 头2，长度2，命令1，校验1，回车符1，换行符1
					packet[0] = (byte) headerByte1;
					packet[1] = (byte) headerByte2;
					packet[2] = packLen[1];
					packet[3] = packLen[0];
					packet[4] = (byte) cmd;

					if (msgLen > 0) {
						for (int k = 0; k < msgLen; k++) {
							packet[k + 5] = cmdInfo.data[k];
						}
					}

					packet[packet.length - 3] = (byte) checksum;
					packet[packet.length - 2] = (byte) carriageReturn;// 0x0D;
					packet[packet.length - 1] = (byte) lineFeed;// 0x0A;
					cmdInfo.packet = packet;
				}

				// This timestamp drives the five-second expiry and the newest-match choice in the
				// wait methods.
				cmdInfo.timestamp = SystemClock.elapsedRealtime();

				if (cmdInfos == null) {
					cmdInfos = new ArrayList<>();
				}
				cmdInfos.add(cmdInfo);
			}
			// 下一个
			i++;
		}

		return cmdInfos;
	}

	public class CmdInfo {
		public int cmd;
		public int arg;

		public long timestamp;// 解析时的时间戳
		// 解析后的命令数据:去掉包头2、长度2、命令1、校验1、回车符1、换行符1，就是命令数据
		public byte[] data;

		// 解析后的整个数据包
		// 包头2、长度2、命令1、校验1、回车符1、换行符1
		public byte[] packet;
	}

	public void clear() {
		cmdQueue.clear();
		cmdCache.clear();
	}

	public CmdInfo pollCmd() {
		return cmdQueue.poll();
	}

	public void clearQueue() {
		cmdQueue.clear();
	}

	public void clearCache() {
		cmdCache.clear();
	}

	/**
	 * 阻塞等待，等待指定命令或者规定时间内的最新一条指定命令
	 * 
	 * @param cmd     命令
	 * @param arg     参数，特别说明，参数=-1时等待任意参数
	 * @param timeout 当timeout<=0时，表示不等待，只从缓存中取数据
	 * @return 最新一条指定命令，没有时返回 null
	 */
	public CmdInfo waitForCmdSub(final int cmd, final int arg, final int timeout) {
		List<CmdInfo> cmdInfos = null;
		long lastCmdInfoTime = 0;

		CmdInfo lastCmdInfo = null;

		// 判断剩余时间
		long startTime = SystemClock.elapsedRealtime();
		// The do-while makes one pass even when timeout is 0 or less. On a hit, every match has
		// already been removed from the cache and only the latest-stamped one is returned. For
		// example, matches stamped 100 and 120 return the 120 one, and on equal stamps the first
		// wins. Otherwise it sleeps 10 ms and retries until timeout ms have passed.
		do {
			cmdInfos = takeCmds(cmd, arg);
			if (cmdInfos != null && cmdInfos.size() > 0) {
				lastCmdInfoTime = 0;
				for (CmdInfo cmdInfo : cmdInfos) {
					if (lastCmdInfo == null || cmdInfo.timestamp > lastCmdInfoTime) {
						lastCmdInfo = cmdInfo;
						lastCmdInfoTime = cmdInfo.timestamp;
					}
				}
				break;
			}
			if (timeout > 0) {
				SystemClock.sleep(10);
			}
		} while (SystemClock.elapsedRealtime() - startTime < timeout);

		return lastCmdInfo;
	}

	/**
	 * 与 waitForCmdSub 相同，另外 aborted 为 true 时提前结束等待
	 * 
	 * @param cmd     命令
	 * @param arg     参数，特别说明，参数=-1时等待任意参数
	 * @param timeout 当timeout<=0时，表示不等待，只从缓存中取数据
	 * @return 最新一条指定命令，没有时返回 null
	 */
	public CmdInfo waitForFilteredCmd(final int cmd, final int arg, final int timeout) {
		List<CmdInfo> cmdInfos = null;
		long lastCmdInfoTime = 0;

		CmdInfo lastCmdInfo = null;
		long startTime = SystemClock.elapsedRealtime();
		do {
			cmdInfos = takeCmds(cmd, arg);
			if (cmdInfos != null && cmdInfos.size() > 0) {
				lastCmdInfoTime = 0;
				for (CmdInfo cmdInfo : cmdInfos) {
					// (byte) -27 is 0xE5, so 3-byte scan frames 02 02 or 02 00 are skipped, though
					// takeCmds has already removed them. Waiting goes on if every match was such a
					// frame.
					if ((byte) cmdInfo.cmd == -27 && cmdInfo.data.length == 3 && cmdInfo.data[0] == 0x02
							&& (cmdInfo.data[1] == 0x02 || cmdInfo.data[1] == 0x00)) {
						continue;
					}
					if (lastCmdInfo == null || cmdInfo.timestamp > lastCmdInfoTime) {
						lastCmdInfo = cmdInfo;
						lastCmdInfoTime = cmdInfo.timestamp;
					}
				}
				if (lastCmdInfo != null)
					break;
			}
			if (timeout > 0) {
				SystemClock.sleep(10);
			}
		} while (!aborted && SystemClock.elapsedRealtime() - startTime < timeout);

		return lastCmdInfo;
	}

	/**
	 * 阻塞等待，等待指定命令或者规定时间内的最新一条指定命令
	 * 
	 * @param cmd     命令
	 * @param timeout 当timeout<=0时，表示不等待，只从缓存中取数据
	 * @return 最新一条指定命令，没有时返回 null
	 */
	public CmdInfo waitForCmd(final int cmd, final int timeout) {
		return waitForCmdSub(cmd, -1, timeout);
	}

	/**
	 * 从缓存中取出所有的指定命令
	 * 
	 * @param cmd     命令
	 * @return 指定命令的列表，没有时返回 null
	 */
	public List<CmdInfo> listCmds(int cmd) {
		return takeCmds(cmd, -1);
	}

	/**
	 * Removes and returns, in cache order, every cached frame with this command and, unless arg is
	 * -1, this arg. Returns null rather than an empty list when nothing matches, and drops
	 * unmatched entries older than 5000 ms along the way.
	 */
	public synchronized List<CmdInfo> takeCmds(final int cmd, final int arg) {
		if (cmdCache.isEmpty()) {
			return null;
		}
		List<CmdInfo> cmdInfos = null;

		for (CmdInfo cmdInfo : cmdCache) {
			boolean matched = false;
			if (cmdInfo.cmd == cmd) {
				if (arg == -1) {
					if (cmdInfos == null) {
						cmdInfos = new ArrayList<>();
					}
					cmdInfos.add(cmdInfo);
					matched = true;
					cmdCache.remove(cmdInfo);
				} else if (arg == cmdInfo.arg) {
					if (cmdInfos == null) {
						cmdInfos = new ArrayList<>();
					}
					cmdInfos.add(cmdInfo);
					matched = true;
					cmdCache.remove(cmdInfo);
				}
			}

			if (!matched && SystemClock.elapsedRealtime() - cmdInfo.timestamp > 5000) {
				cmdCache.remove(cmdInfo);
			}
		}

		return cmdInfos;
	}

	public synchronized void removeStale() {
		if (cmdCache.isEmpty())
			return;
		if (cmdCache.size() > 100) {
			cmdCache.clear();// 清空
			return;
		}
		for (CmdInfo cmdInfo : cmdCache) {
			if (SystemClock.elapsedRealtime() - cmdInfo.timestamp > 5000) {
				cmdCache.remove(cmdInfo);
			}
		}

	}

	protected synchronized void cacheCmd(CmdInfo cmdInfo) {
		if (cmdInfo == null)
			return;
		cmdCache.add(cmdInfo);
	}

	public void receiveData(byte[] dataStream) {

		if (dataStream == null || dataStream.length == 0) {
			return;
		}

		// Prepends the leftover bytes, so a frame split across chunks is parsed whole; e.g. chunk
		// A5 5A 00 followed by 09 E6 04 EB 0D 0A.
		if (pendingData != null && pendingData.length > 0) {
			byte[] combined = new byte[dataStream.length + pendingData.length];
			System.arraycopy(pendingData, 0, combined, 0, pendingData.length);
			System.arraycopy(dataStream, 0, combined, pendingData.length, dataStream.length);
			pendingData = combined;
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "合并数据! part_pack=" + StringUtility.bytes2HexString(pendingData));
			}
		} else {
			pendingData = dataStream;
		}
		parseState.reset();

		// Only logs, and only when neither of the first two bytes matches its header byte.
		if (pendingData.length > 2 && ((pendingData[0] & 0xFF) != headerByte1 && (pendingData[1] & 0xFF) != headerByte2)) {
			Log.d("DeviceAPI_API", "数据错误1! part_pack=" + StringUtility.bytes2HexString(pendingData));
		}

		boolean resultSuccess = parseFrames(pendingData, parseState);
		int currentStart = parseState.start;

		// When no frame is found in a buffer over 10 bytes, it parses again from the second byte.
		if (!resultSuccess && pendingData.length > 10) {
			if (((pendingData[0] & 0xFF) != headerByte1 && (pendingData[1] & 0xFF) != headerByte2)) {
				Log.d("DeviceAPI_API", "数据错误2! part_pack=" + StringUtility.bytes2HexString(pendingData));
			}
			parseState.reset();
			resultSuccess = parseFrames(pendingData, parseState.setOffset(1));
		}

		// currentStart is end after a frame was found, otherwise the last header candidate. For
		// example, 30 bytes holding one frame that ends at 12 keep bytes 12..29 for the next call.
		if (resultSuccess) {
			currentStart = parseState.end;
		}

		// More than 2048 unconsumed bytes are dropped entirely rather than carried forward.
		if (pendingData.length - currentStart > 2048) {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空2!");
			}
			pendingData = null;
		} else if (pendingData.length > currentStart) {
			pendingData = Arrays.copyOfRange(pendingData, currentStart, pendingData.length);
		} else {
			pendingData = null;
		}
	}

	/**
	 * Frames are dispatched in stream order, only after the whole buffer has been scanned.
	 */
	private boolean parseFrames(byte[] dataStream, ParseState parseState) {
		List<CmdInfo> cmdInfos = extractFrames(dataStream, parseState);
		boolean hasParsedData = false;

		if (cmdInfos != null) {
			hasParsedData = true;
			for (CmdInfo cmdInfo : cmdInfos) {
				if (LogUtility_qcom.isDebug()) {
					LogUtility_qcom.myLogDebug(tag,
							"增加解析后的数据 cmdInfo.cmd=" + Integer.toHexString(cmdInfo.cmd));
				}
				dispatch(cmdInfo);
			}
		}
		return hasParsedData;
	}

}
