/*
 * Turns a byte stream into framed packets and holds them for callers. parse appends each chunk to
 * the bytes left unconsumed by earlier calls. It then runs a byte-by-byte state machine over
 * frames made of A5 5A, two length bytes, a command, data, an XOR checksum and CR LF, and hands
 * each verified frame to the subclass's filter and dispatch. Subclasses route packets either to
 * tagQueue, read with pollTag, or to packetList through addPacket, where drainPackets and
 * takePackets later remove them. packetList is guarded by lock so that parsing and readers can run
 * on different threads, while tagQueue relies on its own blocking-queue synchronization.
 */
package com.rscja.team.qcom.uhfparse;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description 协议解析相关
 */
public abstract class UHFProtocolParseBase {

    /**
     * Parser states, stepped through in order by parse; a mismatch in the header, checksum, CR or
     * LF drops back to stateStart.
     */
    public final int stateStart = 0;
    public final int stateHeader2 = 1;
    public final int stateLengthHigh = 2;
    public final int stateLengthLow = 3;
    public final int stateCommand = 4;
    public final int stateData = 5;
    public final int stateChecksum = 6;
    public final int stateCr = 7;
    public final int stateLf = 8;
    public final int stateDone = 9;
    public final int headerByte1 = 0xA5;
    public final int headerByte2 = 0x5A;
    public final int carriageReturn = 0x0D;
    public final int lineFeed = 0x0A;
    public byte fillByte = 0x00;

    /**
     * Holds the data bytes of the frame being decoded; accepted lengths cap the data at 2040
     * bytes, so writes stay inside the array.
     */
    public byte[] buffer = new byte[2048];
    /**
     * Bytes received but not yet consumed by a complete frame; they are carried into the next
     * parse call.
     */
    public byte[] pending = null;
    /**
     * Non-tag replies waiting to be retrieved; the methods shown read and change this list only
     * while holding lock.
     */
    public ArrayList<Packet> packetList = new ArrayList<>(1024);
    /**
     * Tag packets from the subclass, with a capacity of 20480; once the queue is full, offer
     * leaves new packets out.
     */
    public LinkedBlockingQueue<Packet> tagQueue = new LinkedBlockingQueue<>(20480);
    public IUHFInventoryCallback inventoryCallback = null;
    public ReentrantLock lock = new ReentrantLock();

    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    public String logTag = "UHFProtocolProtocolParseBase";

    public class Packet {
        public int cmd;
        /**
         * First data byte as a signed value, used by takePackets to match a reply; stays 0 when
         * the frame has no data.
         */
        public int param;
        public byte[] data;
        /**
         * Complete rebuilt frame, set only when filter accepts the packet and null otherwise.
         */
        public byte[] frame;
        public long timestamp;
    }

    //返回false则不组装完整帧数据
    public abstract boolean filter(Packet packet);

    //分发数据包
    public abstract void dispatch(Packet packet);

    public Packet pollTag() {
        return tagQueue.poll();
    }

    public void clearTagQueue() {
        tagQueue.clear();
    }

    /**
     * Removes and returns every stored packet in arrival order, or returns null rather than an
     * empty list when none are held.
     */
    public List<Packet> drainPackets() {
        try {
            lock.lock();
            if (packetList.isEmpty()) return null;
            List<Packet> all = new ArrayList<Packet>();
            for (Iterator<Packet> iterator = packetList.iterator(); iterator.hasNext(); ) {
                Packet packet = iterator.next();
                all.add(packet);
                iterator.remove();
            }
            return all;
        } finally {
            lock.unlock();
        }
    }

    public List<Packet> takePackets(int cmd) {
        return takePackets(cmd, -1);
    }

    /**
     * Removes and returns packets whose cmd matches and, unless param is -1, whose param matches
     * as well; returns null when nothing matches or the list is empty.
     */
    public List<Packet> takePackets(int cmd, int param) {
        try {
            lock.lock();
            if (packetList.isEmpty()) return null;

            List<Packet> all = null;
            for (Iterator<Packet> iterator = packetList.iterator(); iterator.hasNext(); ) {
                Packet packet = iterator.next();
                if (packet.cmd == cmd) {
                    if (param == -1) {
                        if (all == null) all = new ArrayList<Packet>();
                        all.add(packet);
                        iterator.remove();
                        continue;
                    } else if (param == packet.param) {
                        if (all == null) all = new ArrayList<Packet>();
                        all.add(packet);
                        iterator.remove();
                        continue;
                    }
                }
                // Packets that are not taken are dropped if they are older than 5000 ms, so each
                // lookup also purges stale replies.
                long wait = SystemClock.elapsedRealtime() - packet.timestamp;
                if (wait > 5000) {
                    iterator.remove();
                }
            }
            return all;
        } finally {
            lock.unlock();
        }
    }

    public void trimPackets() {
        try {
            lock.lock();
            if (packetList.isEmpty()) return;
            // Over 100 packets, the whole list is discarded instead of being aged; for example,
            // 101 entries of any age are all cleared.
            if (packetList.size() > 100) {
                packetList.clear();
                return;
            }
            for (Iterator<Packet> iterator = packetList.iterator(); iterator.hasNext(); ) {
                Packet packet = iterator.next();
                long wait = SystemClock.elapsedRealtime() - packet.timestamp;
                if (wait > 5000) {
                    iterator.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * trimPackets takes and releases the lock before the add locks it again, so trimming and
     * adding are not one atomic step.
     */
    public void addPacket(Packet packet) {
        trimPackets();
        lock.lock();
        try {
            packetList.add(packet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null or empty chunk returns at once without touching pending, so leftover bytes stay for
     * the next call.
     */
    public void parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return;

        if (pending != null && pending.length > 0) {
            byte[] combined = new byte[bytes.length + pending.length];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(bytes, 0, combined, pending.length, bytes.length);
            pending = combined;
        } else {
            pending = bytes;
        }
        Arrays.fill(buffer, fillByte);
        int state = stateStart;
        int length = 0;
        int bufferIndex = 0;
        int checksum = 0;
        int cmd = 0;
        boolean shouldFire = false;
        byte[] lengthBytes = new byte[2];
        int completedIndex = 0;
        for (int i = 0; i < pending.length; i++) {
            int parseByte = pending[i] & 0xFF;
            switch (state) {
                case stateStart:
                    if (parseByte == headerByte1) {
                        state = stateHeader2;
                    } else {
                        state = stateStart;
                    }
                    length = 0;
                    shouldFire = false;
                    checksum = 0;
                    bufferIndex = 0;
                    Arrays.fill(buffer, fillByte);
                    break;
                case stateHeader2:
                    if (parseByte == headerByte2) {
                        state = stateLengthHigh;
                    } else {
                        state = stateStart;
                    }
                    break;
                case stateLengthHigh:
                    lengthBytes[1] = (byte) parseByte;
                    // The checksum XORs the two length bytes, the command and every data byte, but
                    // not the A5 5A header.
                    checksum = checksum ^ parseByte;
                    length = parseByte * 256;
                    state = stateLengthLow;
                    break;
                case stateLengthLow:
                    lengthBytes[0] = (byte) parseByte;
                    checksum = checksum ^ parseByte;
                    length = length + parseByte;
                    // The length field counts the whole frame, including 8 bytes for header,
                    // length, command, checksum and CR LF. For example, 0x000C gives 4 data bytes,
                    // while a value under 8 or over 2048 sends the parser back to look for a
                    // header.
                    if (length >= 8 && length <= 2048) {
                        length -= 8;
                        state = stateCommand;
                    } else {
                        state = stateStart;
                    }
                    break;
                case stateCommand:
                    checksum = checksum ^ parseByte;
                    cmd = parseByte;
                    if (length > 0) {
                        state = stateData;
                    } else {
                        state = stateChecksum;
                    }
                    break;
                case stateData:
                    if (length == 0) {
                        state = stateStart;
                        break;
                    }
                    if (bufferIndex < length) {
                        checksum = checksum ^ parseByte;
                        buffer[bufferIndex++] = (byte) parseByte;
                        if (bufferIndex >= length) {
                            state = stateChecksum;
                        }
                    }
                    break;
                case stateChecksum:
                    // Compares the running XOR with the received byte; for example, length 00 08
                    // with command 0x10 gives 0x00 ^ 0x08 ^ 0x10 = 0x18.
                    if (checksum == parseByte) {
                        state = stateCr;
                    } else {
                        state = stateStart;
                    }
                    break;
                case stateCr:
                    if (parseByte == carriageReturn) {
                        state = stateLf;
                    } else {
                        state = stateStart;
                    }
                    break;
                case stateLf:
                    if (parseByte == lineFeed) {
                        state = stateStart;
                        shouldFire = true;
                        completedIndex = i + 1;
                    } else {
                        state = stateStart;
                    }
                    break;
                default:
                    Arrays.fill(buffer, fillByte);
                    length = 0;
                    shouldFire = false;
                    checksum = 0;
                    bufferIndex = 0;
                    break;
            }

            if (shouldFire) {
                Packet packet = new Packet();
                packet.cmd = cmd;
                if (length > 0) {
                    // After length was reduced by 8 it is the data length, so copyOf takes exactly
                    // the payload bytes.
                    packet.data = Arrays.copyOf(buffer, length);
                    packet.param = packet.data[0];
                } else {
                    packet.data = new byte[0];
                }
                if (filter(packet)) {
                    // Rebuilds the frame as it arrived, data length plus 8 bytes, storing the high
                    // length byte before the low one.
                    packet.frame = new byte[length + 8];
                    packet.frame[0] = (byte) headerByte1;
                    packet.frame[1] = (byte) headerByte2;
                    packet.frame[2] = lengthBytes[1];
                    packet.frame[3] = lengthBytes[0];
                    packet.frame[4] = (byte) cmd;
                    if (length > 0) {
                        for (int j = 0; j < length; j++) {
                            packet.frame[5 + j] = packet.data[j];
                        }
                    }
                    packet.frame[5 + length] = (byte) checksum;
                    packet.frame[5 + length + 1] = (byte) carriageReturn;
                    packet.frame[5 + length + 2] = (byte) lineFeed;
                }
                shouldFire = false;
                packet.timestamp = SystemClock.elapsedRealtime();
                dispatch(packet);
            }
        }

        // More than 1024 unconsumed bytes are discarded. Otherwise, the tail after the last
        // complete frame, including any partial frame, is parsed again on the next call, and a
        // fully consumed buffer leaves pending null.
        if (pending.length - completedIndex > 1024) {
            LogUtility_qcom.myLogDebug(logTag, "缓存数据过多先清空2!");
            pending = null;
        } else if (pending.length > completedIndex) {
            pending = Arrays.copyOfRange(this.pending, completedIndex, this.pending.length);
        } else {
            pending = null;
        }

    }

}
