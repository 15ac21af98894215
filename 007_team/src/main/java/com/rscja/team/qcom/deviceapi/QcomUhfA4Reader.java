/*
 * Drives an A4 UHF reader on Qualcomm devices as a single shared object. Reader, antenna and
 * notification calls go straight to RFIDWithUHFQcomBase, and output switching goes to native
 * DeviceAPI calls. Each output method returns true only when its native call returns 0.
 * inputStatus picks a sysfs node by model and Android version, reads it through readSysFile and
 * splits the value into four 0/1 input flags.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * A4 UHF 读写器（高通平台），单例
 */
public class QcomUhfA4Reader extends RFIDWithUHFQcomBase  implements IRFIDWithUHFA4 {

    /**
     * Stays null until a call to getInstance constructs the reader without throwing.
     */
    private static QcomUhfA4Reader instance;

    protected QcomUhfA4Reader() throws ConfigurationException {

	}
	
	private static String TAG = "DeviceAPI_RFIDWithUHFA8";

    /**
     * Builds the reader on the first call and returns that same object on every later call. If the
     * constructor throws ConfigurationException, instance stays null, so the next call tries
     * again.
     */
    public static synchronized QcomUhfA4Reader getInstance() throws ConfigurationException {
    	if(instance == null){
    		synchronized (QcomUhfA4Reader.class) {
    			if(instance == null){
					instance = new QcomUhfA4Reader();
    			}
			}
    	}
        return instance;
    }

    // 读取 sys 节点的第一行，文件不存在时返回空串
    private static String readSysFile(String path){
        File file = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        FileInputStream fis = null;
        // Because the result starts empty, a missing file or a failed read returns an empty
        // string. An empty file makes readLine return null, so callers must handle both null and
        // empty.
        String ReadStatus = "";
        try {
            file = new File(path);
            if (!file.exists()) {
                return ReadStatus;
            }
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr, 4 * 1024);
            ReadStatus = bufferedReader.readLine();
            Log.i(TAG, "ReadStatus:" + ReadStatus);
        } catch (Exception ex) {
            Log.i(TAG, "-------ReadStatus----------ex=" + ex.getMessage());
        } finally {
            // Closing happens whether or not the read succeeded, and any error while closing is
            // ignored.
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
     * init, free, getANT and setANT lock on this instance, so these calls from different threads
     * run one at a time. The output and input methods take no lock.
     */
    @Override
    public synchronized boolean init() {
        return super.init();
    }

    @Override
    public synchronized boolean free() {
        return super.free();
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
     * UHF输出2关闭
     *
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output2Off() {
        // Output 2 uses the same native call that the A8 reader uses for its output 4. Any return
        // code other than 0 gives false.
        int ret = DeviceAPI.getInstance().A8UhfOutput4Off(d.getDeviceName());
        return (ret == 0) ? true : false;
    }

    /**
     * UHF输出2打开
     *
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output2On() {
        int ret = DeviceAPI.getInstance().A8UhfOutput4On(d.getDeviceName());
        return (ret == 0) ? true : false;
    }

    /**
     * UHF输出1关闭
     *
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output1Off() {
        // Output 1 uses the native call that the A8 reader uses for its output 3.
        int ret = DeviceAPI.getInstance().A8UhfOutput3Off(d.getDeviceName());
        return (ret == 0) ? true : false;
    }

    /**
     * UHF输出1打开
     *
     * @return 返回：true 成功,false 失败
     */
    @Override
    public boolean output1On() {
        int ret = DeviceAPI.getInstance().A8UhfOutput3On(d.getDeviceName());
        return (ret == 0) ? true : false;
    }

    @Override
    public int[] inputStatus() {
        int[] isOpen = new int[4];
        String path="";
        // The A8_8909 model reads one of two nodes, depending on whether the SDK level is at least
        // Android O. Every other model reads a third node.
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
        // A missing node, an empty file or a read error returns null rather than an array of
        // zeros.
        if(status!=null && !status.isEmpty()){
            // The line is parsed as a decimal number, and its low four bits become the flags, bit
            // 0 first. For example, "5" (binary 0101) gives [1, 0, 1, 0]. Text that is not a
            // number makes parseInt throw to the caller.
            int intStatus=Integer.parseInt(status);
            isOpen[0] = (intStatus & 1);
            isOpen[1] = (intStatus >> 1) & 1;
            isOpen[2] = (intStatus >> 2) & 1;
            isOpen[3] = (intStatus >> 3) & 1;
        }else{
            return null;
        }
        return isOpen;
    }

    @Override
    public boolean output3On() {
        // Outputs 3 and 4 use the A4 optocoupler native calls, not the UHF output calls behind
        // outputs 1 and 2.
        int ret = DeviceAPI.getInstance().A4OptoCoupler3On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean output3Off() {
        int ret = DeviceAPI.getInstance().A4OptoCoupler3Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean output4On(){
        int ret = DeviceAPI.getInstance().A4OptoCoupler4On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean output4Off(){
        int ret = DeviceAPI.getInstance().A4OptoCoupler4Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean outputWgData0On(){
        int ret = DeviceAPI.getInstance().A4WgData0On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean outputWgData0Off() {
        int ret = DeviceAPI.getInstance().A4WgData0Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean outputWgData1On() {
        int ret = DeviceAPI.getInstance().A4WgData1On(d.getDeviceName());
        return (ret==0)?true:false;
    }

    @Override
    public boolean outputWgData1Off() {
        int ret = DeviceAPI.getInstance().A4WgData1Off(d.getDeviceName());
        return (ret==0)?true:false;
    }

    /**
     * 设置天线工作时间
     *
     * @param ant  天线编号
     * @param time 天线工作时间
     * @return false 设置失败，true 设置成功
     */
    @Override
    public boolean setAntWorkTime(byte ant, int time) {
        return super.setAntWorkTime(ant, time);
    }

    /**
     * 获取天线工作时间
     *
     * @param ant 天线编号
     * @return 天线工作时间
     */
    @Override
    public int getAntWorkTime(byte ant) {
        return super.getAntWorkTime(ant);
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
}
