/*
 * Fans Android activity lifecycle events out to any number of observers through a single callback
 * registered on the Application. When the class is loaded, its static initializer hands a listener
 * to NXPApplicationLifeCycleManager. When that manager dispatches Application creation, the
 * listener calls registerToApplication, which registers the forwarding callback once. Observers
 * added with addActivityLifecycleCallbacks then receive each activity event in the order they were
 * added.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NXPActivityLifecycleCallbackManager {
    /**
     * Copy-on-write list: each dispatch loop iterates a snapshot, so an observer that adds or
     * removes observers while handling an event does not break the loop. The change takes effect
     * from the next event.
     */
    private final List<Application.ActivityLifecycleCallbacks> activityLifecycleObserverList = new CopyOnWriteArrayList<>();
    /**
     * Set once by registerToApplication. Non-null means the forwarding callback is already
     * registered, so later calls are skipped.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks; // only 1

    private NXPActivityLifecycleCallbackManager() {
    }

    private static NXPActivityLifecycleCallbackManager instance;
    /**
     * Creates the singleton lazily on first call, with the class lock guarding the creation.
     */
    public static NXPActivityLifecycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Declared above the static block so it is already assigned when that block registers it,
     * because static initializers run in textual order.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback =
            new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXPActivityLifecycleCallbackManager. application:" + application);
            NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(application);
        }
    };

    static {
        // Runs when the class is initialized, e.g. through Class.forName in
        // NXPApplicationManager.loadClasses, so the listener is in place before the Application's
        // onCreate dispatch.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * application에 callback을 등록함.
     * 한번만 등록 됨.
     * application의 life cycle callback으로 들어 오는 activity에 대한 life cycle을 관찰 하여
     * 처리 해야 하는 객체는 다른 곳에서 처리 리스너로 등록해서 사용 가능하게 만들어야 함.
     *
     * @param application 등록 하고자 하는 application 객체
     */
    public void registerToApplication(@NonNull Application application) {

        // A null application only logs and leaves the forwarding callback unset, so a later call
        // with a real application can still register it.
        if (application == null) {
            ToyLog.d("In registerToApplication, application param is null.");
        } else if (lifeCycleCallbacks == null) {
            // One anonymous callback relays each of the seven lifecycle methods: it logs the
            // event, then calls the same method with the same arguments on every observer.
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ToyLog.d("onActivityCreated(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.d("onActivityStarted(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ToyLog.d("onActivityResumed(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ToyLog.d("onActivityPaused(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ToyLog.d("onActivityStopped(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ToyLog.d("onActivitySaveInstanceState(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ToyLog.d("onActivityDestroyed(). activity:" + activity);

                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityDestroyed(activity);
                    }
                }
            };
            ToyLog.d("Register ActivityLifeCycle to application.");
            // From here on the Application invokes the forwarding callback for every activity. An
            // application passed in a later call is not registered.
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);

        } else {
            ToyLog.d("lifecycleCallback is already added.");
        }
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Duplicates are decided by equals, so the same observer is notified at most once per
        // event.
        if (activityLifecycleObserverList.contains(callback)) {
            ToyLog.d("Already exist. callback:" + callback);
        } else {
            activityLifecycleObserverList.add(callback);
        }
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleObserver) {
        // Removes the first equal entry. An observer that is not in the list is ignored.
        this.activityLifecycleObserverList.remove(activityLifecycleObserver);
    }
}
