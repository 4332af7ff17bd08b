/*
 * Java side of a native protection library: the shared instance loads the "ngsm" library, forwards
 * init, resume, run and pause to native methods, and gets results and abuse reports back through
 * public callbacks. ngsmInit must come first, since it stores the Activity and Context that
 * dialogs and finishGame use. Init and run results go to the listeners saved by the latest
 * ngsmInit and ngsmRun calls. The secure-data natives return long handles that the NgsmSecuData
 * subclasses use through getInst().
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm {
    static final String VERSION = "3.0.0";
	/**
	 * Created when the class loads, so the constructor's loadLibrary has run before any native
	 * method is reached through getInst().
	 */
	private static Ngsm _instance = new Ngsm();
    private Activity m_Activity;
    private Context m_Context;
    private Lock m_Lock= new ReentrantLock();
    private OnInitListener m_initListener;
    private OnRunListener m_runListener;

	public static Ngsm getInst() {
		return _instance;
	}

	// Constructor
	public Ngsm() {
		System.loadLibrary("ngsm");
	}

    public String getVersion(){
        return Ngsm.VERSION;
    }

    public String getNativeVersion(){
        return this.ngsmNativeVersion();
    }

	public void ngsmLoad() {
        Log.i("NGSM", "NGSM_LOAD : Ngsm_AOS_v" + Ngsm.VERSION);
	}

	public void ngsmInit(Activity activity, int npaServiceId, OnInitListener listener) {

        // A null activity or a zero service id is rejected with code 1 before any state is stored.
        // A null listener is allowed, and then nothing is reported.
        if (activity == null || npaServiceId == 0) {
            if (listener != null) {
                listener.onInit(new NgsmResult(1, "invalid parameters."));
            }
            return;
        }

        m_Activity = activity;
        m_Context = m_Activity.getBaseContext();
        m_initListener = listener;

        Log.i("NGSM", "NGSM_SDK_VERSION : Ngsm_AOS_v" + Ngsm.VERSION);
        final String nativeVersion = this.ngsmNativeVersion();
        // The toast appears only when the native version string contains "_dbg". It is posted
        // through runOnUiThread because a Toast must be shown from the UI thread.
        if (nativeVersion.contains("_dbg")) {
            m_Activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(m_Context,  "protected by NGSM v" + nativeVersion , Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The shared instance is passed, rather than this, so that native code has an object on
        // which to call the callbacks below.
        ngsmNativeInit(m_Activity, m_Context, getInst(), npaServiceId);
	}

	public void ngsmResume() {
        ngsmNativeResume();
	}

	public void ngsmRun(String npaCode, String npaSN, OnRunListener listener) {

        // A null or empty code or serial is rejected with code 1, and the native run never starts.
        if (npaCode == null || npaCode.isEmpty() || npaSN == null || npaSN.isEmpty()) {
            if (listener != null) {
                listener.onRun(new NgsmResult(1, "invalid parameters."));
            }
            return;
        }

        // Each call replaces the previous listener, so only the latest one hears onRunComplete.
        m_runListener = listener;
        ngsmNativeRun(npaCode, npaSN);
	}

	public void ngsmPause() {
        ngsmNativePause();
	}

	public void onAbuseDetect(int nAbuseCode, String strAbuseMsg, boolean bExit) {

        // An Activity that implements OnAbuseListener gets the report by reflection, and bExit is
        // not passed to it. If that call fails, the built-in dialog is shown instead.
        if (m_Activity instanceof OnAbuseListener) {
            boolean bSuccess = ShowMsgBoxFromGame(nAbuseCode, strAbuseMsg, "onAbuseDetected");
            if (bSuccess == true)
                return;
        }

        this.ShowMsgBox(strAbuseMsg, bExit);

	}

    // Called from native code.
    public void onInitComplete(int nErrCode) {
        if (m_initListener != null) {
            // The text is the same whatever nErrCode is, so listeners must read the code, not the
            // message.
            m_initListener.onInit(new NgsmResult(nErrCode, "ngsm initialize fail."));
        }
    }

    // Called from native code.
    public void onRunComplete(int nErrCode) {
        if (m_runListener != null) {
            m_runListener.onRun(new NgsmResult(nErrCode, "ngsm running fail."));
        }
    }

	private boolean ShowMsgBoxFromGame(int abuseCode , String strAbuseMsg , String strMethod) {

		boolean bSuccess = false;
		try {
			Class[] types = new Class[2];
			types[0] = int.class;
			types[1] = String.class;

            // getMethod finds only public methods, inherited ones included, with exactly the (int,
            // String) signature. Any lookup or invocation exception, including one thrown by the
            // game's handler, is caught and becomes false.
            Method method = m_Activity.getClass().getMethod(strMethod, types);

			method.invoke(m_Activity, abuseCode, strAbuseMsg);
			bSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}

	private void ShowMsgBox(final String strAbuseMsg , final boolean bExit) {
        // The click handler runs later on the UI thread and reads the value captured for its own
        // dialog.
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
				// An empty message is replaced by "SecurityEvent". Because the dialog is not
				// cancelable, OK is the only way to close it and the only path to finishGame and
				// the unlock.
				builder.setMessage( strAbuseMsg.length() == 0 ? "SecurityEvent" : strAbuseMsg )
                        .setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {
                                if (bExit) {
                                    finishGame();
                                }
                                try {
                                    // unlock throws IllegalMonitorStateException when the current
                                    // thread holds no lock, and the catch absorbs it.
                                    m_Lock.unlock();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                // Each dialog shown takes one hold on m_Lock, matched by the unlock in its OK
                // handler. ReentrantLock counts holds per thread, so repeated tryLock calls on the
                // UI thread succeed.
                if (m_Lock.tryLock()) {
                    builder.show();
                }
            }
        });
	}

    private void finishGame() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Activity.startActivity(i);

        // kill the process after a short delay
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

	/**
	 * Native method declaration
	 */
	private native void ngsmNativeInit(Activity activity, Context context, Ngsm ngsmObject, int npaServiceId);

    private native void ngsmNativeRun(String npaCode, String npaSN);

    private native void ngsmNativePause();

    private native void ngsmNativeResume();

    private native String ngsmNativeVersion();

    public native void ngsmNativeReleaseSecuData(long secuHandle);
    public native void ngsmNativeReleaseSecuDataAll();

    /**
     * Returns a handle for a new value of the kind given by EJavaDataType (1, 2 or 3). The get,
     * set, add and sub calls below take that handle.
     */
    public native long ngsmNativeCreateSecuData(int secuDataType);
    public native long ngsmNativeGetSecuData(long secuHandle);
    public native float ngsmNativeGetSecuDataFloat(long secuHandle);
    public native double ngsmNativeGetSecuDataDouble(long secuHandle);
    public native boolean ngsmNativeSetSecuData(long secuHandle, long lValue);
    public native boolean ngsmNativeSetSecuDataFloat(long secuHandle, float fValue);
    public native boolean ngsmNativeSetSecuDataDouble(long secuHandle, double dValue);
    public native boolean ngsmNativeAddSecuDataFloat(long secuHandle, float fValue);
    public native boolean ngsmNativeAddSecuDataDouble(long secuHandle, double dValue);
    public native boolean ngsmNativeSubSecuDataFloat(long secuHandle, float fValue);
    public native boolean ngsmNativeSubSecuDataDouble(long secuHandle, double dValue);
    public native boolean ngsmNativeAddSecuData(long secuHandle, long lValue);
    public native boolean ngsmNativeSubSecuData(long secuHandle,long lValue);

    /***
     *
     * interface definition
     *
     */

    public interface OnInitListener {
        void onInit(NgsmResult result);
    }

    public interface OnRunListener {
        void onRun(NgsmResult result);
    }

    /**
     * onAbuseDetect looks up the method by the name "onAbuseDetected" with (int, String), so
     * renaming this method breaks that path.
     */
    public interface OnAbuseListener {
        void onAbuseDetected(int abuseCode, String abuseMsg);
    }
}
