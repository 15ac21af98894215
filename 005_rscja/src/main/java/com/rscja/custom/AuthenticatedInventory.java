/*
 * Wraps a networked UHF reader so that a tag carrying an authentication reply is split into its
 * tag data plus shortened TID, response and message fields. A caller registers a UHFCSYX callback,
 * and startInventoryTag then starts a polling thread. That thread pulls tags from the parent's
 * buffer, converts each one through readAuthenticationTagFromBuffer and hands the result to the
 * callback. The thread and stopInventory share the volatile inventoryThread2 reference, which the
 * loop rechecks to know when to end.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA4NetWorkImpl;
import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * 功能描述：身份验证盘点类
 */

public class AuthenticatedInventory extends RFIDWithUHFA4NetWorkImpl {
    private String logTag2 = "UHFCSYX_A4";//类标签

    /**
     * Sends the inventory-message-mode command and returns the reply as judged by
     * parseSetEPCModeData; no reply gives false.
     */
    public boolean setInventoryMessageMode() {
        LogUtility_qcom.myLogDebug(logTag2, "setInventoryMessageMode");
        byte[] sendData = protocolParser.getSetInventoryMessageModeSendData();
        CmdInfo cmdInfo = dataConnection.sendAndReceive(sendData);
        if (cmdInfo == null) {
            return false;
        } else {
            return protocolParser.parseSetEPCModeData(cmdInfo.data);
        }
    }

    private UHFCSYX.IUHFInventoryCallback callback;

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    /**
     * 盘存单个标签
     *
     * @return 标签验证信息
     */
    public UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo() {
        return readAuthenticationTagFromBuffer(inventorySingleTag());
    }

    @Override
    public boolean startInventoryTag() {
        // The polling thread starts only if the parent started inventory, a callback is set and no
        // thread is held, so repeated calls never start a second one.
        boolean result = super.startInventoryTag();
        if (result) {
            if (callback != null) {
                if (inventoryThread2 == null) {
                    inventoryThread2 = new InventoryThread();
                    inventoryThread2.start();
                }
            }
        }
        return result;
    }

    @Override
    public synchronized boolean stopInventory() {
        boolean result = super.stopInventory();
        if (inventoryThread2 != null) {
            // Only the reference is dropped. The thread ends once it is no longer the current one.
            inventoryThread2 = null;
        }
        return result;
    }

    /**
     * 从Buffer中读取标签，为null时线程睡眠，过会再读
     */
    class InventoryThread extends Thread {
        @Override
        public void run() {
            Log.d(logTag2, "start InventoryThread!");
            // The loop ends when inventory stops or when stopInventory or a later start has
            // replaced this thread in the field.
            while (isInventorying() && inventoryThread2 == this) {
                UHFCSYX.TagAuthenticationResponseInfo tagAuthenticationResponseInfo = readAuthenticationTagFromBuffer(readTagFromBuffer());

                // An empty buffer yields null, and a 10 ms sleep avoids spinning. An interrupt is
                // only logged.
                if (tagAuthenticationResponseInfo == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (callback != null && inventoryThread2 == this) {
                    callback.callback(tagAuthenticationResponseInfo);
                }
            }
            Log.d(logTag2, "end InventoryThread!");
        }
    }

    private volatile InventoryThread inventoryThread2 = null;

    /**
     * 从Buffer中读取标签的数据
     *
     * @return null 代表buffer没数据
     */
    public synchronized UHFCSYX.TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo tagInfo) {
        if (tagInfo == null) {
            return null;
        }
        UHFCSYX.TagAuthenticationResponseInfo tagAuthenticationResponseInfo = new UHFCSYX.TagAuthenticationResponseInfo();
        String uii = tagInfo.getUser();
        // A user field of exactly 44 hex characters is split 16/16/12 into shortened TID, response
        // and message. Any other length, or null, keeps only the tag info.
        if (uii != null && uii.length() == 32 + 12) {
            tagAuthenticationResponseInfo.setUhftagInfo(tagInfo);
            uii = tagInfo.getUser();
            // The stored tag's user field is blanked, so the returned tag info no longer holds the
            // raw reply.
            tagInfo.setUser("");
            tagAuthenticationResponseInfo.setShortenedTidHex(uii.substring(0, 16));
            tagAuthenticationResponseInfo.setResponseHex(uii.substring(16, 32));
            tagAuthenticationResponseInfo.setMessageHex(uii.substring(32));
        } else {
            tagAuthenticationResponseInfo.setUhftagInfo(tagInfo);
        }
        return tagAuthenticationResponseInfo;
    }

}
