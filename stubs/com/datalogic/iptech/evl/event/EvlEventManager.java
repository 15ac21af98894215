/*
 * Stand-in of the Datalogic EVL event manager: the engine's events, read until 0.
 */
package com.datalogic.iptech.evl.event;

import com.datalogic.iptech.evl.utils.EVLException;

import java.util.ArrayDeque;

public class EvlEventManager {
    private final long id;
    private final ArrayDeque<Integer> events = new ArrayDeque<>();

    public EvlEventManager(long id) {
        this.id = id;
    }

    public long GetID() {
        return id;
    }

    public synchronized int GetEvent() throws EVLException {
        Integer event = events.poll();
        return event == null ? 0 : event;
    }
}
