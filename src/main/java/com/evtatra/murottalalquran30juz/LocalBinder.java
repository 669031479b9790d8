/*
 * Keeps the service given at construction and returns that same instance from getService, so
 * clients call its methods directly.
 */
package com.evtatra.murottalalquran30juz;

import android.os.Binder;

/**
 * Hands a bound service to a client in the same process.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
