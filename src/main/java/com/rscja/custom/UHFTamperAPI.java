/*
 * Singleton facade that sets EPC or EPC+TID tamper mode and reads tamper results from the buffer,
 * forwarding every call to QcomUhfTamperApi. Unlike its sibling facades, it makes no device-team
 * check before choosing that implementation. Each result is a TamperResult pairing the tag info
 * with its tamper data String.
 */
package com.rscja.custom;

import com.rscja.custom.interfaces.IUHFTamperAPI;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.QcomUhfTamperApi;

/**
 * 定制项目防拆模式基础类
 */
public class UHFTamperAPI extends RFIDWithUHFUART implements IUHFTamperAPI {


    public static UHFTamperAPI instance = null;

    /**
     * A ConfigurationException is printed and swallowed, so callers must handle a null return; a
     * later call retries construction.
     */
    public static synchronized UHFTamperAPI getInstance() {
        if (instance == null) {
            synchronized (UHFTamperAPI.class) {
                if (instance == null) {
                    try {
                        instance = new UHFTamperAPI();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }


    /**
     * Unlike the static delegates in the other facades, this delegate is held per instance.
     */
    public QcomUhfTamperApi delegate = null;

    public UHFTamperAPI() throws ConfigurationException {

         // The same delegate is registered as the UART backend, so inherited methods and the
         // tamper calls share one reader.
         delegate = QcomUhfTamperApi.getInstance();

        setIUHFOfAndroidUart(delegate);
    }

    /**
     * 设置EPC防拆模式
     *
     * @return true: 成功 false：失败
     */
    @Override
    public boolean setEPCAndTamperMode() {
        return delegate.setEPCAndTamperMode();
    }

    /**
     * 设置TID防拆模式
     *
     * @return true: 成功 false：失败
     */
    @Override
    public boolean setEPCTidAndTamperMode() {
        return delegate.setEPCTidAndTamperMode();
    }

    /**
     * 从缓存读取防拆标签数据
     *
     * @return 防拆数据对象
     */
    @Override
    public TamperResult readTamperTagFromBuffer() {
        return delegate.readTamperTagFromBuffer();
    }

    /**
     * 防拆数据返回类
     */
    public static class TamperResult {
        public UHFTAGInfo tagInfo;
        public String tamperData;

        public UHFTAGInfo getTagInfo() {
            return tagInfo;
        }

        public void setTagInfo(UHFTAGInfo tagInfo) {
            this.tagInfo = tagInfo;
        }

        public String getTamperData() {
            return tamperData;
        }

        public void setTamperData(String tamperData) {
            this.tamperData = tamperData;
        }
    }
}
