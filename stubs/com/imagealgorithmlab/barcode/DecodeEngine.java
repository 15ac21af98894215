/*
 * Stand-in of the IA (CoAsia) decode engine, with the members the CoAsia decoders call. Its
 * licence check stays in force: init refuses every key, and an engine without a licence decodes
 * no symbol (see camera.DecoderLibrary).
 */
package com.imagealgorithmlab.barcode;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class DecodeEngine {

    private static boolean licensed;
    private static int scanner;
    private static final Map<String, Integer> codeTypes = new LinkedHashMap<>();

    static {
        for (String code : new String[]{"EAN13", "EAN8", "UPCA", "UPCE", "CODE128", "CODE39", "QR", "DATAMATRIX", "PDF417"}) {
            codeTypes.put(code, 1);
        }
    }

    /** Activates the engine with a licence key; no key is accepted here. */
    public static synchronized boolean init(Context context, String key) {
        licensed = false;
        return licensed;
    }

    public static synchronized boolean isLicensed() {
        return licensed;
    }

    public static synchronized boolean setCodeTypeOnAndOff(String codeName, int isOn) {
        if (!codeTypes.containsKey(codeName)) {
            return false;
        }
        codeTypes.put(codeName, isOn);
        return true;
    }

    public static synchronized SymbologySettingItem[] GetCodeTypeList() {
        SymbologySettingItem[] items = new SymbologySettingItem[codeTypes.size()];
        int i = 0;
        for (Map.Entry<String, Integer> e : codeTypes.entrySet()) {
            items[i++] = new SymbologySettingItem(e.getKey(), e.getValue());
        }
        return items;
    }

    public static void setScanner(int scannerId) {
        scanner = scannerId;
    }

    public static String getAEVersion() {
        return "AE " + scanner;
    }

    public static String getDecodeLibVersion() {
        return "IAL " + scanner;
    }
}
