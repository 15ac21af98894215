package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;

/**
 * ISO15693标签操作
 */
@SuppressWarnings("JavaDoc")
public interface IRFIDWithISO15693 extends IRFIDBase {
    /**
     * 盘存标签，获取标签的基础信息
     *
     * @return ISO15693，获取标签的UID等信息
     * @UID 为0表示没有搜到数据
     */
    public ISO15693Entity inventory();

    /**
     * 读取标签（默认bank1，从头开始，读5个块）
     *
     * @param addr 开始地址
     * @return ISO15693
     */
    public ISO15693Entity read(int addr) throws RFIDReadFailureException;

    /**
     * 读取标签
     *
     * @param addr 开始地址
     * @param len  长度
     * @return
     */
    public ISO15693Entity read(int addr, int len) throws RFIDReadFailureException;

    /**
     * 读取标签
     *
     * @param entity 盘存时获取的标签的UID等信息
     * @param addr   指定读取标签的开始地址
     * @return 返回读取标签的数据
     */
    public String read(ISO15693Entity entity, int addr) throws RFIDReadFailureException;

    /**
     * 写标签(默认前置条件UID不会冲突的情况下)
     *
     * @param addr    要写入的数据的起始位置
     * @param dataHex 数据的hex格式,字符个数必须是2的倍数
     * @return true 写标签成功，false,写标签失败
     */
    public boolean write(int addr, String dataHex) throws RFIDNotFoundException;

    /**
     * 写标签
     *
     * @param entity  盘存时获取的标签的ID
     * @param addr    要写入的数据的起始位置
     * @param dataHex 数据的hex格式
     * @return true 写标签成功，false,写标签失败
     */
    public boolean write(ISO15693Entity entity, int addr, String dataHex) throws RFIDNotFoundException;

    /**
     * 写标签
     *
     * @param addr    要写入的数据的起始位置
     * @param len     长度
     * @param dataHex 数据的hex格式
     * @return true 写标签成功，false,写标签失败
     */
    public boolean write(int addr, int len, String dataHex) throws RFIDNotFoundException;

    /**
     * write AFI
     *
     * @param afi
     * @return true 写标签成功，false,写标签失败
     * @throws RFIDNotFoundException
     */
    public boolean writeAFI(int afi) throws RFIDNotFoundException;

    /**
     * Lock AFI, can't be write anymore
     *
     * @return true 写标签成功，false,写标签失败
     * @throws RFIDNotFoundException
     */
    public boolean lockAFI() throws RFIDNotFoundException;

    /**
     * write to DSFID
     *
     * @param dsfid
     * @return true 写标签成功，false,写标签失败
     * @throws RFIDNotFoundException
     */
    public boolean writeDSFID(int dsfid) throws RFIDNotFoundException;

    /**
     * Lock DSFID, can't be write anymore
     *
     * @return true 写标签成功，false,写标签失败
     * @throws RFIDNotFoundException
     */
    public boolean lockDSFID() throws RFIDNotFoundException;

    /**
     * 命令接口
     *
     * @param fcmd  0xBB
     * @param cmd                0x00
     * @return
     */
    public char[] genericFunction(char fcmd, char[] cmd, char cmdLen);


    /**
     * 命令接口 指定发送长度
     *
     * @param fcmd  0xBB
     * @param cmd                0x00
     * @return
     */
    public char[]   genericFunction_ex(char fcmd, char cmd, char[] data, int dataLen);
}
