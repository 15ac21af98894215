/*
 * Extends the QCOM UHF reader so that authentication data attached to inventoried tags is turned
 * into UHFCSYX.TagAuthenticationResponseInfo, both for single reads and for a background callback
 * loop. setInventoryMessageMode switches inventory to the EPC, TID and authentication mode. When a
 * callback is set, startInventoryTag starts an InventoryThread that polls the tag buffer and hands
 * each converted tag to that callback. stopInventory and free clear the thread reference, and the
 * loop checks that reference to end itself.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.UhfQcomReader;

public class UHFCSYXForURx extends UhfQcomReader{

    private static final String TAG = "UHFCSYXForURx";
    
    protected UHFCSYXForURx() {
        super();
    }

    private static UHFCSYXForURx single = null;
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
     * Returns null only for a null tag. A tag without M775 info still gives an object that holds
     * just the tag, with the three hex strings left null. The polling loop relies on that null to
     * tell an empty buffer from a read tag.
     */
    private synchronized UHFCSYX.TagAuthenticationResponseInfo readAuthenticationTagFromBuffer(UHFTAGInfo data){
        if (data == null) return null;
        UHFCSYX.TagAuthenticationResponseInfo tagAuthenticationResponseInfo = new UHFCSYX.TagAuthenticationResponseInfo();

        if (data.getM775AuthenticationInfo() != null) {
            tagAuthenticationResponseInfo.setUhftagInfo(data);
            tagAuthenticationResponseInfo.setShortenedTidHex(data.getM775AuthenticationInfo().getShortenedTidHex());
            tagAuthenticationResponseInfo.setResponseHex(data.getM775AuthenticationInfo().getResponseHex());
            tagAuthenticationResponseInfo.setMessageHex(data.getM775AuthenticationInfo().getMessageHex());
        } else {
            tagAuthenticationResponseInfo.setUhftagInfo(data);
        }
        return tagAuthenticationResponseInfo;
    }

    /**
     * Performs one inventory read on the base reader and converts the result. A null from the base
     * read gives null here.
     */
    public UHFCSYX.TagAuthenticationResponseInfo inventorySingleTagResponseInfo(){
        return readAuthenticationTagFromBuffer(super.inventorySingleTag());
    }


    public boolean setInventoryMessageMode() {
        // Sets mode 3 on the module and in the reader's own parse mode, so the authentication data
        // is read at once; a nonzero result from the device call is logged and reported as false.
        return setEPCAndTIDUserMode(new InventoryModeEntity.Builder().setMode(InventoryModeEntity.MODE_EPC_TID_M775AUTHENTICATION).build());//set mode
    }

    /**
     * Read by the polling thread before each delivery. Setting it to null during inventory stops
     * deliveries but does not end the loop.
     */
    private UHFCSYX.IUHFInventoryCallback inventoryCallback;
    @Override
    public boolean startInventoryTag() {
        // A thread is started only when the base start succeeds and a callback is already set.
        // Setting the callback after this point starts no thread for the inventory already
        // running.
        boolean run = super.startInventoryTag();
        if(run){
            if (inventoryCallback != null) {
                // Skipped while a thread reference is still held, so repeated starts without a
                // stop share one loop.
                if (null == inventoryThread) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }
            }
        }
        return run;
    }


    /**
     * volatile so the running loop sees the reference cleared by stopInventory or free on another
     * thread.
     */
    private volatile InventoryThread inventoryThread = null;
    @Override
    public synchronized boolean stopInventory() {
        boolean stop = super.stopInventory();
        if(inventoryThread != null){
            // Dropping the reference makes the thread end. It ends when isInventorying() turns
            // false or it is no longer the recorded thread, and the next start can create a fresh one.
            inventoryThread = null;
        }
        return stop;
    }

    @Override
    public synchronized boolean free() {
        // Clears the thread reference after releasing the reader, so the loop ends and a later
        // start can create a fresh thread.
        boolean free = super.free();
        if(inventoryThread != null){
            inventoryThread = null;
        }
        return free;
    }

    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    public class InventoryThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            // The identity check lets a cleared or replaced reference end an older thread even
            // while a new inventory is running, so two loops never keep delivering together.
            while (isInventorying() && inventoryThread == this) {
                UHFCSYX.TagAuthenticationResponseInfo data = null;
                if ((data = readAuthenticationTagFromBuffer(readTagFromBuffer())) != null) {
                    // Checked again just before delivery, so a tag taken from the buffer after the
                    // reference was cleared is dropped instead of reported.
                    if(inventoryCallback != null && inventoryThread == this) {
                        inventoryCallback.callback(data);
                    }
                } else {
                    // Sleeps 10 ms only when the buffer returned nothing, so queued tags are
                    // drained back to back while an idle loop does not spin. An interrupt is
                    // printed and the loop continues.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "end InventoryThread!");
        }
    }

}
