/*
 * Runs an M775 tag authentication exchange and an inventory mode that carries authentication data,
 * on top of the UART UHF reader it extends. UHFAuthenticate sends one filtered authentication
 * command and splits its fixed 22-byte reply into shortened TID, response and message hex. For
 * inventory, setInventoryMessageMode switches the reader's EPC/user output mode.
 * setInventoryCallback must be called before startInventoryTag so that an InventoryThread is
 * created. That thread pulls tags from the reader buffer, reshapes them through parseTagInfo and
 * hands them to the callback. stopInventory and free drop the thread reference, which ends its
 * loop.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.custom.M775Authenticate;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class QcomM775Authenticate extends UhfUartDevice implements IM775Authenticate {

    /**
     * Shared instance created lazily by getInstance5; it stays null while construction fails.
     */
    public static QcomM775Authenticate instance = null;
    /**
     * Current polling thread. It is volatile because the thread compares itself with this field on
     * every loop pass, so clearing or replacing the field here stops the old thread.
     */
    public volatile InventoryThread inventoryThread = null;
    public M775Authenticate.IUHFInventoryCallback inventoryCallback;
    public String logTag = "M775Authenticate_qcom";

    public QcomM775Authenticate() throws ConfigurationException {
        super();
    }

    /**
     * 单实例
     *
     * @return
     */
    public synchronized static QcomM775Authenticate getInstance5() {
        // If the constructor throws ConfigurationException, the stack trace is printed and null is
        // returned. Since instance stays null, the next call tries again.
        if (null == instance) {
            synchronized (QcomM775Authenticate.class) {
                if (null == instance) {
                    try {
                        instance = new QcomM775Authenticate();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    @Override
    public M775Authenticate.AuthenticationResult UHFAuthenticate(int filterBank, int filterAddr, int filterBitLen, String filterData) {
        // A positive filterBitLen requires filterData that covers at least that many bits, or null
        // is returned. Zero or a negative value disables filtering and sends a single 00 byte with
        // bit length 0.
        if (filterBitLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return null;
            }
            // filterBitLen is in bits and is rounded up to bytes. For example, 12 bits need 2
            // bytes of filterData.
            int byteNum = filterBitLen / 8;
            byteNum += (filterBitLen % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(filterData, " ", "", 2) < byteNum) {
                return null;
            }
        } else {
            filterData = "00";
            filterBitLen = 0;
        }

        // Ten-byte buffer passed to the native call along with the filter; the password and key id
        // are both sent as 0.
        byte[] jtdata = new byte[10];
        byte[] jfiltDatas = StringUtility.hexString2Bytes(filterData);
        Log.d("UHFAuthenticate", "password=" + 0);
        Log.d("UHFAuthenticate", "filterBank=" + filterBank);
        Log.d("UHFAuthenticate", "filterAddr=" + filterAddr);
        Log.d("UHFAuthenticate", "filterDatas=" + jfiltDatas);
        Log.d("UHFAuthenticate", "filterDataLen=" + filterBitLen);
        Log.d("UHFAuthenticate", "jkeyId=0");
        Log.d("UHFAuthenticate", "jtData=" + jtdata.length);
        byte[] datas = getDeviceAPI().UHFAuthenticateCommon(0, filterBank, filterAddr, jfiltDatas, filterBitLen, 0, jtdata);
        // Any reply other than exactly 22 bytes counts as failure. The reply holds 6 bytes of
        // shortened TID, then 8 bytes of response, then 8 bytes of message.
        if (datas == null || datas.length != 22) {
            return null;
        }
        M775Authenticate.AuthenticationResult authenticationResult = new M775Authenticate.AuthenticationResult();
        authenticationResult.shortenedTidHex = StringUtility.bytes2HexString(Arrays.copyOfRange(datas, 0, 6));
        authenticationResult.responseHex = StringUtility.bytes2HexString(Arrays.copyOfRange(datas, 6, 14));
        authenticationResult.messageHex = StringUtility.bytes2HexString(Arrays.copyOfRange(datas, 14, 22));

        return authenticationResult;
    }

    @Override
    public M775Authenticate.AuthenticationResult UHFAuthenticate() {
        // Unfiltered call: bit length 0 takes the no-filter branch, so the 00 data is only a
        // placeholder.
        return UHFAuthenticate(0, 0, 0, "00");
    }

    @Override
    public void setInventoryCallback(M775Authenticate.IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public boolean setInventoryMessageMode() {
        // A return of 0 means success; any other code is logged and reported as false.
        int result = getDeviceAPI().UHFSetEPCUserMode((char) 3, 0, 0, 0, 0);
        if (result == 0) {
            return true;
        }
        LogUtil.log("setInventoryMessageMode() err :", result, logTag);
        return false;
    }


    @Override
    public boolean startInventoryTag() {
        boolean result = super.startInventoryTag();
        if (result) {
            // The thread is created only when a callback is already registered, so
            // setInventoryCallback has to come first. If a thread is already tracked, it is reused
            // rather than started twice.
            if (inventoryCallback != null && inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }
        }
        return result;
    }


    @Override
    public synchronized boolean stopInventory() {
        boolean result = super.stopInventory();
        // Only the reference is dropped. The thread exits on its own once isInventorying() turns
        // false or it is no longer the tracked thread, and the null reference lets the next start
        // create a new thread.
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        return result;
    }

    @Override
    public synchronized boolean free() {
        boolean result = super.free();
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        return result;
    }

    public synchronized M775Authenticate.AuthenticationResult parseTagInfo(UHFTAGInfo info) {
        if (info == null) {
            return null;
        }
        M775Authenticate.AuthenticationResult authenticationResult = new M775Authenticate.AuthenticationResult();
        // 44 hex characters are 22 bytes of authentication data. Here they are ordered as 8 bytes
        // of response, 8 bytes of message and 6 bytes of shortened TID, unlike the command reply
        // in UHFAuthenticate. The user field is then cleared on the tag. Any other user length
        // still yields a result holding only the tag, so null comes back only for a null tag.
        if (info.getUser() != null && info.getUser().length() == 44) {
            authenticationResult.uhftagInfo = info;
            String authstr = info.getUser();
            info.setUser("");
            authenticationResult.responseHex = authstr.substring(0, 16);
            authenticationResult.messageHex = authstr.substring(16, 32);
            authenticationResult.shortenedTidHex = authstr.substring(32);
        } else {
            authenticationResult.uhftagInfo = info;
        }

        return authenticationResult;
    }



    /**
     * Polls the reader buffer while inventory runs and passes each parsed tag to
     * inventoryCallback. When the buffer yields no tag, parseTagInfo returns null and the thread
     * sleeps 10 ms before polling again.
     */
    public class InventoryThread extends Thread {

        @Override
        public void run() {
            Log.d(logTag, "start InventoryThread!");
            while (isInventorying() && inventoryThread == this) {
                M775Authenticate.AuthenticationResult data = parseTagInfo(readTagFromBuffer());
                if (data != null) {
                    // Re-checked on each pass because setInventoryCallback can set the callback to
                    // null while the thread runs.
                    if (inventoryCallback != null) {
                        inventoryCallback.callback(data);
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(logTag, "end InventoryThread!");
        }
    }

}
