/*
 * Checks the reader's antennas one at a time over the network connection. checkAntStatus saves the
 * current antenna settings and switches all sixteen antennas off. Then, for each requested entry
 * of the saved list, it turns that one antenna on, runs a timed inventory, gathers the distinct
 * tags into an AntInfo, and switches everything off again before the next pass. The private
 * startInventoryTag2 and stopInventory2 send raw start and stop commands over the inherited
 * socketManage, and tags are pulled with readTagFromBuffer, so the start, read, stop and drain
 * order within a pass matters. The saved settings are written back at the end and also when a
 * start fails.
 */
package com.rscja.custom;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.deviceapi.UhfNetworkReader;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.utility.UhfTagUtils;

import java.util.ArrayList;
import java.util.List;

public class UHFSFForUrxNetwork extends UhfNetworkReader {
    /**
     * Shared parser instance used only to build the start command; the inherited uhfProtocolParse
     * builds the stop command and handles the start step.
     */
    UhfProtocolParserQcom uhfProtocolParseByJava_qcom = UhfProtocolParserQcom.getInstance();

    /**
     * Returns false without sending anything when the reader is not powered on, and false when the
     * socket send fails; true only means the command was sent, as no reply is read here before
     * returning.
     */
    private boolean startInventoryTag2() {
        if (!this.isPowerOn())
        {
            return false;
        }
        byte[] sendData = uhfProtocolParseByJava_qcom.setInventoryStartParamSendData(new byte[]{(byte) 0xEE, (byte) 0xEE});
        boolean sendCMDOk = this.socketManage.send(sendData);
        if (!sendCMDOk)
            return false;
        this.uhfProtocolParse.parseStartInventoryTagData(null);
        return true;
    }

    /**
     * Sends the stop command and returns true whatever the send result is; tags the reader had
     * already queued are collected afterwards by the drain loop in checkAntStatus.
     */
    private synchronized boolean stopInventory2() {
        byte[] sendData = this.uhfProtocolParse.getStopInventorySendData();
        this.socketManage.send(sendData);
        return true;
    }


    /**
     * 识别
     *
     * @param time  识别时间
     * @param count 循环次数
     * @return 每个天线单独开启后读取到的标签信息和数量，开启盘点失败返回null
     */
    public List<AntInfo> checkAntStatus(int time, int count) {
        // These timestamps, and the ones below, only feed the Log.e timing messages.
        long startTime = SystemClock.elapsedRealtime();
        List<AntInfo> antInfoList = new ArrayList<>();
        AntennaEnum antOldStatus = AntennaEnum.ANT1;
        //记录当前状态，操作完成后需要恢复此状态
        List<AntennaState> savedAntennas = getANT();
        String s = antOldStatus.toString();
        Log.e("TAG", "allAnt： " + savedAntennas.size());

        // Fixed list setting every antenna from ANT1 to ANT16 off, reused to reset the reader
        // before the loop and after every completed pass.
        List<AntennaState> allOff = new ArrayList<>();
        allOff.add(new AntennaState(AntennaEnum.ANT1, false));
        allOff.add(new AntennaState(AntennaEnum.ANT2, false));
        allOff.add(new AntennaState(AntennaEnum.ANT3, false));
        allOff.add(new AntennaState(AntennaEnum.ANT4, false));
        allOff.add(new AntennaState(AntennaEnum.ANT5, false));
        allOff.add(new AntennaState(AntennaEnum.ANT6, false));
        allOff.add(new AntennaState(AntennaEnum.ANT7, false));
        allOff.add(new AntennaState(AntennaEnum.ANT8, false));
        allOff.add(new AntennaState(AntennaEnum.ANT9, false));
        allOff.add(new AntennaState(AntennaEnum.ANT10, false));
        allOff.add(new AntennaState(AntennaEnum.ANT11, false));
        allOff.add(new AntennaState(AntennaEnum.ANT12, false));
        allOff.add(new AntennaState(AntennaEnum.ANT13, false));
        allOff.add(new AntennaState(AntennaEnum.ANT14, false));
        allOff.add(new AntennaState(AntennaEnum.ANT15, false));
        allOff.add(new AntennaState(AntennaEnum.ANT16, false));
        // All sixteen antennas are switched off first, and again after each pass: setANT merges
        // its list into the reader's antennas, so each single-entry call leaves one antenna on.
        setANT(allOff);
        long allFalse = SystemClock.elapsedRealtime();
        Log.e("AntCheck", "关闭天线所用时间： " + (allFalse - startTime));

        // Reused single-entry list, cleared right after each setANT call so it only ever holds the
        // antenna for the current pass.
        List<AntennaState> oneOn = new ArrayList<>();

        // Pass i tests the i-th entry of the saved antenna list, so count must not exceed
        // savedAntennas.size() or get(i) throws IndexOutOfBoundsException. Example: with count 3
        // and saved entries ANT1, ANT9, ANT2, the passes test ANT1 and ANT2, skip ANT9, and return
        // two AntInfo results.
        for (int i = 0; i < count; i++) {
            Log.e("AntCheck", "开启第" + (i + 1) + "次for循环");
            long start = SystemClock.elapsedRealtime();
            long chekantTime = SystemClock.elapsedRealtime();
            AntInfo antInfo = new AntInfo();//记录天线循环信息
            String currentSwitchAnt;
            //开启循环天线
            if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT1)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT1, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT1.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT2)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT2, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT2.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT3)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT3, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT3.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT4)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT4, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT4.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT5)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT5, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT5.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT6)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT6, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT6.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT7)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT7, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT7.toString();
            } else if (savedAntennas.get(i).getAntennaName().equals(AntennaEnum.ANT8)) {
                oneOn.add(new AntennaState(AntennaEnum.ANT8, true));
                setANT(oneOn);
                oneOn.clear();
                currentSwitchAnt = AntennaEnum.ANT8.toString();
            } else {
                // Entries from ANT9 upward are skipped with no inventory and no AntInfo; every
                // antenna is still off from the last reset.
                continue;
            }
            // Empties the receive buffer so data left from earlier passes is not counted for the
            // antenna just enabled.
            socketManage.clearReceiveBuffer();

            long endChekantTime = SystemClock.elapsedRealtime();   //设置天线所需要的时间

            // A failed start aborts the whole check: the saved settings are restored and null is
            // returned, and the results of earlier passes are discarded.
            if (!startInventoryTag2()) {
                Log.e("AntCheck", "开启盘点失败：" + currentSwitchAnt);
                setANT(savedAntennas);
                return null;
            }
            Log.e("AntCheck", "已设置天线：" + currentSwitchAnt + " 并开启盘点");

            long endUseIdentify = SystemClock.elapsedRealtime();   //盘点时间
            Log.e("AntCheck", "for循环第" + (i + 1) + "次startInventoryTag2()消耗时间 " + (endUseIdentify - endChekantTime));
            long stopStart = SystemClock.elapsedRealtime();   //开始读取标签
            List<UHFTAGInfo> uhftaggroups = new ArrayList<>();
            // Single-element array wrapping the tag list; a tag reported as a repeat is never
            // added, so each pass keeps only distinct tags.
            final List<UHFTAGInfo>[] allTags = new List[]{new ArrayList<>()};
            // 阻塞循环读取 已开始盘点
            while (SystemClock.elapsedRealtime() - stopStart <= time) {
                UHFTAGInfo uhftagInfo = readTagFromBuffer();
                if (uhftagInfo == null) {
                    SystemClock.sleep(5);
                } else {
                    int[] insertIndex = {0};
                    boolean[] isRepeate = new boolean[1];
                    // findInsertIndex returns the position for the new tag and sets isRepeate when
                    // the tag is already listed, so repeated reads of one tag are dropped.
                    insertIndex[0] = UhfTagUtils.findInsertIndex(allTags[0], uhftagInfo, isRepeate);
                    if (!isRepeate[0]) {
                        allTags[0].add(insertIndex[0], uhftagInfo);
                    }
                }
            }
            long endStart = SystemClock.elapsedRealtime();   //停止盘点所用时间
            // Stop is sent only after the reading window ends; tags still in transit are picked up
            // by the drain loop below.
            stopInventory2();
            Log.e("AntCheck", "第一次调用停止stopInventory2（）");

            long endStopInventory = SystemClock.elapsedRealtime();   //停止盘点所用时间
            Log.e("AntCheck", "for循环第" + (i + 1) + "次stopInventory()消耗时间 " + (endStopInventory - endStart));
            int repeatDataCounter = 0;
            long endReceiveTime = 0;   //最后一次接收到数据的时间
            long startReceiveEndTime = SystemClock.elapsedRealtime();   //接收数据时间
            // Drains leftover tags for at most 300 ms and ends early after 10 consecutive empty
            // reads. A 5 ms sleep follows only the first nine, so an idle buffer ends the drain
            // after about 45 ms plus read time. Any tag resets the counter.
            while (SystemClock.elapsedRealtime() - startReceiveEndTime <= 300) {//发送停止循环为停止循环前的接收
                UHFTAGInfo uhftagInfo = readTagFromBuffer();
                if (uhftagInfo == null) {
                    repeatDataCounter = repeatDataCounter + 1;
                    LogUtil.log("盘点到空数据：", repeatDataCounter, "AntCheck");
                    if (repeatDataCounter == 10) {
                        break;
                    }
                    SystemClock.sleep(5);
                }else {
                    int[] insertIndex = {0};
                    boolean[] isRepeate = new boolean[1];
                    insertIndex[0] = UhfTagUtils.findInsertIndex(allTags[0], uhftagInfo, isRepeate);
                    if (!isRepeate[0]) {
                        allTags[0].add(insertIndex[0], uhftagInfo);
                    }
                    Log.e("AntCheck", "缓存数据-----  epc:" + uhftagInfo.getEPC() + " ant:" + uhftagInfo.getAnt());
                    repeatDataCounter = 0;
                    endReceiveTime = SystemClock.elapsedRealtime();   //接收数据时间
                }
                long currentTime = SystemClock.elapsedRealtime();
                Log.e("AntCheck", "接收缓冲数据时间：" + (currentTime - endReceiveTime));
            }

            // The pass result keeps the list itself, its size as count and the antenna name as a
            // string.
            antInfo.setUhftagInfo(allTags[0]);
            antInfo.setAnt(currentSwitchAnt);
            antInfo.setCount(allTags[0].size());
            antInfoList.add(antInfo);
            // Turns the tested antenna off again so the next pass starts with only its own antenna
            // on.
            setANT(allOff);
        }
        long revertStart = SystemClock.elapsedRealtime();
        // Restores the settings read at the start, which also turns back on the antennas that were
        // enabled before the check.
        setANT(savedAntennas);
        long revertEnd = SystemClock.elapsedRealtime();
        Log.e("AntCheck", "将天线还原到之前的状态耗时：" + (revertEnd - revertStart));
        Log.e("AntCheck", "antInfoList.size()：" + antInfoList.size());

        long lastStart = SystemClock.elapsedRealtime();
        Log.e("AntCheck", "整个函数调用时间：" + (lastStart - startTime));

        // Empty when count is 0 or when every tested entry was outside ANT1 to ANT8.
        return antInfoList;
    }

    /**
     * Result of one pass: the distinct tags seen while only the named antenna was on, and their
     * number. It is an inner class, so each instance is tied to a UHFSFForUrxNetwork object.
     */
    public class AntInfo {
        List<UHFTAGInfo> uhftagInfoList;
        String ant;
        int count;


        public AntInfo() {
        }

        public List<UHFTAGInfo> getUhftagInfo() {
            return uhftagInfoList;
        }

        public void setUhftagInfo(List<UHFTAGInfo> uhftagInfoList) {
            this.uhftagInfoList = uhftagInfoList;
        }

        public String getAnt() {
            return ant;
        }

        public void setAnt(String ant) {
            this.ant = ant;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
