/*
 * Provides a UART UHF reader with tag authentication. The private constructor installs an IUHFCSYX
 * delegate into RFIDWithUHFUART through setIUHFOfAndroidUart, and the three overridden methods
 * forward to that delegate. getInstance holds the single object. TagAuthenticationResponseInfo
 * carries the shortened TID, response and message hex strings together with the tag info, and
 * IUHFInventoryCallback is the type that receives such objects.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IUHFCSYX;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

public class UHFCSYX extends RFIDWithUHFUART implements IUHFCSYX {

    private IUHFCSYX iuhfcsyx = null;
    private static UHFCSYX single = null;

    public interface IUHFInventoryCallback {

        void callback(final TagAuthenticationResponseInfo info);
    }


    public static class TagAuthenticationResponseInfo {
        private String shortenedTidHex;
        private String responseHex;
        private String messageHex;
        private UHFTAGInfo uhftagInfo;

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

    private UHFCSYX() throws ConfigurationException {
        // Both known teams take UhfCsyxReader.getInstance9(). Any other team leaves iuhfcsyx null,
        // and that null is what setIUHFOfAndroidUart receives.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
        	iuhfcsyx =  com.rscja.team.qcom.custom.UhfCsyxReader.getInstance9();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
        	iuhfcsyx =  com.rscja.team.qcom.custom.UhfCsyxReader.getInstance9();
        }
        setIUHFOfAndroidUart(iuhfcsyx);
    }

    /**
     * Builds the instance lazily under the class lock. If construction throws
     * ConfigurationException, it prints the error and returns null, and the next call retries.
     */
    public static synchronized UHFCSYX getInstance() {
        if (single == null) {
            synchronized (UHFCSYX.class) {
                if (single == null) {
                    try {
                        single = new UHFCSYX();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return single;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        iuhfcsyx.setInventoryCallback(callback);
    }

    @Override
    public TagAuthenticationResponseInfo inventorySingleTagResponseInfo() {
        return iuhfcsyx.inventorySingleTagResponseInfo();
    }

    @Override
	public boolean setInventoryMessageMode() {
        return iuhfcsyx.setInventoryMessageMode();
    }

}
