/*
 * Turns a raw UHF serial byte stream into complete protocol frames and queues them for callers to
 * claim. parseData joins each incoming chunk with leftover bytes, then walks them with a step
 * state machine that checks the header, length, XOR checksum and CR LF terminator. Each valid
 * frame becomes a CmdInfo with its payload, rebuilt frame and receive time, and is appended to
 * cmdList. takeCmd and takeCmds remove matching entries and also drop unmatched entries older than
 * ten seconds. The shared state is buffer, pending and cmdList, and reset empties both the queue
 * and the carry-over bytes.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;

import com.rscja.custom.MessageBuilder;
import com.rscja.custom.QcomLogUtil;
import com.rscja.deviceapi.HexLogger;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 负责解析超高频模块的数据
 */
public class UhfProtocolParser {
	public String tag = "UHFProtocolParseBase";

	/**
	 * These constants are the state values of the parseData step machine, and also stand in as
	 * plain numbers there.
	 */
	public final int zero = 0, one = 1, two = 2, three = 3, four = 4, five = 5, six = 6, seven = 7, eight = 8, nine = 9;

	public final int frameHeader = 0xA5;// 帧头

	public final int frameMarker = 0x5A;// 帧标识

	/**
	 * A frame ends with the two bytes 0x0D 0x0A, and both must match for parseData to accept it.
	 */
	public final int frameEnd = 0x0D;// 结束标识

    public final int lineFeed = 0x0A;

    public byte fillByte = 00;
	/**
	 * Scratch space for the payload of the frame being parsed; the length check caps a payload at
	 * 2048 - 8 = 2040 bytes, so it always fits.
	 */
	public byte[] buffer = new byte[2048];

	/**
	 * One decoded frame; controlWord is the first payload byte, read as a signed byte, and stays 0
	 * when the payload is empty.
	 */
	public class CmdInfo {
		public int cmd;// 命令
		public int controlWord;// 命令字
		public byte[] payload;// 数据内容
		public byte[] frame;// 完整帧内容
		public long timestamp; // 时间
	}

	/**
	 * Parsed frames in arrival order; the copy-on-write list lets takers iterate and remove while
	 * parseData appends.
	 */
	public CopyOnWriteArrayList<CmdInfo> cmdList = null;

	public UhfProtocolParser() {
		cmdList = new CopyOnWriteArrayList<CmdInfo>();
	}

	public void reset(){
		cmdList.clear();
		pending = null;
	}
	
	/**
	 * 获取命令列表
	 */
	public List<CmdInfo> getCmdList() {
		return cmdList;
	}

	/**
	 * 查找匹配的命令并从列表中删除
	 * @param controlWord  -1 表示任意控制字
	 */
	public CmdInfo takeCmd(int cmd, int controlWord) {
        // Returns only the first match in list order; the -1 wildcard matches any controlWord, so
        // a real controlWord of -1 (payload byte 0xFF) can't be singled out.
        if( cmdList.isEmpty() ){
            return null;
        }
        LogUtility_qcom.myLogDebug(tag,"getCmd  =>>  cmd" +cmd + "  controlWord=" + controlWord);
		// One pass both looks for the match and prunes stale entries, but pruning stops as soon as
		// a match is returned.
		for(int i=0;i<cmdList.size();i++){
			CmdInfo cmdInfo = cmdList.get(i);
            LogUtility_qcom.myLogDebug(tag, MessageBuilder.buildMessage("[", i, "] cmdInfo.cmd").append(cmdInfo.cmd).append("  controlWord=").append(cmdInfo.controlWord).toString());
			if( cmdInfo.cmd == cmd){
                QcomLogUtil.log("cmdInfo.cmd == cmd  =",cmd, tag);
				if(controlWord == -1){
                    cmdList.remove(cmdInfo);
					return cmdInfo;
				}else if(controlWord == cmdInfo.controlWord){
                    cmdList.remove(cmdInfo);
                    return cmdInfo;
                }
			}
			//超时的需要删除, 10秒
            long timeout = SystemClock.elapsedRealtime() - cmdInfo.timestamp;
            // An entry received more than 10000 ms ago is removed even though it is not returned;
            // i-- keeps the loop from skipping the element that shifts into slot i.
            if (timeout > 10 * 1000) {
                cmdList.remove(cmdInfo);
                i--;
            }
		}
		return null;
	}

	/**
     * 获取某个类型的所有匹配命令并从列表中删除
     */
    public List<CmdInfo> takeAllCmd(int cmdFilter) {
        return takeCmds(cmdFilter, -1);
    }

    /**
     * 获取某个类型的所有匹配命令并从列表中删除
     *
     * @param controlFilter 过滤的控制字，如果为-1则不过滤控制字
     */
    public List<CmdInfo> takeCmds(int cmdFilter, int controlFilter) {
        // Returns null, not an empty list, when nothing matches or the queue is empty.
        List<CmdInfo> list = null;
        if (cmdList.isEmpty()) {
            return list;
        }

        boolean isFound;
        // Every match is removed and collected in list order; i-- after each removal keeps the
        // index on the next element.
        for (int i = 0; i < cmdList.size(); i++) {
            isFound = false;
            CmdInfo cmdInfo = cmdList.get(i);
            if (cmdInfo.cmd == cmdFilter) {
                if (controlFilter == -1) {
                    isFound = true;
                    if (list == null) {
                        list = new ArrayList<CmdInfo>();
                    }
                    list.add(cmdInfo);
                    cmdList.remove(cmdInfo);
                    i--;
                } else if (controlFilter == cmdInfo.controlWord) {
                    isFound = true;
                    if (list == null) {
                        list = new ArrayList<CmdInfo>();
                    }
                    list.add(cmdInfo);
                    cmdList.remove(cmdInfo);
                    i--;
                }
            }
            //超时的需要删除, 10秒
            if (!isFound) {
                // The age check runs only for entries that were not taken, so a matching entry is
                // returned however old it is.
                long timeout = SystemClock.elapsedRealtime() - cmdInfo.timestamp;
                if (timeout > 10 * 1000) {
                    cmdList.remove(cmdInfo);
                    i--;
                }
            }
        }

        return list;
    }

	/**
	 * Bytes left over from earlier calls, which may hold the start of a frame split across reads;
	 * null when none.
	 */
	public byte[] pending;

	/**
	 * 对接受到的数据进行处理
	 * @param cmdData
	 */
	public void parseData(byte[] cmdData){
		// Empty input returns at once, so the bytes in pending are not rescanned.
		if (cmdData == null || cmdData.length == 0) {
            return;
        }

        // The older bytes go first so that a frame split over two reads becomes contiguous again.
        if( pending != null && pending.length> 0){
            LogUtility_qcom.myLogDebug(tag,"合并数据!");
            byte[] combined = new byte[cmdData.length + pending.length];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(cmdData, 0, combined, pending.length, cmdData.length);
            pending = combined;
        }else{
            pending = cmdData;
        }

        int step = zero;

		byte lenLow;// LenL
		byte lenHigh;// LenH
		int len = 0;// 数据内容的长度
		int dataIdx = 0;// 数据内容下标
		int recvCheckSum = 0;// 校验和
        int cmd = 0;// 命令
        int checksum = 0;// 校验和
        byte[] lengthBytes = new byte[2];
        boolean isOk = false;
        int endIndex = 0;

        // Each call parses from the start of pending, so the payload scratch area is cleared
        // first.
        Arrays.fill(buffer, fillByte);

		// Parser state is local to the call, so a partial frame left at the end of pending is
		// parsed again from its header on the next call.
		for (int i = 0; i< pending.length; i++){
			int data = pending[i]&0xff;

			switch (step) {

                case zero://第一个：header
                    if (data == frameHeader) {
                        step = one;
                    } else {
                        step = zero;
                    }
                    // Step zero resets the per-frame state for every byte it sees, so each
                    // candidate frame starts with checksum 0 and an empty payload.
                    checksum = 0;
                    len = 0;
                    dataIdx = 0;
                    isOk = false;
                    Arrays.fill(buffer, fillByte);

                    break;

                case one://第二个：命令标识
                    if ( data == frameMarker) {
                        step = two;
                    } else if (data == frameHeader) {
                        step = one;
                    } else {
                        step = zero;
                    }
                    break;

                case two://第三个：LenH
                    lenHigh = (byte) data;
                    // The XOR checksum covers LenH, LenL, the command byte and the payload, but
                    // not the header or the terminator.
                    checksum = checksum ^ data;
                    len = data * 0x100;
                    lengthBytes[1] = lenHigh;
                    step = three;
                    break;

                case three://第四个：LenL
                    lenLow = (byte) data;
                    checksum = checksum ^ data;
                    len += data;
                    lengthBytes[0] = lenLow;

                    // The length field counts the whole frame, including its 8 bytes of overhead
                    // (2 header, 2 length, command, checksum, 2 terminator); values under 8 or
                    // over 2048 drop back to hunting for a header.
                    if(len < 8 || len > 2048){
                        step = zero;
                    } else {
                        // For example, a length field of 0x000A gives 10 - 8 = 2 payload bytes.
                        len -= 8;
                        step = four;
                    }

                    break;

                case four:// 有效数据包的命令
                    checksum = checksum ^ data;
                    cmd = data;
                    if (len > 0) {
                        step = five;
                    } else {
                        // With no payload the next byte is the checksum.
                        step = six;
                    }

                    break;
                case five:// 数据内容
                    if (len == 0) {
                        step = zero;
                    } else {
                        if (dataIdx < len) {
                            checksum ^= data;
                            buffer[dataIdx++] = (byte) data;
                            if (dataIdx >= len) {
                                step = six;
                            }
                        }
                    }
                    break;

                case six: //检验帧
                    recvCheckSum = data;
                    // On a checksum mismatch the parser returns to step zero at the next byte and
                    // does not rescan the bytes it has already used.
                    if (checksum == recvCheckSum) {
                        step = seven;
                    }else{
                        step = zero;
                    }
                    break;

                case seven: //End1： 结束标识
                    if (data == frameEnd) {
                        step = eight;
                    }else{
                        step = zero;
                    }
                    break;
                case eight: //End2： 结束标识
                    // Only a correct LF completes the frame; endIndex marks the first byte after
                    // it, so every byte before it is consumed.
                    if (data == lineFeed) {
                        isOk = true;
                        endIndex = i+1;
                    }
                    step = zero;
                    break;

                default:
					Arrays.fill(buffer, fillByte);
					checksum = zero;
					len = zero;
					dataIdx = zero;
					isOk = false;
					break;
			}//end switch (step) {

			// 解析出完整的一帧
			if (isOk) {
				// When more than 100000 frames are waiting unclaimed, the whole queue is dropped
				// before the new frame is added.
				if(cmdList.size()>100000){
					LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空!");
					clearCmdList();
				}
				CmdInfo cmdInfo =new CmdInfo();
				cmdInfo.cmd = cmd;
				
				if (len > 0) {
                    cmdInfo.payload = Arrays.copyOf(buffer, len);
					// A payload byte of 0x80 gives controlWord -128, because the byte is
					// sign-extended.
					cmdInfo.controlWord = cmdInfo.payload[0];
				}else{
					cmdInfo.payload = new byte[0];
				}

                // The frame is rebuilt from the parsed fields rather than copied from pending:
                // header, length bytes, command, payload, checksum, CR, LF.
                byte []frame = new byte[len + 8];
                frame[0] = (byte) frameHeader;
                frame[1] = (byte) frameMarker;
                frame[2] = lengthBytes[1];
                frame[3] = lengthBytes[0];
                frame[4] = (byte) cmd;
                if( len > 0){
                    for( int j=0 ; j<len ;j++){
                        frame[5+j] = cmdInfo.payload[j];
                    }
                }
                frame[5+len] = (byte) checksum;
                frame[6 + len] = frameEnd;
                frame[7 + len] = lineFeed;
                cmdInfo.frame = frame;
                cmdInfo.timestamp = SystemClock.elapsedRealtime();

                addCmd(cmdInfo);
                isOk = false;
			}
		}

		// If more than 2048 bytes follow the last complete frame, they are discarded rather than
		// carried over.
		if( (pending.length - endIndex) > 2048){
            LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空2!");
			pending = null;
		}else if( pending.length > endIndex){
			pending = Arrays.copyOfRange(pending, endIndex, pending.length);
		}else{
			pending = null;
		}

	}

	/**
	 * 命令列表中增加一个命令，用于缓存接收到的命令
	 * @param cmdInfo
	 */
	public final void addCmd(CmdInfo cmdInfo) {
		// The frame is queued before it is hex-logged, so it is already visible to takers at that
		// point.
		cmdList.add(cmdInfo);
        StringBuilder builder = new StringBuilder("addCmdList 增加解析后的命令数据 data=");
        HexLogger.logHexBytes(cmdInfo.frame, builder, tag);
	}

	/** 清除命令列表 */
	public final void clearCmdList() {
		cmdList.clear();
	}
}
