/*
 * Receives the install-referrer broadcast, logs the referrer extra and the ordered-broadcast
 * state, then passes the same intent on to other receivers. The targets come from meta-data
 * declared on this receiver's own manifest entry: each value is a class name that is loaded,
 * instantiated and given the unchanged context and intent.
 */
package com.callalin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;

import java.util.Set;

public class NXPInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        ToyLog.dd("isOrderedBroadCast:" + isOrderedBroadcast() + ", resultCode:" + getResultCode() + ", resultData:" + getResultData());
        ToyLog.dd("onReceive Context:" + context + " intent:" + intent);
        ToyLog.dd("referrer:" + referrer);

        dispatchEvent(context, intent);
    }

    private void dispatchEvent(Context context, Intent intent) {
        if(intent == null) {
            ToyLog.d("intent is null in dispatchEvent");
            return;
        }

        try {
            ToyLog.dd("componentName:" + intent.getComponent());
            PackageManager packageManager = context.getPackageManager();
            // Looks up the manifest entry of the component the intent was addressed to, with its
            // meta-data included; a NameNotFoundException here ends dispatch and is only logged.
            ActivityInfo receiverInfo = packageManager.getReceiverInfo(intent.getComponent(), PackageManager.GET_META_DATA);

            // no forwarding receivers declared
            if (receiverInfo.metaData == null) {
                return;
            }

            Set<String> keys = receiverInfo.metaData.keySet();

            // Each meta-data value must name a BroadcastReceiver subclass with a public
            // no-argument constructor. Any exception in loading, casting, construction or its
            // onReceive is caught for that entry alone, so one bad entry does not stop the rest.
            for (String key : keys) {
                String className = receiverInfo.metaData.getString(key);
                ToyLog.dd("meta key:" + key + " , meta value:" + className);
                try {
                    Class<?> clz =  Class.forName(className);
                    BroadcastReceiver receiver = (BroadcastReceiver)clz.newInstance();
                    if(receiver != null) {
                        receiver.onReceive(context, intent);
                    }
                } catch(Exception ex) {
                    ToyLog.dd("BroadcastReceiver class not found. name:" + className);
                }
            }
        } catch(PackageManager.NameNotFoundException ex) {
            ToyLog.dd("Package name not found. error:" + ex.toString());
        }

    }
}
