package com.rscja.deviceapi.interfaces;

/**
 * Parameters, properties, hands-free mode and firmware of the Zebra 2D engine.
 */
public interface IZebra2DSoftDecoder {

    boolean setParameter(int paramNum, String paramVal);

    int getNumParameter(int paramNum);

    String getStrParameter(int paramNum);

    String getStrProperty(int propNum);

    boolean startHandsFree();

    boolean stopHandsFree();

    int fWUpdate(String filePath, boolean updateOnlyIfNewer, boolean resetAfterUpdate);

    void setBackgroundThreadCallback(boolean backgroundThread);
}
