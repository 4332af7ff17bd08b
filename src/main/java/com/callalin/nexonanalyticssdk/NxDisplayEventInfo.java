/*
 * Keeps one shared record of the screen's pixel size, density and orientation, and buffers sampled
 * touch events as text lines for an input-event log body. Display data is loaded from an Activity,
 * or reloaded from a Display and Configuration. addTouchEvent filters events by action and appends
 * "time,x,y,flag" strings under touchLock. getInputEventSequeceBody drains that buffer through
 * getEvents and wraps it with the resolution, the orientation and a column header. getInstance
 * must run before addTouchEvent or getEvents, because it is what creates touchLock.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {

    public final static String KEY_DISPLAY_RESOLUTION = "deviceresolution";
    public final static String KEY_DISPLAY_ORIENTATION = "deviceorientation";
    public final static String KEY_TOUCH_EVENT_HEADER = "toucheventheader";
    public final static String KEY_TOUCH_EVENTS = "touchevents";

    public final static String KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";
    public final static String META_KEY_TOUCH_EVENT_ON = "com.callalin.platform.AnalyticsTouchEventOn";

    /**
     * Width in milliseconds of the time windows used to thin move events in addTouchEvent.
     */
    public static final long MOVE_SAMPLING_TIME = 100;
    /**
     * With these defaults only down events are recorded; addTouchEvent drops move and up events
     * while their flags are false.
     */
    private boolean collectMoveEvent = false;
    private boolean collectDownEvent = true;
    private boolean collectUpEvent = false;
    public static boolean touchEventCollectionOn = false;

    private static NxDisplayEventInfo instance = null;
    private String displayOrientation;
    private int displayWidth;
    private int displayHeight;
    private float screenDensity;
    private List<String> touchEvents = new ArrayList<String>();
    /**
     * Created together with the instance in getInstance; it guards appends to touchEvents and the
     * swap of the list in getEvents.
     */
    public static Lock touchLock = null;

    private NxDisplayEventInfo(){}

    /**
     * Creates the single instance and its lock on the first call; later calls return the same
     * object without replacing the lock.
     */
    public static NxDisplayEventInfo getInstance() {
        if(instance == null) {
            instance = new NxDisplayEventInfo();
            touchLock = new ReentrantLock();
        }
        return instance;
    }

    public void loadDisplayInfo(Activity activity) {
        loadResolution(activity.getWindowManager().getDefaultDisplay());
        // Density is read from the system-wide resources rather than the activity's, so this path
        // and reloadDisplayInfo read the same value.
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        loadOrientation(activity.getResources().getConfiguration().orientation);
    }

    public void reloadDisplayInfo(Display display, Configuration configuration) {
        loadResolution(display);
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        if(configuration != null) {
            loadOrientation(configuration.orientation);
        } else {
            // With no configuration, orientation is inferred from the size just loaded: 1920x1080
            // gives LANDSCAPE, while a square 1080x1080 gives PORTRAIT because width must be
            // strictly greater.
            if (displayWidth > displayHeight)
                loadOrientation(Configuration.ORIENTATION_LANDSCAPE);
            else
                loadOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    public void loadResolution(Display display) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // From API 17, getRealMetrics reports the full physical display size. Older versions
            // look up getRawWidth and getRawHeight by reflection instead.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
                displayWidth = displayMetrics.widthPixels;
                displayHeight = displayMetrics.heightPixels;
            } else {
                Method rawHeightMethod = null;
                rawHeightMethod = Display.class.getMethod("getRawHeight");
                Method rawWidthMethod = Display.class.getMethod("getRawWidth");
                try {
                    displayWidth = ((Integer) rawWidthMethod.invoke(display)).intValue();
                    displayHeight = ((Integer) rawHeightMethod.invoke(display)).intValue();
                } catch (IllegalArgumentException e) {
                    NxLogcat.e(e.getMessage());
                } catch (IllegalAccessException e) {
                    NxLogcat.e(e.getMessage());
                } catch (InvocationTargetException e) {
                    NxLogcat.e(e.getMessage());
                }
            }
        } catch (NoSuchMethodException e) {
            NxLogcat.e(e.getMessage());
        }
        NxLogcat.i("Resolution width: " +displayWidth + ", height : " + displayHeight);
    }

    /**
     * Any value other than ORIENTATION_PORTRAIT becomes "LANDSCAPE", including undefined and
     * square.
     */
    public void loadOrientation(int rotation) {
        if (rotation == Configuration.ORIENTATION_PORTRAIT)
            displayOrientation = "PORTRAIT";
        else
            displayOrientation = "LANDSCAPE";
    }

    public void loadScreenDensity(float screenDensityDpi) {
        // Converts dpi into a scale factor relative to 160 dpi using float division, e.g. 480 dpi
        // gives 3.0 and 240 dpi gives 1.5.
        screenDensity = screenDensityDpi / 160;
    }

    /**
     * Returns null rather than an empty map when nothing is buffered. Each call empties the
     * buffer, because getEvents swaps the list out first.
     */
    public Map<String, Object> getInputEventSequeceBody() {
        List<String> inputEvents = getEvents();
        Map<String, Object> inputEventSequenceBody = null;

        if(!inputEvents.isEmpty()) {
            inputEventSequenceBody = new HashMap<String, Object>();
            // Formatted as width x height, e.g. "1080x1920".
            inputEventSequenceBody.put(NxDisplayEventInfo.KEY_DISPLAY_RESOLUTION, getDisplayWidth() + "x" + getDisplayHeight());
            inputEventSequenceBody.put(NxDisplayEventInfo.KEY_DISPLAY_ORIENTATION, getOrientation());
            inputEventSequenceBody.put(NxDisplayEventInfo.KEY_TOUCH_EVENT_HEADER, "time,x,y,event");
            inputEventSequenceBody.put(NxDisplayEventInfo.KEY_TOUCH_EVENTS, inputEvents);
        }

        return inputEventSequenceBody;
    }

    public void addTouchEvent(MotionEvent ev) {
        String touchTypeFlag = "";

        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(!collectDownEvent) {
                return;
            }
            touchTypeFlag = "DN";
        } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            if(!collectMoveEvent) {
                return;
            }

            touchTypeFlag = "MV";
            double moveEventDuplicationRate = (double)MOVE_SAMPLING_TIME;
            // Elapsed time since the gesture's down event, divided into 100 ms windows and
            // truncated. For example, 250 ms gives index 2, which is kept, and 150 ms gives index
            // 1, which is dropped. So only moves in 0–99, 200–299, 300–399… even windows survive.
            double moveEventGeneratingIndex = (int)((ev.getEventTime() - ev.getDownTime()) / moveEventDuplicationRate);

            if((int)moveEventGeneratingIndex % 2 != 0) {
                return;
            }
        } else if(ev.getAction() == MotionEvent.ACTION_UP) {
            if(!collectUpEvent) {
                return;
            }
            touchTypeFlag = "UP";
        } else {
            // Any other action value, such as cancel or secondary-pointer actions, is not
            // recorded.
            return;
        }

        NxLogInfo logInfo = NxLogInfo.getInstance();
        // The timestamp is the log info's base time plus its conversion of the event's uptime. x
        // and y are raw screen coordinates, and the field order matches the "time,x,y,event"
        // header.
        String touchDataLog = (logInfo.getBaseTime() + logInfo.getTargetUpTimeInSdk(ev.getEventTime())) + ",";
        touchDataLog += ev.getRawX() + ",";
        touchDataLog += ev.getRawY() + ",";
        touchDataLog += touchTypeFlag;

        NxLogcat.i("Insert touch Event Data : " + touchDataLog);
        // The string is fully built before the lock is taken, so the lock covers only the append.
        touchLock.lock();
        try {
            touchEvents.add(touchDataLog);
        } finally {

            touchLock.unlock();
        }
    }

    public List<String> getEvents() {
        List<String> cachingTouchEvents = null;
        touchLock.lock();
        try {
            // Hands the current list to the caller and installs a fresh one. Later appends never
            // touch the returned list, and each event is returned at most once.
            cachingTouchEvents = touchEvents;
            touchEvents = new ArrayList<String>();
        } finally {
            touchLock.unlock();
        }
        return cachingTouchEvents;
    }

    public String getOrientation() {
        return displayOrientation;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

}
