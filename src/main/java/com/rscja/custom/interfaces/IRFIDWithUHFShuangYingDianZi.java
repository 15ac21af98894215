package com.rscja.custom.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Custom UHF reader contract for the Android UART path; it adds region-specific inventory modes
 * with a timeout or an EPC filter, and redeclares the base inventory calls so their return rules
 * are stated here.
 */
public interface IRFIDWithUHFShuangYingDianZi extends IUHFOfAndroidUart {


    /**
     * 设置EPC标签盘点模式
     *
     * @return true: 设置成功, false: 设置失败
     */
    @Override
    boolean setEPCMode();

    /**
     * 设置EPC+TID标签盘点模式
     *
     * @return true: 设置成功, false: 设置失败
     */
    @Override
    boolean setEPCAndTIDMode();

    /**
     * 设置EPC+User标签盘点模式，指定区域读取
     *
     * @param epcStartAddr epc读取的起始地址
     * @param epcLink      epc读取的长度
     * @param tidStartAddr tid读取的起始地址  取值范围(0, 3)
     * @param tidLink      tid读取的长度  取值范围(0, 7)
     * @return true: 设置成功, false: 设置失败
     */
    boolean setEPCAndUserReservedModeEx(int epcStartAddr, int epcLink, int tidStartAddr, int tidLink, int timeOut);

    /**
     * 设置EPC+TID+User标签盘点模式，指定区域读取
     *
     * @param epcStartAddr  epc读取的起始地址
     * @param epcLink       epc读取的长度
     * @param tidStartAddr  tid读取的起始地址  取值范围(0, 3)
     * @param tidLink       tid读取的长度  取值范围(0, 7)
     * @return true: 设置成功, false: 设置失败
     */
    boolean setEPCAndTIDUserModeEx(int epcStartAddr, int epcLink, int tidStartAddr, int tidLink, int timeOut);


    /**
     * 设置EPC+Reserved标签盘点模式，指定区域读取
     *
     * @param epcFilterHex 设置epc的过滤区间
     * @param epcStartAddr epc读取的起始地址
     * @param epcLink      epc读取的长度
     * @param reservedStartAddr  reserved读取的起始地址  取值范围(0, 3)
     * @param reservedLink      reserved读取的长度  取值范围(0, 7)
     * @return true: 设置成功, false: 设置失败
     */
    boolean setEPCAndTidReservedModeEx(String epcFilterHex, int epcStartAddr, int epcLink, int reservedStartAddr,
                                       int reservedLink);

    /**
     * 设置EPC+Reserved标签盘点模式，指定区域读取
     *
     * @param reservedStartAddr  reserved读取的起始地址
     * @param reservedLink      reserved读取的长度
     * @param epcStartAddr       epc读取的起始地址  取值范围(0, 3)
     * @param epcLink           epc读取的长度  取值范围(0, 7)
     * @return true: 设置成功, false: 设置失败
     */
    boolean setEPCAndTidReservedModeEx(int reservedStartAddr, int reservedLink, int epcStartAddr,
                                       int epcLink);
    /**
     * 单步盘点标签
     *
     * @return 单步盘点得到的标签信息, 为null表示单步盘点超时故盘点失败
     */
    @Override
    UHFTAGInfo inventorySingleTag();

    /**
     * 从标签缓存中取出一条盘点得到的标签
     *
     * @return 盘点得到的标签信息 为null表示失败
     */
    @Override
    UHFTAGInfo readTagFromBuffer();


}
