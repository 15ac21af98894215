/*
 * Extends the UART reader with extra inventory modes that read one more memory block alongside the
 * EPC. The constructor registers this object as the parent's inventory callback, while
 * setInventoryCallback only stores the caller's callback, so every tag passes through callback
 * first. The mode setters record the chosen mode in bankValue. For modes 10 to 13, callback then
 * moves the block data, which arrives in the TID field, into extra data under a block name. Device
 * calls go to one of two native API families, chosen by the team number from CWDeviceInfo.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.mtk.deviceapi.UhfMtkDevice;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

public class UHFXSAPI extends RFIDWithUHFUART implements IUHFInventoryCallback {
    private String logTag = "UHFCustomAPI";//类标签
    private static UHFXSAPI instance;
    private IUHFInventoryCallback callback = null;
    /**
     * Holds 0 for EPC only, 1 for EPC+TID, 2 for EPC+TID+User, or 10-13 for the Bank modes. Only
     * 10-13 change how callback rewrites tags.
     */
    private int bankValue = 0;//读写的Bank区标识

    private UHFXSAPI() throws ConfigurationException {
        super.setInventoryCallback(this);
    }

    /**
     * 获取UHFXSAPI单例对象 <br>
     *
     * @return UHFXSAPI对象
     */
    public synchronized static UHFXSAPI getInstance4() {
        // Synchronized so concurrent first calls create a single instance. Returns null for as
        // long as construction keeps throwing.
        if (instance == null) {
            try {
                instance = new UHFXSAPI();
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * 特殊设置,EPC + 自定义区 模式
     *
     * @param oriMode    扩展的Bank模式定义,Bank_EPC_BlockRESERVED等
     * @param userOffset 自定义区从n Word开始
     * @param userLength 自定义区读取n Word
     * @return true 成功；false 失败
     */
    public boolean setInventoryBank2(Bank oriMode, int userOffset, int userLength) {
        int ret;
        Log.e(logTag, "setInventoryBank() mode :" + oriMode.getValue());
        // For teams other than 2, the MTK device's TidLength is set to the block length and the
        // mode command goes to that team's native API. Team 2 uses the other DeviceAPI.
        if (CWDeviceInfo.getDeviceInfo().getTeam() != 2) {
            try {
                UhfMtkDevice.getInstance().TidLength = userLength;
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
            ret = com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().UHFSetEPCUserMode((char) oriMode.getValue(), userOffset, userLength, 0);
        } else {
            ret = DeviceAPI.getInstance().UHFSetEPCUserMode((char) oriMode.getValue(), userOffset, userLength, 0);
        }
        // bankValue changes only when the native call returns 0, so a failed call keeps the
        // previous relabeling.
        if (ret == 0) {
            bankValue = oriMode.getValue();
            return true;
        } else {
            Log.e(logTag, "setInventoryBank() err :" + ret);
            return false;
        }
    }

    /**
     * 设置EPC+TID模式 <br>
     * 在识读标签时，同时将标签的TID码读出<br>
     *
     * @return true 成功；false 失败
     */
    @Override
    public boolean setEPCAndTIDMode() {
        // Non-team-2 devices get a TidLength of 6 here and in setEPCAndTIDUserMode. bankValue is
        // set before the parent call, whatever that call returns.
        if (CWDeviceInfo.getDeviceInfo().getTeam() != 2) {
            try {
                UhfMtkDevice.getInstance().TidLength = 6;
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
        }
        bankValue = 1;
        return super.setEPCAndTIDMode();
    }

    /**
     * 设置EPC+TID+User模式
     *
     * @param userOffset 从n Word开始
     * @param userLength 读取n Word
     * @return true 成功；false 失败
     */
    @Override
    public boolean setEPCAndTIDUserMode(int userOffset, int userLength) {
        if (CWDeviceInfo.getDeviceInfo().getTeam() != 2) {
            try {
                UhfMtkDevice.getInstance().TidLength = 6;
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
        }
        bankValue = 2;
        return super.setEPCAndTIDUserMode(userOffset, userLength);
    }

    /**
     * 设置EPC模式,只读取EPC数据区
     *
     * @return true 成功；false 失败
     */
    @Override
    public boolean setEPCMode() {
        bankValue = 0;
        return super.setEPCMode();
    }

    /**
     * 查询EPC+TID+USER盘点模式 <br>
     * 查询结果下标0为0表示成功，下标2为模式；模式为2或10~13时，下标3、4为userOffset、userLength <br>
     *
     * @return 盘点模式信息，查询失败返回null
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        char[] arr;
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            arr = DeviceAPI.getInstance().UHFGetEPCTIDUSERMode();
        } else {
            arr = com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().UHFGetEPCTIDUSERMode();
        }
        // A null array or a nonzero first element returns null. Element 2 is the mode, and for
        // mode 2 or 10-13 elements 3 and 4 hold offset and length. For example, {0, x, 11, 4, 2}
        // gives mode 11, offset 4, length 2.
        if (arr != null && arr[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(arr[2]);
            switch ((int) arr[2]) {
                case 2:
                case 10:
                case 11:
                case 12:
                case 13:
                    builder.setUserOffset(arr[3]);
                    builder.setUserLength(arr[4]);
                    break;
            }
            return builder.build();
        }
        return null;
    }

    /**
     * 不支持，调用时抛出异常
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // Buffer polling is refused; tags reach the caller only through the callback registered
        // with setInventoryCallback.
        throw new RuntimeException("Not support!");
    }

    /**
     * 扩展的盘点Bank模式，配合{@link UHFXSAPI#setInventoryBank2}使用
     */
    public enum Bank {
        /**
         * These values are passed as a char to UHFSetEPCUserMode and are the bankValue codes that
         * callback checks.
         */
        Bank_EPC_BlockRESERVED(10),
        Bank_EPC_BlockEPC(11),
        Bank_EPC_BlockTID(12),
        Bank_EPC_BlockUSER(13);

        public final int value;

        Bank(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void callback(UHFTAGInfo tagInfo) {
        // With no caller callback, the tag is dropped untouched. For modes 10-13, the TID value
        // becomes extra data under the block's name and the TID string and bytes are cleared.
        // Other modes pass the tag unchanged.
        if (callback != null) {
            if (bankValue == 10) {
                tagInfo.setExtraData("BlockReserved", tagInfo.getTid());
                tagInfo.setTid(null);
                tagInfo.setTidBytes(null);
            }
            if (bankValue == 11) {
                tagInfo.setExtraData("BlockEPC", tagInfo.getTid());
                tagInfo.setTid(null);
                tagInfo.setTidBytes(null);
            }
            if (bankValue == 12) {
                tagInfo.setExtraData("BlockTID", tagInfo.getTid());
                tagInfo.setTid(null);
                tagInfo.setTidBytes(null);
            }
            if (bankValue == 13) {
                tagInfo.setExtraData("BlockUSER", tagInfo.getTid());
                tagInfo.setTid(null);
                tagInfo.setTidBytes(null);
            }
            callback.callback(tagInfo);
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.callback = inventoryCallback;
    }
}
