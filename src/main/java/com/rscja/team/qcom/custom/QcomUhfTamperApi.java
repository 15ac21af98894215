/*
 * Adds tamper reporting to the UART UHF device, exposed as a lazily created shared instance. Each
 * of the two mode setters configures inventory so that one unit at offset 5 of the reserved area
 * is read with the EPC, either alone or with the TID. readTamperTagFromBuffer then reads the next
 * buffered tag and, when the inherited inventoryMode field holds one of those two modes, moves the
 * reserved data into the result's tamperData. So a mode setter must succeed before buffered reads
 * carry tamper data.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IUHFTamperAPI;
import com.rscja.custom.UHFTamperAPI.TamperResult;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;

public class QcomUhfTamperApi extends UhfUartDevice implements IUHFTamperAPI {
    public static QcomUhfTamperApi instance;

    public String apiName = "UHFTamperAPI_qcom";
    public byte[] buffer = new byte[1024];

    public QcomUhfTamperApi() throws ConfigurationException {
        super();
    }

    /**
     * Builds the shared instance on first use. A ConfigurationException is printed and leaves null
     * to return, and the next call tries again.
     */
    public synchronized static QcomUhfTamperApi getInstance() {
        if (instance == null) {
            synchronized (QcomUhfTemperatureApi.class) {
                if (instance == null) {
                    try {
                        instance = new QcomUhfTamperApi();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean setEPCAndTamperMode() {
        // Reserved offset 5 with length 1 is what the device adds to each EPC read in this mode;
        // the boolean just mirrors setEPCAndTIDUserMode.
        InventoryModeEntity inventoryModeEntity = new InventoryModeEntity.Builder()
                .setMode(InventoryModeEntity.MODE_EPC_RESERVED)
                .setReservedOffset(5)
                .setReservedLength(1)
                .build();

        if (setEPCAndTIDUserMode(inventoryModeEntity)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setEPCTidAndTamperMode() {
        InventoryModeEntity inventoryModeEntity = new InventoryModeEntity.Builder()
                .setMode(InventoryModeEntity.MODE_EPC_TID_RESERVED)
                .setReservedOffset(5)
                .setReservedLength(1)
                .build();

        if (setEPCAndTIDUserMode(inventoryModeEntity)) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized TamperResult readTamperTagFromBuffer() {
        // Null means no tag is waiting in the buffer, and it passes straight through to the
        // caller.
        UHFTAGInfo info = super.readTagFromBuffer();
        if (info == null) return null;

        TamperResult tamperResult = new TamperResult();
        tamperResult.tagInfo = info;

        if (inventoryMode == InventoryModeEntity.MODE_EPC_RESERVED) {
            tamperResult.tamperData = info.getReserved();
            // Clearing the reserved field keeps the tamper data in one place, tamperData, rather
            // than also in tagInfo. In any other inventory mode tamperData is left unset, and the
            // tag comes back unchanged.
            info.setReserved("");
            return tamperResult;
        } else if (inventoryMode == InventoryModeEntity.MODE_EPC_TID_RESERVED) {
            tamperResult.tamperData = info.getReserved();
            info.setReserved("");
            return tamperResult;
        }
        return tamperResult;
    }
}
