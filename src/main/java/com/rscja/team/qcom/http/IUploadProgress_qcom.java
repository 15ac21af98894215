package com.rscja.team.qcom.http;

/**
 * Progress of HttpUtils.uploadFile: the file length, the bytes done so far and the
 * bytes since the last report.
 */
public interface IUploadProgress_qcom {
    void getProgress(int fileLen, int doneLen, int currLen);
}
