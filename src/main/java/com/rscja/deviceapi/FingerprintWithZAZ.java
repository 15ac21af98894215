package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithZAZ;
import com.rscja.team.qcom.deviceapi.QcomFingerprintWithZAZ;

/**
 * Facade over one process-wide fingerprint delegate. Every public method below forwards its
 * arguments unchanged, so return codes and out-array contents come only from the delegate.
 */
public class FingerprintWithZAZ implements com.rscja.deviceapi.interfaces.IFingerprintWithZAZ {

    private static FingerprintWithZAZ single = null;
    /**
     * This is static and is set only in the constructor, and only when the team is 2. Team 1 and
     * any other team have no ZAZ module, and construction fails with ConfigurationException.
     */
    private static IFingerprintWithZAZ iFingerprintWithZAZ = null;

     /**
      * The constructor is protected, so a subclass constructor runs this too and reassigns the
      * shared static delegate for all instances.
      */
     protected FingerprintWithZAZ() throws ConfigurationException {
        //qcom team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
            iFingerprintWithZAZ = QcomFingerprintWithZAZ.getInstance();
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
            throw new ConfigurationException();
        } else
            throw new ConfigurationException();
    }


    /**
     * The method modifier and the inner block both lock FingerprintWithZAZ.class, so at most one
     * instance is built. If the constructor throws ConfigurationException, single stays null and
     * the next call tries again.
     */
    public static synchronized FingerprintWithZAZ getInstance() throws ConfigurationException {
        if(single==null){
            synchronized (FingerprintWithZAZ.class){
                if(single==null)
                    single = new FingerprintWithZAZ();
            }
        }
        return single;
    }

    /**
     * The value field is the buffer id handed to the delegate (B0=0, B1=1, B2=2). The search and
     * match Javadocs refer to B0=0 and B1=1, so these numbers must stay fixed.
     */
    public enum BufferEnum {
        /**
         * 特征1
         */
        B0(0),
        /**
         * 特征2
         */
        B1(1),
        /**
         * 特征3
         */
        B2(2),;

        public final int value;

        BufferEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only init, free, isConnection, getImage and verify lock this instance. search and every
     * later method take no lock and can run while one of these is in progress.
     */
    @Override
    public synchronized boolean init() {
        return iFingerprintWithZAZ.init();
    }

    @Override
    public synchronized boolean free() {
        return iFingerprintWithZAZ.free();
    }

    @Override
    public synchronized boolean isConnection() {
        return iFingerprintWithZAZ.isConnection();
    }

    /**
     * 进行录制指纹(FP_ENROLL and FP_DATABASE_SEARCH commands' attention LED will be lighted on until the command
     * returned, that is by design).<br>
     * 该命令实际由GetImage和GenChar命令组合，实现方法一：<br>
     * 1) GetImage 生成特征到缓冲区B0，如果没有按下手指，没有录取指纹 和GetImage支持输入的参数相同 <br>
     * 2) GenChar 把特征转换为B0 buf，此命令后特征仍然保留在B0 buf 实现方法二：<br>
     * 1) GetImage 生成特征到缓冲区B0，如果没有按下手指，没有录取指纹 和GetImage支持输入的参数相同 <br>
     * 2) UpChar 特征上传返回特征数据 <br>
     * 3) DownChar 把特征数据下传到 B0 buf<br>
     */
    @Override
    public synchronized int getImage(int[] retry) {
        // retry is passed as the caller's own array reference, so anything the delegate writes
        // into it is visible to the caller afterwards. getErrorMsg can name the int result.
        return iFingerprintWithZAZ.getImage(retry);
    }


    /**
     * 进行指纹4寸/5寸显示模块录制指纹 (FP_ENROLL and FP_DATABASE_SEARCH commands' attention LED will be lighted on until the
     * command returned, that is by design).<br>
     *
     * @param pos 输入显示位置 4寸指纹显示模块制定显示位置如下。 0           ： 指示灯不显示 0x01-0x04 ： 指纹显示模块第1-4个指示灯亮，4寸显示模块中0x01~0x02为蓝色，0x03~0x04为红色
     *            4寸带指纹模块每行LED位置编号如下：将屏幕底部水平放置，LED灯颜色从右到左依次为蓝色、绿色、红色、绿色。
     *            01 02 03 04
     * @param retry 输入超时时间 超时时间ms
     * @param slotid 输出录制到的id号
     * @param score 输出录制的score值
     * @return 录制指纹成功返回true,失败返回false.
     */
    @Override
    public synchronized boolean verify(int pos, BufferEnum buffer, int[] retry, int[] slotid, int[] score) {
        // slotid and score are out arrays. They must have at least one element for any result to
        // be written back.
        return iFingerprintWithZAZ.verify(pos, buffer, retry, slotid, score);
    }

    /**
     * 对指定缓冲区的指纹模板与模板数据库进行比对搜索
     * @param buffer 输入缓冲区ID，B0=0，B1=1
     * @param slotid1 输入指纹数据库起始登记号
     * @param slotid2 输入指纹数据库结束登记号
     * @param recordid 输出搜索到的有效登记号
     * @param matchscore 输出登录模板与搜索到的模板的匹配分数
     * @param confirmpos 保留参数
     */
    @Override
    public boolean search(BufferEnum buffer, int slotid1, int slotid2, int[] recordid, int[] matchscore, int[] confirmpos) {
        // The slotid1..slotid2 range is passed as given. Nothing here checks its order or bounds.
        return iFingerprintWithZAZ.search(buffer, slotid1, slotid2, recordid, matchscore, confirmpos);
    }

    /**
     * 对Buffer和Buffer2中的指纹模板进行比对 对在BufferA和BufferB中的模板作精确比对，返回比对得分，模板在BufferA和BufferB中而且不修改任何Nor
     * Flash区参数，非manufacturing模式下可用
     *
     * @param buffer 输入缓冲区ID，B0=0，B1=1
     * @param buffer2 输入缓冲区ID，B0=0，B1=1
     * @param xGiven 输出登录模板与搜索到的模板的匹配分数
     */
    @Override
    public boolean match(BufferEnum buffer, BufferEnum buffer2, int[] xGiven) {
        return iFingerprintWithZAZ.match(buffer, buffer2, xGiven);
    }

    /**
     * 对指纹缓冲区中的指纹模板进行合并
     * @param wBuffer 输入缓冲区ID，B0=0，B1=1
     * @param wRecord 输出放生成的指纹模板数据放到指定缓冲区
     * @param Score 保留参数
     */
    @Override
    public boolean merge(BufferEnum wBuffer, int wRecord, int[] Score) {
        return iFingerprintWithZAZ.merge(wBuffer, wRecord, Score);
    }

    /**
     * 合成指纹特征，包括粗匹配和精匹配两个步骤
     * 1)粗匹配，若当前模板中存在两个不相似点，则判断不是同一个手指，直接结束匹配；若不存在则进行精匹配步骤。
     * 2)精匹配，若可以重叠的点数不足以计算出仿射参数，则判断为同一手指；若能计算出仿射参数，则通过仿射变换叠加两个模板。若叠加的两个模板的比例超出阈值（50%），则进行合成操作；若比例在阈值之下，也判断为同一手指。直到叠加模板比例超出阈值进行合成时，返回给上位机的值为0；若最初始就判断为同一手指，返回给上位机的值为2；若前面叠加未成功，但找到另一个与之相似的模板但此时超时，返回给上位机的值为3。合成操作指的是从原始指纹图像到生成指纹模板的操作
     * @param buffer 输入缓冲区ID，B0=0，B1=1
     * @param MergeResult 输出模板3的编号
     */
    @Override
    public boolean generate(BufferEnum buffer, int[] MergeResult) {
        return iFingerprintWithZAZ.generate(buffer, MergeResult);
    }

    /**
     * 获取指定指纹范围内有效模板的数量
     * @param from 起始指纹编号
     * @param to 终止指纹编号
     * @param EnrollCount 有效模板个数
     */
    @Override
    public boolean getEnrollCount(int from, int to, int[] EnrollCount) {
        return iFingerprintWithZAZ.getEnrollCount(from, to, EnrollCount);
    }

    /**
     * 查找指定模板范围内第一个有效编号
     * @param from 起始指纹编号
     * @param to 终止指纹编号
     * @param BrokenId 有效模板id
     */
    @Override
    public boolean getBrokenId(int from, int to, int[] BrokenId) {
        return iFingerprintWithZAZ.getBrokenId(from, to, BrokenId);
    }

    /**
     * 判断指定编号指纹是否已被使用
     * @param id
     *            DB中模板编号
     * @return true：已被使用，false：未被使用
     */
    @Override
    public boolean exists(int id) {
        return iFingerprintWithZAZ.exists(id);

    }

    /**
     * 获取第一个空指纹id
     * @param id 输入开始位置
     * @param EmptyIdPos 空指纹模板id
     */
    @Override
    public int getEmptyId(int id, int EmptyIdPos) {
        // EmptyIdPos is a plain int, so the delegate cannot write back through it. Only the int
        // return reaches the caller.
        return iFingerprintWithZAZ.getEmptyId(id, EmptyIdPos);
    }

    /**
     * 删除指定指纹模板
     * @param id 起始指纹编号
     * @param count 删除个数
     */
    @Override
    public boolean delete(int id, int count) {
        // count is passed unchecked, so zero or a negative value reaches the delegate as is.
        return iFingerprintWithZAZ.delete(id, count);
    }


    /**
     * 从Flash中加载一个指定id的指纹模板到用户指定的buffer
     * @param id 模板数据库的编号
     * @param buffer 目标缓冲区编号
     * @param Score 保留参数
     */
    @Override
    public boolean loadChar(int id, BufferEnum buffer, int[] Score) {
        return iFingerprintWithZAZ.loadChar(id, buffer, Score);
    }

    /**
     * 保存模板到Flash
     * @param pageid Flash存储模板ID
     * @param buffer 指定的缓冲区ID号
     * @param wSaveCount 保留参数
     */
    @Override
    public boolean storeChar(int pageid, BufferEnum buffer, int[] wSaveCount) {
        return iFingerprintWithZAZ.storeChar(pageid, buffer, wSaveCount);
    }


    /**
     * 获取设备部分参数
     * @param ParamId 参数ID
     */
    @Override
    public int getParam(int ParamId) {
        return iFingerprintWithZAZ.getParam(ParamId);
    }

    /**
     * 设置指纹模块的缺省重试时间 　
     * @param ParamId 参数ID，指纹录取缺省等待超时时间的命令ID号为0x01　
     * @param Value 超时时间
     * @return 设置成功返回true，否则返回false
     */
    @Override
    public boolean setParam(int ParamId, int Value, int[] Result) {
        return iFingerprintWithZAZ.setParam(ParamId, Value, Result);
    }

    /**
     * 获取指纹模块信息
     * 返回版本号，设备的完整名称
     */
    @Override
    public String getDeviceInfo() {
        return iFingerprintWithZAZ.getDeviceInfo();
    }


    /**
     * 读取指纹图像数据
     * 读取收集的指纹数据，32*32 图像(Power Off 后，需要重新下载指纹数据)，最多为 10Kbytes，使用的是ASCII码，一个HexValue占用两个ASCII码。如ImageStringSize值为547，表示实际的指纹为 270 个 Bytes。也就是說 HexValueSize 的实际值为 270。
     * @param filename 读取指纹图像数据上传到手机的文件名称
     * @param RetriveTime 输入超时时间 超时ms
     */
    @Override
    public int upImageData(int pos, String filename, int[] RetriveTime) {
        return iFingerprintWithZAZ.upImageData(pos, filename, RetriveTime);
    }

    /**
     * 对指纹图像模块进行电源开启与关闭、上电重启复位
     *
     * @param onOrOff -true，开启。 -false，关闭。
     * @return 成功返回true，否则返回false
     */
    @Override
    public boolean sledCtrl(boolean onOrOff) {
        return iFingerprintWithZAZ.sledCtrl(onOrOff);
    }

    /**
     * 读取指纹模板数据
     *
     * @param buffer -Buffer
     * @param retry - 输入超时时间 超时ms
     *
     * @return 指纹模板数据
     */
    @Override
    public byte[] upChar(BufferEnum buffer,int[] retry) {
        return iFingerprintWithZAZ.upChar(buffer,retry);
    }

    /**
     * 将模板数据下传到 BUFFER1/2中
     *
     * @param buffer  -Buffer
     * @param templateData -模板数据
     * @param retry - 输入超时时间 超时ms
     *
     * @return 将模板数据下传到 BUFFER1/2中,成功返回true，否则返回false
     */
    @Override
    public boolean downChar(BufferEnum buffer,byte[] templateData,int[] retry){
        return iFingerprintWithZAZ.downChar(buffer,templateData,retry);
    }


    /**
     * 下传文件，把指定文件的内容下传到设备
     *
     * @param filename 文件名称
     * @param RetriveTime 输入超时时间 超时ms
     * @return 下传文件，把指定文件的内容下传到设备
     */
    @Override
    public boolean downImageData(int pos, byte[] filename, int[] RetriveTime) {
        return iFingerprintWithZAZ.downImageData(pos,filename,RetriveTime);
    }



    /**
     * 返回通讯串口是否打开，true为已打开
     * @return true为已打开,false未打开
     */
    @Override
    public boolean isPowerOn() {
        return iFingerprintWithZAZ.isPowerOn();
    }


    /**
     * 指纹调用方法返回错误
     *
     * @param errorNumber
     * @return 错误名称，未知错误返回错误码本身
     */
    public String getErrorMsg(int errorNumber) {
        // The text starts as the code itself, so any unlisted value comes back as its decimal
        // string: -27 gives "-27" and 0 gives "0".
        String msg = errorNumber + "";
        // Only the listed negatives get a name. Gaps between them, such as -27, -35 or -39, fall
        // through to the default.
        switch (errorNumber) {
            case -29:
                msg = "ERR_INVALID_TMPL_NO";
                break;
            case -28:
                msg = "ERR_MEMORY";
                break;
            case -26:
                msg = "ERR_MERGE_FAIL";///< Fail to merge template data.
                break;
            case -25:
                msg = "ERR_BAD_QUALITY";///< Poor quality template.
                break;
            case -24:
                msg = "ERR_DUPLICATION_ID";///< Fail to duplicate template id
                break;
            case -23:
                msg = "ERR_INVALID_TMPL_DATA";///< Fail to get valid fingerprint data.
                break;
            case -22:
                msg = "ERR_BROKEN_ID_NOEXIST";///< Fail to get broken template.
                break;
            case -21:
                msg = "ERR_EMPTY_ID_NOEXIST";///< Non existence of any empty template.
                break;
            case -20:
                msg = "ERR_ALL_TMPL_EMPTY";///< Fail to search due to all template are empty
                break;
            case -19:
                msg = "ERR_TMPL_NOT_EMPTY";///< Fail to request to an empty(deleted) template.
                break;
            case -18:
                msg = "ERR_TMPL_EMPTY";///< Fail to request to an deleted template.
                break;
            case -17:
                msg = "ERR_IDENTIFY";///< Fail to recognize template.
                break;
            case -16:
                msg = "ERR_VERIFY";///< Fail to verify template.
                break;

            case -100:
                // Callers that compare against this text must match the string exactly as written
                // here.
                msg = "ERR_FAlL";
                break;
            case -40:
                msg = "ERR_FP_NOT_DETECTED";
                break;
            case -38:
                msg = "ERR_INVALID_BUFFER_ID";
                break;
            case -37:
                msg = "ERR_GEN_COUNT";
                break;
            case -34:
                // Callers that compare against this text must match the string exactly as written
                // here.
                msg = "ERR_INVALLD_PARAM";
                break;
            case -50:
                msg = "ERR_FP_DRY_FINGER";
                break;
            case -49:
                msg = "ERR_FP_WET_FINGER";
                break;
            case -48:
                msg = "ERR_FP_SMALL_AREA";
                break;
            default:
                break;
        }
        return msg;
    }


}
