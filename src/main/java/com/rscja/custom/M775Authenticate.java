/*
 * Exposes UHF tag authentication on top of the UART RFID reader by wiring a team-specific
 * implementation into the base class and forwarding the authentication calls to it. The
 * constructor picks the QCOM or MTK delegate through CWDeviceInfo and hands it to
 * setIUHFOfAndroidUart. Inherited reader methods then work through the same object. getInstance
 * keeps one instance. AuthenticationResult is the holder that UHFAuthenticate returns and that
 * IUHFInventoryCallback receives.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.custom.M775Authenticate_mtk;
import com.rscja.team.qcom.custom.QcomM775Authenticate;

public class M775Authenticate extends RFIDWithUHFUART implements IM775Authenticate {

    /**
     * Public and static, so all instances and outside code share one value, and each constructor
     * run overwrites it.
     */
    public static IM775Authenticate delegate;

    public M775Authenticate() throws ConfigurationException {
        if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM){
            delegate=QcomM775Authenticate.getInstance5();
        }else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            delegate= M775Authenticate_mtk.getInstance();
        }
        // For a team that is neither QCOM nor MTK, delegate keeps its earlier value (null on first
        // construction), and that value is what the base class receives.
        setIUHFOfAndroidUart(delegate);
    }

    public static M775Authenticate instance = null;

    /**
     * Returns null when the constructor throws ConfigurationException. The exception is only
     * printed, so the next call tries construction again.
     */
    public static synchronized M775Authenticate getInstance() {
        if (M775Authenticate.instance == null) {
            synchronized (M775Authenticate.class) {
                if (M775Authenticate.instance == null) {
                    try {
                        M775Authenticate.instance = new M775Authenticate();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return M775Authenticate.instance;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        delegate.setInventoryCallback(callback);
    }


    @Override
    public AuthenticationResult UHFAuthenticate(int mode, int trigger_length, int trigger_type, String trigger_content) {
        return delegate.UHFAuthenticate(mode, trigger_length, trigger_type, trigger_content);
    }

    @Override
    public AuthenticationResult UHFAuthenticate() {
        return delegate.UHFAuthenticate();
    }

    @Override
    public boolean setInventoryMessageMode() {
        return delegate.setInventoryMessageMode();
    }

    public interface IUHFInventoryCallback {

        void callback(final AuthenticationResult s);
    }

    /**
     * The fields are public and also have accessors, so either route reads and writes the same
     * value. Nothing in this class fills them.
     */
    public static class AuthenticationResult{
        /**
         * shortenedTidHex : 简化后的TID
         * responseHex : 返回模块
         * messageHex : 透传消息
         * uhftagInfo : UHF标签信息类
         */

        public String shortenedTidHex;
        public String responseHex;
        public String messageHex;
        public UHFTAGInfo uhftagInfo;

        public String getShortenedTidHex() {
            return shortenedTidHex;
        }

        public void setShortenedTidHex(String shortenedTidHex) {
            this.shortenedTidHex = shortenedTidHex;
        }

        public String getResponseHex() {
            return responseHex;
        }

        public void setResponseHex(String responseHex) {
            this.responseHex = responseHex;
        }

        public String getMessageHex() {
            return messageHex;
        }

        public void setMessageHex(String messageHex) {
            this.messageHex = messageHex;
        }

        public UHFTAGInfo getUhftagInfo() {
            return uhftagInfo;
        }

        public void setUhftagInfo(UHFTAGInfo uhftagInfo) {
            this.uhftagInfo = uhftagInfo;
        }
    }
}
