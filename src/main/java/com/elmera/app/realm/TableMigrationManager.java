/*
 * Keeps a saved queue of table/field pairs whose values must be refilled from the server, and
 * works through it one entry at a time. The queue is loaded from local storage as JSON when the
 * singleton is built and is written back by apply(). startMigration pauses the foreground worker,
 * then migrateNext runs a background task for the head entry that pages through the server table
 * and upserts the rows into Realm. On success the head is removed, the queue is saved and the next
 * entry starts; when the queue is empty or a task fails, the foreground worker is started again.
 */
package com.elmera.app.realm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elmera.app.CoreServicesManager;
import com.elmera.app.api.models.client.GetTableResponse;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.utils.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TableMigrationManager {
    /**
     * Shared instance, created by the first getInstance call; it keeps the Context passed at that
     * time.
     */
    private static TableMigrationManager self;
    String TAG = "TableMigrationManager";

    /**
     * Queue of pending rules with the head at index 0. addFields puts one table-to-fields entry in
     * each map, and migrateNext reads only the first key.
     */
    private List<Map<String,String>> savedFieldsForMigration = new ArrayList<>();

    private Context context;
    /**
     * Starts true and is overwritten by each finished task, so after a failed fetch
     * areThereAnyFieldsToMigrate reports false even while rules remain queued.
     */
    private boolean isTableRequestSucceed = true;

    private TableMigrationManager(Context context)
    {
        this.context = context;
        // An empty stored string leaves the queue empty; otherwise the JSON written by apply() is
        // parsed back into the list of maps.
        String rulesString = Helper.readString(context, LocalStorage.TRANSACTION_MIGRATION_KEY);

        if (!rulesString.equals(""))
            savedFieldsForMigration = new Gson().fromJson(rulesString,new TypeToken<List<Map<String,String>>>(){}.getType());
    }

    /**
     * Changes only the in-memory queue; call apply() afterwards to save it, as the schema
     * migration does.
     */
    public void addFields(String table, String fields)
    {
        Map<String,String> newRule = new HashMap<>();
        newRule.put(table,fields);
        savedFieldsForMigration.add(newRule);
    }


    public boolean areThereAnyFieldsToMigrate()
    {
        return isTableRequestSucceed && savedFieldsForMigration.size() > 0;
    }
    public void apply()
    {
        // Serializes the whole current queue, so after each call the stored copy matches memory.
        Helper.writeString(context, LocalStorage.TRANSACTION_MIGRATION_KEY, new Gson().toJson(savedFieldsForMigration));
    }

    public static TableMigrationManager getInstance(Context context)
    {
        if (self == null)
        {
            self = new TableMigrationManager(context);
        }
        return self;
    }

    public void startMigration()
    {
        CoreServicesManager.stopForegroundWorker();
        migrateNext();
    }

    private void onMigrationCompleted()
    {
        CoreServicesManager.startForegroundWorker(context);
    }

    public void migrateNext()
    {
        if (savedFieldsForMigration.size() > 0)
        {
            // Only the head rule is processed. MigrateTask.onPostExecute removes it after a
            // successful fetch and then calls back here, so rules run strictly in order, one task
            // at a time.
            Map<String,String> rule = savedFieldsForMigration.get(0);
            String tableName = rule.keySet().iterator().next();
            String fields = rule.get(tableName);

            new MigrateTask(tableName,fields).execute("");
        }
        else
        {
            Log.d(TAG, "All done migration completed.");
            onMigrationCompleted();
        }
    }

    private class MigrateTask extends AsyncTask<String, Void, Boolean>
    {
        String tableName;
        String fields;
        /**
         * Paging cursor sent to the server. It starts at 0 and after each page becomes that page's
         * nextId plus one.
         */
        int nextId = 0;

        public MigrateTask(String tableName, String fields)
        {
            this.tableName = tableName;
            this.fields = fields;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean succeed;
            try
            {
                // Any exception from the network, reflection or Realm is reported as failure
                // instead of being thrown.
                succeed = fetchDataAndUpdateTable();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                succeed = false;
            }

            return succeed;
        }

        private boolean fetchDataAndUpdateTable() throws IOException, ClassNotFoundException {
            boolean result = true;
            MonumentClientApiProvider provider = new MonumentClientApiProvider(context);
            Call<GetTableResponse> getTableResponseCall = provider.getApiService().getTable(tableName, fields, nextId);
            Response<GetTableResponse> response = getTableResponseCall.execute();
            GetTableResponse tableData = response.body();

            if (tableData != null) {
                Log.d(TAG, String.format("%s{%s} fetched since id=%d",tableName,fields,nextId));
                // Example: a page that returns nextId 40 makes the next request start from id 41.
                nextId = tableData.nextId + 1;
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // The table name doubles as a model class name in the models package; an unknown
                // name throws ClassNotFoundException, which doInBackground turns into failure.
                Class clazz = Class.forName("com.elmera.app.realm.models." + tableName);



                String rowsJsonString = new Gson().toJson(tableData.rows);
                // Rows are upserted by primary key, so existing objects get the new field values
                // filled in.
                realm.createOrUpdateAllFromJson(clazz, rowsJsonString);
                realm.commitTransaction();
                realm.close();


                // a non-zero nextId means the server has more rows to page through
                if (tableData.nextId != 0) {
                    // Recurses once per page, opening a separate Realm transaction for each page;
                    // the overall result is false if any later page comes back without a body.
                    result = fetchDataAndUpdateTable();
                }
            }
            else
            {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);
            isTableRequestSucceed = succeed;
            if (!succeed)
            {
                Log.e(TAG, "Cant migrate fields. Its either a fetch error or realm update error.");
                // On failure the rule stays queued and saved, and the worker restarts without
                // trying the rules after it.
                onMigrationCompleted();
            }
            else if (savedFieldsForMigration.size() > 0)
            {
                savedFieldsForMigration.remove(0);
                apply();
                migrateNext();
            }

        }
    }

}
