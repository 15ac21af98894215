package com.rscja.team.qcom.http;

/**
 * Progress of HttpUtils.downloadFile: the file length, the bytes done so far and the
 * bytes since the last report.
 */
public interface IDownLoadProgress_qcom {
    void getProgress(int fileLen, int doneLen, int currLen);
}
