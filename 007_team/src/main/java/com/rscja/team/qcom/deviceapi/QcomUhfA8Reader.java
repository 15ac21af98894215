/*
 * Drives an A8 UHF reader on Qualcomm devices as a single shared object. Reader, antenna and
 * notification calls go straight to RFIDWithUHFQcomBase, and outputs 3 and 4 are switched by
 * native DeviceAPI calls that succeed only on a return of 0. inputStatus chooses a sysfs node by
 * model and Android version, reads its first line through readSysFile and turns the low two bits
 * into 0/1 input flags.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * A8 UHF 读写器（高通平台），单例
 */
public class QcomUhfA8Reader extends RFIDWithUHFQcomBase  implements IRFIDWithUHFA8 {

    /**
     * Stays null until getInstance constructs the reader without throwing.
     */
    private static QcomUhfA8Reader instance;

    protected QcomUhfA8Reader() throws ConfigurationException {      

	}
	
	private static String TAG = "DeviceAPI_RFIDWithUHFA8";

    /**
     * The first call creates the reader and later calls return that same object. A
     * ConfigurationException from the constructor leaves instance null, so the next call retries.
     */
    public static synchronized QcomUhfA8Reader getInstance() throws ConfigurationException {
    	if(instance == null){
    		synchronized (QcomUhfA8Reader.class) {
    			if(instance == null){
					instance = new QcomUhfA8Reader();
    			}
			}
    	}
        return instance;
    }

    // 读取 sys 节点的第一行
    private static String readSysFile(String path) {
        File file = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        FileInputStream fis = null;
        String ReadStatus = "";

        try {
            Log.i(TAG, "ReadStatus path=" + path);
            file = new File(path);
            // The file is opened without first checking that it exists. A missing node throws
            // here, the exception is logged, and the method returns the initial empty string.
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr, 4 * 1024);
            // An empty file makes readLine return null, so this method can return null as well as
            // an empty string.
            ReadStatus = bufferedReader.readLine();
            Log.i(TAG, "ReadStatus:" + ReadStatus);
        } catch (Exception ex) {
            Log.i(TAG, "ReadStatus ex=" + ex.getMessage());
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (isr != null)
                    isr.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception e) {
            }
        }
        return ReadStatus;
    }

    /**
     * init, free, getANT and setANT lock on this instance, so these calls never overlap across
     * threads.
     */
    @Override
    public synchronized boolean init() {
        return super.init();
    }

    @Override
    public synchronized boolean free() {
        return super.free();
    }

    /**
     * 操作成功提示
     */
    @Override
    public void successNotify() {
        super.successNotify();
    }

    /**
     * LED提示
     */
    @Override
    public void led() {
        super.led();
    }

    /**
     * 蜂鸣提示
     */
    @Override
    public void buzzer() {
        super.buzzer();
    }

    @Override
    public synchronized int[] getANT() {
        return super.getANT();
    }

    @Override
    public synchronized boolean setANT(int[] ant) {
        return super.setANT(ant);
    }

    /**
     * UHF输出4关闭
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output4Off() {
        // The output number matches the native call's number, and any code other than 0 gives
        // false.
        int ret= DeviceAPI.getInstance().A8UhfOutput4Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    /**
     * UHF输出4打开
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output4On() {
        int ret=DeviceAPI.getInstance().A8UhfOutput4On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    /**
     * UHF输出3关闭
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output3Off() {
        int ret= DeviceAPI.getInstance().A8UhfOutput3Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    /**
     * UHF输出3打开
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output3On() {
        int ret= DeviceAPI.getInstance().A8UhfOutput3On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public int[] inputStatus() {
        int[] isOpen = new int[2];
        String path="";
        // The A8_8909 model picks between two nodes based on whether the SDK level is at least
        // Android O, and other models use a third node.
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                path="/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            }else{
                path="/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        }else{
            path="sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String status=readSysFile(path);
        // A null or empty read returns null instead of zeroed flags.
        if(status!=null && !status.isEmpty()){
            // Only bits 0 and 1 of the decimal value are used. For example, "3" gives [1, 1] and
            // "6" (binary 110) gives [0, 1]. Non-numeric text makes parseInt throw to the caller.
            int intStatus=Integer.parseInt(status);
            isOpen[0] = (intStatus & 1);
            isOpen[1] = (intStatus >> 1) & 1;
            return isOpen;
        }else{
            return null;
        }
    }
    /**
     * 设置天线工作时间
     * @param ant 天线编号
     * @param time 天线工作时间
     * @return false 设置失败，true 设置成功
     */
    @Override
    public boolean setAntWorkTime(byte ant, int time){
        return super.setAntWorkTime(ant, time);
    }

    /**
     * 获取天线工作时间
     * @param   ant  天线编号
     * @return  天线工作时间
     */
    @Override
    public int getAntWorkTime(byte ant){
        return super.getAntWorkTime(ant);
    }
}
