/*
 * Stand-in of the Datalogic EVL decoding layer (the engine behind the MobyData decoders), with
 * the members the decoders call. A phase-on reads the label in front of the scan window
 * (ScanWindow): when there is one, a result is queued and the observer notified with the result
 * manager's id; with the window empty nothing is read and the decoder's own timeout ends the scan.
 */
package com.datalogic.iptech.evl;

import com.datalogic.iptech.evl.command.EvlCommandManager;
import com.datalogic.iptech.evl.event.EvlEventManager;
import com.datalogic.iptech.evl.event.EvlEventRegistrationParams;
import com.datalogic.iptech.evl.result.EvlResultManager;
import com.datalogic.iptech.evl.result.EvlResultRegistrationParams;
import com.datalogic.iptech.evl.utils.EVLException;

public class EvlManager {

    private static final EvlManager instance = new EvlManager();

    private IEvlObserver observer;
    private EvlResultManager resultManager;
    private EvlEventManager eventManager;
    private EvlCommandManager commandManager;
    private long nextId = 1;

    public static EvlManager getEvlInstance() {
        return instance;
    }

    /** Answers 1 once created. */
    public synchronized int EVLCreate(IEvlObserver observer) throws EVLException {
        this.observer = observer;
        commandManager = new EvlCommandManager(this);
        return 1;
    }

    public synchronized int EVLDestroy() throws EVLException {
        observer = null;
        resultManager = null;
        eventManager = null;
        commandManager = null;
        return 1;
    }

    public synchronized EvlResultManager CreateResultManager(EvlResultRegistrationParams params) throws EVLException {
        checkCreated();
        resultManager = new EvlResultManager(nextId++);
        return resultManager;
    }

    public synchronized EvlEventManager CreateEventManager(EvlEventRegistrationParams params) throws EVLException {
        checkCreated();
        eventManager = new EvlEventManager(nextId++);
        return eventManager;
    }

    public synchronized EvlCommandManager GetCommandManager() throws EVLException {
        checkCreated();
        return commandManager;
    }

    /** Called by the command manager when a result was read. */
    public void resultArrived(byte[] data, int symbology) {
        IEvlObserver o;
        EvlResultManager r;
        synchronized (this) {
            o = observer;
            r = resultManager;
        }
        if (o != null && r != null) {
            r.add(data, symbology);
            o.NotificationCallback(r.GetID());
        }
    }

    private void checkCreated() throws EVLException {
        if (commandManager == null) {
            throw new EVLException("EVL not created");
        }
    }
}
