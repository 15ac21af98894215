/*
 * Reassembles a byte stream from a UHF reader into frames and keeps parsed replies for callers
 * that wait on them. appendData joins each chunk to any unparsed leftover and runs a byte-by-byte
 * state machine that checks the header, length, XOR checksum and CR LF. It passes each complete
 * frame to the subclass's acceptCmd and addCmd, and keeps the unconsumed tail for the next chunk.
 * Replies sit in cmdList, a copy-on-write list shared between the feeding thread and waiting
 * threads. The waitFor methods poll it every 10 ms, removing what they match and entries older
 * than 5 seconds.
 */
package com.rscja.team.qcom.datahandle;

import android.os.SystemClock;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UhfDataHandleBase {
    /**
     * Parser states, one per field of the frame in wire order.
     */
    private final int STATE_START = 0;
    private final int STATE_HEADER2 = 1;
    private final int STATE_LENGTH_HIGH = 2;
    private final int STATE_LENGTH_LOW = 3;
    private final int STATE_COMMAND = 4;
    private final int STATE_DATA = 5;
    private final int STATE_CHECKSUM = 6;
    private final int STATE_CR = 7;
    private final int STATE_LF = 8;
    private final int STATE_DONE = 9;
    /**
     * Header bytes 0xA5 then 0x5A; CR and LF form the trailer.
     */
    private final int HEAD_BYTE = 165;
    private final int HEAD_BYTE2 = 90;
    private final int CR = 13;
    private final int LF = 10;
    /**
     * fillByte (0) wipes buffer at each new frame.
     */
    private byte fillByte = 0;
    /**
     * Holds the payload of the frame being parsed. Its 2048 size matches the largest accepted
     * frame length, so a payload of at most 2040 bytes always fits.
     */
    private byte[] buffer = new byte[2048];
    /**
     * Bytes received but not yet consumed as a whole frame, carried between appendData calls; null
     * when nothing is pending.
     */
    private byte[] partialData = null;
    /**
     * Parsed replies awaiting a waiter; copy-on-write so one thread can iterate it while frames
     * are added on another.
     */
    protected CopyOnWriteArrayList<CmdInfo> cmdList = new CopyOnWriteArrayList();
    /**
     * Static, so it is shared by every instance. Only waitForValidCmd reads it, at the end of each
     * polling round.
     */
    public static volatile boolean stopped = false;
    /**
     * Bounded to 20480 entries; pollTag takes from its head.
     */
    protected LinkedBlockingQueue<CmdInfo> tagQueue = new LinkedBlockingQueue(20480);
    /**
     * Reused by every parse; appendData resets it before each pass.
     */
    private ParseState parseState = new ParseState();
    private String tag = "UHFDataHandleBase";

    public UhfDataHandleBase() {
    }

    public void clearAll() {
        this.tagQueue.clear();
        this.cmdList.clear();
    }

    public abstract void addCmd(UhfDataHandleBase.CmdInfo cmdInfo);

    public abstract boolean acceptCmd(UhfDataHandleBase.CmdInfo cmdInfo);

    /**
     * Returns null at once when the queue is empty instead of blocking.
     */
    public UhfDataHandleBase.CmdInfo pollTag() {
        return this.tagQueue.poll();
    }

    public void clearTags() {
        this.tagQueue.clear();
    }

    public void clearCmds() {
        this.cmdList.clear();
    }

    /**
     * Polls findCmds every 10 ms until a match appears or timeoutMs passes, then returns the match
     * with the newest timestamp; on a tie the earlier entry wins. findCmds removes every match, so
     * older duplicates are consumed and lost. A timeoutMs of 0 or less makes one pass with no
     * sleep. Example: if replies stamped 100 and 250 both match, the 250 one is returned and both
     * leave cmdList.
     */
    public UhfDataHandleBase.CmdInfo waitForCmdLatest(int cmd, int param, int timeoutMs) {
        long time = SystemClock.elapsedRealtime();

        do {
            List<UhfDataHandleBase.CmdInfo> cmds = this.findCmds(cmd, param);
            if (cmds != null && cmds.size() > 0) {
                UhfDataHandleBase.CmdInfo latest = null;
                Iterator iterator = cmds.iterator();

                while(iterator.hasNext()) {
                    UhfDataHandleBase.CmdInfo item = (UhfDataHandleBase.CmdInfo)iterator.next();
                    if (latest == null || item.timestamp > latest.timestamp) {
                        latest = item;
                    }
                }

                return latest;
            }

            if (timeoutMs > 0) {
                SystemClock.sleep(10L);
            }
        } while(SystemClock.elapsedRealtime() - time < (long)timeoutMs);

        return null;
    }

    /**
     * Like waitForCmdLatest but also ends early once the static stopped flag is set, and skips
     * some three-byte replies of cmd -27; if every match is skipped it consumes them and keeps
     * waiting.
     */
    public UhfDataHandleBase.CmdInfo waitForValidCmd(int cmd, int param, int timeoutMs) {
        // With timeoutMs of 0 or less it makes a single pass. Setting stopped ends the wait only
        // after the current round's sleep.
        long time = SystemClock.elapsedRealtime();

        do {
            List<UhfDataHandleBase.CmdInfo> cmds = this.findCmds(cmd, param);
            if (cmds != null && cmds.size() > 0) {
                UhfDataHandleBase.CmdInfo latest = null;
                Iterator iterator = cmds.iterator();

                while(iterator.hasNext()) {
                    UhfDataHandleBase.CmdInfo item = (UhfDataHandleBase.CmdInfo)iterator.next();
                    // cmd is stored as an unsigned byte from 0 to 255, so it is compared as a
                    // signed byte against -27.
                    if ((byte)item.cmd != -27 || item.data.length != 3 || item.data[0] != 2 || (item.data[1] != 2 && item.data[1] != 0)) {
                        if (latest == null || item.timestamp > latest.timestamp) {
                            latest = item;
                        }
                    }
                }

                if (latest != null) {
                    return latest;
                }
            }

            if (timeoutMs > 0) {
                SystemClock.sleep(10L);
            }
        } while(!stopped && SystemClock.elapsedRealtime() - time < (long)timeoutMs);

        return null;
    }

    /**
     * param -1 matches any param value.
     */
    public UhfDataHandleBase.CmdInfo waitForCmd(int cmd, int timeoutMs) {
        return this.waitForCmdLatest(cmd, -1, timeoutMs);
    }

    /**
     * Removes and returns every stored reply with this code, or returns null, never an empty list,
     * when none match.
     */
    public List<UhfDataHandleBase.CmdInfo> listCmdsByType(int cmd) {
        return this.findCmds(cmd, -1);
    }

    /**
     * Returns null both when cmdList is empty and when nothing matches. A match needs an equal cmd
     * and, unless param is -1, an equal param (the unsigned first payload byte); each match is
     * removed. Any non-matching entry older than 5000 ms is also dropped, so every call also
     * cleans up.
     */
    public List<UhfDataHandleBase.CmdInfo> findCmds(int cmd, int param) {
        List<UhfDataHandleBase.CmdInfo> lst = null;
        if (this.cmdList.isEmpty()) {
            return null;
        } else {
            // cmdList is copy-on-write, so this loop walks a snapshot; removal inside it throws
            // nothing and no entry is skipped.
            for(UhfDataHandleBase.CmdInfo item : this.cmdList) {
                boolean found = false;
                if (item.cmd == cmd) {
                    if (param == -1) {
                        if (lst == null) {
                            lst = new ArrayList();
                        }

                        lst.add(item);
                        found = true;
                        this.cmdList.remove(item);
                    } else if (param == item.param) {
                        if (lst == null) {
                            lst = new ArrayList();
                        }

                        lst.add(item);
                        found = true;
                        this.cmdList.remove(item);
                    }
                }

                // Age is measured with elapsedRealtime, the same clock that stamps each reply at
                // parse time.
                if (!found && SystemClock.elapsedRealtime() - item.timestamp > 5000L) {
                    this.cmdList.remove(item);
                }
            }

            return lst;
        }
    }

    /**
     * Above 100 entries the whole list is dropped at once; otherwise only entries older than 5000
     * ms are removed; an entry that shifts into a removed slot is skipped until a later call.
     */
    public void trimCmds() {
        if (!this.cmdList.isEmpty()) {
            if (this.cmdList.size() > 100) {
                this.cmdList.clear();
            } else {
                for(int i = 0; i < this.cmdList.size(); ++i) {
                    UhfDataHandleBase.CmdInfo item = this.cmdList.get(i);
                    // Uses the same 5000 ms age limit as findCmds.
                    if (SystemClock.elapsedRealtime() - item.timestamp > 5000L) {
                        this.cmdList.remove(item);
                    }
                }

            }
        }
    }

    /**
     * Null or empty chunks are ignored. Otherwise the chunk is joined to the leftover, the whole
     * buffer is parsed, and bytes up to the end of the last complete frame are dropped. Example:
     * with no leftover, the chunk 00 11 A5 5A 00 0C holds no full frame and only 6 bytes, so no
     * retry runs. end stays 0, the cut falls at header position 2, and A5 5A 00 0C is kept.
     */
    public void appendData(byte[] data) {
        if (data != null && data.length != 0) {
            if (this.partialData == null || this.partialData.length <= 0) {
                // Keeps a reference to the caller's array as the leftover.
                this.partialData = data;
            } else {
                byte[] combined = new byte[this.partialData.length + data.length];
                System.arraycopy(this.partialData, 0, combined, 0, this.partialData.length);
                System.arraycopy(data, 0, combined, this.partialData.length, data.length);
                this.partialData = combined;
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(this.tag, "合并数据! part_pack=" + StringUtility.bytes2HexString(this.partialData));
                }
            }

            // Parsing restarts from index 0 of the whole buffer, so leftover bytes are scanned
            // again on every call.
            this.parseState.reset();
            boolean parsed = this.parseCmds(this.partialData, this.parseState);
            // Saved before the retry pass can overwrite it.
            int lastHeaderPos = this.parseState.headerPos;
            // The offset-1 pass runs only when the first pass found no complete frame and more
            // than 10 bytes are pending.
            if (!parsed && this.partialData.length > 10) {
                // retry, skipping the first byte
                this.parseState.reset();
                this.parseCmds(this.partialData, this.parseState.setStart(1));
            }

            // An end of 0 means no frame ended in this buffer, so the cut falls at the last header
            // start seen in the first pass. When that is also 0, the whole buffer is kept.
            if (this.parseState.end == 0) {
                this.parseState.end = lastHeaderPos;
            }

            // More than 2048 unparsed bytes after the cut means no frame is coming, so everything
            // is discarded rather than growing without bound.
            if (this.partialData.length - this.parseState.end > 2048) {
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(this.tag, "缓存数据过多先清空2!");
                }

                this.partialData = null;
            } else if (this.partialData.length > this.parseState.end) {
                this.partialData = Arrays.copyOfRange(this.partialData, this.parseState.end, this.partialData.length);
            } else {
                this.partialData = null;
            }
        }
    }

    /**
     * Returns false when parseFrames found no complete frame. Otherwise it hands each frame to
     * addCmd in wire order, after the whole buffer has been scanned, and returns true.
     */
    private boolean parseCmds(byte[] data, ParseState state) {
        List<UhfDataHandleBase.CmdInfo> cmds = this.parseFrames(data, state);
        if (cmds == null) {
            return false;
        } else {
            Iterator iterator = cmds.iterator();

            while(iterator.hasNext()) {
                UhfDataHandleBase.CmdInfo cmdInfo = (UhfDataHandleBase.CmdInfo)iterator.next();
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogDebug(this.tag, "增加解析后的数据 cmdInfo.cmd=" + Integer.toHexString(cmdInfo.cmd));
                }

                this.addCmd(cmdInfo);
            }

            return true;
        }
    }

    // Frame layout: A5 5A len_hi len_lo cmd payload... checksum CR LF (len counts the 8 framing bytes)
    private List<UhfDataHandleBase.CmdInfo> parseFrames(byte[] data, ParseState state) {
        // Scans data from state.start and returns the complete frames in order, or null when there
        // are none. It also sets state.end just past the last frame's LF, and sets state.headerPos
        // to the position of the last 0xA5 seen in STATE_START.
        List<UhfDataHandleBase.CmdInfo> cmds = null;
        int frameState = STATE_START;
        int frameLength = 0;
        int payloadLength = 0;
        int index = 0;
        int cmd = 0;
        int checkSum = 0;
        byte[] header = new byte[2];
        int i = state.start;
        Arrays.fill(this.buffer, this.fillByte);

        while(true) {
            if (i >= data.length) {
                break;
            }

            // Masked to 0..255 so a byte such as 0xA5 compares equal to 165.
            int value = data[i] & 255;
            boolean payloadComplete = false;
            switch(frameState) {
                case STATE_START:
                    if (value == HEAD_BYTE) {
                        frameState = STATE_HEADER2;
                    } else {
                        frameState = STATE_START;
                    }

                    payloadLength = 0;
                    frameLength = 0;
                    index = 0;
                    checkSum = 0;
                    Arrays.fill(this.buffer, this.fillByte);
                    break;
                case STATE_HEADER2:
                    if (value == HEAD_BYTE2) {
                        frameState = STATE_LENGTH_HIGH;
                    } else {
                        frameState = STATE_START;
                    }

                    // Recorded even when the second header byte does not match.
                    state.headerPos = i - 1;
                    break;
                case STATE_LENGTH_HIGH:
                    header[1] = (byte)value;
                    // The checksum is the XOR of both length bytes, the command and every payload
                    // byte; the header bytes are left out. Example: length 00 09, command 81 and
                    // payload 01 give 00^09^81^01 = 89.
                    checkSum ^= value;
                    frameLength = value * 256;
                    frameState = STATE_LENGTH_LOW;
                    break;
                case STATE_LENGTH_LOW:
                    header[0] = (byte)value;
                    checkSum ^= value;
                    frameLength += value;
                    // A length below 8 cannot hold the framing bytes, and one above 2048 would
                    // overflow buffer; in either case the scan restarts at the next byte.
                    if (frameLength < 8 || frameLength > 2048) {
                        frameState = STATE_START;
                        break;
                    }

                    // Example: length bytes 00 0C give frameLength 12 and a 4-byte payload.
                    payloadLength = frameLength - 8;
                    frameState = STATE_COMMAND;
                    break;
                case STATE_COMMAND:
                    checkSum ^= value;
                    cmd = value;
                    // A zero-length payload goes straight to the checksum byte.
                    if (payloadLength > 0) {
                        frameState = STATE_DATA;
                    } else {
                        frameState = STATE_CHECKSUM;
                    }
                    break;
                case STATE_DATA:
                    if (payloadLength == 0) {
                        frameState = STATE_START;
                        break;
                    }

                    if (index < payloadLength) {
                        checkSum ^= value;
                        this.buffer[index++] = (byte)value;
                        if (index >= payloadLength) {
                            frameState = STATE_CHECKSUM;
                        }
                    }
                    break;
                case STATE_CHECKSUM:
                    // On a checksum mismatch the frame is abandoned and scanning resumes with the
                    // next byte.
                    if (checkSum == value) {
                        frameState = STATE_CR;
                    } else {
                        frameState = STATE_START;
                    }
                    break;
                case STATE_CR:
                    if (value == CR) {
                        frameState = STATE_LF;
                    } else {
                        frameState = STATE_START;
                    }
                    break;
                case STATE_LF:
                    // The parser returns to STATE_START whether or not this byte is LF; only LF
                    // completes the frame and moves state.end past it.
                    frameState = STATE_START;
                    if (value == LF) {
                        payloadComplete = true;
                        state.end = i + 1;
                    }
                    break;
                default:
                    payloadLength = 0;
                    frameLength = 0;
                    index = 0;
                    checkSum = 0;
                    Arrays.fill(this.buffer, this.fillByte);
            }

            if (payloadComplete) {
                payloadComplete = false;
                // If more than 1000 replies are stored, cmdList is cleared before the new frame is
                // built.
                if (this.cmdList.size() > 1000) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(this.tag, "缓存数据过多先清空!");
                    }

                    this.cmdList.clear();
                }

                UhfDataHandleBase.CmdInfo cmdInfo = new UhfDataHandleBase.CmdInfo();
                cmdInfo.cmd = cmd;
                if (payloadLength > 0) {
                    cmdInfo.data = Arrays.copyOf(this.buffer, payloadLength);
                    // param is the first payload byte as 0..255; an empty payload leaves it at 0.
                    cmdInfo.param = cmdInfo.data[0] & 255;
                } else {
                    cmdInfo.data = new byte[0];
                }

                // frame is rebuilt only for accepted commands and stays null for others. It has
                // payloadLength + 8 bytes, and the length bytes keep their wire order because
                // header[1] holds the high byte.
                if (this.acceptCmd(cmdInfo)) {
                    cmdInfo.frame = new byte[payloadLength + 8];
                    cmdInfo.frame[0] = (byte) HEAD_BYTE;
                    cmdInfo.frame[1] = HEAD_BYTE2;
                    cmdInfo.frame[2] = header[1];
                    cmdInfo.frame[3] = header[0];
                    cmdInfo.frame[4] = (byte)cmd;
                    if (payloadLength > 0) {
                        for(int j = 0; j < payloadLength; ++j) {
                            cmdInfo.frame[5 + j] = cmdInfo.data[j];
                        }
                    }

                    cmdInfo.frame[cmdInfo.frame.length - 3] = (byte)checkSum;
                    cmdInfo.frame[cmdInfo.frame.length - 2] = CR;
                    cmdInfo.frame[cmdInfo.frame.length - 1] = LF;
                }

                // Stamped at parse time; findCmds and the waitFor methods compare ages and recency
                // against this.
                cmdInfo.timestamp = SystemClock.elapsedRealtime();
                if (cmds == null) {
                    cmds = new ArrayList();
                }

                cmds.add(cmdInfo);
            }

            ++i;
        }

        return cmds;
    }

    /**
     * Scan window for one parse pass. start is the first index read, end is just past the last
     * complete frame, and headerPos is the last header start; reset zeroes all three.
     */
    class ParseState {
        final UhfDataHandleBase owner;
        int end;
        int headerPos;
        int start;

        ParseState() {
            owner = UhfDataHandleBase.this;
            this.end = 0;
            this.headerPos = 0;
            this.start = 0;
        }

        public UhfDataHandleBase.ParseState setEnd(int end) {
            this.end = end;
            return this;
        }

        public UhfDataHandleBase.ParseState setHeaderPos(int headerPos) {
            this.headerPos = headerPos;
            return this;
        }

        public UhfDataHandleBase.ParseState setStart(int start) {
            this.start = start;
            return this;
        }

        public void reset() {
            this.end = 0;
            this.headerPos = 0;
            this.start = 0;
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to the handler that built it, recorded
     * in owner. cmd holds the unsigned command byte. For parsed frames data is never null and is
     * empty when there is no payload.
     */
    public class CmdInfo {
        final UhfDataHandleBase owner;
        public int cmd;
        public int param;
        public byte[] data;
        public byte[] frame;
        public long timestamp;

        public CmdInfo() {
            this.owner = UhfDataHandleBase.this;
        }
    }
}
