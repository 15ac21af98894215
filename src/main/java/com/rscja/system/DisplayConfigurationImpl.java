/*
 * Maps each display setting to a command string such as setBrightness(128) and passes it with the
 * context to sendCdmBroadcast. One shared instance is built on first use and keeps that first
 * context.
 */
package com.rscja.system;

import android.content.Context;

class DisplayConfigurationImpl extends DisplayConfiguration {
    private static volatile DisplayConfigurationImpl getInstance = null;

    static DisplayConfigurationImpl getInstance(Context context) {
        if (getInstance == null) {
            synchronized (DisplayConfigurationImpl.class) {
                if (getInstance == null) {
                    getInstance = new DisplayConfigurationImpl(context);
                }
            }
        }
        return getInstance;
    }

    private DisplayConfigurationImpl(Context context) {
        super(context);
    }

    @Override
    public void setBrightness(int val) {
        // There is no range check here; values outside the documented 0 to 255 are sent unchanged.
        sendCdmBroadcast(context, "setBrightness(" + val + ")");
    }

    @Override
    public void setBrightnessMode(int type) {
        sendCdmBroadcast(context, "setBrightnessMode(" + type + ")");
    }

    @Override
    public void setDisplaySize(String value) {
        // The size is sent as a quoted string, not parsed as a number.
        sendCdmBroadcast(context, "setDisplaySize('" + value + "')");
    }

    @Override
    public void setFontScale(String value) {
        sendCdmBroadcast(context, "setFontScale('" + value + "')");
    }

    @Override
    public void setScreenLock(int type, String password) {
        // The password is quoted and sent whatever the type, so (1, null) yields
        // setScreenLock(1,'null').
        sendCdmBroadcast(context, "setScreenLock(" + type + ",'" + password + "')");
    }

    @Override
    public void setScreenTimeout(int millis) {
        sendCdmBroadcast(context, "setScreenTimeout(" + millis + ")");
    }
}
