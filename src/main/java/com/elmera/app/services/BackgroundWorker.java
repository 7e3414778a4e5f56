/*
 * Polls the server for events, either from an hourly alarm or from a foreground Handler loop, and
 * reacts to each response. The alarm path enters through onReceive, which queues an events request
 * and a remote access-info request. A successful events response publishes reachability and volume
 * availability, forwards events to the JavaScript side through Helper.sendNativeEvent, and
 * compares the server's last transaction id with the local one to fetch the missing transactions.
 * The fail counter, the MonumentStatics fields and the TransactionExecutor flags are static, so
 * every instance and caller shares them.
 */
package com.elmera.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.elmera.app.ApplicationConfigs;
import com.elmera.app.CoreServicesManager;
import com.elmera.app.api.models.client.Event;
import com.elmera.app.api.models.client.EventAction;
import com.elmera.app.api.models.client.EventType;
import com.elmera.app.api.models.client.GetEventsResponse;
import com.elmera.app.api.models.client.Transaction;
import com.elmera.app.api.models.server.AccessInfo;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.api.retrofit.MonumentCloudApiProvider;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.realm.TableMigrationManager;
import com.elmera.app.realm.TransactionExecutor;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundWorker extends BroadcastReceiver {
    /**
     * Minutes between alarm runs; scheduleWorker multiplies this by 60 * 1000, giving 3,600,000
     * ms.
     */
    final int BACKGROUND_WORKER_INTERVAL = 60; // minutes
    /**
     * Delay in ms before the foreground Handler reruns its Runnable; fetchEvents uses it after
     * both success and failure.
     */
    public final int FOREGROUND_WORKER_INTERVAL = 3000; // ms
    String TAG = "BackgroundWorker";

    /**
     * Counts consecutive failed event requests across all instances; any response resets it to 0,
     * even one whose body is null.
     */
    public static int eventsFailCount = 0;
    /**
     * With a threshold of 2, a single failure marks the server unreachable only while isResponding
     * is still null; a second consecutive failure always does.
     */
    public static int EVENTS_REQ_FAIL_TRESHOLD = 2;

    /**
     * Runs when the alarm set in scheduleWorker fires, holding a partial wake lock while the event
     * and access-info requests are queued.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // Uses the shared worker from CoreServicesManager rather than this receiver instance; the
        // null handler and runnable mean no foreground rescheduling happens.
        BackgroundWorker backWorker = CoreServicesManager.getBackgroundWorker();
        backWorker.fetchEvents(context, null, null);
        backWorker.fetchRemoteAccessInfo(context);
        wl.release();
    }

    /**
     * The first run fires right away, because the start time is now, and then repeats every hour;
     * RTC_WAKEUP wakes the device for each run.
     */
    public void scheduleWorker(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, BackgroundWorker.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                BACKGROUND_WORKER_INTERVAL * 60 * 1000, // *60*1000 -> 60 minutes
                pi);
        Log.d(TAG, "scheduleWorker");
    }

    /**
     * Rebuilds the same PendingIntent (request code 0, same component) so it matches the one
     * scheduleWorker registered, letting cancel remove that alarm.
     */
    public void cancelSchedules(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, BackgroundWorker.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmManager.cancel(pi);
    }

    /**
     * Asks for the transactions after the last one stored locally and hands any non-empty result
     * to the TransactionExecutor, together with the flag saying whether more remain. Null or empty
     * bodies and failures only log; for example, a stored id of 41 gives a request starting at 42.
     */
    public void fetchTransactions(final Context context, final Boolean hasMoreTransactionsToExecute) {
        MonumentClientApiProvider clientApiProvider = new MonumentClientApiProvider(context);
        final int lastTransactionID = TransactionExecutor.readLastTransactionID(context);
        Call<List<Transaction>> listMyTransactions = clientApiProvider.getApiService().getTransactions(lastTransactionID + 1); // starts from next lastTransactionID

        listMyTransactions.enqueue(new Callback<List<Transaction>>() {
            @Override
            public void onResponse(Call<List<Transaction>> call, Response<List<Transaction>> response) {
                List<Transaction> resTransactions = response.body();
                if (resTransactions != null && resTransactions.size() > 0) {
                    Log.d(TAG, resTransactions.size() + " Transactions Fetched!");
                    CoreServicesManager.getTransactionExecutor(context).execute(resTransactions, hasMoreTransactionsToExecute);
                }
            }

            @Override
            public void onFailure(Call<List<Transaction>> call, Throwable t) {
                Log.e(TAG, "Transactions Fetch Failed!");
            }
        });
    }

    /**
     * With a Handler and Runnable this acts as one step of a foreground polling loop: both
     * callbacks repost the runnable after 3000 ms. The exception is a successful response that
     * starts a table migration, which ends the loop.
     */
    public void fetchEvents(final Context context, final Handler foregroundHandler, final Runnable runnable) {
        MonumentClientApiProvider clientApiProvider = new MonumentClientApiProvider(context);
        Call<GetEventsResponse> getEventsReq = clientApiProvider.getApiService().getEvents();

        getEventsReq.enqueue(new Callback<GetEventsResponse>() {
            @Override
            public void onResponse(Call<GetEventsResponse> call, Response<GetEventsResponse> response) {
                // Any HTTP response counts as reaching the server for the fail counter, even an
                // error status whose body is null.
                eventsFailCount = 0;
                GetEventsResponse res = response.body();
                // Without a body, connectivity, volumes, events and transactions are left
                // unchanged, but the loop can still be rescheduled below.
                if (res != null) {
                    notifyMonumentConnectivity(true);
                    processAvaliableVolumes(res.getAvailableVolumes());
                    processEvents(res.getEvents(), context);
                    processTransactions(context, res.getLastTransactionId());
                }
                // The migration check is evaluated before the handler null check, so the alarm
                // path, whose handler is null, can also start a migration.
                if (checkTableMigrationIsNotNeeded(context) && foregroundHandler!= null) {
                    foregroundHandler.postDelayed(runnable, FOREGROUND_WORKER_INTERVAL);
                }
            }

            @Override
            public void onFailure(Call<GetEventsResponse> call, Throwable t) {
                Log.e(TAG, "fail fetch events");
                eventsFailCount++;
                if (eventsFailCount >= EVENTS_REQ_FAIL_TRESHOLD || MonumentStatics.isResponding == null) {
                    notifyMonumentConnectivity(false);
                }
                // A failure reschedules the loop without checking for a table migration.
                if(foregroundHandler != null) {
                    foregroundHandler.postDelayed(runnable, FOREGROUND_WORKER_INTERVAL);
                }
            }
        });
    }

    // returns false when a table migration has been started
    private boolean checkTableMigrationIsNotNeeded(Context context) {
        // No migration is started here while TransactionExecutor is working; the check then
        // reports that none is needed, so the loop continues.
        if (!TableMigrationManager.getInstance(context).areThereAnyFieldsToMigrate() || TransactionExecutor.isWorking)
            return true;
        Log.d("TableMigrationManager", "Found fields to migrate.");
        TableMigrationManager.getInstance(context).startMigration();
        return false;
    }

    /**
     * Records the server's latest id for the executor even while it is busy, and fetches the gap
     * only when the executor is idle and the ids differ.
     */
    private void processTransactions(final Context context, Long eventTid) {
        TransactionExecutor.eventsTransactionID = eventTid;
        if (TransactionExecutor.isWorking)
            return;

        int localTid = TransactionExecutor.readLastTransactionID(context);

        if (localTid != eventTid) {
            // A gap of 500 or more counts as mass execution: local 100 and server 650 give 550, so
            // the fetch is flagged as having more to run and the JavaScript side is notified,
            // while local 100 and server 300 give a plain fetch.
            if (eventTid - localTid >= 500) {
                this.fetchTransactions(context, true);
                Helper.sendNativeEvent("massTransactionExecutionStarted", null);
                Log.d(TAG, "Mass Transaction Execution Started");
            } else {
                this.fetchTransactions(context, false);
            }
        }
    }

    /**
     * Skips the request when the serial or the cloud API key is empty. A successful body replaces
     * MonumentStatics.accessInfo, and a failure keeps the previous value.
     */
    public void fetchRemoteAccessInfo(final Context context) {
        String serial = MonumentStatics.getSerial(context, false);
        String cloudApiKey = MonumentStatics.getCloudApiKey(context);

        if (serial.equals("") || cloudApiKey.equals(""))
            return;

        Call<AccessInfo> accessInfoReq = MonumentCloudApiProvider.getApiService(context).getAccessInfo(serial);

        accessInfoReq.enqueue(new Callback<AccessInfo>() {
            @Override
            public void onResponse(Call<AccessInfo> call, Response<AccessInfo> response) {
                if (response.body() != null) {
                    MonumentStatics.accessInfo = response.body();
                }
            }

            @Override
            public void onFailure(Call<AccessInfo> call, Throwable t) {
                Log.e(TAG, "fail to fetch access info");
            }
        });
    }

    /**
     * Sends reachability to the JavaScript side and stores it in MonumentStatics.isResponding,
     * which the failure path in fetchEvents reads.
     */
    private void notifyMonumentConnectivity(boolean connectable) {
        Helper.sendNativeEvent("monumentConectivity", connectable);
        MonumentStatics.isResponding = connectable;
    }

    /**
     * Any non-empty list of volume ids counts as available: [3] gives true and [] gives false.
     */
    private void processAvaliableVolumes(List<Integer> availableVolumes) {
        boolean availability = availableVolumes.size() > 0;
        Helper.sendNativeEvent("volumeAvailability", availability);
        MonumentStatics.volumeAvailability = availability;
    }

    /**
     * Saves whether a generic message was showing before this batch, clears the flag, and sets it
     * again for each GENERIC_MESSAGE event; when a batch goes from having one to having none, the
     * JavaScript side receives emptyGenericMessage.
     */
    private void processEvents(List<Event> eventsResponse, Context context) {
        boolean prevGenericMessageState = ApplicationConfigs.isGenericMessageShowing;
        ApplicationConfigs.isGenericMessageShowing = false;
        for (Event event : eventsResponse) {
            EventType type = event.getType();
            String eventString = new Gson().toJson(event, Event.class); // converting event to json
            switch (type) {
                // Firmware download events are neither forwarded nor shown.
                case FIRMWARE_UPDATE_DOWNLOADING:
                    break;
                case GENERIC_MESSAGE:
                    ApplicationConfigs.isGenericMessageShowing = true;
                    Helper.sendNativeEvent("monumentGenericMessage", eventString);
                    break;
                // Both kinds of progress update share one JavaScript event name.
                case CONTENT_PROCESS_PROGRESS_UPDATE:
                case CONTENT_IMPORT_PROGRESS_UPDATE:
                    Helper.sendNativeEvent("contentProgress", eventString);
                    break;
                case FIRMWARE_UPDATE:
                    // on MONUMENT_BUILD "1" the second action is dropped
                    final String monumentBuild = Helper.readString(context, LocalStorage.MONUMENT_BUILD_KEY);
                    // The event is serialized again after trimming, so the dialog event carries
                    // the shortened action list.
                    if (monumentBuild.equals("1")) {
                        List<EventAction> actions = event.getActions();
                        actions.remove(1);
                        event.actions(actions);
                        eventString = new Gson().toJson(event, Event.class); // converting event to json
                    }

                    Helper.sendNativeEvent("monumentEventDialog", eventString);
                    break;
                // Every other event type is sent under the same event name as firmware updates,
                // without changes.
                default:
                    Helper.sendNativeEvent("monumentEventDialog", eventString);
                    break;
            }
        }

        if(prevGenericMessageState && !ApplicationConfigs.isGenericMessageShowing) {
            Helper.sendNativeEvent("emptyGenericMessage", null);
        }
    }
}
