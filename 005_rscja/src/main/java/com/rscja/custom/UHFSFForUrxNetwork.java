/*
 * Extends the network UHF reader with an antenna check that counts, one antenna at a time, how
 * many distinct tags each antenna reads. checkAntStatus saves the antenna configuration from
 * getANT and switches all sixteen antennas off. Then, for each of the first testlen saved entries
 * that names ANT1 to ANT8, it enables that antenna and starts inventory with startInventoryTag2.
 * It collects tags for timeOut milliseconds, stops with stopInventory2 and drains the tags still
 * arriving. Each pass produces an AntInfo, and the saved configuration is written back at the end,
 * and also before returning null when an inventory fails to start.
 */
package com.rscja.custom;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.deviceapi.UhfNetworkReader;
import com.rscja.utility.UhfTagUtils;

import java.util.ArrayList;
import java.util.List;

public class UHFSFForUrxNetwork extends UhfNetworkReader {

    /**
     * Builds the start-inventory command; parsing the reply and building the stop command go
     * through the inherited uhfProtocolParse instead.
     */
    UhfProtocolParserQcom uhfProtocolParseByJava_qcom = UhfProtocolParserQcom.getInstance();


    /**
     * Returns false without sending anything when the reader is not powered, and false when the
     * socket send fails; otherwise it returns the result of parsing the start reply.
     */
    private boolean startInventoryTag2() {
        if (!isPowerOn()) {
            return false;
        }
        // Starts inventory with the fixed two byte argument 0xEE 0xEE; the result is parsed with
        // no reply data; on failure checkAntStatus returns null.
        byte[] sendData = uhfProtocolParseByJava_qcom.setInventoryStartParamSendData(new byte[]{(byte) 0xEE,(byte) 0xEE});

        if (!socketManage.sendData(sendData)) {
            return false;
        }
        /** 启动盘点并立即返回，true表示启动成功，false表示启动失败 */
        return uhfProtocolParse.parseStartInventoryTagData(null);
    }


    /**
     * The send result is not checked, and the method always returns true; checkAntStatus ignores
     * the value.
     */
    private synchronized boolean stopInventory2() {
        byte[] sendData = uhfProtocolParse.getStopInventorySendData();
        socketManage.sendData(sendData);
        return true;
    }


    /**
     * Holds the result of one antenna pass: ant holds the enum name from toString, and count holds
     * the size of the tag list when it was set.
     */
    public class AntInfo {

        List<UHFTAGInfo> uhftagInfoList;
        String ant;
        int count;

        public List<UHFTAGInfo> getUhftagInfo() {
            return uhftagInfoList;
        }

        public void setUhftagInfo(List<UHFTAGInfo> uhftagInfo) {
            this.uhftagInfoList = uhftagInfo;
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

    /**
     * timeOut is the collection time per antenna in milliseconds, and testlen is how many entries
     * of the saved getANT list to visit; testlen must not exceed that list's size, because entries
     * are read with list.get(i). For example, timeOut 500 and testlen 2 over ANT1 and ANT2 give
     * two passes of about 500 ms of reading plus up to 300 ms of draining each, and two AntInfo
     * entries.
     */
    public List<AntInfo> checkAntStatus(int timeOut, int testlen) {
        long startTime = SystemClock.elapsedRealtime();
        String tempAnt;
        List<AntInfo> antInfoList = new ArrayList<>();
        AntennaEnum ant1;
        ant1 = AntennaEnum.ANT1;
        tempAnt = ant1.toString();

        // Saved before anything is switched off, then passed back to setANT on both exit paths so
        // the device ends with its earlier antenna settings.
        List<AntennaState> list = getANT();
        Log.e("TAG","allAnt： "+list.size());

        // 定义一个AntennaState类型的列表antPowerList；
        List<AntennaState> antPowerList = new ArrayList<>();
        antPowerList.add(new AntennaState(AntennaEnum.ANT1,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT2,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT3,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT4,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT5,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT6,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT7,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT8,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT9,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT10,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT11,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT12,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT13,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT14,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT15,false));
        antPowerList.add(new AntennaState(AntennaEnum.ANT16,false));
        // All sixteen antennas are turned off first, so in each pass the only antenna this method
        // has turned on is the one under test.
        setANT(antPowerList);
        long endTime1=SystemClock.elapsedRealtime();
        Log.e("AntCheck","关闭天线所用时间： "+(endTime1-startTime));
        int times=0;
        // A reused one-element list: it is filled with the single antenna to enable, sent, then
        // cleared so that the next pass starts empty.
        List<AntennaState> state = new ArrayList<>();
        // 外层循环用于遍历每个天线
        for (int i = 0; i < testlen; i++) {
            times++;
            Log.e("AntCheck","开启第"+times+"次for循环");
            long firstTime=SystemClock.elapsedRealtime();
            long StartTime =SystemClock.elapsedRealtime();
            AntInfo antInfo = new AntInfo();
            // 设置天线
            AntennaState antennaState = list.get(i);

            //天线1
            if (antennaState.getAntennaName().equals(AntennaEnum.ANT1)){
                ant1 =AntennaEnum.ANT1 ;
                state.add(new AntennaState(ant1,true));
                setANT(state);
                state.clear();
                tempAnt = ant1.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT2)){
                //天线2
                AntennaEnum ant2 = AntennaEnum.ANT2 ;
                state.add(new AntennaState(ant2,true));
                setANT(state);
                state.clear();
                tempAnt = ant2.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT3)){
                //天线3
                AntennaEnum ant3 = AntennaEnum.ANT3 ;
                state.add(new AntennaState(ant3,true));
                setANT(state);
                state.clear();
                tempAnt = ant3.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT4)){
                //天线4
                AntennaEnum ant4 = AntennaEnum.ANT4 ;
                state.add(new AntennaState(ant4,true));
                setANT(state);
                state.clear();
                tempAnt = ant4.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT5)){
                //天线5
                AntennaEnum ant5 = AntennaEnum.ANT5 ;
                state.add(new AntennaState(ant5,true));
                setANT(state);
                state.clear();
                tempAnt = ant5.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT6)){
                //天线6
                AntennaEnum ant6 = AntennaEnum.ANT6 ;
                state.add(new AntennaState(ant6,true));
                setANT(state);
                state.clear();
                tempAnt = ant6.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT7)){
                //天线7
                AntennaEnum ant7 = AntennaEnum.ANT7 ;
                state.add(new AntennaState(ant7,true));
                setANT(state);
                state.clear();
                tempAnt = ant7.toString();
            }else if (antennaState.getAntennaName().equals(AntennaEnum.ANT8)){
                //天线8
                AntennaEnum ant8 = AntennaEnum.ANT8 ;
                state.add(new AntennaState(ant8,true));
                setANT(state);
                state.clear();
                tempAnt = ant8.toString();
            }else {
                // 其他天线不检测
                continue;
            }

            // Emptying the socket's receive buffer before starting keeps tags left over from the
            // previous pass from being counted for this antenna.
            socketManage.receiveBuffer.clear();
            long startTime2=SystemClock.elapsedRealtime();
            if (!startInventoryTag2()) {
                Log.e("AntCheck","开启盘点失败："+tempAnt);
                // The saved settings are restored before giving up, and any AntInfo entries
                // already gathered are discarded along with the null result.
                setANT(list);
                return null;
            }
            Log.e("AntCheck","已设置天线："+tempAnt+" 并开启盘点");

            long stopTime1=SystemClock.elapsedRealtime();
            Log.e("AntCheck","for循环第"+times+"次startInventoryTag2()消耗时间 "+(stopTime1-startTime2));
            long startTagTime=SystemClock.elapsedRealtime();

            // 存放临时标签的列表
            List<UHFTAGInfo> tempAntList = new ArrayList<>();
            List<UHFTAGInfo> taglist = new ArrayList<>();
            // Collects for timeOut milliseconds measured from startTagTime; an empty read sleeps 5
            // ms rather than spinning.
            for (; ; ) {
                long time = SystemClock.elapsedRealtime();
                if (time - startTagTime > timeOut) {
                    break;
                }

                // 再读一次标签数据
                UHFTAGInfo uhftagInfo = readTagFromBuffer();
                if (uhftagInfo != null) {
                    // 离线去重
                    boolean[] outErrorCode = new boolean[1];
                    // A tag is inserted at the index the helper returns only when the helper
                    // leaves the flag false, which keeps tempAntList in the helper's order; a
                    // flagged tag is dropped.
                    int index = UhfTagUtils.findInsertIndex(tempAntList, uhftagInfo, outErrorCode);
                    if (outErrorCode[0] == false) {
                        // 有效，放入缓存
                        tempAntList.add(index, uhftagInfo);
                    }
                }else {
                    SystemClock.sleep(5);
                }
            }
            long stopTagTime=SystemClock.elapsedRealtime();

            // The stop command is sent after the collection window, and any tags that still arrive
            // are picked up by the loop that follows.
            stopInventory2();
            Log.e("AntCheck","第一次调用停止stopInventory2（）");
            long stopTime2=SystemClock.elapsedRealtime();
            Log.e("AntCheck","for循环第"+times+"次stopInventory()消耗时间 "+(stopTime2-stopTagTime));
            long tagTime=SystemClock.elapsedRealtime();

            /**
             * 停止盘点后继续读取300毫秒内的缓存数据，连续10次为空则提前退出
             */
            long tempTime =0L;
            int num=0;
            UHFTAGInfo uhftagInfo;
            // The drain ends 300 ms after tagTime or after 10 empty reads in a row. num resets to
            // 0 on each tag, so 9 empty reads, one tag, then 10 empty reads about 5 ms apart end
            // the drain roughly 90 ms in.
            for (; ; ) {
                if ((SystemClock.elapsedRealtime() - tagTime ) > 300) {
                    break;
                }
                uhftagInfo = readTagFromBuffer();
                if (uhftagInfo != null) {
                    // 离线去重
                    boolean[] outErrorCode = new boolean[1];
                    int index = UhfTagUtils.findInsertIndex(tempAntList, uhftagInfo, outErrorCode);
                    if (outErrorCode[0] == false) {
                        // 有效，放入缓存
                        tempAntList.add(index, uhftagInfo);
                    }
                    Log.e("AntCheck", "缓存数据----- " + " epc:" + uhftagInfo.getEPC() + " ant:" + uhftagInfo.getAnt());
                    tempTime = SystemClock.elapsedRealtime();
                    num = 0;
                } else {
                    num++;
                    Log.e("AntCheck","盘点到空数据："+num);
                    if (num==10){
                        break;
                    }else {
                        SystemClock.sleep(5);
                    }
                }
                long endTime=SystemClock.elapsedRealtime();
                Log.e("AntCheck","接收缓冲数据时间："+(endTime-tempTime));
            }

            // Drained tags join the same list, so the count covers both the timed window and the
            // drain.
            antInfo.setUhftagInfo(tempAntList);
            antInfo.setAnt(tempAnt);
            antInfo.setCount(tempAntList.size());
            antInfoList.add(antInfo);
        }

        // 再将天线状态还原
        long startAntTime= SystemClock.elapsedRealtime();
        // Restores the configuration saved at the start, whatever antennas were enabled during the
        // passes.
        setANT(list);
        long stopAntTime=SystemClock.elapsedRealtime();
        Log.e("AntCheck","将天线还原到之前的状态耗时："+(stopAntTime-startAntTime));
        Log.e("AntCheck","antInfoList.size()："+antInfoList.size());

        long time=SystemClock.elapsedRealtime();
        Log.e("AntCheck","整个函数调用时间："+(time-startTime));
        return antInfoList;
    }
}
