/*
 * Stand-in of the Datalogic EVL command manager: properties, phase on and off (a scan) and the
 * aimer. Commands answer 1 on success; properties are set between OpenConfig and CloseConfig.
 */
package com.datalogic.iptech.evl.command;

import com.datalogic.iptech.evl.EvlManager;
import com.datalogic.iptech.evl.utils.EVLException;
import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.Map;

public class EvlCommandManager {

    private final EvlManager manager;
    private final Map<Integer, Integer> properties = new HashMap<>();
    private boolean configOpen;
    private boolean phaseOn;
    private boolean aiming;

    public EvlCommandManager(EvlManager manager) {
        this.manager = manager;
    }

    public int OpenConfig() throws EVLException {
        configOpen = true;
        return 1;
    }

    public int CloseConfig() throws EVLException {
        configOpen = false;
        return 1;
    }

    public int SetProperty(EvlProperty property) throws EVLException {
        if (!configOpen) {
            return 0;
        }
        properties.put(property.id, property.value);
        return 1;
    }

    public int SetProperties(EvlProperty[] list) throws EVLException {
        for (EvlProperty p : list) {
            if (SetProperty(p) != 1) {
                return 0;
            }
        }
        return 1;
    }

    public int GetProperty(EvlProperty property) throws EVLException {
        Integer value = properties.get(property.id);
        property.value = value == null ? 0 : value;
        return 1;
    }

    public int GetProperties(EvlProperty[] list) throws EVLException {
        for (EvlProperty p : list) {
            GetProperty(p);
        }
        return 1;
    }

    public int PhaseOn() throws EVLException {
        phaseOn = true;
        byte[] label = ScanWindow.data();
        if (label != null) {
            phaseOn = false;
            manager.resultArrived(label, ScanWindow.symbology());
        }
        return 1;
    }

    public int PhaseOff() throws EVLException {
        phaseOn = false;
        return 1;
    }

    public int AimStart() throws EVLException {
        aiming = true;
        return 1;
    }

    public int AimStop() throws EVLException {
        aiming = false;
        return 1;
    }
}
