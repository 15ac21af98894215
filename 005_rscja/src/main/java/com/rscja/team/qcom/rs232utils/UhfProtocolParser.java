/*
 * Reassembles byte chunks from a serial link into UHF reader response frames and queues them for
 * callers to claim. parseData puts any unconsumed tail from the previous call in front of the new
 * chunk. It then walks the bytes through a state machine (A5 5A header, two-byte big-endian total
 * length, command byte, payload, XOR checksum, 0D 0A) and appends a CmdInfo to a shared list for
 * each complete frame. takeCmd and takeCmds remove queued entries by command byte and optional
 * control word, and drop entries older than ten seconds as they scan. reset clears both the queue
 * and the unconsumed tail.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UhfProtocolParser {
    /**
     * One decoded frame: the payload in data, the command byte in cmd, the whole frame rebuilt in
     * frame, and the elapsedRealtime at which it was parsed in timeMs.
     */
    public class CmdInfo {
        public byte[] data;
        public int cmd;
        /**
         * First payload byte, sign-extended from a byte, so 0x80..0xFF give negative values; stays
         * 0 when the payload is empty.
         */
        public int controlWord;
        public byte[] frame;
        public long timeMs;
    }

    private String tag = "UHFProtocolParseBase";
    /**
     * State numbers of the frame state machine in parseData, from waiting for 0xA5 (0) to waiting
     * for the final 0x0A (8).
     */
    private final int constant0 = 0;
    private final int constant1 = 1;
    private final int constant2 = 2;
    private final int constant3 = 3;
    private final int constant4 = 4;
    private final int constant5 = 5;
    private final int constant6 = 6;
    private final int constant7 = 7;
    private final int constant8 = 8;
    private final int constant9 = 9;
    private final int header1 = 0xA5;
    private final int header2 = 0x5A;

    private final int carriageReturn = 0x0D;
    private final int lineFeed = 0x0A;
    private byte fillByte = 0x00;
    /**
     * Scratch space for the current frame's payload, reused across frames; the length check caps a
     * payload at 2048 - 8 = 2040 bytes, so it always fits.
     */
    private byte[] buffer = new byte[2048];
    /**
     * Copy-on-write list, so the parsing thread and claiming threads can use it at the same time;
     * the index loops below step back with i-- after each removal to keep their position.
     */
    private CopyOnWriteArrayList<CmdInfo> cmdList = null;
    /**
     * Bytes received but not yet consumed as a complete frame; they are put in front of the next
     * chunk.
     */
    private byte[] pendingData = null;

    public UhfProtocolParser() {
        cmdList = new CopyOnWriteArrayList<>();
        pendingData = null;
    }

    private void addCmd(CmdInfo cmdInfo) {
        cmdList.add(cmdInfo);
        LogUtility_qcom.myLogDebug(tag, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
    }

    private void clearCmds() {
        cmdList.clear();
    }

    public void reset() {
        cmdList.clear();
        pendingData = null;
    }

    public List<CmdInfo> getCmdList() {
        return cmdList;
    }

    /**
     * Removes and returns the first queued entry with this command byte whose control word
     * matches, or with any control word when controlWord is -1; returns null if nothing matches.
     * Entries scanned before the match that are more than 10000 ms old are dropped; entries after
     * the match are left alone.
     */
    public CmdInfo takeCmd(int cmd, int controlWord) {
        if (cmdList.isEmpty()) {
            return null;
        }
        LogUtility_qcom.myLogDebug(tag, "getCmd  =>>  cmd" + cmd + "  controlWord=" + controlWord);
        CmdInfo cmdInfo = null;
        CmdInfo cmd_t = null;
        for (int i = 0; i < cmdList.size(); i++) {
            cmdInfo = cmdList.get(i);
            LogUtility_qcom.myLogDebug(tag, "[" + i + "] cmdInfo.cmd" + cmdInfo.cmd + "  controlWord=" + cmdInfo.controlWord);
            if (cmdInfo.cmd == cmd) {
                LogUtility_qcom.myLogDebug(tag, "cmdInfo.cmd == cmd  =" + cmd);
                if (controlWord == -1) {
                    cmdList.remove(cmdInfo);
                    cmd_t = cmdInfo;
                    break;
                } else if (controlWord == cmdInfo.controlWord) {
                    cmdList.remove(cmdInfo);
                    cmd_t = cmdInfo;
                    break;
                }
            }
            long t = SystemClock.elapsedRealtime();
            if (t - cmdInfo.timeMs > 10000)//防止缓存的打包数据过期
            {
                cmdList.remove(cmdInfo);
                // Step back so the entry that shifted into slot i is not skipped.
                i--;
            }

        }
        return cmd_t;
    }

    public List<CmdInfo> takeCmds(int cmd) {
        return takeCmds(cmd, -1);
    }

    /**
     * Works like takeCmd but removes every match in one pass and returns them in queue order;
     * returns null, not an empty list, when nothing matches. Matches are returned whatever their
     * age; only non-matching entries older than 10000 ms are dropped.
     */
    public List<CmdInfo> takeCmds(int cmd, int controlWord) {
        if (cmdList.isEmpty()) {
            return null;
        }
        CmdInfo cmdInfo = null;
        ArrayList<CmdInfo> cmds = null;
        boolean isFound = false;
        for (int i = 0; i < cmdList.size(); i++) {
            cmdInfo = cmdList.get(i);
            isFound = false;
            if (cmdInfo.cmd == cmd) {
                if (controlWord == -1) {
                    if (cmds == null) {
                        cmds = new ArrayList<>();
                    }
                    cmds.add(cmdInfo);
                    isFound = true;
                    cmdList.remove(cmdInfo);
                    i--;
                } else if (controlWord == cmdInfo.controlWord) {
                    if (cmds == null) {
                        cmds = new ArrayList<>();
                    }
                    cmds.add(cmdInfo);
                    isFound = true;
                    cmdList.remove(cmdInfo);
                    i--;
                }
            }
            if (!isFound) {
                long t = SystemClock.elapsedRealtime();
                if (t - cmdInfo.timeMs > 10000)//防止缓存的打包数据过期
                {
                    cmdList.remove(cmdInfo);
                    i--;
                }
            }
        }
        return cmds;
    }

    /**
     * Feeds one chunk of received bytes. A frame split across calls is completed on a later call,
     * because the tail after the last complete frame is kept in pendingData.
     */
    public void parseData(byte[] data2) {
        if (data2 == null || data2.length == 0) {
            return;
        }

        //合并数据
        if (pendingData != null && pendingData.length > 0) {
            LogUtility_qcom.myLogDebug(tag, "合并数据!");
            byte[] buff = new byte[data2.length + pendingData.length];
            System.arraycopy(pendingData, 0, buff, 0, pendingData.length);
            System.arraycopy(data2, 0, buff, pendingData.length, data2.length);
            pendingData = buff;
        } else {
            // The caller's array is held as it is, not copied, until a later call replaces it.
            pendingData = data2;
        }

        // Index just past the 0x0A of the last complete frame; bytes before it are dropped at the
        // end of the call.
        int readLength = 0;

        int header = 0;
        int key = constant0;
        int bufferIndex = 0;
        int checkSum = 0;
        int msgLen = 0;
        int msgCmd = 0;
        boolean handle = false;
        byte msgLenArr[] = new byte[2];

        byte[] data3 = pendingData;
        int dataIndex = 0;
        int dataTail = data3.length;


        Arrays.fill(buffer, fillByte);
        while (dataIndex < dataTail) {
            header = data3[dataIndex] & 0xFF;

            switch (key) {
                case constant0://等待0xA5
                    if (header == header1) {
                        key = constant1;
                    } else {
                        key = constant0;
                    }
                    msgCmd = 0;
                    msgLen = 0;
                    checkSum = 0;
                    bufferIndex = 0;
                    handle = false;
                    Arrays.fill(buffer, fillByte);
                    break;
                case constant1://等待0x5A
                    if (header == header2) {
                        key = constant2;
                    } else if (header == header1) {
                        key = constant1;
                    } else {
                        // A lone A5 followed by something else restarts the search at the next
                        // byte.
                        key = constant0;
                    }
                    break;
                case constant2://高位字节
                    msgLenArr[1] = (byte) header;
                    checkSum = checkSum ^ header;
                    // The length is big-endian and counts the whole frame, header and trailer
                    // included.
                    msgLen = header * 256;
                    key = constant3;
                    break;
                case constant3://低位字节
                    msgLenArr[0] = (byte) header;
                    checkSum = checkSum ^ header;
                    msgLen += header;
                    // Example: length bytes 00 0A give msgLen 10, and 10 - 8 leaves 2 payload
                    // bytes, so the frame is A5 5A 00 0A cmd p0 p1 chk 0D 0A. A value below 8
                    // could not hold the frame's fixed bytes.
                    if (msgLen < 8 || msgLen > 2048)//长度异常
                    {
                        key = constant0;
                    } else {
                        msgLen -= 8;
                        key = constant4;
                    }
                    break;
                case constant4:// 指令
                    msgCmd = header;
                    checkSum = checkSum ^ header;
                    // An 8-byte frame has no payload, so the checksum follows straight after the
                    // command.
                    if (msgLen > 0) {
                        key = constant5;
                    } else {
                        key = constant6;
                    }
                    break;
                case constant5:// 接下来获取msgLen长度的数据
                    if (msgLen == 0) {
                        key = constant0;
                        break;
                    }
                    if (bufferIndex < msgLen) {
                        checkSum = checkSum ^ header;
                        buffer[bufferIndex++] = (byte) header;

                        if (bufferIndex >= msgLen) {
                            key = constant6;
                        }
                    }
                    break;
                case constant6:// 校验
                    // The checksum is the XOR of both length bytes, the command and every payload
                    // byte; the two header bytes are left out.
                    if (checkSum == header) {
                        key = constant7;
                    } else {
                        key = constant0;
                    }
                    break;
                case constant7://0x0D
                    if (header == carriageReturn) {
                        key = constant8;
                    } else {
                        key = constant0;
                    }
                    break;
                case constant8:// 0x0A
                    key = constant0;
                    if (header == lineFeed) {
                        // Only a full frame ending in 0D 0A moves readLength forward, so the bytes
                        // of an incomplete frame stay for the next call.
                        readLength = dataIndex + 1;
                        handle = true;
                    }
                    break;
                default:
                    Arrays.fill(buffer, fillByte);
                    msgCmd = 0;
                    msgLen = 0;
                    checkSum = 0;
                    bufferIndex = 0;
                    key = constant0;
                    handle = false;
                    break;
            }

            if (handle) {
                // Hard cap: if more than 100000 entries are unclaimed, the whole queue is
                // discarded before the new entry is added.
                if (cmdList.size() > 100000) {
                    LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空!");
                    clearCmds();
                }


                CmdInfo r_cmdInfo = new CmdInfo();
                r_cmdInfo.cmd = msgCmd;
                if (msgLen > 0) {
                    r_cmdInfo.data = Arrays.copyOf(buffer, msgLen);
                    r_cmdInfo.controlWord = r_cmdInfo.data[0];
                } else {
                    r_cmdInfo.data = new byte[0];
                }
                // Rebuilds the frame from its parts; the size is msgLen + 8 because msgLen now
                // holds only the payload length.
                byte[] data_all = new byte[msgLen + 8];
                data_all[0] = (byte) header1;
                data_all[1] = (byte) header2;
                data_all[2] = msgLenArr[1];
                data_all[3] = msgLenArr[0];
                data_all[4] = (byte) msgCmd;

                if (msgLen > 0) {
                    for (int i = 0; i < msgLen; i++) {
                        data_all[i + 5] = r_cmdInfo.data[i];
                    }
                }
                data_all[data_all.length - 3] = (byte) checkSum;
                data_all[data_all.length - 2] = (byte) carriageReturn;
                data_all[data_all.length - 1] = (byte) lineFeed;
                r_cmdInfo.frame = data_all;
                r_cmdInfo.timeMs = SystemClock.elapsedRealtime();

                handle = false;
                addCmd(r_cmdInfo);
            }
            dataIndex++;
        }

        //检查缓存
        if (pendingData.length - readLength > 2048) {
            LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空2!");
            pendingData = null;
        } else if (pendingData.length > readLength) {
            data2 = Arrays.copyOfRange(pendingData, readLength, pendingData.length);
            pendingData = data2;
        } else {
            pendingData = null;
        }
    }
}
