package com.rscja.deviceapi.interfaces;

/**
 * Told of the progress of a firmware upgrade, in percent, and of its messages.
 */
public interface IUpgradeProgress {
    void progress(int progress);

    void mesage(String msg);
}
