/*
 * Presents the printer as one shared object whose calls all go to a static MtkPrinter, set only
 * when the team is TEAM_MTK. getInstance creates the instance once; on other teams the constructor
 * throws and single stays null, so later calls throw again. Setup and teardown calls lock on the
 * instance, while printing, settings, data transfer and firmware calls forward without that lock.
 * Status reports reach callers through PrinterStatusCallBack as PrinterStatus values.
 */
package com.rscja.deviceapi;

import android.graphics.Bitmap;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.deviceapi.interfaces.IPrinter;
import com.rscja.team.mtk.deviceapi.MtkPrinter;

/**
 * Process-wide printer facade. The static delegate is typed as the concrete MtkPrinter and is set
 * only on team 1; on other teams construction throws ConfigurationException.
 */
public class Printer implements IPrinter {

	/**
	 * An implementation is handed unchanged to the delegate by setPrinterStatusCallBack; this
	 * class never calls message itself.
	 */
	public interface PrinterStatusCallBack{
		void message(PrinterStatus printerStatus);
	}

	private static Printer single = null;

	// 声明IPrinter对象
	private static MtkPrinter iPrinter = null;

	/**
	 * 返回打印实例对象
	 * 
	 * @throws ConfigurationException
	 */
	protected Printer() throws ConfigurationException {
		// mtk team
		if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
			iPrinter = MtkPrinter.getInstance();
		else
			throw new ConfigurationException();
	}

	/**
	 * Both the method and the inner block lock Printer.class, so the inner check runs under the
	 * same lock. The constructor is protected, so a subclass construction also runs the team check
	 * and reassigns the static delegate used by every instance.
	 */
	public static synchronized Printer getInstance() throws ConfigurationException {
		if(single==null){
			synchronized (Printer.class){
				if(single==null){
					single = new Printer();
				}
			}
		}
		return single;
	}

	@Override
	public void setPrinterStatusCallBackEnable(boolean enable) {
		iPrinter.setPrinterStatusCallBackEnable(enable);
	}

	@Override
	public int receiveData(byte[] buffer) {
		return iPrinter.receiveData(buffer);
	}

	@Override
	public int sendData(byte[] buffer) {
		return iPrinter.sendData(buffer);
	}

	/**
	 * Forwards both buffers as given and returns the delegate's int unchanged; without the
	 * instance lock this can overlap a concurrent init or free on another thread.
	 */
	@Override
	public int sendAndReceiveData(byte[] sendBuffer, byte[] receiveBuffer) {
		return iPrinter.sendAndReceiveData(sendBuffer, receiveBuffer);
	}

	@Override
	public void setPrinterStatusCallBack(PrinterStatusCallBack printerStatusCallBack) {
		iPrinter.setPrinterStatusCallBack(printerStatusCallBack);
	}

	/**
	 * The synchronized methods from here through free lock on the single instance, so setup and
	 * teardown never overlap each other, but they do not block the unsynchronized print and data
	 * methods.
	 */
	@Override
	public synchronized boolean init(int printerType) {
		return iPrinter.init(printerType);
	}

	@Override
	public synchronized boolean initPrinterGpio(boolean isFactoryTest) {
		return iPrinter.initPrinterGpio(isFactoryTest);
	}

	@Override
	public synchronized boolean releasePrinterGpio() {
		return iPrinter.releasePrinterGpio();
	}

	@Override
	public synchronized boolean openPrinterSerialPort(boolean isHoldControl) {
		return iPrinter.openPrinterSerialPort(isHoldControl);
	}

	@Override
	public synchronized boolean free() {
		return iPrinter.free();
	}

	@Override
	public void print(byte[] data) {
		iPrinter.print(data);
	}

	@Override
	public void print(String data) {
		iPrinter.print(data);

	}

	@Override
	public void print(String data, String charset) {
		iPrinter.print(data,charset);
	}

	@Override
	public void print(Bitmap bitmap, int w, int h) {
		iPrinter.print(bitmap,w,h);

	}

	/**
	 * 打印图片
	 * 
	 * @param bitmap
	 *            图片对象
	 * @param type
	 *            图片类型
	 */
	@Override
	public void print(Bitmap bitmap, int type) {
		iPrinter.print(bitmap,type);
	}

	/**
	 * 打印图片
	 * 
	 * @param bitmap
	 *            图片对象
	 */
	public void printWithoutDelay(Bitmap bitmap) {
		// Carries no @Override, unlike the print overloads, and calls the delegate's printBitmap
		// instead of print, a call that compiles because the field is typed as the concrete
		// MtkPrinter.
		iPrinter.printBitmap(bitmap);
	}

	/**
	 * 打印任务
	 */
	@Override
	public void print(Bitmap bitmap) {
		iPrinter.print(bitmap);
	}

	/**
	 * 打印条形码
	 * 
	 * @param content
	 *            打印内容
	 * @param type
	 *            类型{@linkplain BarcodeType}
	 */
	@Override
	public void print(String content, BarcodeType type) throws PrinterBarcodeInvalidException {
		// A PrinterBarcodeInvalidException thrown by the delegate propagates unchanged to the
		// caller.
		iPrinter.print(content, type);
	}

	/**
	 * 走纸，同时割纸
	 * 
	 * @param value
	 *            范围1~255
	 */
	@Override
	public void setFeedRow(int value) {
		iPrinter.setFeedRow(value);
	}

	/**
	 * 设置行间距
	 * 
	 * @param value
	 *            范围1~255
	 */
	@Override
	public void setPrintRowSpacing(int value) {
		iPrinter.setPrintRowSpacing(value);
	}

	/**
	 * 设置左边界
	 * 
	 * @param value
	 *            范围0~65535
	 */
	@Override
	public void setPrintLeftMargin(int value) {
		iPrinter.setPrintLeftMargin(value);
	}

	/**
	 * 设置右边界
	 * 
	 * @param value
	 *            范围0~65535
	 */
	@Override
	public void setPrintRightMargin(int value) {
		iPrinter.setPrintRightMargin(value);
	}

	/**
	 * 设置字样式
	 * 
	 * @param isBold
	 *            是否粗体
	 * @param isItalic
	 *            是否斜体
	 * @param isUnderLine
	 *            是否有下划线
	 * @param isDoubleHeight
	 *            是否倍高
	 * @param isDoubleWidth
	 *            是否倍宽
	 * @param isReverse
	 *            是否反相打印
	 * @param isRotation
	 *            是否逆时针旋转90°打印
	 */
	@Override
	public void setPrintCharacterStyle(boolean isBold, boolean isItalic, boolean isUnderLine, boolean isDoubleHeight,
									   boolean isDoubleWidth, boolean isReverse, boolean isRotation) {
		iPrinter.setPrintCharacterStyle(isBold,isItalic,isUnderLine,isDoubleHeight,isDoubleWidth,isReverse,isRotation);

	}

	/**
	 * 设置打印速度
	 * 
	 * @param value
	 *            范围1~13
	 */
	@Override
	public void setPrintSpeed(int value) {
		iPrinter.setPrintSpeed(value);
	}

	/**
	 * 设置打印灰度级
	 * 
	 * @param value
	 *            范围1~9
	 */
	@Override
	public void setPrintGrayLevel(int value) {
		iPrinter.setPrintGrayLevel(value);
	}

	/**
	 * 恢复打印机默认设置
	 */
	@Override
	public void restoreDefault() {
		iPrinter.restoreDefault();
	}

	/**
	 * 清楚打印内容
	 */
	@Override
	public void clearCache() {
		iPrinter.clearCache();
	}

	/**
	 * 设置一维条码高度
	 * 
	 * @param height
	 *            范围0~255
	 */
	@Override
	public void setBarcodeHeight(int height) {
		iPrinter.setBarcodeHeight(height);
	}

	/**
	 * 设置一维条码宽度
	 * 
	 * @param width
	 */
	@Override
	public void setBarcodeWidth(int width) {
		iPrinter.setBarcodeWidth(width);
	}

	/**
	 * 设置HRI打印位置
	 * 
	 * @param position
	 */
	@Override
	public void setBarcodeHRI(int position) {
		iPrinter.setBarcodeHRI(position);
	}

	@Override
	public boolean isPowerOn() {
		return iPrinter.isPowerOn();
	}

	@Override
	public String getVersion() {
		return iPrinter.getVersion();
	}


	@Override
	public void setPrinterType(int type) {
		iPrinter.setPrinterType(type);
	}

	@Override
	public int getPrinterType() {
		return iPrinter.getPrinterType();
	}

	@Override
	public void setPrintCodePage(int code) {
		iPrinter.setPrintCodePage(code);
	}

	@Override
	public int getPrintCodePage() {
		return iPrinter.getPrintCodePage();
	}

	/**
	 * The firmware and font methods pass their arguments straight through and report the
	 * delegate's boolean; this facade enforces no order among initFW, eraseFW, upgradeFW and
	 * verifyFW.
	 */
	@Override
	public boolean initFW() {
		return iPrinter.initFW();
	}

	@Override
	public boolean eraseFW(long type) {
		return iPrinter.eraseFW(type);
	}

	@Override
	public boolean upgradeFW(int flag, int serial, int number, byte[] fileData) {
		return iPrinter.upgradeFW(flag,serial,number,fileData);
	}

	@Override
	public boolean verifyFW(int value) {
		return iPrinter.verifyFW(value);
	}

	@Override
	public boolean eraseFlash() {
		return iPrinter.eraseFlash();
	}

	@Override
	public boolean upgradeFont(int flag, int serial, int number, byte[] fileData) {
		return iPrinter.upgradeFont(flag,serial,number,fileData);
	}

	/**
	 * Passed unchanged to the delegate by print(String, BarcodeType); nothing in this class maps
	 * the constants to numbers.
	 */
	public enum BarcodeType {
		UPC_A,
		UPC_E,
		JAN13_EAN13,
		JAN8_EAN8,
		CODE39,
		ITF_Interleaved_2_of_5,
		CODABAR_NW_7,
		CODE93,
		CODE128,
		UCC_EAN128
	}

	/**
	 * Delivered to PrinterStatusCallBack.message; this class only declares the constants and never
	 * produces one itself.
	 */
	public enum PrinterStatus {
		NORMAL,
		OVERPRESSURE,
		LACKOFPAPER,
		OVERHEATING,
		PRESSUREAXISOPEN,
		PAPERSTUCK,
		SLICINGERROR,
		PAPERFINISH,
		CANCELPAPER,
		UNLEISURED,
		LEISURE
	}
}
