package com.rscja.team.qcom.barcode;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

/**
 * 条码助手类，获取单例：BarcodeUtility_qcom.getInstance();
 */
public class BarcodeUtility_qcom implements IBarcodeUtility {
    /**
     * Shared by every caller and fixed once at class load; all methods below delegate to this one
     * scanner interface.
     */
    private static IScanner iScanner = ScannerUtility.getScannerInerface();

    private BarcodeUtility_qcom() {

    }

    private static BarcodeUtility_qcom single = null;

    /**
     * 获取单例
     *
     * @return barcodeUtility对象.
     */
    synchronized public static BarcodeUtility_qcom getInstance() {
        if (single == null) {
            synchronized (BarcodeUtility_qcom.class) {
                if (single == null) {
                    single = new BarcodeUtility_qcom();
                }
            }
        }
        return single;
    }

    /**
     * 打开模块
     *
     * @param context    应用程序的上下文
     * @param moduleType 模块的类型
     */
    @Override
    synchronized public void open(Context context, BarcodeUtility.ModuleType moduleType) {
        // A null module type is also ignored, since its numeric value is what the scanner
        // receives.
        if (context == null || moduleType == null)
            return;

        iScanner.enableFunction(context, moduleType.getValue());
    }

    /**
     * 关闭模块
     *
     * @param context    应用程序的上下文
     * @param moduleType 模块的类型
     */
    @Override
    synchronized public void close(Context context, BarcodeUtility.ModuleType moduleType) {
        if (context == null || moduleType == null)
            return;
        
        iScanner.disableFunction(context, moduleType.getValue());
    }

    /**
     * 开始解码
     *
     * @param context    应用程序的上下文
     * @param moduleType 模块的类型
     */
    @Override
    synchronized public void startScan(Context context, BarcodeUtility.ModuleType
            moduleType) {
        if (context == null || moduleType == null)
            return;
        
        iScanner.startScan(context, moduleType.getValue());
    }

    /**
     * 停止解码
     *
     * @param context    应用程序的上下文
     * @param moduleType 模块的类型
     */
    @Override
    synchronized public void stopScan(Context context, BarcodeUtility.ModuleType moduleType) {
        if (context == null || moduleType == null) 
            return;
        iScanner.stopScan(context, moduleType.getValue());
    }

    /**
     * 设置解码输出模式
     *
     * @param context 应用程序的上下文
     * @param mode    输出模式
     */
    @Override
    synchronized public void setOutputMode(Context context, int mode) {
        if (context == null) 
            return;
        
        iScanner.setOutputMode(context, mode);
    }
    
    /**
     * 设置超时时间
     *
     * @param context 应用程序的上下文
     * @param outTime 超时时间
     */
    @Override
    synchronized public void setScanOutTime(Context context, int outTime) {
        if (context == null) 
            return;
        
        iScanner.setScanOutTime(context, outTime);
    }
    
    /**
     * 设置扫描结果广播
     *
     * @param context 应用程序的上下文
     * @param action  广播的action名称
     * @param key     广播的数据名称
     */
    @Override
    synchronized public void setScanResultBroadcast(Context context, String action, String key) {
        if (context == null)
            return;
        
        iScanner.setScanResultBroadcast(context, action, key);
    }

    /**
     * 启动键盘
     *
     * @param context 应用程序的上下文
     */
    @Override
    synchronized public void openKeyboardHelper(Context context) {
        if (context == null)
            return;
        
        iScanner.open(context);
    }

    /**
     * 关闭键盘
     *
     * @param context 应用程序的上下文
     */
    @Override
    synchronized public void closeKeyboardHelper(Context context) {
        if (context == null) 
            return;
        
        iScanner.close(context);
    }

    /**
     * 设置启用/停止 成功后播放声音
     *
     * @param context 应用程序的上下文
     * @param enable  true是启用，false是停止
     */
    @Override
    synchronized public void enablePlaySuccessSound(Context context, boolean enable) {
        if (context == null)
            return;
        
        iScanner.enablePlaySuccessSound(context, enable);
    }

    /**
     * 设置启用/停止 失败后播放声音
     *
     * @param context 应用程序的上下文
     * @param enable  true是启用，false是停止
     */
    @Override
    synchronized public void enablePlayFailureSound(Context context, boolean enable) {
        if (context == null) 
            return;
        
        iScanner.enablePlayFailureSound(context, enable);
    }

    /**
     * 设置启用/停止 成功是否震动
     *
     * @param context 应用程序的上下文
     * @param enable  true是启用，false是停止
     */
    @Override
    synchronized public void enableVibrate(Context context, boolean enable) {
        if (context == null)
            return;
        
        iScanner.enableVibrate(context, enable);
    }

    /**
     * 设置启用/停止 回车
     *
     * @param context 应用程序的上下文
     * @param enable  true是启用，false是停止
     */
    @Override
    synchronized public void enableEnter(Context context, boolean enable) {
        if (context == null)
            return;
        
        iScanner.enableEnter(context, enable);
    }
    /**
     * 设置启用/停止 制表符
     *
     * @param context 应用程序的上下文
     * @param enable  true是启用，false是停止
     */
    @Override
    synchronized public void enableTAB(Context context, boolean enable) {
        if (context == null)
            return;
        
        iScanner.enableTAB(context, enable);
    }
    /**
     * 设置条码后缀
     *
     * @param context 应用程序的上下文
     * @param suffix  条码后缀
     */
    @Override
    synchronized public void setSuffix(Context context, String suffix) {
        if (context == null) 
            return;
        
        iScanner.setSuffix(context, suffix);
    }

    /**
     * 设置条码前缀
     *
     * @param context 应用程序的上下文
     * @param prefix  条码前缀
     */
    @Override
    synchronized public void setPrefix(Context context, String prefix) {
        if (context == null) 
            return;
        
        iScanner.setPrefix(context, prefix);
    }

    /**
     * 设置拦截左边位数字节
     *
     * @param context 应用程序的上下文
     * @param size    要拦截的左边字节数
     */
    @Override
    synchronized public void interceptTrimLeft(Context context, int size) {
        if (context == null)
            return;
        
        iScanner.interceptTrimLeft(context, size);
    }

    /**
     * 设置拦截右边位数字节
     *
     * @param context 应用程序的上下文
     * @param size    要拦截的右边字节数
     */
    @Override
    synchronized public void interceptTrimRight(Context context, int size) {
        if (context == null) 
            return;
        
        iScanner.interceptTrimRight(context, size);
    }

    /**
     * 设置过滤字符
     *
     * @param context 应用程序的上下文
     * @param ch      要过滤的字符
     */
    @Override
    synchronized public void filterCharacter(Context context, String ch) {
        if (context == null)
            return;
        
        iScanner.filterCharacter(context, ch);
    }

    /**
     * 设置条码编码格式
     *
     * @param context        应用程序的上下文
     * @param encodingFromat 编码格式
     */
    @Override
    synchronized public void setBarcodeEncodingFormat(Context context, int encodingFromat) {
        if (context == null) 
            return;
        
        iScanner.setBarcodeEncodingFormat(context, encodingFromat);
    }

    /**
     * 设置是否连扫模式
     *
     * @param context 应用程序的上下文
     * @param enable  true为启用连扫模式
     */
    @Override
    synchronized public void enableContinuousScan(Context context, boolean enable) {
        if (context == null) 
            return;
        
        iScanner.setContinuousScan(context, enable);
    }

    /**
     * 设置连扫模式的间隔时间
     *
     * @param context   应用程序的上下文
     * @param bigThanMs 间隔时间（毫秒）
     */
    @Override
    synchronized public void setContinuousScanIntervalTime(Context context, int bigThanMs) {
        if (context == null)
            return;
        
        iScanner.setContinuousScanIntervalTime(context, bigThanMs);
    }
    /**
     * 设置连扫模式下多久后自动停止连扫
     *
     * @param context 应用程序的上下文
     * @param second  连扫超时时间
     */
    @Override
    synchronized public void setContinuousScanTimeOut(Context context, int second) {
        if (context == null)
            return;
        
        iScanner.setContinuousScanTimeOut(context, second);
    }

    /**
     * 当扫描失败后， 是否发送广播
     *
     * @param context 应用程序的上下文
     * @param enable  true为需要发送广播
     */
    @Override
    synchronized public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) 
            return;
        
        iScanner.setScanFailureBroadcast(context, enable);
    }

    /**
     * 设置活体模式
     *
     * @param context 应用程序的上下文
     * @param enable  true为启用活体模式
     */
    @Override
    synchronized public void setReleaseScan(Context context, boolean enable) {
        if (context == null)
            return;
        
        iScanner.setReleaseScan(context, enable);
    }
    /**
     * 设置Zebra设备参数
     *
     * @param context 应用程序的上下文
     * @param paramNum 参数编号
     * @param paramVal 参数值
     */
    @Override
    synchronized public void setParam_zebra(Context context, int paramNum, int paramVal) {
        if (context == null)
            return;
        
        iScanner.setParam_zebra(context, paramNum, paramVal);
    }


}
