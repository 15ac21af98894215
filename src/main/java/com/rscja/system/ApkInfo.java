/*
 * Holds the description of an Activity to start: package and class name, action, category, MIME
 * type, URI and a list of Intent extras. Every field starts out null and is filled only through
 * its setter, while each nested Extras entry is fixed once it is built.
 */
package com.rscja.system;

import java.util.List;

/**
 * The Activity a key is mapped to (KeyMappingManage.startActivity); null fields are left out.
 */
public class ApkInfo {
    private String packageName;
    private String className;
    private String action;
    private String category;
    private String mimeType;
    private String uri;
    /**
     * Each entry carries its value as a String together with a separate int type code, and nothing
     * in this class converts the value.
     */
    private List<Extras> extras;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<Extras> getExtras() {
        return extras;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up in
     * this object.
     */
    public void setExtras(List<Extras> extras) {
        this.extras = extras;
    }

    /**
     * One Intent extra: key, value, and the value's type code.
     */
    public static class Extras {
        /**
         * These fields are set only by the constructor and have no setters, so an Extras cannot
         * change after it is built.
         */
        private String key;
        private String value;
        private int type;

        public Extras(String key, String value, int type) {
            this.key = key;
            this.value = value;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getTyep() {
            return type;
        }
    }
}
