/*
 * Singleton facade for writing block data to screen tags. Both write overloads forward to a
 * team-specific delegate, QcomUhfScreenApi on QCOM or UHFUartFoxconn_mtk on MTK. That delegate is
 * also registered as the base UART backend. The second overload adds a filter (bank, offset, bit
 * length, data) that limits which tag receives the write.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IUHFUartFoxconn;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.custom.UHFUartFoxconn_mtk;
import com.rscja.team.qcom.custom.QcomUhfScreenApi;

/**
 *  屏幕标签相关功能类
 *
 */
public class UHFUartScreenAPI extends RFIDWithUHFUART implements IUHFUartFoxconn {

    public static UHFUartScreenAPI instance;
    public static IUHFUartFoxconn delegate;

    public UHFUartScreenAPI() throws ConfigurationException {


        // On a team that is neither QCOM nor MTK, delegate keeps its earlier static value, and
        // that value is what gets registered and used by the writes.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            delegate = QcomUhfScreenApi.getInstance();

        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            delegate =  UHFUartFoxconn_mtk.getInstance();
        }
        setIUHFOfAndroidUart(delegate);
    }

    /**
     * A ConfigurationException is printed, not thrown, so this returns null on failure and retries
     * construction on the next call.
     */
    public static synchronized UHFUartScreenAPI getInstance() {
        if (instance == null) {
            synchronized (UHFUartScreenAPI.class) {
                if (instance == null) {
                    try {
                        instance = new UHFUartScreenAPI();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 基本数据写入
     *
     * @param epc          标签EPC
     * @param elementIndex 元素索引
     * @param dataBlock    数据块
     * @param data         要写入的数据
     * @return 是否写入成功
     */
    @Override
    public boolean writeScreenBlockData(String epc, int elementIndex, int dataBlock, String data) {
        // Neither overload checks its arguments; success or failure is decided entirely by the
        // delegate.
        return delegate.writeScreenBlockData(epc, elementIndex, dataBlock, data);
    }

    /**
     * 带块数据写入
     *
     * @param epc          标签EPC
     * @param filterBank   过滤存储区
     * @param filterOffset 过滤偏移
     * @param filterLen    过滤数据长度（位）
     * @param filterData   过滤数据
     * @param elementIndex 元素索引
     * @param dataBlock    数据块
     * @param data         要写入的数据
     * @return 是否写入成功
     */
    @Override
    public boolean writeScreenBlockData(String epc, int filterBank, int filterOffset, int filterLen, String filterData, int elementIndex, int dataBlock, String data) {
        return delegate.writeScreenBlockData(epc, filterBank, filterOffset, filterLen, filterData, elementIndex, dataBlock, data);
    }


}
