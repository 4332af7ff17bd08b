/*
 * Drives the SDK's start-up from the Application's attachBaseContext and onCreate hooks and hands
 * out the Application and its contexts afterwards. onAttachBaseContext keeps the base context,
 * sets up logging and loads classes whose static initializers register lifecycle listeners.
 * onCreate then remembers the Application and initializes preferences, configuration, common
 * preferences and session in that order. It finally notifies the listeners registered with
 * NXPApplicationLifeCycleManager. Both references are weak, so the getters return null before the
 * hooks run or after the objects are collected.
 */
package com.callalin.core.android;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class NXPApplicationManager implements NXPContextInterface {
    private NXPApplicationManager() {
    }

    private static class Singleton {
        private final static NXPApplicationManager instance = new NXPApplicationManager();
    }

    public static NXPApplicationManager getInstance() {
        return Singleton.instance;
    }

    // Application weakReference
    private WeakReference<Application> weakApplication;

    // Context passed to attachBaseContext()
    private WeakReference<Context> weakBaseContext;

    /**
     * base context 없이 attachBaseContext 처리를 수행한다.
     *
     * @param application 대상 Application
     */
    public void onAttachBaseContext(@NonNull Application application) {
        onAttachBaseContext(application, null);
    }

    public void onAttachBaseContext(@NonNull Application application, @Nullable Context baseContext) {
        ToyLog.d("onAttachBaseContext(). baseContext: " + baseContext);

        // A null base context, as passed by the one-argument overload, leaves any earlier
        // reference untouched.
        if (baseContext != null) {
            this.weakBaseContext = new WeakReference<>(baseContext);
        }

        ToyLog.setupLogcatLogger(application.getPackageManager());

        // Must run before onCreate, because the listeners these classes register are only notified
        // if they are already in the list when onCreate dispatches.
        loadClasses();
    }

    /**
     * toy core 초기화 작업을 수행한다.
     */
    public void onCreate(@NonNull Application application) {
        ToyLog.d("onCreate()");

        // Replaces the reference only when a different Application arrives. A repeated call with
        // the same one keeps it.
        if (weakApplication == null || weakApplication.get() != application) {
            if (weakApplication != null) {
                weakApplication.clear();
            }
            weakApplication = new WeakReference<>(application);
        }

        initialize(application);
        // Dispatch comes after initialize, so listeners such as the activity callback manager see
        // preferences and configuration already set up.
        NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);
    }

    private void initialize(Application application) {
        Context appContext = application.getApplicationContext();
        // Preferences come first because NXPApplicationConfigManager.initialize reads a stored
        // configuration from them.
        NXPToyApplicationPreferences.getInstance().initialize(appContext);
        // Passes this manager as the context source, which NXPDefaultApplicationConfig uses when
        // no stored config exists.
        NXPApplicationConfigManager.getInstance().initialize(this);
        NXToyCommonPreferenceController.getInstance().initialize(appContext);
        NXToySessionManager.getInstance().initialize(appContext);
    }

    private void loadClasses() {
        List<String> classNameList = Arrays.asList(
                "com.callalin.platform.test_support.NXPTestHelper",
                "kr.co.callalin.npaccount.stats.NXLog",
                "com.callalin.platform.auth.NXPVKontakte",
                NXPActivityLifecycleCallbackManager.class.getName());

        for (String name : classNameList) {
            try {
                // The one-argument Class.forName loads and initializes the class, running its
                // static block. A class missing from the build throws ClassNotFoundException,
                // which is caught and skipped.
                Class.forName(name);
            } catch (Exception e) {
                // 포함되지 않은 클래스는 무시한다.
            }
        }
    }

    /**
     * Application 객체를 제공한다. onCreate() 호출 전에는 null을 리턴할 수 있다.
     *
     * @return Application 객체
     */
    @Nullable
    public Application getApplication() {
        ToyLog.dd("getApplication()");
        Application application = null;

        if (weakApplication == null) {
            ToyLog.dd("weakApplication is null in getApplication()");
        } else {
            application = weakApplication.get();
        }

        return application;
    }

    /**
     * ApplicationContext를 제공한다.
     *
     * @return ApplicationContext 객체
     */
    @Override
    @Nullable
    public Context getApplicationContext() {
        ToyLog.dd("getApplicationContext()");
        Context applicationContext = null;
        // Null before onCreate has stored the Application, and in that case no context is returned
        // either.
        Application application = getApplication();
        if (application == null) {
            ToyLog.dd("application is null in getApplicationContext()");
        } else {
            applicationContext = application.getApplicationContext();

            if (applicationContext == null) {
                ToyLog.dd("applicationContext is null in getApplicationContext()");
            }
        }

        return applicationContext;
    }

    /**
     * attachBaseContext에서 전달된 Context 객체를 제공한다. 없으면 null을 제공한다.
     *
     * @return base Context 객체
     */
    @Override
    @Nullable
    public Context getBaseContext() {
        ToyLog.dd("getBaseContext()");
        Context baseContext = null;

        // Stays null when onAttachBaseContext was never called or only received a null base
        // context.
        if (weakBaseContext == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
        } else {
            baseContext = weakBaseContext.get();

            if (baseContext == null) {
                ToyLog.dd("baseContext is null in getBaseContext()");
            }
        }

        return baseContext;
    }
}
