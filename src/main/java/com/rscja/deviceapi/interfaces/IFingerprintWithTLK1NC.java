package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithTLK1NC;

/**
 * <pre>
 * 蓝泰指纹模块
 * </pre>
 */
public interface IFingerprintWithTLK1NC
{
	/**
	 * 初始化
	 */
	boolean init();

	/**
	 * 释放
	 */
	boolean free();

	//指纹录入
	//采一张指纹图像并生成特征值
	int fingerGETImage();

	//将指纹图像转换生成的特征值保存到 char buffer 中
	boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum buffer);

	//从 char buffer 中取得模板数据
	byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum buffer);

	//将指纹图像转换生成的特征值保存到 flash
	boolean fingerStoreCharToFlashPage(int pageID);

	//从flash  中取得模板数据
	byte[] fingerUPTemplateFromFlashPage(int pageID);

	//从客户端下载模板到flash 中
	boolean fingerDOWNTemplateToFlashPage(int pageID,byte[]  templateData);

	//从客户端下载模板到buffer 中
	boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum buffer,byte[]  templateData);

	//比较两个 buffer 里面的指纹模板是否一样
	boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum buffer1, FingerprintWithTLK1NC.BufferEnum buffer2);

	//比较两个 flash 里面的指纹模板是否一样
	boolean fingerPKTemplatePage(int pageID1, int pageID2);

	//将索引在  pageID 的指纹模板和当前建模指纹模板比较
	boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum buffer);

	//将客户端指纹模板和索引在  pageID 的指纹模板比较
	boolean fingerPKTemplate2( FingerprintWithTLK1NC.BufferEnum buffer, int pageID);

	//搜索指纹库中的指纹模板
	int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum buffer, int startPageID, int mbCount);

	//删除指定索引偏移的指纹模板
	boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum buffer);

	//删除 Flash 库中对应索引的一个或多个指纹模板
	boolean fingerDELTemplatePageID(int pageID);

	//清空FLASH中的指纹模板
	boolean fingerCLEARTemplate();

	//清空指纹CHAR BUFFER
	boolean fingerCLEARTemplateBuffer();

	//读取 flash 当中的模板个数
	int fingerGETTemplateCount();

	
	//Image
	//将图像imageData为数据写入到图片文件中
	boolean generateImg(byte[] imageData, String filePath);

	/**
	 * 上传指纹图像（异步）
	 * <p>1、上传指纹图片回调函数：IUPImageCallback。</p>
	 * <p>2、调用本接口后，需要UN-SCAN指纹。</p>
	 * @param callback callback接口
	 */
	void startUPImage(FingerprintWithTLK1NC.IUPImageCallback callback);

	/**
	 * Reports the serial baud rate in use with the module.
	 */
	int getBaudRate();

	String getVersion();
}
