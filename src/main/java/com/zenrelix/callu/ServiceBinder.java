/*
 * Hands a RecordService to bound clients through a weak reference, so getService returns null
 * before setService is called or once the service has been collected.
 */
package com.zenrelix.callu;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {
    private WeakReference<RecordService> service;

    public ServiceBinder() {
    }

    public RecordService getService() {
        if (service == null) {
            return null;
        }

        return service.get();
    }

    public void setService(RecordService service) {
        this.service = new WeakReference<RecordService>(service);
    }
}
