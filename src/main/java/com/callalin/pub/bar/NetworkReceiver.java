/*
 * Forwards every received broadcast to the listener without reading the intent, so the listener
 * must check connectivity itself. The listener is fixed at construction for the receiver's whole
 * lifetime.
 */
package com.callalin.pub.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NXPatcherDownloadService for connectivity changes; it hands every change to the
 * service, which decides whether the network is usable.
 */
class NetworkReceiver extends BroadcastReceiver {
    private final NXPatcherDownloadService.NetworkChangeListener listener;

    NetworkReceiver(NXPatcherDownloadService.NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkChanged();
    }
}
