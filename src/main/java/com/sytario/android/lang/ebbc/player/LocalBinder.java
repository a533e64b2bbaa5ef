/*
 * Binder returned by the service's onBind, giving in-process clients direct access to the service.
 */
package com.sytario.android.lang.ebbc.player;

import android.os.Binder;

public class LocalBinder extends Binder {
    final AudioBookPlayerServicev2 service;

    public LocalBinder(AudioBookPlayerServicev2 service) {
        this.service = service;
    }

    public AudioBookPlayerServicev2 getService() {
        return service;
    }
}
