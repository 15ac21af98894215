/*
 * Stand-in of the Datalogic EVL observer: told the id of the manager that has something to read.
 */
package com.datalogic.iptech.evl;

public interface IEvlObserver {
    void NotificationCallback(long id);
}
