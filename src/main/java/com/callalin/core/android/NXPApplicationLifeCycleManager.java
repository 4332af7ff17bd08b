/*
 * Keeps a list of listeners for Application creation and calls each one when NXPApplicationManager
 * reports onCreate. Listeners register themselves before that dispatch, for example from static
 * initializers. Equal listeners are kept only once.
 */
package com.callalin.core.android;

import android.app.Application;
import android.support.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * App의 LifeCycle callback을 관리한다.
 */
public class NXPApplicationLifeCycleManager {

    private List<ApplicationLifecycleCallbacks> callbacks = new ArrayList<>();

    private NXPApplicationLifeCycleManager() {
    }

    private static class Singleton {
        private final static NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
    }

    public static NXPApplicationLifeCycleManager getInstance() {
        return Singleton.instance;
    }

    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }

    /**
     * Application LifeCycle에 대한 callback을 등록한다.
     * 중복 등록은 안 됨.
     */
    public void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {

        // Equality is checked with equals, so adding an already registered listener does nothing.
        if (!callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public void removeApplicationLifeCycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        this.callbacks.remove(callback);
    }

    /**
     * 등록된 callback에 bypass 방식으로 전달 함.
     */
    void onCreateApplication(Application application) {

        // Iterates a copy, so a listener that adds or removes listeners from inside onCreate
        // changes the list without disturbing this loop.
        List<ApplicationLifecycleCallbacks> callbackList = new ArrayList<>(callbacks);
        for (ApplicationLifecycleCallbacks callback : callbackList) {
            ToyLog.dd("onCreateApplication(). Callback class name : " + callback.getClass().getName());
            callback.onCreate(application);
        }
        callbackList.clear();
    }
}
