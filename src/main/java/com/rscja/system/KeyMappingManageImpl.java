/*
 * Sends key-mapping commands through sendCdmBroadcast, with the command names prefixed km, so
 * launchApplication and sendKeyCode go out as kmLaunchApplication and kmSendKeyCode. startActivity
 * serializes an ApkInfo into an object literal with bare keys and single-quoted values, skips null
 * fields, and sends it after the quoted key code. One lazily created instance keeps the first
 * context it is given.
 */
package com.rscja.system;

import android.content.Context;

import java.util.List;

class KeyMappingManageImpl extends KeyMappingManage {
    private static volatile KeyMappingManageImpl getInstance = null;

    static KeyMappingManageImpl getInstance(Context context) {
        if (getInstance == null) {
            synchronized (KeyMappingManageImpl.class) {
                if (getInstance == null) {
                    getInstance = new KeyMappingManageImpl(context);
                }
            }
        }
        return getInstance;
    }

    private KeyMappingManageImpl(Context context) {
        super(context);
    }

    @Override
    public void clearKeyMapping() {
        sendCdmBroadcast(context, "clearKeyMapping()");
    }

    @Override
    public void launchApplication(String packageName, String keyCode) {
        sendCdmBroadcast(context, "kmLaunchApplication('" + packageName + "','" + keyCode + "')");
    }

    @Override
    public void sendKeyCode(String keyCode, String ctrlCode) {
        sendCdmBroadcast(context, "kmSendKeyCode('" + keyCode + "','" + ctrlCode + "')");
    }

    @Override
    public void startActivity(String keyCode, ApkInfo apkInfo) {
        // The check runs before any text is built, so nothing is sent when it fails.
        if (keyCode == null || apkInfo == null) {
            throw new IllegalArgumentException("Parameters cannot be null!");
        }
        StringBuilder apkInfoJson = new StringBuilder();
        apkInfoJson.append("{");
        // Each field that is present is written as name:'value' and followed by a comma; the last
        // comma is trimmed after all fields are added.
        if (apkInfo.getPackageName() != null) {
            apkInfoJson.append("package:").append("'").append(apkInfo.getPackageName()).append("'").append(",");
        }
        if (apkInfo.getClassName() != null) {
            apkInfoJson.append("className:").append("'").append(apkInfo.getClassName()).append("'").append(",");
        }
        if (apkInfo.getAction() != null) {
            apkInfoJson.append("action:").append("'").append(apkInfo.getAction()).append("'").append(",");
        }
        if (apkInfo.getCategory() != null) {
            apkInfoJson.append("category:").append("'").append(apkInfo.getCategory()).append("'").append(",");
        }
        if (apkInfo.getMimeType() != null) {
            apkInfoJson.append("mimeType:").append("'").append(apkInfo.getMimeType()).append("'").append(",");
        }
        if (apkInfo.getUri() != null) {
            apkInfoJson.append("uri:").append("'").append(apkInfo.getUri()).append("'").append(",");
        }
        List<ApkInfo.Extras> extras = apkInfo.getExtras();
        // A null or empty extras list adds nothing. Each entry records its list position i, its
        // quoted key and value, and a bare type number, e.g. {i:0,key:'k',value:'v',type:1}, with
        // commas only between entries.
        if (extras != null && !extras.isEmpty()) {
            apkInfoJson.append("extras:[");
            for (int i = 0; i < extras.size(); i++) {
                ApkInfo.Extras extra = extras.get(i);
                apkInfoJson.append("{");
                apkInfoJson.append("i:").append(i).append(",");
                apkInfoJson.append("key:").append("'").append(extra.getKey()).append("'").append(",");
                apkInfoJson.append("value:").append("'").append(extra.getValue()).append("'").append(",");
                apkInfoJson.append("type:").append(extra.getTyep());
                apkInfoJson.append("}");
                if (i < extras.size() - 1) {
                    apkInfoJson.append(",");
                }
            }
            apkInfoJson.append("]").append(",");
        }
        // drop the trailing comma left by the last field
        if (apkInfoJson.charAt(apkInfoJson.length() - 1) == ',') {
            // If only package "a" is set, {package:'a', loses its comma and becomes {package:'a'}.
            // If nothing is set, the last character is { and stays, so the result is {}.
            apkInfoJson.deleteCharAt(apkInfoJson.length() - 1);
        }
        apkInfoJson.append("}");

        // The key code is quoted and the object is not, giving e.g.
        // kmStartActivity('K',{package:'a'}).
        sendCdmBroadcast(context, "kmStartActivity('" + keyCode + "'," + apkInfoJson.toString() + ")");
    }
}
