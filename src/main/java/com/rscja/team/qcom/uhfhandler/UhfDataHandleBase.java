/*
 * Rebuilds framed replies from a stream of byte chunks and hands each decoded frame to a subclass.
 * receive joins the new chunk to the leftover tail and runs parseFrames through parseAndDispatch.
 * It then keeps only the bytes after the last complete frame for the next call. parseFrames is a
 * byte-by-byte state machine that checks the header, the length, the XOR checksum and the CR LF
 * trailer, and builds one CmdInfo per frame; accept decides whether the raw bytes are rebuilt, and
 * dispatch decides where the frame goes. Callers read results from cmdQueue with pollCmd, or from
 * cmdList with the wait and take methods, which remove what they match and drop entries older than
 * five seconds.
 */
package com.rscja.team.qcom.uhfhandler;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UhfDataHandleBase {
	public String logTag = "UHFDataHandleBase";
	/**
	 * Static, so it is shared by every handler instance; setting it ends waitFiltered early, while
	 * waitLatest ignores it.
	 */
	public static volatile boolean interrupted = false;

	public final int STATE_ZERO = 0;
	public final int STATE_ONE = 1;
	public final int STATE_TWO = 2;
	public final int STATE_THREE = 3;
	public final int STATE_FOUR = 4;
	public final int STATE_FIVE = 5;
	public final int STATE_SIX = 6;
	public final int STATE_SEVEN = 7;
	public final int STATE_EIGHT = 8;
	public final int STATE_NINE = 9;

	public final int HEAD_BYTE_1 = 0xa5;
	public final int HEAD_BYTE_2 = 0x5a;
	public final int CR_BYTE = 0x0d;
	public final int LF_BYTE = 0x0a;


	/**
	 * Written over the whole of frameBuffer before each frame, so the buffer never holds bytes
	 * from an earlier frame.
	 */
	public byte fillByte = (byte)0x00;
	/**
	 * Holds the data bytes of the frame being parsed; parseFrames accepts at most 2040 of them, so
	 * the buffer never overflows.
	 */
	public byte[] frameBuffer = new byte[2048];
	/**
	 * Unconsumed bytes carried between receive calls; null means nothing is left over.
	 */
	public byte[] pendingBytes = null;
	


	/**
	 * A copy-on-write list, so the loops below can remove entries while they iterate, because each
	 * iterator walks a snapshot.
	 */
	public CopyOnWriteArrayList<CmdInfo> cmdList = new CopyOnWriteArrayList<>();
	/**
	 * Bounded at 20480 entries; subclasses use offer, so once the queue is full further frames are
	 * dropped instead of blocking the reader thread.
	 */
	public LinkedBlockingQueue<CmdInfo> cmdQueue = new LinkedBlockingQueue<>(20480);

	public FrameCursor cursor = new FrameCursor();

	/**
	 * nextOffset is the index just past the last complete frame (0 if none), frameStart is the
	 * index of the last A5 seen, and scanFrom is where parsing begins; the setters return the
	 * cursor so calls can be chained.
	 */
	public class FrameCursor {
		public int nextOffset = 0;
		public int frameStart = 0;
		public int scanFrom = 0;

		public FrameCursor setNextOffset(int offset) {
			this.nextOffset = offset;
			return this;
		}

		public FrameCursor setFrameStart(int start) {
			this.frameStart = start;
			return this;
		}

		public FrameCursor setScanFrom(int start) {
			this.scanFrom = start;
			return this;
		}

		public void reset() {
			nextOffset = 0;
			frameStart = 0;
			scanFrom = 0;
		}
	}

	public abstract void dispatch(CmdInfo info);

	public abstract boolean accept(CmdInfo info);

	public void clearAll() {
		cmdQueue.clear();
		cmdList.clear();
	}

	public CmdInfo pollCmd() {
		return cmdQueue.poll();
	}
	
	public void clearQueue() {
		cmdQueue.clear();
	}
	
	public void clearList() {
		cmdList.clear();
	}

	public CmdInfo waitLatest(int cmd, int timeOut) {
		return waitLatest(cmd, -1, timeOut);
	}

	/**
	 * A param of -1 matches any param. Because the loop is a do-while, a timeout of 0 or less
	 * still makes one pass with no sleep. Every match is removed from cmdList, but only the newest
	 * is returned: for two matches stamped 100 and 150, the one at 150 comes back and both are
	 * gone.
	 */
	public CmdInfo waitLatest(int cmd, int param, int timeOut) {
		long startTime = SystemClock.elapsedRealtime();
		do {
			List<CmdInfo> list = takeMatching(cmd, param);
			if (list != null && list.size() > 0) {
				CmdInfo ret = null;
				for (CmdInfo info : list) {
					if (ret == null || info.timestamp > ret.timestamp) {
						ret = info;
					}
				}
				return ret;
			}
			if (timeOut > 0) {
				SystemClock.sleep(10);
			}
		} while (SystemClock.elapsedRealtime() - startTime < timeOut);
		return null;
	}

	/**
	 * Matching cmd 0xe5 status frames are still removed by takeMatching even though they are
	 * skipped, so only the newest remaining match is returned.
	 */
	public CmdInfo waitFiltered(int cmd, int param, int timeOut) {
		long startTime = SystemClock.elapsedRealtime();
		do {
			List<CmdInfo> list = takeMatching(cmd, param);
			if (list != null && list.size() > 0) {
				CmdInfo ret = null;
				for (CmdInfo info : list) {
					// skip barcode status frames
					if (info.cmd == 0xe5 && info.data.length == 3
							&& info.data[0] == 0x02 && (info.data[1] == 0x02 || info.data[1] == 0x00)) {
						continue;
					}
					if (ret == null || info.timestamp > ret.timestamp) {
						ret = info;
					}
				}
				if (ret != null) {
					return ret;
				}
			}
			if (timeOut > 0) {
				SystemClock.sleep(10);
			}
		} while (!interrupted && SystemClock.elapsedRealtime() - startTime < timeOut);
		return null;
	}

	public List<CmdInfo> takeCmds(int cmd) {
		return takeMatching(cmd, -1);
	}

	/**
	 * Returns null, not an empty list, when the list is empty or nothing matches. Entries that do
	 * not match are removed once they are more than 5000 ms old. A frame with no data has param 0.
	 */
	public synchronized List<CmdInfo> takeMatching(int cmd, int param) {
		if(cmdList.isEmpty()){
			return null;
		}
		List<CmdInfo> out = null;
		for (CmdInfo info : cmdList) {
			boolean matched = false;
			if (info.cmd == cmd) {
				if (param == -1) {
					if (out == null) {
						out = new ArrayList<>();
					}
					out.add(info);
					matched = true;
					cmdList.remove(info);
				} else if (param == info.param) {
					if (out == null) {
						out = new ArrayList<>();
					}
					out.add(info);
					matched = true;
					cmdList.remove(info);
				}
			}
			// drop entries older than five seconds
			if (!matched) {
				if (SystemClock.elapsedRealtime() - info.timestamp > 5000) {
					cmdList.remove(info);
				}
			}
		}
		return out;
	}

	/**
	 * Over 100 entries the whole list is cleared at once; otherwise only entries more than five
	 * seconds old are dropped.
	 */
	public synchronized void purgeStale() {
		if (cmdList.isEmpty()) {
			return;
		}
		if (cmdList.size() > 100) {
			cmdList.clear();
			return;
		}
		for (CmdInfo info : cmdList) {
			if (SystemClock.elapsedRealtime() - info.timestamp > 5000) {
				cmdList.remove(info);
			}
		}
	}

	public synchronized void addCmd(CmdInfo info) {
		if(info == null){
			return;
		}
		cmdList.add(info);
	}


	// Appends incoming bytes to the pending buffer and extracts complete frames from it.
	public void receive(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}

		// The leftover tail goes in front of the new chunk, so a frame split across two reads is
		// parsed as one.
		if (pendingBytes != null && pendingBytes.length > 0) {
			byte[] combined = new byte[data.length + pendingBytes.length];
			System.arraycopy(pendingBytes, 0, combined, 0, pendingBytes.length);
			System.arraycopy(data, 0, combined, pendingBytes.length, data.length);
			pendingBytes = combined;
			if(LogUtility_qcom.isDebug()){
				LogUtility_qcom.myLogDebug(logTag, "\u5408\u5e76\u6570\u636e! part_pack=" + StringUtility.bytes2HexString(pendingBytes));
			}
		} else {
			// The caller's array is kept by reference until it is trimmed below.
			pendingBytes = data;
		}

		// The cursor is reset so its offsets refer to the current pendingBytes.
		cursor.reset();
		if (pendingBytes.length > 2) {
			if ((pendingBytes[0] & 0xff) != HEAD_BYTE_1
					&& (pendingBytes[1] & 0xff) != HEAD_BYTE_2) {
				Log.d("DeviceAPI_API", "\u6570\u636e\u9519\u8bef1! part_pack=" + StringUtility.bytes2HexString(pendingBytes));
			}
		}

		boolean parsed = parseAndDispatch(pendingBytes, cursor);
		// If a frame completed, the next call resumes after it; otherwise it resumes at the last
		// header seen, so a partial frame is kept. If no header was seen, next is 0 and every byte
		// is kept.
		int next = cursor.nextOffset != 0 ? cursor.nextOffset : cursor.frameStart;
		// The second pass runs only when no frame completed and more than 10 bytes are buffered.
		if (!parsed && pendingBytes.length > 10) {
			if ((pendingBytes[0] & 0xff) != HEAD_BYTE_1
					&& (pendingBytes[1] & 0xff) != HEAD_BYTE_2) {
				Log.d("DeviceAPI_API", "\u6570\u636e\u9519\u8bef2! part_pack=" + StringUtility.bytes2HexString(pendingBytes));
			}

			// retry, skipping the first byte
			cursor.reset();
			parseAndDispatch(pendingBytes, cursor.setScanFrom(1));
		}

		// A frame found by the second pass moves the resume point past that frame.
		if (cursor.nextOffset != 0) {
			next = cursor.nextOffset;
		}

		// Example: 2500 bytes buffered with next at 200 leaves 2300 unconsumed, over 2048, so
		// everything is dropped instead of growing.
		if ((pendingBytes.length - next) > 2048) {
			if(LogUtility_qcom.isDebug()){
				LogUtility_qcom.myLogDebug(logTag, "\u7f13\u5b58\u6570\u636e\u8fc7\u591a\u5148\u6e05\u7a7a2!");
			}
			pendingBytes = null;
		} else {
			// For example, 30 bytes with next at 22 keeps the last 8; when next reaches the end,
			// nothing is left.
			if (pendingBytes.length > next) {
				pendingBytes = Arrays.copyOfRange(pendingBytes, next, pendingBytes.length);
			} else {
				pendingBytes = null;
			}
		}
	}



	/**
	 * Returns false only when parseFrames found no complete frame; otherwise each frame goes to
	 * dispatch in arrival order.
	 */
	public final boolean parseAndDispatch(byte[] datain, FrameCursor cursor) {
		List<CmdInfo> cmdInfos = parseFrames(datain, cursor);
		if (cmdInfos == null) {
			return false;
		}
		for (CmdInfo cmdInfo : cmdInfos) {
			if (LogUtility_qcom.isDebug()) {
				LogUtility_qcom.myLogDebug(logTag, "\u589e\u52a0\u89e3\u6790\u540e\u7684\u6570\u636e cmdInfo.cmd=" + Integer.toHexString(cmdInfo.cmd));
			}
			dispatch(cmdInfo);
		}
		return true;
	}

	// Frame layout: A5 5A, length (2 bytes, big endian, whole frame), cmd, data, xor checksum, 0D 0A
	public final List<CmdInfo> parseFrames(byte[] datain, FrameCursor cursor) {
		// The length field counts the whole frame, so 8 bytes are overhead. The checksum XORs the
		// two length bytes, the cmd byte and the data bytes, but not the header. Example: length
		// 00 0A, cmd 81, data 01 02 gives 0A^81=8B, 8B^01=8A, 8A^02=88, so the checksum byte must
		// be 88. The method returns null when no frame completes.
		List<CmdInfo> out = null;
		Arrays.fill(frameBuffer, fillByte);
		int cmd = 0;
		int state = STATE_ZERO;
		boolean frameComplete = false;
		int length = 0;
		int readerData_offset = 0;
		int checksum = 0;
		byte[] lenBuf = new byte[2];
		// The state, length and checksum are local, so each call starts fresh from scanFrom.
		for (int i = cursor.scanFrom; i < datain.length; i++) {

			int aByte = datain[i] & 0xff;
			switch (state) {
				// Every byte outside a frame resets the per-frame values, so nothing from an
				// aborted frame leaks into the next one.
				case STATE_ZERO:
					if (aByte == HEAD_BYTE_1) {
						state = STATE_ONE;
					} else {
						state = STATE_ZERO;
					}
					length = 0;
					frameComplete = false;
					checksum = 0;
					readerData_offset = 0;
					Arrays.fill(frameBuffer, fillByte);
					break;

				case STATE_ONE:
					if (aByte == HEAD_BYTE_2) {
						state = STATE_TWO;
					} else {
						state = STATE_ZERO;
					}
					// frameStart is set to the A5 position even when this byte fails the second
					// header check.
					cursor.frameStart = i - 1;
					break;

				case STATE_TWO:
					// lenBuf keeps the low byte at index 0 and the high byte at index 1; the
					// rebuilt frame writes them back in wire order.
					lenBuf[1] = (byte) aByte;
					length = aByte;
					length = length * 0x100;
					checksum ^= aByte;
					state = STATE_THREE;
					break;

				case STATE_THREE:
					lenBuf[0] = (byte) aByte;
					length += aByte;
					checksum ^= aByte;
					// A length outside 8 to 2048 drops the frame. The low length byte has already
					// been consumed, so it is not rechecked as a header.
					if (!((length >= 8) && (length <= 2048))) {
						state = STATE_ZERO;
						break;
					}

					// keep only the data length
					length -= 8;
					state = STATE_FOUR;
					break;

				case STATE_FOUR:
					cmd = aByte;
					checksum ^= aByte;
					if (length > 0) {
						state = STATE_FIVE;
					} else {
						// A frame with no data goes straight to the checksum byte.
						state = STATE_SIX;
					}

					break;

				case STATE_FIVE:
					if (length == 0) {
						state = STATE_ZERO;
						break;
					}
					if (readerData_offset < length) {

						checksum ^= aByte;
						frameBuffer[readerData_offset++] = (byte) aByte;
						if (readerData_offset >= length) {
							state = STATE_SIX;
						}
					}
					break;

				case STATE_SIX:
					// The XOR stays within 0 to 255, so it can be compared directly with the
					// unsigned byte.
					if (checksum == aByte) {
						state = STATE_SEVEN;
					} else {
						state = STATE_ZERO;
					}
					break;

				case STATE_SEVEN:
					if (aByte == CR_BYTE) {
						state = STATE_EIGHT;
					} else {
						state = STATE_ZERO;
					}
					break;

				case STATE_EIGHT:
					state = STATE_ZERO;
					// Any byte other than LF drops the frame without a report. nextOffset moves
					// forward with each completed frame, so it ends just past the last one.
					if (aByte == LF_BYTE) {
						frameComplete = true;
						cursor.nextOffset = i + 1;
					}
					break;
				default:
					Arrays.fill(frameBuffer, fillByte);
					readerData_offset = 0;
					frameComplete = false;
					checksum = 0;
					length = 0;
					break;
			}

			if (frameComplete) {
				frameComplete = false;
				// Past 1000 entries cmdList is wiped; the new frame is not added here, because
				// dispatch decides where it goes.
				if (cmdList.size() > 1000) {
					if (LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogDebug(logTag, "\u7f13\u5b58\u6570\u636e\u8fc7\u591a\u5148\u6e05\u7a7a!");
					}
					cmdList.clear();
				}
				CmdInfo info = new CmdInfo();
				info.cmd = cmd;
				// param is the first data byte, from 0 to 255; a frame with no data keeps param 0
				// and gets an empty data array.
				if (length > 0) {
					info.data = Arrays.copyOf(frameBuffer, length);
					info.param = info.data[0] & 0xff;
				} else {
					info.data = new byte[0];
				}

				// rebuild the raw frame
				if (accept(info)) {
					// When accept is false, frame stays null. Two data bytes give a 10-byte array,
					// with the checksum at index 7, CR at 8 and LF at 9.
					byte[] body = new byte[length + 8];
					body[0] = (byte) HEAD_BYTE_1;
					body[1] = (byte) HEAD_BYTE_2;
					body[2] = lenBuf[1];
					body[3] = lenBuf[0];
					body[4] = (byte) cmd;
					if (length > 0) {
						for (int j = 0; j < length; j++) {
							body[j + 5] = info.data[j];
						}
					}
					body[5 + length] = (byte) checksum;
					body[6 + length] = (byte) CR_BYTE;
					body[7 + length] = (byte) LF_BYTE;
					info.frame = body;
				}

				// Uses the same clock as the five-second aging and the newest-match choice.
				info.timestamp = SystemClock.elapsedRealtime();
				if (out == null) {
					out = new ArrayList<>();
				}
				out.add(info);
			}
		}
		return out;
	}

	public class CmdInfo {
		public int cmd;
		public int param;
		public byte[] data;
		public byte[] frame;
		public long timestamp;
	}
}
