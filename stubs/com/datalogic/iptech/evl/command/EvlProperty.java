/*
 * Stand-in of a Datalogic EVL property: an id and its value.
 */
package com.datalogic.iptech.evl.command;

public class EvlProperty {
    public int id;
    public int value;

    public EvlProperty(int id) {
        this.id = id;
    }

    public EvlProperty(int id, int value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
