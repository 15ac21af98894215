/*
 * Turns each clock setting into one command string, such as setTimeZone('GMT+08:00'), and passes
 * it with the context to sendCdmBroadcast. One shared instance is created lazily and is bound to
 * the first context supplied.
 */
package com.rscja.system;

import android.content.Context;

class ClockConfigurationImpl extends ClockConfiguration {
    private static volatile ClockConfigurationImpl getInstance = null;

    /**
     * The field is volatile and there is a second null check inside the lock, so threads that race
     * here build only one instance; context arguments on later calls are ignored.
     */
    static ClockConfigurationImpl getInstance(Context context) {
        if (getInstance == null) {
            synchronized (ClockConfigurationImpl.class) {
                if (getInstance == null) {
                    getInstance = new ClockConfigurationImpl(context);
                }
            }
        }
        return getInstance;
    }

    private ClockConfigurationImpl(Context context) {
        super(context);
    }

    @Override
    public void setDate(String dateTime) {
        sendCdmBroadcast(context, "setDate('" + dateTime + "')");
    }

    @Override
    public void setTime(String time) {
        sendCdmBroadcast(context, "setTime('" + time + "')");
    }

    @Override
    public void setAutoTime(boolean enable) {
        // Booleans and ints are appended bare, so setAutoTime(true) sends setAutoTime(true).
        sendCdmBroadcast(context, "setAutoTime(" + enable + ")");
    }

    @Override
    public void setTimeZone(String timeZone) {
        sendCdmBroadcast(context, "setTimeZone('" + timeZone + "')");
    }

    @Override
    public void setAutoTimeZone(boolean enable) {
        sendCdmBroadcast(context, "setAutoTimeZone(" + enable + ")");
    }

    @Override
    public void setTimeFormat(String type) {
        // The String is quoted even when it holds a digit, so "1" yields setTimeFormat('1').
        sendCdmBroadcast(context, "setTimeFormat('" + type + "')");
    }

    @Override
    public void setNtpServer(String ntpServer) {
        sendCdmBroadcast(context, "setNtpServer('"+ntpServer+"')");
    }

    @Override
    public void setNtpSyncInterval(int interval) {
        sendCdmBroadcast(context, "setNtpSyncInterval("+interval+")");
    }
}
