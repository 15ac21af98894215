/*
 * Authenticates a tag and splits the device reply into three hex fields. The full overload checks
 * an optional selection mask. It then calls the device once with a zero password, a zero key id
 * and a 10-byte buffer, and accepts only a 22-byte reply. The no-argument overload calls it with
 * no mask. A single shared instance comes from getInstance.
 */
package com.rscja.team.mtk.custom;

import android.util.Log;

import com.rscja.custom.M775Authenticate;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * UHF tag authentication built on the reader connection inherited from MtkUhfDevice.
 */
public class M775Authenticate_mtk extends MtkUhfDevice implements IM775Authenticate {
    private static M775Authenticate_mtk single=null;

    protected M775Authenticate_mtk() throws ConfigurationException {
    }


    /**
     * Returns the shared instance. If the constructor throws ConfigurationException, the trace is
     * printed, null is returned and the next call tries again.
     */
    public static synchronized M775Authenticate_mtk getInstance() {

        if (null == single) {
            synchronized (M775Authenticate_mtk.class) {//多线程同步锁
                if (null == single) {
                    try {
                        single = new M775Authenticate_mtk();
                    } catch (ConfigurationException e) {

                        e.printStackTrace();
                    }

                }

            }

        }
        return single;
    }

    @Override
    public M775Authenticate.AuthenticationResult UHFAuthenticate(int filterBank, int filterAddr, int filterBitLen, String filterData) {
        // A positive filterBitLen needs ceil(filterBitLen/8) hex bytes in filterData, with spaces
        // not counted. For example, 12 bits gives 1 + 1 = 2 bytes, so at least four hex digits.
        // Too little data returns null without a device call.
        if (filterBitLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return null;
            }

            int filterByteLen = filterBitLen/8;
            if (filterBitLen%8!=0) {
                filterByteLen+=1;
            }

            if(ByteCountUtil.countBytes(filterData," ","",2)<filterByteLen){
                return null;
            }
        }else {
            // Zero or negative means no mask: the length becomes 0 and a single zero byte is sent.
            filterBitLen=0;
            filterData="00";
        }


        byte[] jtData = new  byte[10];
        byte[] dataFilter=StringUtility.hexString2Bytes(filterData);
        int password = 0;
        int jkeyId = 0;
        Log.d("UHFAuthenticate","password="+password);
        Log.d("UHFAuthenticate","filterBank="+filterBank);
        Log.d("UHFAuthenticate","filterAddr="+filterAddr);
        Log.d("UHFAuthenticate","filterDatas="+dataFilter);
        Log.d("UHFAuthenticate","filterDataLen="+filterBitLen);
        Log.d("UHFAuthenticate","jkeyId="+jkeyId);
        Log.d("UHFAuthenticate","jtData="+jtData.length);
        byte[] reData = getDeviceAPI().UHFAuthenticateCommon(password,filterBank,filterAddr,dataFilter,filterBitLen,jkeyId,jtData);
        // A null reply, or any length other than 22, means failure and returns null.
        if (reData == null || reData.length != 22) {
            return null;
        }

        // Reply layout: bytes 0-5 go to shortenedTidHex, 6-13 to responseHex and 14-21 to
        // messageHex, each turned into hex.
        final String[] shortenedTidHex = {StringUtility.bytes2HexString(Arrays.copyOfRange(reData, 0, 6))};

        final String[] responseHex = {StringUtility.bytes2HexString(Arrays.copyOfRange(reData, 6, 14))};

        final String[] messageHex = {StringUtility.bytes2HexString(Arrays.copyOfRange(reData, 14, 22))};

        M775Authenticate.AuthenticationResult authenticationResult = new M775Authenticate.AuthenticationResult();
        authenticationResult.shortenedTidHex = shortenedTidHex[0];
        authenticationResult.responseHex = responseHex[0];
        authenticationResult.messageHex = messageHex[0];

        return authenticationResult;
    }

  @Override
    public M775Authenticate.AuthenticationResult UHFAuthenticate() {
        // Bank 0, address 0 and length 0 select no mask, so "00" is what the full overload would
        // substitute anyway.
        return UHFAuthenticate(0,0,0,"00");
    }

    @Override
    public void setInventoryCallback(M775Authenticate.IUHFInventoryCallback callback) {

    }

    @Override
    public boolean setInventoryMessageMode() {
        return false;
    }
}
