/*
 * Wraps the UART UHF reader with a mode whose tags carry authentication data, and delivers each
 * read as a TagAuthenticationResponseInfo. The callback must be registered before
 * startInventoryTag, because that call is the only place a polling thread is created. The thread
 * repeatedly reads the tag buffer, converts each tag with readAuthenticationTagFromBuffer and
 * passes it to the current callback. stopInventory and free clear the shared inventoryThread
 * reference, and the thread checks that reference on every pass.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.custom.UHFCSYX;
import com.rscja.custom.interfaces.IUHFCSYX;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;

public class UhfCsyxReader extends UhfUartDevice implements IUHFCSYX {
    /**
     * Lazily created shared instance; it stays null when the constructor throws
     * ConfigurationException.
     */
    public static UhfCsyxReader instance;

    public UhfCsyxReader() throws ConfigurationException {
    }

    /**
     * A ConfigurationException is printed and swallowed, so this returns null in that case and
     * tries to construct again on the next call.
     */
    public synchronized static UhfCsyxReader getInstance9() {
        if (instance == null) {
            synchronized (UhfCsyxReader.class) {
                if (instance == null) {
                    try {
                        instance = new UhfCsyxReader();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    public String logTag = "UHFCSYX_qcom";

    @Override
    public boolean setInventoryMessageMode() {
        // A zero return means success. inventoryMode is updated only then, so a failed call leaves
        // the previous mode recorded.
        int ret = getDeviceAPI().UHFSetEPCUserMode((char) 3, 0, 0, 0, 0);
        if (ret == 0) {
            inventoryMode = InventoryModeEntity.MODE_EPC_TID_M775AUTHENTICATION;
            return true;
        }
        LogUtil.log("setInventoryMessageMode() err :", ret, logTag);
        return false;
    }

    /**
     * 连续识读标签数据。设置了回调时启动识读线程。
     *
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public boolean startInventoryTag() {
        // A thread is started only when the base start succeeds, a callback is already set and no
        // thread exists. Setting the callback after this call does not start one.
        boolean res = super.startInventoryTag();
        if (res) {
            if (inventoryCallback != null && inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
        return res;
    }

    /**
     * 停止连续识读标签数据
     *
     * @return true 表示成功， false 表示失败。
     */
    @Override
    public synchronized boolean stopInventory() {
        boolean res = super.stopInventory();
        // Only drops the reference; the thread itself ends when isInventorying() turns false
        // or it is no longer the current inventoryThread.
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        return res;
    }

    /**
     * 释放连接资源
     */
    @Override
    public synchronized boolean free() {
        boolean res = super.free();
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        return res;
    }

    public boolean inventoryActive = false;
    /**
     * Read again by the thread on every tag, so it can be replaced while inventory runs.
     */
    public UHFCSYX.IUHFInventoryCallback inventoryCallback;

    /**
     * Volatile so the running thread sees the null written by stopInventory or free and leaves its
     * loop. A non-null value also prevents startInventoryTag from launching a second thread.
     */
    public volatile InventoryThread inventoryThread = null;

    @Override
    public UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo() {
        // Returns null when the single-step read finds no tag.
        return readAuthenticationTagFromBuffer(super.inventorySingleTag());
    }

    /**
     * 将标签数据转换为认证响应信息。
     */
    public synchronized UHFCSYX.TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo uhftagInfo) {
        // A null tag maps to null, which the inventory thread treats as an empty read.
        if (uhftagInfo == null) {
            return null;
        }
        UHFCSYX.TagAuthenticationResponseInfo info  = new UHFCSYX.TagAuthenticationResponseInfo();
        // With authentication info present, the shortened TID, response and message hex are copied
        // as well. Otherwise only the raw tag is set and those three fields keep their defaults.
        if (uhftagInfo.getM775AuthenticationInfo() != null) {
            info.setUhftagInfo(uhftagInfo);
            info.setShortenedTidHex(uhftagInfo.getM775AuthenticationInfo().getShortenedTidHex());
            info.setResponseHex(uhftagInfo.getM775AuthenticationInfo().getResponseHex());
            info.setMessageHex(uhftagInfo.getM775AuthenticationInfo().getMessageHex());
        } else {
            info.setUhftagInfo(uhftagInfo);
        }
        return info;
    }

    /**
     * 设置连续盘存的回调函数。
     */
    @Override
    public void setInventoryCallback(final UHFCSYX.IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * 连续识读标签线程
     */
    public class InventoryThread extends Thread {
        @Override
        public void run() {
            Log.d(logTag, "start InventoryThread!");
            // Runs until isInventorying() is false or this is no longer the current
            // inventoryThread. An empty read sleeps 10 ms instead of spinning.
            while (isInventorying() && inventoryThread == this) {

                // Each pass pulls at most one tag from the base reader's buffer.
                UHFCSYX.TagAuthenticationResponseInfo info = readAuthenticationTagFromBuffer(readTagFromBuffer());
                if (info == null) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop. Only the while condition does.
                        e.printStackTrace();
                    }
                    continue;
                }
                // Copied to a local first, so a concurrent setInventoryCallback(null) between the
                // check and the call cannot cause a NullPointerException.
                UHFCSYX.IUHFInventoryCallback callback = inventoryCallback;
                if (callback != null) {
                    callback.callback(info);
                }
            }
            Log.d(logTag, "end InventoryThread!");
        }
    }
}
