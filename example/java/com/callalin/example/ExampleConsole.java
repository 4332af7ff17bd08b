/*
 * Runs an interactive console inside a Robolectric-booted application, where each line from
 * standard input is either a screen word (views, tap, type, back, screenshot, url) or a reflective
 * constructor or method call whose result can be kept under a name. console first prepares the
 * simulated phone: installed packages, the launcher entry, outside screens and prepared services.
 * It then launches GameActivity and, for every line, calls run, then settle, then prints the
 * requests the StubServer received meanwhile. settle repeatedly calls startedAndFinished, which
 * launches started Activities and services and routes results back to callers. call relies on
 * arguments, literal and fit to turn text into typed values, all sharing the named map.
 */
package com.callalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.stubs.PatchApi;
import com.callalin.stubs.PlayBilling;
import com.callalin.stubs.StubServer;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestActivity;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareActivity;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesAccount;
import com.google.android.gms.games.SignInActivity;
import com.google.android.gms.games.achievement.AchievementsActivity;
import com.google.android.gms.games.leaderboard.LeaderboardsActivity;
import com.google.android.gms.games.video.CaptureOverlayActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The example host's console, run by {@link Main} under Robolectric (which boots the manifest's
 * Application); not a test. It reads lines from standard input until its end: a call of a public
 * static method, or of a named result's method, or a screen word. After each line it runs the main
 * looper and waits, bounded, for the stand-in server to fall quiet, then prints what the server
 * received. The engine's native callbacks are printed through {@link #delivered}: a shadow of the
 * bridge class ({@code @Implements(className = ..., isInAndroidSdk = false)}, each native method an
 * {@code @Implementation} calling delivered) listed in {@code @Config(shadows = ...)} on this class
 * makes Robolectric instrument that class and route its native methods to the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowJavaNXPatcher.class, ShadowNPAForUnreal.class})
public class ExampleConsole {
    // Groups: 1 the optional name to keep the result under, 2 a class name or a kept name, 3 the
    // method, 4 the raw argument text. Because group 2 is greedy, the last dot before the
    // parenthesis splits it from the method, so r = a.b.C.m(1, "x") gives r, a.b.C, m and 1, "x".
    private static final Pattern CALL = Pattern.compile("(?:(\\w+)\\s*=\\s*)?([\\w.$]+)\\.(\\w+)\\s*\\((.*)\\)");
    // Groups: 1 the name the new object is kept under, which is required here, 2 the class, 3 the
    // raw argument text.
    private static final Pattern NEW = Pattern.compile("(\\w+)\\s*=\\s*new\\s+([\\w.$]+)\\s*\\((.*)\\)");
    private static final Object NO = new Object();
    // Length of one settle pass: both the real sleep and the looper's virtual advance.
    private static final long STEP_MS = 50;
    // How long the server must see no new request, with the looper idle, before settle returns.
    private static final long QUIET_MS = 400;
    // Upper limit on one settle in real time; with no traffic, settle returns after about
    // QUIET_MS, far inside this bound.
    private static final long BOUND_MS = 4000;

    // Values kept by "name =" lines, looked up by call as targets and by arguments as tokens. A
    // later line with the same name replaces the value. A name kept as null counts as absent when
    // used as a target, so its text is then tried as a class name.
    private final Map<String, Object> named = new HashMap<>();
    // Controllers of live Activities in launch order; the last one is taken as the caller of each
    // new start, and finishing ones are removed by startedAndFinished.
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // Created services keyed by their class name as the manifest gives it; startedAndFinished
    // sends starts to them, and prepare replaces an entry when its service stops itself.
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What an Activity started for a result hands its caller when it finishes. */
    private final Map<Activity, Runnable> results = new HashMap<>();
    /** The top-level classes built from stubs/, which no typed line may reach. */
    private final Set<String> standIns = new HashSet<>();
    // The launched GameActivity: the default for Activity and Context parameters in fit, and the
    // Activity whose shadow is read for the process's list of starts.
    private Activity game;
    // Records every request it receives in order; each console line prints only the part added
    // since that line began.
    private StubServer server;

    /** What the engine's side receives: a shadow of a native callback hands its call on here. */
    public static void delivered(String callback, Object... args) {
        // Formats the call as name(args), with each value passed through show, so delivered("x",
        // true, 3, "ok") prints < x(true, 3, "ok") and a call with no values prints < x().
        StringJoiner values = new StringJoiner(", ", callback + "(", ")");
        for (Object arg : args) {
            values.add(show(arg));
        }
        System.out.println("< " + values);
    }

    // Everything happens in this one method, so Robolectric provides the Application and the
    // shadows for its whole run; it returns when standard input ends.
    @Test
    public void console() throws Exception {
        // Started before the application does any work, so no early request is lost; its received
        // list is the baseline each line counts from.
        server = StubServer.start();
        // The device's Play Store sells a few products; its purchase screen answers unpaid.
        PlayBilling.install().addProduct("gem.10", "10 gems", 1_990_000L, "USD").addProduct("gem.50", "50 gems", 8_990_000L, "USD")
                .addProduct("starter.pack", "Starter pack", 4_990_000L, "USD");
        // A relative path, resolved against the process's working directory, as are the stubs/
        // roots walked below.
        PatchApi.root = new File("example/patch");
        // Records the fully qualified name of every top-level class under the two roots, e.g.
        // stubs/java/com/x/Y.java becomes com.x.Y, for reachable to reject.
        for (Path root : new Path[] {Paths.get("stubs/java"), Paths.get("stubs/server")}) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".java"))
                        .forEach(file -> standIns.add(root.relativize(file).toString().replace(".java", "").replace(File.separatorChar, '.')));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Google Play services and the Play Store installed.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            // A package info carrying only the name is enough for package lookups to find these
            // two packages installed.
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        // The game Activity is the phone's launcher Activity, as a game's is.
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        // Registering the activity with a MAIN and LAUNCHER filter is what lets
        // getLaunchIntentForPackage below resolve to GameActivity.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The outside screens (stand-ins): Play services' account picker and Play Games' sign-in, achievements, leaderboards and
        // capture overlay; Facebook's login, share and game request in the game's package.
        for (String[] screen : new String[][] {{"com.google.android.gms", GoogleSignInClient.ACTION_SIGN_IN, AccountPickerActivity.class.getName()},
                {"com.google.android.gms", ConnectionResult.ACTION_SIGN_IN, SignInActivity.class.getName()},
                {"com.google.android.gms", "com.google.android.gms.games.VIEW_ACHIEVEMENTS", AchievementsActivity.class.getName()},
                {"com.google.android.gms", "com.google.android.gms.games.VIEW_LEADERBOARDS", LeaderboardsActivity.class.getName()},
                {"com.google.android.gms", "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", CaptureOverlayActivity.class.getName()},
                {app.getPackageName(), LoginManager.LOGIN_ACTION, FacebookActivity.class.getName()},
                {app.getPackageName(), ShareDialog.SHARE_ACTION, ShareActivity.class.getName()},
                {app.getPackageName(), GameRequestDialog.REQUEST_ACTION, GameRequestActivity.class.getName()}}) {
            // Each row is {package, action, class}; registering the component with a filter of
            // just that action lets resolveActivity in startedAndFinished send an implicit intent
            // with that action to the class.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(screen[0], screen[2]));
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(screen[0], screen[2]), new IntentFilter(screen[1]));
        }
        // The game's achievements, as its Play Console defines them.
        PlayGamesAccount.current().defineAchievement("first", "First win", 0);
        PlayGamesAccount.current().defineAchievement("hundred", "Hundred wins", 100);
        // Every service the manifest declares is created and its binder registered before the game
        // starts, so binds made while GameActivity is created already connect.
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            prepare(service.name);
        }
        // Launched first, so its controller sits at the bottom of activities.
        game = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // As Unity's player does for the plug-ins it hosts.
        com.unity3d.player.UnityPlayer.currentActivity = game;
        // The loop ends when readLine returns null at the end of input.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped entirely: no echo, no settle and no server output.
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // Index of the first request belonging to this line, covering both run and settle.
            int seen = server.received.size();
            // A failing line is printed and the loop goes on; an InvocationTargetException is
            // unwrapped so the exception the invoked method threw is shown.
            try {
                run(line.trim());
            } catch (Throwable e) {
                System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // Settles even after a failure, since the line may already have posted work or started
            // screens.
            try {
                settle();
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            // Each new request prints as its method, a space, then host immediately followed by
            // path.
            for (StubServer.Received request : server.received.subList(seen, server.received.size())) {
                System.out.println("server: " + request.method + " " + request.host + request.path);
            }
        }
        // Stopped only once input has ended.
        server.stop();
    }

    private void run(String line) throws Exception {
        // At most three parts, so for type the third part is the whole remaining text, spaces
        // included; tap, screenshot and url re-cut their argument from the full line for the same
        // reason.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "views":
                // Only the topmost window is listed, from its root.
                list(top(), "");
                return;
            case "tap":
                String target = line.substring(words[0].length()).trim();
                // Matches a view whose resource entry name equals the target, or a TextView whose
                // text equals it exactly, searching the top window first.
                tap(find(view -> target.equals(idName(view)) || view instanceof TextView && target.contentEquals(((TextView) view).getText())));
                return;
            case "type":
                // If the id names a container rather than a text view, the first EditText inside
                // it gets the text; with no text given, the field is cleared.
                View field = find(view -> words[1].equals(idName(view)));
                ((TextView) (field instanceof TextView ? field : find(field, view -> view instanceof EditText))).setText(words.length > 2 ? words[2] : "");
                return;
            case "back":
                View top = top();
                // Down and up both go to the top window's root, as a key press reaches the front
                // window.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "screenshot":
                screenshot(line.substring(words[0].length()).trim());
                return;
            case "url":
                // No page is loaded: the first showing WebView's client is asked whether it takes
                // the URL. Only if it declines is the URL pushed into the view's history and the
                // start and finish callbacks run.
                WebView web = (WebView) find(view -> view instanceof WebView);
                WebViewClient client = shadowOf(web).getWebViewClient();
                String url = line.substring(words[0].length()).trim();
                if (client.shouldOverrideUrlLoading(web, url)) {
                    System.out.println("overridden");
                } else {
                    shadowOf(web).pushEntryToHistory(url);
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                    System.out.println("page finished");
                }
                return;
            default:
                // Any other line is a method call or a constructor line.
                call(line);
        }
    }

    /** Runs the main looper on the real clock until it is idle and the server has been quiet a while. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        int count = server.received.size();
        // Runs what the line already posted before the loop measures anything.
        looper.idle();
        while (System.currentTimeMillis() - start < BOUND_MS) {
            // Each pass first handles started and finished screens and services, which may
            // themselves post work or send requests.
            startedAndFinished();
            // Any new request restarts the quiet period; e.g. a request arriving 300 ms in moves
            // the earliest return to about 700 ms.
            if (count != server.received.size()) {
                count = server.received.size();
                quietSince = System.currentTimeMillis();
            } else if (looper.isIdle() && System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            // The real sleep lets other threads, such as the server's, make progress, and
            // advancing the looper by the same step brings delayed messages due.
            Thread.sleep(STEP_MS);
            looper.idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /**
     * Does the system's part for Activities the SDK starts or finishes (a finished one started for
     * a result hands it to the Activity that was on top when it started), and runs the services it
     * starts. A bind records its intent next to the start's, so an intent equal to the one before
     * it is not started twice.
     */
    private void startedAndFinished() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // previous holds the intent handled just before, so filterEquals can spot the repeat a
        // bind leaves; filterEquals compares action, data, type, component and categories but not
        // extras.
        Intent previous = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; previous = intent) {
            // A start without a component, or for a class never prepared, finds no controller and
            // is dropped.
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
            if (service != null && !intent.filterEquals(previous)) {
                // Delivers the intent as a start command with flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // Iterates over a copy of the keys because prepare writes into the map; a service that
        // stopped itself is rebuilt and its binder registered again, so a later bind reaches a
        // fresh instance.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                prepare(name);
            }
        }
        // The process keeps one list of starts, each with its request code (negative for a plain start).
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Drains the whole list before launching anything, and takes each entry off the
        // application's own list too so the two stay in step; starts made by screens launched
        // below are handled on the next pass.
        for (ShadowActivity.IntentForResult start; (start = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            shadowOf(app).getNextStartedActivity();
            started.add(start);
        }
        for (ShadowActivity.IntentForResult start : started) {
            System.out.println("started " + start.intent);
            // An Intent with no component goes to the outside screen (a stand-in's) that resolves it.
            ResolveInfo outside = start.intent.getComponent() == null ? app.getPackageManager().resolveActivity(start.intent, 0) : null;
            // A resolved intent is copied with the resolved class set, leaving the recorded intent
            // unchanged.
            Intent intent = outside == null ? start.intent : new Intent(start.intent).setClassName(outside.activityInfo.packageName, outside.activityInfo.name);
            // An intent that names no component and resolves to nothing is only printed.
            if (intent.getComponent() != null) {
                // The caller is read before launch appends the new screen, so it is the most
                // recently launched live Activity.
                Activity caller = activities.get(activities.size() - 1).get();
                Activity screen = launch(intent);
                // Only starts for a result get a pending hand-back; the Runnable reads the
                // screen's result code and data when it runs at finish, not now.
                if (start.requestCode >= 0) {
                    results.put(screen, () -> shadowOf(caller).callOnActivityResult(start.requestCode,
                            shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
                }
            }
        }
        // A finishing Activity is driven through pause, stop and destroy, then the result it owes
        // is handed to its caller; removing it from results makes that happen only once.
        activities.removeIf(controller -> {
            if (!controller.get().isFinishing()) {
                return false;
            }
            System.out.println("finished " + controller.get().getClass().getName());
            controller.pause().stop().destroy();
            Optional.ofNullable(results.remove(controller.get())).ifPresent(Runnable::run);
            return true;
        });
    }

    /**
     * A service of the manifest, made ready before the SDK binds it: Robolectric hands a bind the
     * binder registered beforehand, where a device would create the service on its start.
     */
    private void prepare(String name) throws ClassNotFoundException {
        // create runs the service's onCreate; onBind is called once here with a null intent, and
        // that binder is what every later bind to the component receives.
        ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, name), service.get().onBind(null));
        // Replaces any earlier controller for the same name.
        services.put(name, service);
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name and must be an Activity,
        // or the cast fails.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Appended before setup, so the new Activity is the last entry once setup returns and is
        // checked for finishing on each settle pass.
        activities.add(controller);
        // setup takes it through create, start, resume and visible, so its window is showing when
        // this returns.
        return controller.setup().get();
    }

    /**
     * {@code [name =] some.Class.method(args)}, {@code [name =] name.method(args)} or, as an engine
     * holds an object it made, {@code name = new some.Class(args)}.
     */
    private void call(String line) throws Exception {
        Matcher created = NEW.matcher(line);
        if (created.matches()) {
            // Constructors are tried in reflection order with widening allowed at once, so the
            // first that fits wins even if a later one would fit exactly.
            List<Object> args = arguments(created.group(3));
            // Loaded and initialised by this class's loader, then checked by reachable before any
            // constructor is examined.
            for (Constructor<?> constructor : reachable(Class.forName(created.group(2), true, getClass().getClassLoader())).getConstructors()) {
                Object[] values = fit(constructor.getParameterTypes(), args, true);
                if (values != null) {
                    // The new object is kept under its name; nothing is printed.
                    named.put(created.group(1), constructor.newInstance(values));
                    return;
                }
            }
            throw new NoSuchMethodException("new " + created.group(2) + " taking " + args);
        }
        Matcher matcher = CALL.matcher(line);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("neither a word nor a call");
        }
        // The text before the last dot is first looked up as a kept name; if found, this is an
        // instance call on that value, otherwise it is a class name and only static methods
        // qualify.
        Object target = named.get(matcher.group(2));
        // reachable also applies to the runtime class of a kept value, so a value whose class
        // comes from stubs/ cannot be called on.
        Class<?> type = reachable(target != null ? target.getClass() : Class.forName(matcher.group(2), true, getClass().getClassLoader()));
        List<Object> args = arguments(matcher.group(4));
        // A first pass without widening lets an exact overload win: m(1) picks m(int) over
        // m(long), and with only m(long) the second pass converts 1 to 1L.
        for (boolean widen : new boolean[] {false, true}) {
            for (Method method : type.getMethods()) {
                // Bridge methods are skipped so a generic override is not matched again through
                // its erased duplicate.
                Object[] values = method.getName().equals(matcher.group(3)) && !method.isBridge()
                        && (target != null || Modifier.isStatic(method.getModifiers())) ? fit(method.getParameterTypes(), args, widen) : null;
                if (values != null) {
                    // Public methods declared in a non-public class fail to invoke unless made
                    // accessible; if that is refused, invoke throws and the line prints the error.
                    method.trySetAccessible();
                    Object result = method.invoke(target, values);
                    // The result is kept even when null; for a void method the kept value is null.
                    if (matcher.group(1) != null) {
                        named.put(matcher.group(1), result);
                    }
                    if (method.getReturnType() != void.class) {
                        // Only non-void results are printed, after "= ".
                        System.out.println("= " + show(result));
                    }
                    return;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + matcher.group(3) + " taking " + args);
    }

    /** The type, unless it is a stand-in's or reflection's, which would reach past the stand-ins' refusal. */
    private Class<?> reachable(Class<?> type) {
        // The name is cut at the first $, so a nested class counts as its top-level class, e.g.
        // com.x.Y$Inner is checked as com.x.Y. Class, any ClassLoader, the reflect and invoke
        // packages and ReflectionHelpers are refused as well.
        String name = type.getName();
        if (standIns.contains(name.replaceAll("\\$.*", "")) || type == Class.class || ClassLoader.class.isAssignableFrom(type)
                || name.startsWith("java.lang.reflect.") || name.startsWith("java.lang.invoke.") || name.equals("org.robolectric.util.ReflectionHelpers")) {
            throw new IllegalArgumentException("the stand-ins are not the host's to call, nor is reflection");
        }
        return type;
    }

    /**
     * The values for these parameters, Activity and Context ones being the game's unless a named one
     * is given, and listener or callback ones printing what they receive; a string fits a JSONObject or List parameter as JSON. Null when
     * the arguments do not fit.
     */
    private Object[] fit(Class<?>[] parameters, List<Object> args, boolean widen) {
        // Walks the parameters in order while next counts the arguments used; returns null on the
        // first mismatch.
        Object[] values = new Object[parameters.length];
        int next = 0;
        for (int i = 0; i < parameters.length; i++) {
            // An Activity or Context parameter consumes an argument only when the next one is an
            // instance of it; otherwise the game is passed and no argument is used.
            if ((parameters[i] == Activity.class || parameters[i] == Context.class)
                    && !(next < args.size() && parameters[i].isInstance(args.get(next)))) {
                values[i] = game;
                continue;
            }
            // A Listener or Callback interface never takes an argument: a printer is always
            // passed, so a kept listener cannot be given there.
            if (parameters[i].isInterface() && parameters[i].getSimpleName().matches(".*(Listener|Callback)")) {
                values[i] = printer(parameters[i]);
                continue;
            }
            // More parameters than arguments means no fit.
            if (next == args.size()) {
                return null;
            }
            Object arg = args.get(next++);
            try {
                // A quoted string becomes a JSONObject for that type, or is read by Gson for a
                // List or array parameter, e.g. "[1,2]" for an int[]; text that does not parse
                // means no fit rather than an error.
                if (arg instanceof String && parameters[i] == JSONObject.class) {
                    arg = new JSONObject((String) arg);
                } else if (arg instanceof String && (parameters[i] == List.class || parameters[i].isArray())) {
                    arg = new Gson().fromJson((String) arg, parameters[i]);
                }
            } catch (JSONException | JsonSyntaxException e) {
                return null;
            }
            // The wrapper of a primitive, e.g. Integer for int; other types stay as they are.
            Class<?> boxed = MethodType.methodType(parameters[i]).wrap().returnType();
            // Null fits any reference type but no primitive; otherwise the value must be an
            // instance of the wrapped type.
            if (arg == null ? parameters[i].isPrimitive() : !boxed.isInstance(arg)) {
                // Widening happens only on the second pass, and only from a Number to long, float
                // or double; a Double widens only to float. So 3 becomes 3L or 3.0, 2.5 becomes
                // 2.5f, and 2.5 for a long does not fit.
                if (!widen || !(arg instanceof Number) || arg instanceof Double && boxed != Float.class
                        || boxed != Long.class && boxed != Double.class && boxed != Float.class) {
                    return null;
                }
                arg = boxed == Long.class ? (Object) ((Number) arg).longValue()
                        : boxed == Float.class ? (Object) ((Number) arg).floatValue() : (Object) ((Number) arg).doubleValue();
            }
            values[i] = arg;
        }
        // Arguments left over also mean no fit.
        return next == args.size() ? values : null;
    }

    /** A listener that prints each call the SDK makes on it, as the host receives it. */
    private static Object printer(Class<?> type) {
        // The proxy answers Object's methods itself: equals by identity, hashCode by identity
        // hash, toString with the interface's simple name. The SDK can therefore keep it in
        // collections or log it without those calls being printed.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Every other call prints as Type.method(args); a call without arguments passes null
            // args, which is replaced by an empty array.
            delivered(type.getSimpleName() + "." + method.getName(), args == null ? new Object[0] : args);
            // Boolean methods answer false and all others null.
            return method.getReturnType() == boolean.class ? (Object) false : null;
        });
    }

    /** Strings in double quotes (with \" and \\), true/false, null, int, long (or nnnL), double and named results. */
    private List<Object> arguments(String text) {
        // Spaces and commas between values are skipped. Example: "a\"b", 3, x gives the string
        // a"b, the Integer 3, and the value kept as x; an unknown bare word fails in literal.
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '"') {
                StringBuilder string = new StringBuilder();
                // Inside quotes, a backslash makes the next character literal, so quotes can
                // appear in strings, and commas need no escape; the closing quote is then skipped.
                for (i++; text.charAt(i) != '"'; i++) {
                    string.append(text.charAt(text.charAt(i) == '\\' ? ++i : i));
                }
                args.add(string.toString());
                i++;
            } else {
                // A bare token runs to the next comma, so a bare value cannot contain a comma, and
                // JSON must be passed as a quoted string.
                int end = text.indexOf(',', i) < 0 ? text.length() : text.indexOf(',', i);
                String token = text.substring(i, end).trim();
                // Kept names take precedence over literals, so a result kept as true hides the
                // literal true.
                args.add(named.containsKey(token) ? named.get(token) : literal(token));
                i = end;
            }
        }
        return args;
    }

    // Turns a bare token into a Boolean, null, an Integer, a Long or a Double.
    private static Object literal(String token) {
        if (token.equals("true") || token.equals("false")) {
            return Boolean.valueOf(token);
        }
        if (token.equals("null")) {
            return null;
        }
        // Digits become an Integer when they fit and carry no L, else a Long: 5 gives 5, 5L gives
        // 5L, and 3000000000 gives a Long.
        if (token.matches("-?\\d+L?")) {
            long value = Long.parseLong(token.replace("L", ""));
            return value == (int) value && !token.endsWith("L") ? (Object) (int) value : (Object) value;
        }
        // Anything else is read as a double, e.g. 1.5; a word that is not a number throws
        // NumberFormatException, which fails the line.
        return Double.parseDouble(token);
    }

    // Formats a value for printing: strings go in double quotes without escaping, and null prints
    // as null.
    private static String show(Object value) {
        if (value instanceof String) {
            return '"' + (String) value + '"';
        }
        // Arrays, primitive ones included, are shown element by element through Array.get, so an
        // int[] of 1 and 2 prints [1, 2].
        if (value != null && value.getClass().isArray()) {
            StringJoiner items = new StringJoiner(", ", "[", "]");
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(show(Array.get(value, i)));
            }
            return items.toString();
        }
        // If Gson throws or overflows the stack, as on a cyclic object graph, the value falls
        // through to String.valueOf.
        try {
            // A result without a text of its own is shown by its fields.
            if (value != null && value.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
                return new Gson().toJson(value);
            }
        } catch (Exception | StackOverflowError e) {
            // shown as it is below
        }
        return String.valueOf(value);
    }

    /**
     * The root views of the visible windows, bottom first. An Activity's own window lies below the
     * dialogs it shows, though it is added after those shown as it starts.
     */
    private static List<View> windows() {
        // Window roots come in the order they were added. Each base application window walks back
        // past the windows just before it that share its token and goes in beneath them: a dialog
        // D shown during Activity A's onCreate is added before A's window, so roots go from [D] to
        // [A, D].
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            int at = roots.size();
            while (window.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && at > 0
                    && ((WindowManager.LayoutParams) roots.get(at - 1).getLayoutParams()).token == window.token) {
                at--;
            }
            // Invisible roots are left out entirely, so nothing is ever compared against them.
            if (root.getVisibility() == View.VISIBLE) {
                roots.add(at, root);
            }
        }
        return roots;
    }

    private static View top() {
        // The last root is the topmost window; with none showing, every screen word fails.
        List<View> roots = windows();
        if (roots.isEmpty()) {
            throw new NoSuchElementException("no window showing");
        }
        return roots.get(roots.size() - 1);
    }

    private static void list(View view, String indent) {
        // A view not shown hides its whole subtree; children print two spaces deeper than their
        // parent.
        if (!view.isShown()) {
            return;
        }
        // Anonymous classes have an empty simple name, so the full name is used instead.
        String name = view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName();
        String id = idName(view) == null ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + name + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        // Null when the view has no id, so list then prints no #id and no search can match it by
        // id.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // An id set in code without a resource gives its number as text, which tap and type
            // then match.
            return Integer.toString(view.getId());
        }
    }

    /** The first showing view that matches, from the top window down. */
    private static View find(Predicate<View> match) {
        List<View> roots = windows();
        // Iterates from the topmost window down, returning the first hit.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), match);
            if (found != null) {
                return found;
            }
        }
        throw new NoSuchElementException("no such view showing");
    }

    private static View find(View view, Predicate<View> match) {
        // Depth-first preorder: a matching container is returned before its children, and views
        // not shown are skipped with their subtrees.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the view, through its window as a touch would go. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Coordinates are taken relative to the window because the event enters at the window's
        // root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one timestamp, so the gesture takes no time.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            // Recycled after dispatch, which hands the event back to the framework's pool.
            event.recycle();
        }
    }

    private static void screenshot(String file) throws Exception {
        // Draws the top window's root at its laid-out size into an ARGB bitmap and writes it as a
        // PNG to the given path, relative to the working directory; a root of zero width or height
        // makes createBitmap throw.
        View root = top();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
