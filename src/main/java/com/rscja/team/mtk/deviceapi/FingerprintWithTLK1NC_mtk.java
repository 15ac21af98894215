/*
 * Drives a serial fingerprint module through the native DeviceAPI singleton, and turns results
 * into booleans, ints, byte arrays or a grayscale bitmap file. Every template call packs its
 * target into a two-char array: either a RAM buffer id, or a flash page split into low and high
 * bytes. A leading selector (0 for buffer, 1 for flash) tells the native side which one is meant.
 * The single instance from getInstance reads the device name, UART and baud rate that init and
 * free pass to the module. startUPImage runs GrabThread, which polls for a finger and uploads the
 * image while ProgressThread polls upload progress. Both threads share the volatile runing and
 * stop flags and report only by posting messages to handler, which forwards them to the stored
 * callback.
 */
package com.rscja.team.mtk.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.FingerprintWithTLK1NC;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 指纹模块
 */

public class FingerprintWithTLK1NC_mtk implements IFingerprintWithTLK1NC {

    /**
     * Created lazily by getInstance and returned to every later caller.
     */
    private static FingerprintWithTLK1NC_mtk single;
    /**
     * PROGRESS, MSG and COMPLETE travel in Message.arg1 and pick which callback method
     * handleMessage calls, while IGRAB is the Message.what value that sendMessages sets and
     * handleMessage requires.
     */
    private final int PROGRESS = 3;

    private int IGRAB = 1;
    private final int MSG = 2;
    private final int COMPLETE = 5;

    /**
     * GrabThread stores one of these in status, and handleMessage passes it as the last onComplete
     * argument.
     */
    public int STATUS_SUCCESS = 0;
    public int STATUS_FAILURE = -1;
    public int STATUS_TIMEOUT = -2;


    /**
     * 指纹模块类型
     */
    DeviceConfiguration_mtk config;

    /**
     * 获取此类实例
     *
     * @return 此类实例
     * @throws ConfigurationException
     */
    public static synchronized FingerprintWithTLK1NC_mtk getInstance() throws ConfigurationException {
        // If the constructor throws ConfigurationException, single stays null, so a later call
        // tries the configuration again.
        if (single == null) {
            synchronized (FingerprintWithTLK1NC_mtk.class) {
                if (single == null) {

                    single = new FingerprintWithTLK1NC_mtk();
                }
            }
        }

        return single;
    }

    protected FingerprintWithTLK1NC_mtk() throws ConfigurationException {
        // Read once, so init and free always use the same device name, UART and baud rate.
        config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
    }

    /**
     * Every native call in this class goes through here, and a subclass can override it because it
     * is protected.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * 初始化模块
     *
     * @return
     */
    @Override
    public synchronized boolean init() {
        // The native layer returns 0 on success, and any other value maps to false.
        int ret = getDeviceAPI().DAJFingerInit(config.getDeviceName(), config.getUart(), config.getBaudrate());
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 释放模块
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        int ret = getDeviceAPI().DAJFingerFree(config.getDeviceName());
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取指纹图像信息
     *
     * @return 返回值>0表示获取图像成功
     */
    @Override
    public synchronized int fingerGETImage() {
        // The native value is returned unchanged, and GrabThread treats a value above 0 as a
        // captured image.
        return getDeviceAPI().DAJfingerGETImage();
    }

    /**
     * 将当前获取到的指纹图像生成的模板存储到指定的模板buffer
     *
     * @param buffer 模板存储到的buffer
     * @return
     */
    @Override
    public synchronized boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum buffer) {
        // a0.搜索用户，首先把底层获取指纹的buffer中的数据缓存到ram中
        char[] bufferId = new char[2];
        // Only the first char carries the buffer enum value and the second stays 0, and selector 0
        // in the next call addresses a RAM buffer.
        bufferId[0] = (char) buffer.value;
        int ret = getDeviceAPI().DAJfingerStoreChar((char) 0, bufferId);
        if (ret != 0) {
            return false;
        }

        // 如果返回成功
        return true;
    }

    /**
     * 将当前获取到的指纹图像生成的模板存储到指定的FLASH
     *
     * @param pageID PageID
     * @return
     */
    @Override
    public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
        // Page ids are checked before the hardware is touched, and an out-of-range id throws
        // IllegalArgumentException instead of returning false.
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        // Low byte first, so page 100 gives clow 100 and chigh 0, and because the range ends at
        // 127 the high byte is always 0 here.
        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] bufferId = new char[2];
        bufferId[0] = clow;
        bufferId[1] = chigh;
        int ret = getDeviceAPI().DAJfingerStoreChar((char) 1, bufferId);
        if (ret != 0) {
            return false;
        }

        return true;
    }

    /**
     * 从模板buffer读取用户模板
     *
     * @param buffer 模板buffer
     * @return
     */
    @Override
    public byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum buffer) {
        // a1.读指定的ram中的数据char数据

        char[] userBuff = new char[2];
        userBuff[0] = (char) buffer.value;
        // Char 0 of the reply is the status (0 means success), and the template is taken from
        // chars 2 to 1025.
        char[] readUserBuff = getDeviceAPI().DAJfingerUPTemplate((char) 0, userBuff);
        if (readUserBuff[0] != 0) {
            return null;
        }
        // This yields 1024 chars, the same count that fingerDOWNTemplateToFlashPage demands of its
        // byte input.
        char[] userTemplatCahrArray = Arrays.copyOfRange(readUserBuff, 2, 1026);
        return StringUtility.charsTobytes(userTemplatCahrArray, userTemplatCahrArray.length);
    }

    /**
     * 从指纹库读取用户模板
     *
     * @param pageID pageID
     * @return
     */
    @Override
    public byte[] fingerUPTemplateFromFlashPage(int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] userBuff = new char[2];
        userBuff[0] = clow;
        userBuff[1] = chigh;
        char[] readUserBuff = getDeviceAPI().DAJfingerUPTemplate((char) 1, userBuff);
        if (readUserBuff[0] != 0) {
            return null;
        }
        char[] userTemplatCahrArray = Arrays.copyOfRange(readUserBuff, 2, 1026);
        return StringUtility.charsTobytes(userTemplatCahrArray, userTemplatCahrArray.length);
    }

    /**
     * 下载模板到指纹库
     *
     * @param pageID       指纹库位置，值范围：[0-127]
     * @param templateData 模板数据
     * @return 是否下载成功，true-成功；false-失败
     */
    @Override
    public boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        // Flash downloads need exactly 1024 bytes, and null or any other length throws before the
        // page is encoded.
        if (templateData == null || templateData.length != 1024) {
            throw new IllegalArgumentException("templateData error");
        }

        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] bufferID = new char[2];
        bufferID[0] = clow;
        bufferID[1] = chigh;

        // The bytes are converted to chars for the native call, and selector 1 writes to the flash
        // page.
        char[] templateChars = StringUtility.bytesTochars(templateData, templateData.length);
        int ret = getDeviceAPI().DAJfingerDOWNTemplate((char) 1, bufferID, templateChars);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 下载模板到模板buffer
     *
     * @param buffer       模板buffer
     * @param templateData 模板数据
     * @return
     */
    @Override
    public boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum buffer, byte[] templateData) {
        char[] bufferID = new char[2];
        bufferID[0] = (char) buffer.value;
        // Only null is rejected here, and no length check applies to buffer downloads.
        if (templateData == null) {
            throw new IllegalArgumentException("templateData error");
        }

        char[] templateChars = StringUtility.bytesTochars(templateData, templateData.length);
        int ret = getDeviceAPI().DAJfingerDOWNTemplate((char) 0, bufferID, templateChars);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the template in buffer1 into buffer2, with selector 0 on both sides.
     */
    @Override
    public boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum buffer1, FingerprintWithTLK1NC.BufferEnum buffer2) {// 将buffer1中的模板拷贝到buffer2中的模板
        // 先将BufferEnum buffer1的值转成cahr
        // bufferId1:就是buffer1 bufferId2:是buffer2输出
        char[] bufferId1 = new char[2];
        bufferId1[0] = (char) buffer1.value;
        char[] bufferId2 = new char[2];
        bufferId2[0] = (char) buffer2.value;
        // The four callers show the argument order: source selector, source id, destination
        // selector, destination id.
        int ret = getDeviceAPI().DAJfingerPKTemplate((char) 0, bufferId1, (char) 0, bufferId2);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean fingerPKTemplatePage(int pageID1, int pageID2) {// 将pageid1中的模板拷贝到pageid2中模板
        // Each page is checked on its own, so either one out of range throws before any copy.
        if (pageID1 < 0 || pageID1 > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        if (pageID2 < 0 || pageID2 > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        char clow = (char) (pageID1 & 0xff);
        char chigh = (char) (pageID1 >> 8 & 0xff);
        char[] bufferId1 = new char[2];
        bufferId1[0] = clow;
        bufferId1[1] = chigh;

        char clow2 = (char) (pageID2 & 0xff);
        char chigh2 = (char) (pageID2 >> 8 & 0xff);
        char[] bufferId2 = new char[2];
        bufferId2[0] = clow2;
        bufferId2[1] = chigh2;

        int ret = getDeviceAPI().DAJfingerPKTemplate((char) 1, bufferId1, (char) 1, bufferId2);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将Flash(Page id)中的模板拷贝到buffer
     */
    @Override
    public boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum buffer) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] bufferId1 = new char[2];
        bufferId1[0] = clow;
        bufferId1[1] = chigh;
        char[] bufferId2 = new char[2];
        bufferId2[0] = (char) buffer.value;
        // Source is flash (selector 1, page bytes), and destination is RAM (selector 0, buffer
        // value).
        int ret = getDeviceAPI().DAJfingerPKTemplate((char) 1, bufferId1, (char) 0, bufferId2);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将buffer中的模板拷贝到Flash(pageid中)
     */
    @Override
    public boolean fingerPKTemplate2(FingerprintWithTLK1NC.BufferEnum buffer, int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] bufferId1 = new char[2];
        bufferId1[0] = clow;
        bufferId1[1] = chigh;
        char[] bufferId2 = new char[2];
        bufferId2[0] = (char) buffer.value;
        // The order is swapped compared with fingerPKTemplate: the buffer array is the source and
        // the page array, here named bufferId1, is the destination.
        int ret = getDeviceAPI().DAJfingerPKTemplate((char) 0, bufferId2, (char) 1, bufferId1);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在模板库中搜索指定的模板数据
     *
     * @param buffer 模板buffer
     * @param index1 搜索起始位置
     * @param index2 搜索结束位置
     * @return -1代表失败，>-1代表成功，值代表匹配的Page位置
     */
    @Override
    public int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum buffer, int index1, int index2) {
        char[] bufferID = new char[2];
        bufferID[0] = (char) buffer.value;

        // The range bounds are encoded like page ids, so index2 300 becomes low 44 and high 1.
        char tLow = (char) (index1 & 0xff);
        char tHigh = (char) (index1 >> 8 & 0xff);
        char[] index1Arr = new char[2];
        index1Arr[0] = tLow;
        index1Arr[1] = tHigh;

        char tLow2 = (char) (index2 & 0xff);
        char tHigh2 = (char) (index2 >> 8 & 0xff);
        char[] index2Arr = new char[2];
        index2Arr[0] = tLow2;
        index2Arr[1] = tHigh2;

        char[] ret = getDeviceAPI().DAJfingerSearchTemplate(bufferID, index1Arr, index2Arr);
        if (ret[0] == 0) {
            // 匹配到的Page位置：ret[2]为低字节，ret[3]为高字节
            char[] pageArr = Arrays.copyOfRange(ret, 2, 4);
            // Rebuilds the page from high and low chars, so ret[2]=44 and ret[3]=1 give 1<<8|44 =
            // 300.
            return pageArr[1] << 8 | pageArr[0];
        } else {
            return -1;
        }
    }

    /**
     * 删除缓存Buffer中的模板
     *
     * @param buffer buffer
     * @return
     */
    @Override
    public boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum buffer) {
        char[] bufferID = new char[2];
        bufferID[0] = (char) buffer.value;
        // Selector 0 deletes a RAM buffer, and the page variant below passes 1 for flash.
        int ret = getDeviceAPI().DAJfingerDELTemplate((char) 0, bufferID);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除指纹库中的模板
     *
     * @param pageID pageID
     * @return
     */
    @Override
    public boolean fingerDELTemplatePageID(int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }

        char clow = (char) (pageID & 0xff);
        char chigh = (char) (pageID >> 8 & 0xff);
        char[] bufferId1 = new char[2];
        bufferId1[0] = clow;
        bufferId1[1] = chigh;

        int ret = getDeviceAPI().DAJfingerDELTemplate((char) 1, bufferId1);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除指纹库中所有模板 flash
     *
     * @return
     */
    @Override
    public boolean fingerCLEARTemplate() {
        // Clears the whole flash library, while fingerCLEARTemplateBuffer below clears RAM
        // buffers.
        int ret = getDeviceAPI().DAJfingerCLEARTemplate();
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除Buffer中的模板 ram
     *
     * @return
     */
    @Override
    public boolean fingerCLEARTemplateBuffer() {
        int ret = getDeviceAPI().DAJfingerCLEARTemplateBuffer();
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取指纹库中已存储指纹模板的数量
     *
     * @return 指纹库中指纹数量
     */
    @Override
    public int fingerGETTemplateCount() {
        // Both branches return the native value itself, so a negative native result also reaches
        // the caller.
        int ret = getDeviceAPI().DAJfingerGETTemplateCount();
        if (ret != 0) {
            return ret;
        } else {
            return 0;
        }
    }

    /**
     * 获取设备版本信息
     *
     * @return
     */
    @Override
    public String getVersion() {
        char[] data = getDeviceAPI().DAJfingerGETInfo();
        // data[0] is a length prefix, so data[0]=3 yields chars 1 to 3 as the string, and a null
        // reply or zero length gives null.
        if (data != null && data[0] > 0) {
            int len = data[0];
            char[] v = Arrays.copyOfRange(data, 1, len + 1);
            return new String(v);
        } else {
            return null;
        }
    }

    /**
     * 获取压缩指纹图片数据
     */
    public byte[] fingerGRABImage() {
        return getDeviceAPI().DAJfingerGRABImage();
    }

    /**
     * 获取半张指纹图片数据
     */
    public byte[] fingerGRABHalfImage() {
        return getDeviceAPI().DAJfingerGRABHalfImage();
    }

    /**
     * 获取半张指纹图片采集完成度
     *
     * @return
     */
    public synchronized int fingerGRABHalfImageProgress() {
        return getDeviceAPI().DAJfingerGRABHalfImageProgress();
    }

    /**
     * 停止获取半张指纹图片
     *
     * @return
     */
    public synchronized int fingerStopGRABImage() {
        return getDeviceAPI().DAJfingerStopGRABImage();
    }

    @Override
    public boolean generateImg(byte[] imageData, String imgPath) {
        // Empty image data or an empty path returns false without creating any file.
        if (imageData == null || imageData.length == 0) {
            return false;
        }

        if (imgPath == null || imgPath.isEmpty()) {
            return false;
        }

        byte[] buffer = null;
        // Width is fixed at 256 and height uses integer division, so 73728 bytes give 288 rows,
        // and any remainder under 256 bytes is not drawn.
        int b_width = 256; // 图像一行的宽度
        int b_height = imageData.length / b_width; // 图像图像的高度
        // 1078 is 14 bytes of file header, plus 40 bytes of info header, plus a 256-entry palette
        // of 4 bytes each (1024).
        int b_length = 1078; // 文件头的长度

        buffer = new byte[b_length];
        // 1078是文件头的长度，其中文件头包括位图文件头，位图信息与调色板
        buffer[0] = 0x42;
        buffer[1] = 0x4D;
        // Total file size, for example 73728 + 1078 = 74806, and each 4-byte header field is
        // copied from int2Bytes in reverse order (index 3 - i).
        byte[] filesize = StringUtility.int2Bytes(imageData.length + b_length);
        for (int i = 0; i < 4; i++)
            buffer[i + 2] = filesize[3 - i];

        // 保留字
        for (int i = 0; i < 4; i++)
            buffer[i + 6] = 0;

        // Pixel data begins right after the palette, at offset 1078.
        byte[] dataOffset = StringUtility.int2Bytes(b_length); //  b_length 对应1078
        for (int i = 0; i < 4; i++)
            buffer[i + 10] = dataOffset[3 - i];

        // 位图信息头从第14个字节开始
        byte[] m_Inof = StringUtility.int2Bytes(40); // 位图信息头的大小

        // The 40-byte info header size goes at offset 14, and width and height follow at 18 and
        // 22.
        for (int i = 0; i < 4; i++)
            buffer[i + 14] = m_Inof[3 - i];

        //-------------------
        // 2-5制定文件大小
        // 6-9 保留字节
        // 10-13 图像数据始址

        //--------------------
        // 位图的大小(bmi.bmiHeader)

        // 1-4位图信息头的大小
        // 5-8位图的宽
        // 9-12位图高
        // 13-14位图的目标设备的级别，为1
        // 15-16每个象素的位数B
        // 17-20压缩说明
        // 21-24用字节数表示的位图数据的大小
        // 25-28用象素/米表示的水平分辨率
        // 29-32用象素/米表示的垂直分辨率
        // 33-36位图使用的颜色索引数
        // 37-40对位图显示有重要影响的颜色索引的数目
        //-----------------------

        // m_Inof 对应 Biheader
        byte[] width = StringUtility.int2Bytes(b_width);

        for (int i = 0; i < 4; i++)
            buffer[i + 18] = width[3 - i];

        byte[] height = StringUtility.int2Bytes(b_height);

        for (int i = 0; i < 4; i++)
            buffer[i + 22] = height[3 - i];

        // Offsets 26-27 hold one plane and offsets 28-29 hold 8 bits per pixel, so each pixel is
        // one palette index.
        buffer[26] = 1;
        buffer[27] = 0;
        buffer[28] = 8;
        buffer[29] = 0;
        // Compression, image size, resolutions and color counts (offsets 30 to 53) are all left 0.
        for (int i = 0; i < 4; i++) {
            buffer[30 + i] = 0; // 信息
        }
        int size_buffer2 = imageData.length;

        for (int i = 0; i < 4; i++) {
            buffer[34 + i] = 0; // 信息
        }

        //-----------------

        for (int i = 0; i < 16; i++) {
            buffer[38 + i] = 0; // 信息
        }

        //----------------
        //对于256色的图像，系统自动提供4*256个字节的剩余空间用来存放这些信息，每个颜色占4个字节

        // 从54开始为调色板

        for (int i = 0; i < 256; i++) {
            // Entry i has blue, green and red all equal to i, so pixel value i shows as gray level
            // i, from 0 black to 255 white.
            buffer[54 + i * 4] = (byte) i;
            buffer[55 + i * 4] = (byte) i;
            buffer[56 + i * 4] = (byte) i;
            buffer[57 + i * 4] = 0;
        }

        // --------------
        // 通信用位图信息结点(bmiColor)
        // typedef struct tagRGBQUAD{
        // BYTE rgbBlue;
        // BYTE rgbGreen;
        // BYTE rgbRed ;
        // BYTE rgbReserved;
        // }

        //-----------------

        byte[] buffer2 = new byte[b_length + size_buffer2];

        // The 1078-byte header goes first, and pixel rows fill the rest of buffer2.
        for (int i = 0; i < b_length; i++)
            buffer2[i] = buffer[i];

        // 将图像数据写入
        // byte 取值-128 到 +127(1111 1111)
        for (int y = 0; y < b_height; y++) {
            for (int x = 0; x < b_width; x++) {
                // Rows are flipped: output row 0 takes the last 256 source bytes, because a bitmap
                // with positive height stores its bottom row first.
                buffer2[b_length + y * b_width + x] = imageData[size_buffer2 - b_width * (y + 1) + x];
            }
        }

        // writeFile prints I/O errors and returns whether the file was written.
        return writeFile(imgPath, buffer2);
    }

    /**
     * Creates the file if it is missing, then overwrites it, printing exceptions instead of
     * throwing them.
     */
    private boolean writeFile(String fileName, byte[] buff) {
        FileOutputStream out = null;
        boolean written = false;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(buff, 0, buff.length);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failed close turns an earlier successful write into false.
                written = false;
                e.printStackTrace();
            }
        }
        return written;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so
     * callbacks run on the thread that first called getInstance.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped while no callback is set, and startUPImage stores the callback
            // before starting GrabThread.
            if (msg.what == IGRAB && grabCallBack != null) {
                int arg = msg.arg1;
                if (arg == MSG) {
                    // MSG carries status text in obj, PROGRESS carries a percentage in arg2, and
                    // COMPLETE reports failure when obj is null and otherwise hands over the image
                    // bytes.
                    grabCallBack.messageInfo(msg.obj.toString());
                } else if (arg == PROGRESS) {
                    grabCallBack.progress(msg.arg2);
                } else if (arg == COMPLETE) {
                    if (msg.obj == null) {
                        grabCallBack.onComplete(false, null, msg.arg2);
                    } else {
                        grabCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                    }

                }
            }
        }

    };

    /**
     * Worker threads call this to hand results to the handler thread, and Message.obtain reuses
     * pooled messages.
     */
    private void sendMessages(int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        msg.what = IGRAB;
        handler.sendMessage(msg);
    }

    /**
     * Replaced on every startUPImage, even when a capture is already running.
     */
    private FingerprintWithTLK1NC.IUPImageCallback grabCallBack = null;
    private String TAG = "FingerprintWithTLK1NC";

    /**
     * 异步采集指纹图片
     */
    public class GrabThread extends Thread {

        /**
         * status starts as failure, and reportStatus changes it before COMPLETE is posted.
         */
        public int timeoutMillis = 0;
        public boolean compress;
        public int status = STATUS_FAILURE;

        public GrabThread(int timeoutMillis, boolean compress) {
            this.timeoutMillis = timeoutMillis;
            this.compress = compress;
        }

        @Override
        public void run() {
            // Progress 0 is posted first, and 100 follows only when image data came back.
            sendMessages(PROGRESS, 0, null);
            byte[] data = getData2();
            if (data != null) {
                sendMessages(PROGRESS, 100, null);
            }
            // runing is cleared before COMPLETE is queued. This ends the ProgressThread loop
            // and lets the next startUPImage begin, including one made from the callback.
            runing = false;
            sendMessages(COMPLETE, status, data);
        }

        /**
         * Both 102400-byte arrays (8*128*100) must hold the full image, including both raw halves
         * combined.
         */
        public final byte[] getData2() {
            LogUtility_mtk.myLogDebug(TAG, "ThreadGRAB==>getData()");
            long time = SystemClock.uptimeMillis();

            int dataLen = 8 * 128 * 100;
            byte[] buffer = new byte[dataLen];
            byte[] tmpBuf = new byte[dataLen];
            int buf_pos = 0;
            // With the 3000 ms timeout from startUPImage and a 50 ms sleep per empty poll, there
            // are at most about 60 polls.
            while (SystemClock.uptimeMillis() - time < timeoutMillis) {
                // Checked on each pass, so setting stop ends the capture with status message 201.
                if (stop) {
                    reportStatus(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(201));
                    return null;
                }

                int getImageRet = fingerGETImage();
                if (getImageRet > 0) {

                    //直接获取压缩的图片数据
                    if (compress) {
                        // Started before the blocking upload so progress keeps flowing during it,
                        // and the loop ends when run clears runing.
                        ProgressThread pt = new ProgressThread();
                        pt.start();

                        sendMessages(MSG, -1, FingerprintWithTLK1NC.getStatusMsg(1));
                        // 获取压缩数据
                        int compressedLen = 0;
                        // 压缩图片
                        compressedLen = getDeviceAPI().DAJfingerUPImage((byte) 0, buffer);
                        LogUtility_mtk.myLogDebug(TAG, "压缩图片 DAJfingerUPImage dataLen=" + compressedLen);
                        if (compressedLen <= 0) {
                            LogUtility_mtk.myLogDebug(TAG, "采集图片失败");
                            reportStatus(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(203));
                            return null;
                        }
                        LogUtility_mtk.myLogDebug(TAG, "采集图片成功");
                        reportStatus(STATUS_SUCCESS, FingerprintWithTLK1NC.getStatusMsg(204));
                        return Arrays.copyOfRange(buffer, 0, compressedLen);
                    }

                    //获取原始图片，则需要分两次获取
                    //启动进度查询线程
                    ProgressThread pt = new ProgressThread();
                    pt.start();

                    sendMessages(MSG, -1, FingerprintWithTLK1NC.getStatusMsg(1));
                    // Modes 1 and 2 return the two raw parts, which are appended at buf_pos, so
                    // two 40000-byte parts give buf_pos 80000.
                    for (int i = 1; i <= 2; i++) {
                        LogUtility_mtk.myLogDebug(TAG, "DAJfingerUPImage k=" + i);
                        int partLen = 0;

                        partLen = getDeviceAPI().DAJfingerUPImage((byte) i, tmpBuf);
                        LogUtility_mtk.myLogDebug(TAG, "原始图片 DAJfingerUPImage dataLen=" + partLen);
                        if (partLen <= 0) {
                            LogUtility_mtk.myLogDebug(TAG, "采集图片失败");
                            reportStatus(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(203));
                            return null;
                        }
                        System.arraycopy(tmpBuf, 0, buffer, buf_pos, partLen);
                        buf_pos += partLen;
                    }

                    LogUtility_mtk.myLogDebug(TAG, "采集图片成功");
                    reportStatus(STATUS_SUCCESS, FingerprintWithTLK1NC.getStatusMsg(204));
                    return Arrays.copyOfRange(buffer, 0, buf_pos);
                } else {
                    // No finger yet, so the thread waits 50 ms and posts status message 101 before
                    // polling again.
                    SystemClock.sleep(50);
                    sendMessages(MSG, -1, FingerprintWithTLK1NC.getStatusMsg(101));
                }
            }

            LogUtility_mtk.myLogDebug(TAG, "采集图片超时");
            // The loop ran out of time, so status becomes STATUS_TIMEOUT and null is returned.
            reportStatus(STATUS_TIMEOUT, FingerprintWithTLK1NC.getStatusMsg(205));
            return null;
        }

        /**
         * Records the status for the COMPLETE message and sends the text at once as a MSG event.
         */
        public final void reportStatus(int status, String msg) {
            this.status = status;
            sendMessages(MSG, -1, msg);
        }

        public class ProgressThread extends Thread {
            @Override
            public void run() {

                // Polls every 100 ms and posts each rate as a PROGRESS event, stopping once runing
                // is false or stop is set.
                while (runing && !stop) {
                    int rate = getDeviceAPI().DAJfingerUPImageProgress();
                    LogUtility_mtk.myLogDebug(TAG, "Progress =" + rate);
                    sendMessages(PROGRESS, rate, null);
                    SystemClock.sleep(100);
                }

            }
        }
    }


    /**
     * runing stays true from startUPImage until GrabThread finishes, and it is what rejects
     * overlapping captures.
     */
    private volatile boolean runing = false;
    private volatile boolean stop = false;

    /**
     * Synchronized, so two callers cannot both see runing false and start two GrabThreads. A busy
     * call posts message 202 and returns.
     */
    @Override
    public synchronized void startUPImage(FingerprintWithTLK1NC.IUPImageCallback callback) {
        grabCallBack = callback;
        LogUtility_mtk.myLogDebug(TAG, "startUPImage =>runing=" + runing);
        if (runing) {
            sendMessages(MSG, 0, FingerprintWithTLK1NC.getStatusMsg(202));
            return;
        }

        stop = false;
        runing = true;
        // Captures always use a 3000 ms timeout and a compressed upload.
        GrabThread grabThread = new GrabThread(3000, true);
        grabThread.start();
    }

    @Override
    public int getBaudRate() {
        // Queries the module itself, rather than reading the configured baud rate used by init.
        return getDeviceAPI().DAJfingerGetBaudRate();
    }
}
