package com.rscja.custom.interfaces;

import com.rscja.custom.UHFTamperAPI;

/**
 * Tamper tags: inventory modes that add the tamper word, and the tamper data of a buffered tag.
 */
public interface IUHFTamperAPI {

    boolean setEPCAndTamperMode();

    boolean setEPCTidAndTamperMode();

    UHFTamperAPI.TamperResult readTamperTagFromBuffer();
}
