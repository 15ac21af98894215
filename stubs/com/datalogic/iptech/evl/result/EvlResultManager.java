/*
 * Stand-in of the Datalogic EVL result manager: the decode results, read until null.
 */
package com.datalogic.iptech.evl.result;

import com.datalogic.iptech.evl.utils.EVLException;

import java.util.ArrayDeque;

public class EvlResultManager {
    private final long id;
    private final ArrayDeque<EvlResult> results = new ArrayDeque<>();

    public EvlResultManager(long id) {
        this.id = id;
    }

    public long GetID() {
        return id;
    }

    public synchronized EvlResult GetResult() throws EVLException {
        return results.poll();
    }

    public synchronized void add(byte[] data, int symbology) {
        EvlResult r = new EvlResult();
        r.stringValue = data;
        r.stringLength = data.length;
        r.symbology = symbology;
        results.add(r);
    }
}
