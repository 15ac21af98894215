/*
 * Stand-in of the DAWN (Newland) decoder service tools, with the members the Newland decoders
 * call: they bring the soft engine up and down, start and stop its scans and list its code types.
 */
package com.dawn.decoderapijni;

import com.dawn.decoderapijni.bean.AttrHelpBean;
import com.dawn.decoderapijni.bean.CodeEnableBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceTools {

    private static final ServiceTools instance = new ServiceTools();

    private boolean initialised;
    private boolean scanning;

    public static ServiceTools getInstance() {
        return instance;
    }

    public boolean startInit() {
        initialised = true;
        return SoftEngine.getInstance().Open();
    }

    public boolean startInit(String workDir) {
        return startInit();
    }

    public void deInit() {
        scanning = false;
        initialised = false;
        SoftEngine.getInstance().Close();
    }

    public boolean startScan() {
        if (!initialised || !SoftEngine.getInstance().isOpened()) {
            return false;
        }
        scanning = true;
        SoftEngine.getInstance().scan();
        return true;
    }

    public void stopScan() {
        scanning = false;
    }

    /** Firmware data for the engine: 0 once taken, -1 when there is none or no engine. */
    public int scanUpdate(byte[] data, int length) {
        return initialised && data != null && length > 0 ? 0 : -1;
    }

    public boolean updateFirmware(String path) {
        return initialised && path != null && new File(path).isFile();
    }

    public List<CodeEnableBean> get1DCodeEnableList() {
        return codes("EAN13", "EAN8", "UPCA", "UPCE", "CODE128", "CODE39", "CODE93", "ITF");
    }

    public List<CodeEnableBean> get2DCodeEnableList() {
        return codes("QR", "DM", "PDF417", "AZTEC");
    }

    public List<CodeEnableBean> getOtherCodeEnableList() {
        return new ArrayList<>();
    }

    public List<AttrHelpBean> getAttrHelpsBeans(String codeId) {
        List<AttrHelpBean> list = new ArrayList<>();
        list.add(new AttrHelpBean(codeId, "Enable", SoftEngine.getInstance().ScanGet(codeId, "Enable")));
        return list;
    }

    private List<CodeEnableBean> codes(String... names) {
        List<CodeEnableBean> list = new ArrayList<>();
        for (String name : Arrays.asList(names)) {
            list.add(new CodeEnableBean(name, !"0".equals(SoftEngine.getInstance().ScanGet(name, "Enable"))));
        }
        return list;
    }
}
