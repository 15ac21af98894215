package com.rscja.deviceapi.interfaces;

/**
 * Receives each report of a multi-tag locate.
 */
public interface ITagLocationCallback<T> {
    void tagLocationCallback(T info);
}
