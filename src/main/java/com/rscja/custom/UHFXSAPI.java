/*
 * Extends the UART reader with bank-selectable inventory modes and relabels the extra bank data in
 * inventory results. It registers itself as the base class's inventory callback. Its callback
 * reads the current mode, moves the tag's TID into an extra-data entry named after the bank when a
 * block-bank mode is active, and then forwards the tag to the user callback stored by
 * setInventoryCallback. The mode field ties configuration to that rewrite, so results are labelled
 * correctly only when the mode was set through this class. Native calls go to the QCOM or MTK API
 * according to the device team.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;

/**
 * 定制项目基础类
 */
public class UHFXSAPI extends RFIDWithUHFUART implements IUHFInventoryCallback{

    public String logTag = "UHFXianshiAPI";
    public IUHFInventoryCallback callback = null;


    public static UHFXSAPI instance = null;

    /**
     * This has no inner recheck; the synchronized method alone serialises creation, and a
     * ConfigurationException yields a null return.
     */
    public static synchronized UHFXSAPI getInstance() {
        if (instance == null) {
            try {
                instance = new UHFXSAPI();
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public UHFXSAPI() throws ConfigurationException {
        
        // Registering this object with super routes every tag through callback() below; the public
        // setInventoryCallback override only stores the user's target and never replaces this
        // registration.
        super.setInventoryCallback(this);
    }
    
    /**
     * The value is 0 for EPC, 1 for EPC+TID, 2 for EPC+TID+user, or a Bank code from 0xA to 0xD;
     * only the four Bank codes trigger relabelling.
     */
    public int mode = 0;

    /**
     * Each code is sent as the mode byte to UHFSetEPCUserMode and stored in mode, and
     * getEPCAndTIDUserMode reports the same code back.
     */
    public enum Bank {
        Bank_EPC_BlockRESERVED(0xA),
        Bank_EPC_BlockEPC(0xB),
        Bank_EPC_BlockTID(0xC),
        Bank_EPC_BlockUSER(0xD);

        Bank(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public final int value;
    }

    /**
     * 设置Inventory时使用的数据区域
     *
     * @param bank  使用的数据区
     * @param start 起始地址
     * @param len   长度
     * @return true: 成功 false：失败
     */
    public boolean setInventoryBank2(Bank bank, int start, int len) {
        int err = -1;
        // mode changes only when the hardware call succeeds.
        Log.e(logTag, "setInventoryBank() mode :" + bank.getValue());
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            // The bank code is passed as a char together with start and len, plus two trailing
            // zero arguments.
            err = com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().UHFSetEPCUserMode((char) bank.getValue(), start, len, 0, 0);
        } else {
            try {
                // On MTK, TidLength takes len before the command runs and is not restored if the
                // command fails; if the MTK device cannot be obtained, the command is still sent.
                MtkUhfDevice.getInstance().TidLength = len;
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
            err = com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().UHFSetEPCUserMode((char) bank.getValue(), start, len, 0, 0);
        }

        // For example, setInventoryBank2(Bank_EPC_BlockTID, 0, 6) returning err 0 sets mode to
        // 0xC; any nonzero err is logged and mode keeps its old value.
        if (err == 0) {
            mode = bank.getValue();
            return true;
        } else {
            LogUtil.log("setInventoryBank() err :", err, logTag);
            return false;
        }
    }


    @Override
    public boolean setEPCAndTIDMode() {

        // Unlike setInventoryBank2, this sets mode to 1 before the hardware call and whatever its
        // result, so a failed switch still turns relabelling off.
        try {
            if (CWDeviceInfo.getDeviceInfo().getTeam() != CWDeviceInfo.TEAM_QCOM) {
                MtkUhfDevice.getInstance().TidLength = 6;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        mode = 1;

        return super.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int start, int len) {

        // This is the same MTK TID-length reset as setEPCAndTIDMode; mode 2 is recorded whether or
        // not the super call succeeds.
        try {
            if (CWDeviceInfo.getDeviceInfo().getTeam() != CWDeviceInfo.TEAM_QCOM) {
                MtkUhfDevice.getInstance().TidLength = 6;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

        mode = 2;

        return super.setEPCAndTIDUserMode(start, len);
    }
    
    @Override
    public boolean setEPCMode() {
        
        // Mode 0 disables relabelling in callback() even when the hardware call fails.
        mode = 0;
        return super.setEPCMode();
    }



    /**
     * 获取Inventory模式设定数据
     *
     * @return InventoryModeEntity {@link InventoryModeEntity}
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        // datas[0] is the status, datas[2] the mode, and for modes 0x02 and 0x0A–0x0D, datas[3]
        // and datas[4] give offset and length. For example {0, x, 0x0C, 0, 6} builds mode 0x0C,
        // offset 0, length 6; datas[1] is never read.
        char[] datas = null;
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            datas = com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().UHFGetEPCTIDUSERMode();
        } else {
            datas = com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().UHFGetEPCTIDUSERMode();
        }

        // A null array or a nonzero status returns null rather than a partial entity.
        if (datas != null && datas[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(datas[2]);
            switch (datas[2]) {

                case 0x02:    //EPC + TID UESR
                case 0x0a://EPC+RESERVED
                case 0x0b://EPC+EPC
                case 0x0c://EPC+TID
                case 0x0d://EPC+USER
                    builder.setUserOffset(datas[3]);
                    builder.setUserLength(datas[4]);
                    break;
                case 0x00: //EPC
                default:
                    break;
            }
            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public void callback(UHFTAGInfo uhftagInfo) {

        // Without a user callback the tag is dropped untouched. With mode 0xB and TID "ABCD", the
        // tag gains extra data "BlockEPC"="ABCD" and both TID fields are cleared before
        // forwarding.
        if (callback != null) {
            if (mode == Bank.Bank_EPC_BlockRESERVED.getValue()) {
                uhftagInfo.setExtraData("BlockReserved", uhftagInfo.getTid());
                uhftagInfo.setTid(null);
                uhftagInfo.setTidBytes(null);
            } else if (mode == Bank.Bank_EPC_BlockEPC.getValue()) {
                uhftagInfo.setExtraData("BlockEPC", uhftagInfo.getTid());
                uhftagInfo.setTid(null);
                uhftagInfo.setTidBytes(null);
            } else if (mode == Bank.Bank_EPC_BlockTID.getValue()) {
                uhftagInfo.setExtraData("BlockTID", uhftagInfo.getTid());
                uhftagInfo.setTid(null);
                uhftagInfo.setTidBytes(null);
            } else if (mode == Bank.Bank_EPC_BlockUSER.getValue()) {
                uhftagInfo.setExtraData("BlockUSER", uhftagInfo.getTid());
                uhftagInfo.setTid(null);
                uhftagInfo.setTidBytes(null);
            }

            callback.callback(uhftagInfo);
        }
    }


    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    /**
     * 不支持的方法
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // Tags in this class reach callers only through the inventory callback path.
        throw new RuntimeException("Not support!") ;
    }

}
