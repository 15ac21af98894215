/*
 * Holds one simple RFID read result: an id string, a type string, an optional raw id byte array
 * and a data string that can be updated later.
 */
package com.rscja.deviceapi.entity;

public class SimpleRFIDEntity {
    private String id;
    private String type;
    /**
     * Starts as an empty string, so getData() never returns null unless setData(null) is called.
     */
    private String data = "";

    private byte id_buff[];

    public SimpleRFIDEntity(String id, String type, byte id_buff[]) {
        this.id = id;
        this.type = type;
        this.id_buff = id_buff;
    }
    /**
     * The two-argument form leaves the raw id buffer null, so getIdBytes() returns null for such
     * instances.
     */
    public SimpleRFIDEntity(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public byte[] getIdBytes(){
        return id_buff;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The type is appended only when it is non-null and non-empty. For example, id "A1" with type
     * "" gives "ID:A1".
     */
    @Override
    public String toString() {
        String showText = "ID:" + id;
        if (type != null && type.length() > 0) {
            showText += ("   " + "TYPE:" + type);
        }
        return showText;
    }

}
