/*
 * A single shared Qualcomm UHF reader that can split each tag's user-data hex into a shortened
 * TID, a response code and a message, and hand the result to a callback. setInventoryMessageMode
 * switches the reader into that mode. Both inventorySingleTagResponseInfo and the background
 * InventoryThread pass tags through readAuthenticationTagFromBuffer. startInventoryTag starts the
 * thread only when a callback is already set. stopInventory and free end the thread by clearing
 * the shared inventoryThread field, which the thread checks on every pass.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.QcomUhfReader;

public class UHFCSYXForURx extends QcomUhfReader  {
    private static final String TAG ="UHFCSYXForURx";
    private static UHFCSYXForURx single = null;
    /**
     * Declared volatile so that the thread's loop check sees the null written by stopInventory or
     * free from another thread.
     */
    private volatile InventoryThread  inventoryThread=null;



    protected UHFCSYXForURx() {
    }

    public static synchronized UHFCSYXForURx getInstance() {
        if (single == null) {
            synchronized (UHFCSYXForURx.class) {
                if (single == null) {
                    single = new UHFCSYXForURx();
                }
            }
        }
        return single;
    }

    /**
     * Returns null only for a null tag; otherwise it returns a wrapper. A 44-character user string
     * is cut at 16 and 32, so characters 0 to 15 become the shortened TID, 16 to 31 the response
     * and 32 to 43 the message. The tag's own user field is then set to empty. Any other length
     * leaves the tag untouched and the three hex fields unset.
     */
    private   synchronized UHFCSYX.TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo uhftagInfo){
        if(uhftagInfo==null){
            return null;
        }

        UHFCSYX.TagAuthenticationResponseInfo tagAuthenticationResponseInfo =new UHFCSYX.TagAuthenticationResponseInfo();
        if( uhftagInfo.getUser()!=null && uhftagInfo.getUser().length()==44) { //长度是否为切断缩减的TID (8 bytes) 、 回应码 (8 bytes) 和讯息 (6 bytes) 。
            tagAuthenticationResponseInfo.setUhftagInfo(uhftagInfo);
            String user = uhftagInfo.getUser();
            uhftagInfo.setUser("");
            tagAuthenticationResponseInfo.setShortenedTidHex(user.substring(0,16));
            tagAuthenticationResponseInfo.setResponseHex(user.substring(16,32));
            tagAuthenticationResponseInfo.setMessageHex(user.substring(32));

        }else{
            tagAuthenticationResponseInfo.setUhftagInfo(uhftagInfo);
        }
        return tagAuthenticationResponseInfo;
    }

    //追加可视用户区方式()
    public UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo(){
        return  readAuthenticationTagFromBuffer(super.inventorySingleTag());
    }

    //设置追加可视用户区方式
    public boolean setInventoryMessageMode() {
        // Passes 0x03 as the first argument and zero for the rest; a return of 0 means success,
        // and any other code is logged and reported as false.
        int iret =getDeviceAPI().UHFSetEPCUserMode((char) 0x03, 0,0 ,0);
        if (iret ==0) {
            return true;
        }
        Log.e(TAG, "setInventoryMessageMode() err :" + iret);
        return false;
    }

    /**
     * 开始连续识别标签
     *
     * @return true成功，false失败
     */
    @Override
    public boolean startInventoryTag() {
        boolean iret=  super.startInventoryTag();
        // If the callback is set only after this call, no thread is started for this run.
        if(iret && inventoryCallback!=null && inventoryThread==null){
            inventoryThread=new InventoryThread();
            inventoryThread.start();
        }
        return iret;
    }

    @Override
    public  synchronized boolean stopInventory() {
        boolean iret=super.stopInventory();
        if(inventoryThread!=null){
            // Only the reference is dropped; the thread stops by itself at its next loop check,
            // since it runs only while it is still the current thread.
            inventoryThread=null;
        }
        return iret;
    }

    @Override
    public synchronized boolean free() {
        boolean iret=super.free();
        if(inventoryThread!=null){
            inventoryThread=null;
        }
        return iret;
    }

    class InventoryThread extends Thread{
        @Override
        public void run() {
            Log.d(TAG,"start InventoryThread!");

            // Runs while the reader reports an inventory in progress and this object is still the
            // field's thread; an empty buffer yields a null tag and so a null result, and the loop
            // then sleeps 10 ms before polling again.
            while (isInventorying() && inventoryThread == this){
                UHFCSYX.TagAuthenticationResponseInfo tagAuthenticationResponseInfo =readAuthenticationTagFromBuffer(readTagFromBuffer());
                if (tagAuthenticationResponseInfo != null) {
                    if (inventoryCallback != null) {
                        inventoryCallback.callback(tagAuthenticationResponseInfo);
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG,"end InventoryThread!");
        }
    }

    private UHFCSYX.IUHFInventoryCallback inventoryCallback;

    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }



}
