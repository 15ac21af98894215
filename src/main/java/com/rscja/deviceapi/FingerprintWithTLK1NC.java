package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.mtk.deviceapi.FingerprintWithTLK1NC_mtk;
import com.rscja.team.qcom.deviceapi.FingerprintWithTLK1NCImpl;

/**
 * 通用指纹模块（新） 指纹模块
 */
public class FingerprintWithTLK1NC implements IFingerprintWithTLK1NC {

    /**
     * Set only by the constructor; a device that is neither a CW108 nor team 1 or 2 has none, and
     * construction fails with ConfigurationException.
     */
    private static IFingerprintWithTLK1NC iFingerprintWithTLK1NC;
    private static FingerprintWithTLK1NC single;

    /**
     * 缓冲区
     */
    public enum BufferEnum {
        /**
         * The ordinal value is what the device layer receives as the buffer number; B0 to B2 map
         * to 0 to 2.
         */
        B0(0), B1(1), B2(2);
        public final int value;

        BufferEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 回调
     */
    public interface IUPImageCallback {
        /**
         * 获取指纹图像完成
         */
        void onComplete(boolean result, byte[] imageBuffer, int captureCount);

        /**
         * 进度
         */
        void progress(int value);

        /**
         * 提示信息
         */
        void messageInfo(String text);
    }

    /**
     * The class lock is already held through synchronized, so the double check inside adds no
     * extra protection.
     */
    public static synchronized FingerprintWithTLK1NC getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (FingerprintWithTLK1NC.class) {
                if (single == null) {
                    single = new FingerprintWithTLK1NC();
                }
            }
        }

        return single;
    }

    protected FingerprintWithTLK1NC() throws ConfigurationException {
        // The CW108 model is checked before the team number and always gets the Qcom
        // implementation, whatever team it reports.
        if (CWDeviceInfo.getDeviceInfo().getModel().equals("CW108")) {
            iFingerprintWithTLK1NC = FingerprintWithTLK1NCImpl.getInstance();
        } else {
            // team 2 uses the qcom implementation, team 1 the mtk one
            if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
                iFingerprintWithTLK1NC = FingerprintWithTLK1NCImpl.getInstance();
            } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
                iFingerprintWithTLK1NC = FingerprintWithTLK1NC_mtk.getInstance();
            } else {
                throw new ConfigurationException();
            }
        }
    }

    /**
     * Instance fields, not constants; they can be reassigned and are not used by getStatusMsg.
     */
    public int STATUS_SUCCESS = 0x0; // 成功
    public int STATUS_FAILURE = -1; // 失败
    public int STATUS_TIMEOUT = -2; // 超时

    /**
     * 上电 模块复位为默认状态。
     *
     * @return true：成功 false：失败
     */
    public synchronized boolean init() {
        // Only the capture, store-to-buffer, store-to-flash, init, free and image-upload calls are
        // synchronized; template transfer, compare, search and delete calls can run concurrently
        // with them.
        return iFingerprintWithTLK1NC.init();
    }

    /**
     * 释放资源
     *
     * @return true：成功 false：失败
     */
    public synchronized boolean free() {
        return iFingerprintWithTLK1NC.free();
    }

    /**
     * 获取 TLK1N C 指纹图像。 把生成的指纹原始图像数据存入 Image Buffer 中等待后续处理。
     *
     * @return 状态码
     */
    public synchronized int fingerGETImage() {
        // Capture must come before fingerStoreCharToBuffer, which converts the image held in the
        // RAW image buffer.
        return iFingerprintWithTLK1NC.fingerGETImage();
    }

    /**
     * 将已在 RAW Image Buffer 中的指纹原始图像转换成相关的数据，并将其储存至 Character Buffer 中。
     *
     * @param bufferID 缓冲区序号
     * @return true：成功 false：失败
     */
    public synchronized boolean fingerStoreCharToBuffer(BufferEnum bufferID) {
        return iFingerprintWithTLK1NC.fingerStoreCharToBuffer(bufferID);
    }

    /**
     * 将 Character Buffer 中的特征数据储存到 Flash 的指定 Template 地址中。
     *
     * @param pageID 模板索引
     * @return true：成功 false：失败
     */
    public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
        return iFingerprintWithTLK1NC.fingerStoreCharToFlashPage(pageID);
    }

    /**
     * 上传指定缓冲区中的模板数据。
     *
     * @param bufferID 缓冲区序号
     * @return 模板数据
     */
    public byte[] fingerUPTemplateFromBuffer(BufferEnum bufferID) {
        return iFingerprintWithTLK1NC.fingerUPTemplateFromBuffer(bufferID);
    }

    /**
     * 上传 Flash 中指定 Template 地址的模板数据。
     *
     * @param pageID 模板索引
     * @return 模板数据
     */
    public byte[] fingerUPTemplateFromFlashPage(int pageID) {
        return iFingerprintWithTLK1NC.fingerUPTemplateFromFlashPage(pageID);
    }

    /**
     * 把模板数据下载到 Flash 指定的 Template 地址中。
     *
     * @param pageID            模板索引
     * @param TemplateFileBytes 模板数据
     * @return true：成功 false：失败
     */
    public boolean fingerDOWNTemplateToFlashPage(int pageID,
                                                 byte[] TemplateFileBytes) {
        return iFingerprintWithTLK1NC.fingerDOWNTemplateToFlashPage(pageID, TemplateFileBytes);
    }

    /**
     * 把模板数据下载到指定的缓冲区中。
     *
     * @param bufferID          缓冲区序号
     * @param TemplateFileBytes 模板数据
     * @return true：成功 false：失败
     */
    public boolean fingerDOWNTemplateToBuffer(BufferEnum bufferID, byte[] TemplateFileBytes) {
        return iFingerprintWithTLK1NC.fingerDOWNTemplateToBuffer(bufferID, TemplateFileBytes);
    }

    /**
     * 将 Character Buffer 中的特征数据比对。
     *
     * @param bufferIDA src缓冲区序号
     * @param bufferIDB dest缓冲区序号
     * @return true：成功 false：失败
     */
    public boolean fingerPKTemplateBuffer(BufferEnum bufferIDA, BufferEnum bufferIDB) {
        return iFingerprintWithTLK1NC.fingerPKTemplateBuffer(bufferIDA, bufferIDB);
    }

    /**
     * 将 Character Buffer 中的特征数据与指定的 Template 中的特征数据比对。
     *
     * @param pageIDA src模板索引
     * @param pageIDB 模板索引
     * @return true：成功 false：失败
     */
    public boolean fingerPKTemplatePage(int pageIDA, int pageIDB) {
        return iFingerprintWithTLK1NC.fingerPKTemplatePage(pageIDA, pageIDB);
    }

    /**
     * 将原始图像转成模板文件，并与指定的 Template 地址中的模板比对。
     *
     * @param pageIDB 模板索引
     * @param bufferA 缓冲区序号
     * @return true：成功 false：失败
     */
    public boolean fingerPKTemplate(int pageIDB, BufferEnum bufferA) {
        return iFingerprintWithTLK1NC.fingerPKTemplate(pageIDB, bufferA);
    }

    /**
     * 将原始图像转成模板文件，并与指定的 Template 地址中的模板比对。
     *
     * @param buffer  src缓冲区序号
     * @param pageIdB dest模板索引
     * @return true：成功 false：失败
     */
    public boolean fingerPKTemplate2(BufferEnum buffer, int pageIdB) {
        return iFingerprintWithTLK1NC.fingerPKTemplate2(buffer, pageIdB);
    }

    /**
     * 在 FLASH 指纹库中以 Character Buffer 中的特征文件（模板）搜索全部或部分指纹库。若搜索到，则返回页码。
     *
     * @param bufferID       缓冲区序号
     * @param startingPageID 起始模板索引
     * @param validTemplate  模板数量
     * @return 找到的页码
     */
    public int fingerSearchTemplate(BufferEnum bufferID, int startingPageID, int validTemplate) {
        // Searches validTemplate pages from startingPageID, for example from page 0 with count 100
        // it covers pages 0 to 99.
        return iFingerprintWithTLK1NC.fingerSearchTemplate(bufferID, startingPageID, validTemplate);
    }

    /**
     * 删除Flash内的Buffer转码的特征模板
     *
     * @param bufferID 缓冲区序号
     * @return true：成功 false：失败
     */
    public boolean fingerDELTemplateBufferID(BufferEnum bufferID) {
        return iFingerprintWithTLK1NC.fingerDELTemplateBufferID(bufferID);
    }

    /**
     * 删除Flash内的指定PageID的特征模板
     *
     * @param pageID 模板索引
     * @return true：成功 false：失败
     */
    public boolean fingerDELTemplatePageID(int pageID) {
        return iFingerprintWithTLK1NC.fingerDELTemplatePageID(pageID);
    }

    /**
     * 擦除模块中的全部指纹数据，即清空模板 FLASH。
     *
     * @return true：成功 false：失败
     */
    public boolean fingerCLEARTemplate() {
        return iFingerprintWithTLK1NC.fingerCLEARTemplate();
    }

    /**
     * 清空RAM中存储的特征数据
     *
     * @return true：成功 false：失败
     */
    public boolean fingerCLEARTemplateBuffer() {
        return iFingerprintWithTLK1NC.fingerCLEARTemplateBuffer();
    }

    /**
     * 获取指纹模板数量。
     *
     * @return 返回指纹模板数量
     */
    public int fingerGETTemplateCount() {
        return iFingerprintWithTLK1NC.fingerGETTemplateCount();
    }

    /**
     * Passes imageData as given; the output path is handled entirely by the delegate.
     */
    public boolean generateImg(byte[] imageData, String outImgPath) {
        return iFingerprintWithTLK1NC.generateImg(imageData, outImgPath);
    }

    /**
     * 获取指纹图片
     */
    public synchronized void startUPImage(IUPImageCallback callback) {
        iFingerprintWithTLK1NC.startUPImage(callback);
    }

    /**
     * 获取指纹模块版本号
     *
     * @return 返回版本号
     */
    public String getVersion() {
        return iFingerprintWithTLK1NC.getVersion();
    }

    /**
     * 获取指纹模块串口波特率
     */
    public int getBaudRate() {
        return iFingerprintWithTLK1NC.getBaudRate();
    }

    /**
     * Maps progress and result codes to English text; any unknown code falls through to a message
     * with the raw number, for example 7 gives "Message codes：7".
     */
    public static String getStatusMsg(int result) {
        String text = "";
        switch (result) {
            case 0:
                text = "Completed";
                break;
            case 1:
                text = "Collecting fingerprint image...";
                break;
            case 101:
                text = "Please keep finger on the sensor";
                break;
            case 201:
                text = "Stop";
                break;
            case 202:
                text = "Fingerprint module busy";
                break;
            case 203:
                text = "Failure";
                break;
            case 204:
                text = "Success";
                break;
            case 205:
                text = "Time Out";
                break;
            default:
                text = "Message codes：" + result;
                break;
        }

        return text;
    }

}
