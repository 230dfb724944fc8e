package com.mivorio.dev497520.app454834;

import android.app.Service;
import android.os.Binder;

/**
 * Hands the bound service itself to the client, which casts it to the class it bound.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return this.service;
    }
}
