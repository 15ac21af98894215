/*
 * Extends the networked A4 reader so that inventory yields authentication-response records instead
 * of bare tags. When startInventoryTag succeeds and a callback is set, InventoryThread polls
 * readTagFromBuffer and wraps each tag through readAuthenticationTagFromBuffer. It hands each
 * non-null result to the callback and sleeps 10 ms whenever the buffer gives nothing. The callback
 * must be registered before startInventoryTag, because that call is the only place the thread is
 * created. Only the UHFCSYX callback type can be registered, since the base-interface setter
 * throws.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.UhfNetworkA4Device;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;

/**
 * 超高频盘存类
 * 专门处理认证标签盘存解析
 */
public class UHFAuthInventoryAPI extends UhfNetworkA4Device {
    public String logTag2 = "UHFCSYX_A4";

    public class InventoryThread extends Thread {
        @Override
        public void run() {
            Log.d(logTag2, "start InventoryThread!");
            UHFCSYX.TagAuthenticationResponseInfo info;
            // isInventorying() is the only exit condition, so the loop ends only when the base
            // inventory state is off; setting inventoryThread2 to null does not stop a running
            // thread.
            while (isInventorying()) {
                info = readAuthenticationTagFromBuffer(readTagFromBuffer());
                if (info == null) {
                    try {

                        // The short pause keeps the loop from spinning on an empty buffer while
                        // inventory is still active.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // The field is read on every pass, so replacing or clearing the callback mid-run
                // takes effect on the next tag, and tags read while it is null are dropped.
                if (callback != null) {
                    callback.callback(info);
                }
            }
            Log.d(logTag2, "end InventoryThread!");
        }
    }


    /**
     * 设置Inventory Message 模式
     *
     * @return true: 成功 false：失败
     */
    public boolean setInventoryMessageMode() {
        LogUtility_qcom.myLogDebug(logTag2, "setInventoryMessageMode");
        byte[] cmd = commandBuilder.setTIDModeSendData();
        CmdInfo commandInfo = socketClient.sendAndReceive(cmd);
        // No reply from sendAndReceive means failure; otherwise the reply payload alone decides
        // the result.
        if (commandInfo == null) {
            return false;
        }

        return commandBuilder.parseSetEPCModeData(commandInfo.data);
    }

    public UHFCSYX.IUHFInventoryCallback callback;

    /**
     * 设置盘存标签回调
     *
     * @param callback 标签回调
     */
    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setInventoryCallback(com.rscja.deviceapi.interfaces.IUHFInventoryCallback callback) {
        // Throwing here forces callers onto the UHFCSYX callback type, which is the one
        // InventoryThread delivers to.
        throw new UnsupportedOperationException();
    }


    /**
     * 盘存单标签，并解析认证数据
     *
     * @return 认证标签数据 {@link UHFCSYX.TagAuthenticationResponseInfo}
     */
    public UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo() {
        // A null tag from the base single-tag inventory passes straight through as a null result.
        return readAuthenticationTagFromBuffer(super.inventorySingleTag());
    }


    @Override
    public boolean startInventoryTag() {
        boolean result = super.startInventoryTag();

        if (result) {
            if (callback != null) {
                // This check stops a second start call from launching another thread while the
                // current one still exists.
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
        // Clearing the reference lets the next successful start create a fresh thread.
        if (inventoryThread2 != null) {
            inventoryThread2 = null;
        }
        return result;
    }


    public InventoryThread inventoryThread2 = null;
    /**
     * For non-null input the result is always a new non-null record holding the tag. The three hex
     * fields are filled only when the tag carries M775 data; otherwise they stay unset.
     */
    public synchronized UHFCSYX.TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo uhftagInfo) {
        if (uhftagInfo == null) {
            return null;
        }
        UHFCSYX.TagAuthenticationResponseInfo info = new UHFCSYX.TagAuthenticationResponseInfo();
        // 检查是否有M775认证信息
        boolean hasM775AuthenticationData = uhftagInfo.getM775AuthenticationInfo() != null;
        if (hasM775AuthenticationData) {
            info.setUhftagInfo(uhftagInfo);
            info.setShortenedTidHex(uhftagInfo.getM775AuthenticationInfo().getShortenedTidHex());
            info.setResponseHex(uhftagInfo.getM775AuthenticationInfo().getResponseHex());
            info.setMessageHex(uhftagInfo.getM775AuthenticationInfo().getMessageHex());
        } else {
            // 没有认证信息时只保存标签数据
            info.setUhftagInfo(uhftagInfo);
        }
        return info;
    }

}
