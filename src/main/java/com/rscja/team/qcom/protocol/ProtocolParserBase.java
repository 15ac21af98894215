/*
 * Decodes a byte stream into frames and keeps them for later lookup. appendData joins new bytes to
 * any leftover and runs a state machine over the whole buffer. Each frame with a valid length,
 * checksum and CR LF trailer becomes a Frame: wantsFullFrame decides whether the raw bytes are
 * rebuilt, then the frame is stamped and handed to the subclass's acceptCmd. Subclasses put frames
 * either in tagCmdList or, via addCmd, in cmdList; readers take them back out with trimCmds,
 * findCmds or listCmdsByType. These cmdList methods share one ReentrantLock, and frames older than
 * 5 seconds are discarded as they are scanned.
 */
package com.rscja.team.qcom.protocol;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ProtocolParserBase {
    private String logTag = "UHFProtocolProtocolParseBase";

    /**
     * The states follow the wire layout A5 5A, length high, length low, command, payload,
     * checksum, 0D 0A; the length field counts every byte, including those eight bytes of
     * overhead.
     */
    private final int stateIdle = 0;
    private final int stateSyncOne = 1;
    private final int stateLengthHigh = 2;
    private final int stateLengthLow = 3;
    private final int statePayloadHeader = 4;
    private final int statePayload = 5;
    private final int stateChecksum = 6;
    private final int stateCarriageReturn = 7;
    private final int stateLineFeed = 8;
    private final int stateReserved = 9;
    private final int frameHeader = 0xA5;
    private final int frameMarker = 0x5A;
    private final int carriageReturn = 0x0D;
    private final int lineFeed = 0x0A;
    private byte fillByte = 0x00;

    /**
     * Scratch space for one payload; the length check in appendData caps a payload at 2040 bytes,
     * so it always fits.
     */
    private byte[] frameBuffer = new byte[2048];

    /**
     * Bytes not yet consumed by a complete frame; appendData and these buffers have no lock, so
     * calls to appendData must not overlap.
     */
    private byte[] pending = null;

    protected ArrayList<Frame> cmdList = new ArrayList<Frame>(1024);
    /**
     * Queue of tag frames filled by subclasses, capped at 20480 entries.
     */
    protected LinkedBlockingQueue<Frame> tagCmdList = new LinkedBlockingQueue<Frame>(1024 * 20);
    public class Frame {
        public int cmd;
        public int subCmd;
        public byte[] data;

        public byte[] fullData;
        public long timestamp;
    }

    protected IUHFInventoryCallback inventoryCallback = null;

    public abstract boolean wantsFullFrame(Frame cmd);
    public abstract void acceptCmd(Frame cmd);

    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    /**
     * Removes and returns only the oldest tag frame, or null when the tag queue is empty.
     */
    public Frame clearTags() {
        return tagCmdList.poll();
    }

    /**
     * Empties the tag queue only; cmdList is untouched.
     */
    public void clearCmds() {
        tagCmdList.clear();
    }

    private ReentrantLock lock = new ReentrantLock();

    /**
     * Drains cmdList, returning every frame in arrival order and leaving the list empty; returns
     * null rather than an empty list when there is nothing to drain.
     */
    public List<Frame> trimCmds() {
        List<Frame> list = null;
        try {
            lock.lock();
            if (cmdList.isEmpty()) {
                return null;
            }
            list = new ArrayList<Frame>();
            Iterator<Frame> it = cmdList.iterator();
            while (it.hasNext()) {
                Frame cmd = it.next();
                list.add(cmd);
                it.remove();
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    /**
     * A subCmd of -1 matches any subcommand.
     */
    public List<Frame> listCmdsByType(int type) {
        return findCmds(type, -1);
    }

    /**
     * Removes and returns frames whose command matches, and whose subCmd matches too unless
     * subCmdType is -1; returns null when nothing matched. Because subCmd comes from a signed
     * byte, subcommands 0x80 to 0xFF must be passed as negative values.
     */
    public List<Frame> findCmds(int cmdType, int subCmdType) {
        List<Frame> list = null;
        try {
            lock.lock();
            if (cmdList.isEmpty()) {
                return null;
            }
            Iterator<Frame> it = cmdList.iterator();
            while (it.hasNext()) {
                Frame cmd = it.next();

                boolean matched = false;
                if (cmd.cmd == cmdType) {
                    if (subCmdType == -1) {
                        if (list==null) list = new ArrayList<Frame>();
                        list.add(cmd);
                        it.remove();
                        matched = true;
                    } else if (subCmdType == cmd.subCmd) {
                        if (list==null) list = new ArrayList<Frame>();
                        list.add(cmd);
                        it.remove();
                        matched = true;
                    }
                }

                // Non-matching frames older than 5000 ms are dropped during the scan, e.g. a
                // search for 0x10 returns a 1 s old 0x10 frame and discards a 6 s old 0x20 frame.
                if (!matched) {
                    long difTime = SystemClock.elapsedRealtime() - cmd.timestamp;
                    if (difTime > 5000) {
                        it.remove();
                    }
                }

            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    /**
     * Prunes cmdList: beyond 100 frames everything goes, otherwise only frames older than 5000 ms.
     * Returning inside the try still releases the lock through finally.
     */
    public void clearAll() {
        try {
            lock.lock();
            if (cmdList.isEmpty()) {
                return;
            }

            // 过多清除
            if (cmdList.size() > 100) {
                cmdList.clear();
                return;
            }

            Iterator<Frame> it = cmdList.iterator();
            while (it.hasNext()) {
                Frame cmd = it.next();
                long difTime = SystemClock.elapsedRealtime() - cmd.timestamp;
                if (difTime > 5000) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void addCmd(Frame cmdInfo) {
        // Pruning runs first so the list stays bounded before the new frame goes in.
        clearAll();
        lock.lock();
        try {
            cmdList.add(cmdInfo);
        } finally {
            lock.unlock();
        }
    }


    public void appendData(byte[] data) {
        if (data == null || data.length == 0)
            return;

        // The tail kept from the previous call comes first, so a frame split across reads is
        // decoded whole once the rest arrives.
        if (pending != null && pending.length > 0) {
            byte[] combined = new byte[data.length + pending.length];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(data, 0, combined, pending.length, data.length);
            pending = combined;

        } else {
            pending = data;
        }

        Arrays.fill(frameBuffer, fillByte);
        int state = stateIdle;
        int frameLength = 0;
        int frameEnd = 0;
        boolean completeFrame = false;

        byte[] lengthBytes = new byte[2];
        int checksumValue = 0;
        int cmdId = 0;
        int bytesDecoded = 0;

        int i = 0;

        // Each call rescans pending from index 0 with state, checksum and length starting fresh,
        // so a frame cut off at the end is decoded again from its header on the next call.
        for (i = 0; i < pending.length; i++) {
            int byteValue = pending[i] & 0xFF;
            switch (state) {
                case stateIdle:
                    if (byteValue == frameHeader) {
                        state = stateSyncOne;
                    }
                    checksumValue = 0;
                    bytesDecoded = 0;
                    frameLength = 0;
                    completeFrame = false;
                    Arrays.fill(frameBuffer, fillByte);
                    break;
                case stateSyncOne:
                    if (byteValue == frameMarker) {
                        state = stateLengthHigh;
                    } else {
                        state = stateIdle;
                    }
                    break;
                case stateLengthHigh:
                    lengthBytes[1] = (byte) byteValue;
                    // The checksum is the XOR of the two length bytes, the command byte and the
                    // payload; e.g. A5 5A 00 09 17 01 1F 0D 0A has length 9, a one-byte payload 01
                    // and checksum 00^09^17^01 = 1F.
                    checksumValue ^= byteValue;
                    frameLength = 256 * (byteValue & 0xFF);
                    state = stateLengthLow;
                    break;
                case stateLengthLow:
                    lengthBytes[0] = (byte) byteValue;
                    checksumValue ^= byteValue;
                    frameLength += byteValue & 0xFF;
                    // Lengths below 8 or above 2048 are rejected; subtracting the 8 overhead bytes
                    // leaves the payload size, which is 0 for a frame carrying only a command.
                    if (frameLength < 8 || frameLength > 2048) {
                        state = stateIdle;
                        break;
                    }
                    frameLength -= 8;
                    state = statePayloadHeader;
                    break;
                case statePayloadHeader:
                    cmdId = byteValue;
                    checksumValue ^= byteValue;
                    // With no payload the next byte is read as the checksum.
                    state = frameLength > 0 ? statePayload : stateChecksum;
                    break;
                case statePayload:
                    if (frameLength == 0) {
                        state = stateIdle;
                        break;
                    }

                    if (bytesDecoded < frameLength) {
                        checksumValue ^= byteValue;
                        frameBuffer[bytesDecoded++] = (byte) byteValue;
                        if (bytesDecoded >= frameLength) {
                            state = stateChecksum;
                        }
                    }
                    break;
                case stateChecksum:
                    if (checksumValue == byteValue) {
                        state = stateCarriageReturn;
                    } else {
                        state = stateIdle;
                    }
                    break;
                case stateCarriageReturn:
                    if (byteValue == carriageReturn) {
                        state = stateLineFeed;
                    } else {
                        state = stateIdle;
                    }
                    break;
                case stateLineFeed:
                    // A missing LF discards the frame; only a full trailer sets frameEnd, which
                    // marks how much of pending has been consumed.
                    state = stateIdle;
					if (byteValue == lineFeed) {
						completeFrame = true;
						frameEnd = i + 1;		
					}
					break;
                default:
                    Arrays.fill(frameBuffer, fillByte);
                    checksumValue = 0;
                    bytesDecoded = 0;
                    frameLength = 0;
                    completeFrame = false;
                    break;
            }
			
            if (completeFrame) {
                Frame cmd = new Frame();
				
                cmd.cmd = cmdId;

				
                if (frameLength > 0) {
                    cmd.data = Arrays.copyOf(frameBuffer, frameLength);
                    // subCmd is the first payload byte, sign-extended, so 0x90 becomes -112;
                    // frames with no payload keep subCmd 0.
                    cmd.subCmd = cmd.data[0];
                } else {
                    cmd.data = new byte[0];
                }
				
                // When the subclass asks, the raw frame is rebuilt from the decoded fields, with
                // the payload at offset 5 and checksum, CR and LF in the last three bytes;
                // otherwise fullData stays null.
                if (wantsFullFrame(cmd)) {
                    int frameSize = frameLength;
                    frameSize += 8;
                    byte[] fullFrame = new byte[frameSize];
                    fullFrame[0x00] = (byte) frameHeader;
                    fullFrame[0x01] = (byte) frameMarker;
                    fullFrame[0x02] = lengthBytes[1];
                    fullFrame[0x03] = lengthBytes[0];
                    fullFrame[0x04] = (byte) cmdId;
                    if (frameLength > 0) {
                        for (int j = 0; j < frameLength; ++j) {
                            fullFrame[5 + j] = cmd.data[j];
                        }
                    }
                    fullFrame[frameSize - 3] = (byte) checksumValue;
                    fullFrame[frameSize - 2] = (byte) carriageReturn;
                    fullFrame[frameSize - 1] = (byte) lineFeed;
                    cmd.fullData = fullFrame;
                }
                // elapsedRealtime is monotonic, so the 5000 ms expiry in findCmds and clearAll is
                // not affected by wall-clock changes.
                cmd.timestamp = SystemClock.elapsedRealtime();
                completeFrame = false;

                acceptCmd(cmd);
            }
        }

        // Keeps the bytes after the last complete frame, or the whole buffer when none completed
        // since frameEnd stays 0; more than 1024 leftover bytes are thrown away, and an empty
        // remainder sets pending to null.
        int len = pending.length - frameEnd;
        if (len > 1024) {
            LogUtility_qcom.myLogDebug(logTag, "缓存数据过多先清空2!");
            pending = null;
        } else if (pending.length > frameEnd) {
            byte[] left = Arrays.copyOfRange(pending, frameEnd, pending.length);
            pending = left;
        } else {
            pending = null;
        }
    }
}
