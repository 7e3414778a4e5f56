/*
 * Each test gets a fresh DeviceStandIn, a React application context with a SplashActivity, and
 * every module of NativeOperationsPackage indexed by name. One CloudStandIn serves the whole
 * class. Events emitted through the context are recorded as (name, data) pairs for eventsNamed.
 * After each test, stopHost waits for HTTP calls and transaction work to drain, then stops the
 * services and writes default values into the app's static fields by reflection, so no state
 * carries into the next test. await is the shared polling loop used by sync, stopHost and Answer.
 */
package com.elmera.app;

import android.os.Looper;

import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.NativeOperationsPackage;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.TableMigrationManager;
import com.elmera.app.realm.TransactionExecutor;
import com.elmera.app.services.BackgroundWorker;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.elmera.app.utils.ThumbnailDownloader;
import com.elmera.app.utils.upload.UploadManager;
import com.elmera.standin.CloudStandIn;
import com.elmera.standin.DeviceStandIn;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host of every job test: the stand-ins, the RN context with the package's modules, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static CloudStandIn cloud;
    protected DeviceStandIn device;
    protected ReactApplicationContext context;
    protected final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * Events can be added from other threads, hence the synchronized list.
     */
    protected final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    @BeforeClass
    public static void startCloud() throws Exception {
        // Started once per test class; its URL is published as the system property
        // "elmera.cloud.url".
        cloud = CloudStandIn.start(new File("stubs/data/cloud.json"));
        System.setProperty("elmera.cloud.url", cloud.url());
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.shutdown();
    }

    @Before
    public void startHost() throws Exception {
        device = DeviceStandIn.start(new File("stubs/data/device.json"));
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The activity is fully set up first, so modules that need a current activity find one.
        context.setCurrentActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        context.addEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                events.add(new Object[]{eventName, data});
            }
        });
        // Modules are keyed by getName(); a later module with the same name replaces an earlier
        // one.
        for (NativeModule module : new NativeOperationsPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /** The app keeps process-wide caches and singletons; a new process starts without them. */
    @After
    public void stopHost() throws Exception {
        // Waits for both HTTP clients, then for the transaction executor, before anything is shut
        // down under them.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return idle("unsafeClient") && idle("defaultClient");
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TransactionExecutor.isWorking;
            }
        });
        device.shutdown();
        CoreServicesManager.stopForegroundWorker();
        // The Realm is closed only after the waits, so no transaction is still using it.
        RealmOperations.closeRealm();
        // Each name is followed by the value it is reset to.
        reset(MonumentStatics.class, "accessInfo", null, "serial", "", "localIP", "", "clid", "", "isResponding", null,
                "cloudApiKey", "", "volumeAvailability", null, "secretKey", "", "build", 1);
        reset(CoreServicesManager.class, "backgroundWorker", null, "transactionExecutor", null);
        reset(MonumentClientApiProvider.class, "unsafeClient", null, "defaultClient", null);
        reset(TransactionExecutor.class, "localTransactionID", 0, "eventsTransactionID", 0L, "isWorking", false);
        reset(TableMigrationManager.class, "self", null);
        reset(UploadManager.class, "self", null);
        reset(ThumbnailDownloader.class, "isDownloadTaskWorking", false, "thumbnailsToDownload", new ArrayList<>());
        reset(BackgroundWorker.class, "eventsFailCount", 0);
        ApplicationConfigs.isGenericMessageShowing = false;
    }

    /** Calls still running when a test ends would answer into the next test. */
    protected static boolean idle(String clientField) throws Exception {
        Field field = MonumentClientApiProvider.class.getDeclaredField(clientField);
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        // A client that was never built counts as idle.
        return client == null || client.dispatcher().runningCallsCount() == 0;
    }

    private static void reset(Class<?> type, Object... namesAndValues) throws Exception {
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a wrong name throws NoSuchFieldException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = type.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            field.set(null, namesAndValues[i + 1]);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        // An unknown name gives null; a module of another type fails with ClassCastException where
        // the result is assigned.
        return (T) modules.get(name);
    }

    /** Stores what pairing stores: the device's address, a paired client and its secret key, the device's build. */
    protected void pair() {
        MonumentStatics.setLocalIP(context, "127.0.0.1");
        Helper.writeString(context, SetupOperationsModule.CLIENT_ID_KEY, "1");
        Helper.writeString(context, SetupOperationsModule.SECRET_KEY, device.secretKey());
        Helper.writeString(context, LocalStorage.MONUMENT_BUILD_KEY, "545");
    }

    /** Pairs, then polls the device's events until every published transaction is in Realm. */
    protected void sync() throws Exception {
        pair();
        // Zeroing the id makes the "> 0" check below wait for a fetch made by this call.
        TransactionExecutor.eventsTransactionID = 0L;
        CoreServicesManager.getBackgroundWorker().fetchEvents(context, null, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when no transaction is running, a transaction id has been seen, and the
                // stored last transaction id has caught up to it.
                return !TransactionExecutor.isWorking && TransactionExecutor.eventsTransactionID > 0
                        && TransactionExecutor.readLastTransactionID(context) == TransactionExecutor.eventsTransactionID;
            }
        });
    }

    /** Runs the main looper, and lets background threads work, until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the main looper on every poll lets callbacks posted to the main thread run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that is already true
            // returns even after 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** A pair of RN callbacks, success and failure, that remember which one was invoked and with what. */
    public static class Answer {
        /**
         * volatile so the polling thread sees values written by callbacks on other threads.
         */
        public volatile Object[] success;
        public volatile Object[] failure;
        public final Callback ok = new CallbackImpl(new CallbackImpl.Receiver() {
            @Override
            public void onInvoke(Object[] args) {
                success = args;
            }
        });
        public final Callback fail = new CallbackImpl(new CallbackImpl.Receiver() {
            @Override
            public void onInvoke(Object[] args) {
                failure = args;
            }
        });

        /** Waits for either callback; returns the success arguments, or null when failure was invoked. */
        public Object[] await() throws Exception {
            AppTestCase.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return success != null || failure != null;
                }
            });
            // If both callbacks were invoked, the success arguments are returned.
            return success;
        }
    }

    protected List<Object> eventsNamed(String name) {
        List<Object> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock held, or a concurrent add can break the
        // loop.
        synchronized (events) {
            for (Object[] event : events) {
                if (event[0].equals(name)) {
                    found.add(event[1]);
                }
            }
        }
        return found;
    }
}
