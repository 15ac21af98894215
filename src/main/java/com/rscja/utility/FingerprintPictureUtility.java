/*
 * Flips a fingerprint image vertically and passes it to DeviceAPI's Save24bitFingerprintPicture.
 * This runs only on device models whose name contains one of five listed strings; on any other
 * model it returns false without doing anything.
 */
package com.rscja.utility;

import com.rscja.CWDeviceInfo;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.util.Arrays;

public class FingerprintPictureUtility
{
    public boolean convertToRed(String picFilePath, byte[] colorPictureData)
    {
        if (!CWDeviceInfo.getDeviceInfo().getModel().contains("P80")
                && !CWDeviceInfo.getDeviceInfo().getModel().contains("C66")
                && !CWDeviceInfo.getDeviceInfo().getModel().contains("C71")
                && !CWDeviceInfo.getDeviceInfo().getModel().contains("C72")
                && !CWDeviceInfo.getDeviceInfo().getModel().contains("CW126")
        )
            return false;

// 求出反转的原始数据
        int Width = 256;
        int Height = 360;
        byte[] redColorPictureData = new byte[colorPictureData.length];
        int pos = 0;
        // Rows of 256 bytes are copied from the last row upward. So output bytes 0..255 come from
        // input bytes 91904..92159 (row 359), and the input is expected to hold 256 × 360 bytes.
        for (int h = Height - 1; h >= 0; h--)
        {
            byte[] row = Arrays.copyOfRange(colorPictureData, h * Width, h * Width + Width);  //分线一行一行的
            for (int i = 0; i < row.length; i++)
            {
                redColorPictureData[pos++] = row[i];
            }
        }

        int ret = DeviceAPI.getInstance().Save24bitFingerprintPicture(picFilePath, Width, Height, redColorPictureData,
                colorPictureData.length);
        // Only a return code of 0 counts as success.
        if (ret == 0)
            return true;
        else
            return false;
    }
}
