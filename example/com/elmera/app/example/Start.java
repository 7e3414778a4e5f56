// The React Native host's part and Android's, under Robolectric: starts the app against the device and
// cloud stand-ins, then runs one JSON line from standard input at a time, printing answers as JSON lines.
// System properties: elmera.ssid names the Wi-Fi network the phone starts on (default HomeNet); elmera.store
// names a saved Realm store, as an older version of the app left it, that the app starts with.
package com.elmera.app.example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elmera.app.SplashActivity;
import com.elmera.app.monumentnative.NativeOperationsPackage;
import com.elmera.standin.CloudStandIn;
import com.elmera.standin.DeviceStandIn;
import com.elmera.standin.MediaStoreProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final int STEP_MS = 20;
    private static final int SWIPE_MOVES = 10;
    private static final int ANSWER_MS = 5000;
    private static final int ACTION_MS = 1000;
    private static final String END = "\u0000end";
    private static final Gson GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().disableHtmlEscaping().create();

    private static DeviceStandIn device;
    private static CloudStandIn cloud;
    private static String vmName;

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
    private final List<Screen> screens = new ArrayList<>();
    private ReactApplicationContext context;
    private List<NativeModule> modules;
    private List<ViewManager> managers;
    private View shownView;
    private GoogleMap map;
    private Toast lastToast;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Runs the start under JUnit with System.out sent to stderr, so that stdout holds the session's lines alone. */
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The cloud's address must be set before the application is created; the device's TLS needs the sandbox's crypto.
     * On a phone Retrofit answers on the main thread: it tells a phone by java.vm.name, read when the application first
     * builds a client. OkHttp reads the name too, so it is set up first, and the name is put back once the app runs.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start(new File("stubs/data/cloud.json"));
        System.setProperty("elmera.cloud.url", cloud.url());
        okhttp3.internal.platform.Platform.get();
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        if (device != null) {
            device.shutdown();
        }
        cloud.shutdown();
    }

    @Test
    public void session() throws Exception {
        System.setProperty("java.vm.name", vmName);
        device = DeviceStandIn.start(new File("stubs/data/device.json"));
        Application app = RuntimeEnvironment.getApplication();
        String store = System.getProperty("elmera.store");
        if (store != null) {
            Files.copy(new File(store).toPath(), new File(app.getFilesDir(), "default.realm").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        network("wifi");
        File camera = new File(Files.createTempDirectory("phone").toFile(), "Camera");
        camera.mkdirs();
        for (File picture : new File("stubs/data/content").listFiles()) {
            Files.copy(picture.toPath(), new File(camera, picture.getName()).toPath());
        }
        MediaStoreProvider.folder = camera.getParentFile();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Fresco.initialize(app);
        screens.add(new Screen(Robolectric.buildActivity(SplashActivity.class).setup(), -1));

        context = new ReactApplicationContext(app);
        context.setCurrentActivity(current());
        context.addEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                print("event", eventName, "data", data);
            }
        });
        NativeOperationsPackage reactPackage = new NativeOperationsPackage();
        modules = reactPackage.createNativeModules(context);
        managers = reactPackage.createViewManagers(context);

        BlockingQueue<String> lines = readLines();
        AtomicBoolean never = new AtomicBoolean();
        while (true) {
            String line = lines.poll(STEP_MS, TimeUnit.MILLISECONDS);
            if (line == null) {
                run(STEP_MS, never);
                continue;
            }
            if (line.equals(END)) {
                break;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                JSONObject command = new JSONObject(line);
                if (command.has("action")) {
                    act(command);
                } else {
                    call(command);
                }
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                cause.printStackTrace();
                print("error", String.valueOf(cause), "line", line);
                run(ACTION_MS, never);
            }
        }
        run(ACTION_MS, never);
    }

    private BlockingQueue<String> readLines() {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread("stdin") {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lines.add(END);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** Calls a @ReactMethod by name as RN does, with the trailing callbacks supplied here. */
    private void call(JSONObject command) throws Exception {
        String moduleName = command.getString("module");
        String methodName = command.getString("method");
        JSONArray args = command.optJSONArray("args");
        if (args == null) {
            args = new JSONArray();
        }
        NativeModule module = null;
        for (NativeModule candidate : modules) {
            if (candidate.getName().equals(moduleName)) {
                module = candidate;
            }
        }
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
                method.setAccessible(true);
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
        }

        final String name = moduleName + "." + methodName;
        final AtomicBoolean answered = new AtomicBoolean();
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int callbacks = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                final int index = callbacks++;
                values[i] = new CallbackImpl(new CallbackImpl.Receiver() {
                    @Override
                    public void onInvoke(Object[] callbackArgs) {
                        print("callback", name, "index", index, "args", callbackArgs);
                        answered.set(true);
                    }
                });
            } else if (i >= args.length()) {
                throw new IllegalArgumentException(name + " takes " + (types.length - callbacks) + " arguments");
            } else {
                values[i] = convert(args.get(i), types[i]);
            }
        }
        method.invoke(module, values);
        run(ANSWER_MS, answered);
        printToast();
    }

    private static Object convert(Object value, Class<?> type) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == ReadableArray.class) {
            return array((JSONArray) value);
        }
        if (type == ReadableMap.class) {
            return map((JSONObject) value);
        }
        if (type == String.class) {
            return (String) value;
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == Boolean.class || type == boolean.class) {
            return (Boolean) value;
        }
        throw new IllegalArgumentException("no conversion to " + type.getName());
    }

    private static WritableArray array(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof JSONArray) {
                array.pushArray(array((JSONArray) value));
            } else if (value instanceof JSONObject) {
                array.pushMap(map((JSONObject) value));
            } else {
                array.pushString((String) value);
            }
        }
        return array;
    }

    private static WritableMap map(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        for (String key : iterable(json.keys())) {
            Object value = json.get(key);
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONArray) {
                map.putArray(key, array((JSONArray) value));
            } else if (value instanceof JSONObject) {
                map.putMap(key, map((JSONObject) value));
            } else {
                map.putString(key, (String) value);
            }
        }
        return map;
    }

    private static <T> Iterable<T> iterable(final java.util.Iterator<T> iterator) {
        return new Iterable<T>() {
            @Override
            public java.util.Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /** Does what Android does for the app: activities, clicks, menus, results, services, broadcasts, alarms; and RN's view creation. */
    private void act(JSONObject command) throws Exception {
        String action = command.getString("action");
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean never = new AtomicBoolean();
        switch (action) {
            case "launch": {
                ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
                if (started == null) {
                    throw new IllegalStateException("no activity was started");
                }
                Intent intent = started.intent;
                if (intent.getComponent() == null) {
                    print("screen", null, "intent", intent.getAction(), "extras", intent.getExtras());
                    break;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), started.requestCode));
                context.setCurrentActivity(current());
                shownView = null;
                print("screen", type.getName(), "extras", intent.getExtras());
                break;
            }
            case "click": {
                String id = command.getString("id");
                View view = find(id);
                if (command.has("position")) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int position = command.getInt("position");
                    print("click", id, "position", position, "handled", list.performItemClick(null, position, list.getItemIdAtPosition(position)));
                } else {
                    print("click", id, "handled", view.performClick());
                }
                break;
            }
            case "menu": {
                String id = command.getString("id");
                int itemId = app.getResources().getIdentifier(id, "id", app.getPackageName());
                boolean handled = false;
                WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
                for (String window : windows.getViewRootNames()) {
                    handled = handled || clickMenuItem(windows.getRootView(window), itemId);
                }
                if (!handled) {
                    throw new IllegalArgumentException("no menu item " + id + " is shown");
                }
                print("menu", id);
                break;
            }
            case "result": {
                if (screens.size() < 2) {
                    throw new IllegalStateException("no activity to return from");
                }
                Screen top = screens.remove(screens.size() - 1);
                ShadowActivity shadow = shadowOf(top.controller.get());
                int resultCode = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                top.controller.pause().stop().destroy();
                context.setCurrentActivity(current());
                print("result", resultCode, "requestCode", top.requestCode, "data", data == null ? null : data.getExtras(),
                        "screen", current().getClass().getName());
                context.onActivityResult(current(), top.requestCode, resultCode, data);
                break;
            }
            case "service": {
                Intent intent = shadowOf(app).getNextStartedService();
                if (intent == null) {
                    throw new IllegalStateException("no service was started");
                }
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                print("service", type.getName());
                break;
            }
            case "broadcast":
                app.sendBroadcast(new Intent(command.getString("intent")));
                break;
            case "alarm": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    throw new IllegalStateException("no alarm is scheduled");
                }
                print("alarm", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                alarms.fireAlarm(alarm);
                break;
            }
            case "view": {
                String name = command.getString("manager");
                ViewManager manager = null;
                for (ViewManager candidate : managers) {
                    if (candidate.getName().equals(name)) {
                        manager = candidate;
                    }
                }
                if (manager == null) {
                    throw new IllegalArgumentException("no view manager " + name);
                }
                shownView = manager.createView(new ThemedReactContext(context, current()));
                View mapView = shownView.findViewById(app.getResources().getIdentifier("mapView", "id", app.getPackageName()));
                if (mapView instanceof MapView) {
                    ((MapView) mapView).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                        }
                    });
                }
                print("view", name, "class", shownView.getClass().getName());
                break;
            }
            case "pan": {
                if (map == null) {
                    throw new IllegalStateException("no map was made by view");
                }
                map.moveCameraByGesture(new LatLng(command.getDouble("lat"), command.getDouble("lon")), (float) command.getDouble("zoom"));
                List<Map<String, Object>> shown = new ArrayList<>();
                List<Marker> markers = map.getMarkers();
                for (int i = 0; i < markers.size(); i++) {
                    Map<String, Object> marker = new LinkedHashMap<>();
                    marker.put("index", i);
                    marker.put("lat", markers.get(i).getPosition().latitude);
                    marker.put("lon", markers.get(i).getPosition().longitude);
                    shown.add(marker);
                }
                print("markers", shown);
                break;
            }
            case "tap": {
                int index = command.getInt("marker");
                if (map == null || index >= map.getMarkers().size()) {
                    throw new IllegalStateException("no marker " + index + " is shown");
                }
                print("tap", index);
                map.tapMarker(map.getMarkers().get(index));
                break;
            }
            case "dialog": {
                String button = command.getString("button");
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) {
                    throw new IllegalStateException("no dialog is shown");
                }
                if (!button.equals("positive") && !button.equals("negative")) {
                    throw new IllegalArgumentException("no dialog button " + button);
                }
                int which = button.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
                print("dialog", shadowOf(dialog).getTitle(), "button", button, "handled", dialog.getButton(which).performClick());
                break;
            }
            case "swipe": {
                String id = command.getString("id");
                String direction = command.getString("direction");
                boolean handled = swipe(current(), find(id), direction);
                print("swipe", id, "direction", direction, "handled", handled, "finishing", current().isFinishing());
                break;
            }
            case "network":
                network(command.getString("type"));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                print("network", command.getString("type"));
                break;
            case "screenshot": {
                File file = new File(command.getString("file"));
                Bitmap screen = screenshot(shownView != null ? shownView : current().getWindow().getDecorView());
                try (FileOutputStream png = new FileOutputStream(file)) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
                print("screenshot", file.getPath(), "width", screen.getWidth(), "height", screen.getHeight());
                break;
            }
            case "wait":
                run(command.getInt("ms"), never);
                printToast();
                return;
            default:
                throw new IllegalArgumentException("no action " + action);
        }
        run(ACTION_MS, never);
        printToast();
    }

    private View find(String id) {
        View view = current().findViewById(current().getResources().getIdentifier(id, "id", current().getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " in " + current().getClass().getName());
        }
        return view;
    }

    /** A finger's drag across the middle of the view, over 80% of its width or height, as the window delivers it. */
    private static boolean swipe(Activity activity, View view, String direction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        float dx = 0;
        float dy = 0;
        switch (direction) {
            case "left": dx = -0.8f * view.getWidth(); break;
            case "right": dx = 0.8f * view.getWidth(); break;
            case "up": dy = -0.8f * view.getHeight(); break;
            case "down": dy = 0.8f * view.getHeight(); break;
            default: throw new IllegalArgumentException("no direction " + direction);
        }
        x -= dx / 2;
        y -= dy / 2;
        long down = SystemClock.uptimeMillis();
        boolean handled = touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= SWIPE_MOVES; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            handled &= touch(activity, down, MotionEvent.ACTION_MOVE, x + dx * i / SWIPE_MOVES, y + dy * i / SWIPE_MOVES);
        }
        return handled & touch(activity, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static boolean touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        try {
            return activity.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /** The phone's network: Wi-Fi (its SSID from elmera.ssid), mobile data, or none. */
    private static void network(String type) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSupplicantState(type.equals("wifi") ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        NetworkInfo active = null;
        switch (type) {
            case "wifi":
                shadowOf(wifi).setSSID(System.getProperty("elmera.ssid", "HomeNet"));
                active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                break;
            case "mobile":
                active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
                break;
            case "none":
                break;
            default:
                throw new IllegalArgumentException("no network " + type);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
    }

    /** Draws the view as the screen shows it; a view made by a view manager is laid out over the current window's background. */
    private Bitmap screenshot(View view) {
        View window = current().getWindow().getDecorView();
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, window.getWidth(), window.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = window.getBackground();
        if (view != window && background != null) {
            background.setBounds(0, 0, view.getWidth(), view.getHeight());
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void printToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("toast", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Clicks the item of a shown popup menu's list, as a tap on it does. */
    private static boolean clickMenuItem(View view, int itemId) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    return list.performItemClick(null, i, list.getItemIdAtPosition(i));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickMenuItem(((ViewGroup) view).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Activity current() {
        return screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Lets the main looper run, its clock following real time, until done is set or ms pass; the app's
     * background threads and HTTP calls run on their own.
     */
    private static void run(int ms, AtomicBoolean done) throws InterruptedException {
        for (int waited = 0; waited < ms; waited += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.get()) {
                return;
            }
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** Prints one JSON line of keys and values. */
    private synchronized void print(Object... pairs) {
        Map<String, Object> line = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            line.put((String) pairs[i], json(pairs[i + 1]));
        }
        out.println(GSON.toJson(line));
    }

    /** Plain maps, lists and values for what the app hands RN: RN's maps and arrays, boxed values, collections, bundles. */
    private static Object json(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ReadableMap) {
            return json(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return json(((ReadableArray) value).toArrayList());
        }
        if (value instanceof Bundle) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : ((Bundle) value).keySet()) {
                map.put(key, json(((Bundle) value).get(key)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), json(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(json(item));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(json(Array.get(value, i)));
            }
            return list;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return String.valueOf(value);
    }
}
