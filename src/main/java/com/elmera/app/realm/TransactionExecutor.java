/*
 * Applies batches of server transactions to the local Realm database in a background task. execute
 * starts an ExecuterTask when the first transaction's tid is at least the last recorded id. The
 * task opens one Realm write transaction and, for each transaction, upserts rows, deletes matching
 * rows or clears the table, then runs table-specific follow-up work and records the tid. Recorded
 * tids are kept in SharedPreferences and in the static localTransactionID, and each increase is
 * sent out as a progress event. In mass execution the task asks the background worker for more
 * transactions until the local id reaches eventsTransactionID.
 */
package com.elmera.app.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.CoreServicesManager;
import com.elmera.app.R;
import com.elmera.app.api.models.client.Transaction;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.DateIndexedContent;
import com.elmera.app.realm.models.FaceContent;
import com.elmera.app.realm.models.TagContent;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.ThumbnailDownloader;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;
import java.util.Map;

public class TransactionExecutor {


    private Context context;
    private Gson gson;


    /**
     * Set on every execute call and read by the task and its follow-up work, so it reflects the
     * batch most recently passed to execute.
     */
    private boolean isMassExecution = false;
    /**
     * Opened in ExecuterTask.doInBackground and used by every write helper; those helpers run only
     * while its write transaction is open.
     */
    private Realm realm;

    public TransactionExecutor(Context context){
        this.context = context;
        gson = new Gson();
    }

    /**
     * Cache of the last applied tid. A value of 0 means not yet loaded, which makes
     * readLastTransactionID read SharedPreferences.
     */
    public static int localTransactionID = 0;
    /**
     * Target tid for a mass execution; it is compared with localTransactionID when a batch ends.
     */
    public static Long eventsTransactionID = 0L;
    /**
     * True from onPreExecute to onPostExecute of an ExecuterTask.
     */
    public static boolean isWorking = false;

    public void execute(List<Transaction> transactions, Boolean isMassExecution){
        this.isMassExecution = isMassExecution;

        // Needs a non-empty list, and only the first tid is compared. For example, with 120
        // recorded, a batch starting at tid 120 runs and one starting at 119 is skipped.
        if (localTransactionID <= transactions.get(0).getTid()) {
            new ExecuterTask(transactions).execute("");
        }

    }

    private void postTransactionExecutionProcess(Transaction transaction){
        switch (transaction.getTable()){
            case "Client":
                writeUserID(transaction);
                break;

            case "Content":

                // Type _10 adds or updates rows and _20 deletes them, matching the branches in
                // writeTransactionToRealm.
                switch (transaction.getType()){
                    case _10:
                        writeDateIndexedContent(transaction.getRows());
                        if (isMassExecution)
                        {
                            downloadThumbnails(transaction.getRows());
                        }
                        break;

                    case _20:
                        deleteContentsFromOtherTables(transaction);
                        break;
                }
        }
    }

    private void writeDateIndexedContent(List<Map<String,Object>> rows)
    {
        for (Map<String, Object> map : rows) {

            // Content without taken_at gets no date entry; a taken_at of 0 is skipped as well,
            // further down.
            if(map.get("taken_at") == null)
                continue;

            // Numbers are parsed from their string form through Double, so both "42" and "42.0"
            // become 42.
            Long id = Double.valueOf(map.get("id").toString()).longValue();
            Long taken_at = Double.valueOf(map.get("taken_at").toString()).longValue();

            // rows without user_id/type take them from the stored Content
            if (map.get("user_id") == null || map.get("type") == null)
            {
                // Reads the stored Content, which the _10 upsert has already written earlier in
                // this same write transaction.
                Content c = realm.where(Content.class).equalTo("id", id).findFirst();
                if(taken_at != 0)
                    realm.insertOrUpdate(new DateIndexedContent(id, taken_at, c.user_id, c.type));
                continue;
            }

            int user_id = Double.valueOf(map.get("user_id").toString()).intValue();
            int type = Double.valueOf(map.get("type").toString()).intValue();
            if(taken_at != 0)
                realm.insertOrUpdate(new DateIndexedContent(id, taken_at, user_id, type));
        }
    }


    private void downloadThumbnails(List<Map<String,Object>> contents)
    {
        for (Map<String, Object> map : contents) {


            Long id = Double.valueOf(map.get("id").toString()).longValue();

            ThumbnailDownloader.DownloadTask.downloadThumbFile(ThumbnailDownloader.CONTENT_THUMBNAIL,id);

        }
    }


    private void writeTransactionToRealm(Transaction transaction) {
        Class clazz = null;
        try {
            // The table name maps straight to a model class in the models package.
            clazz = Class.forName("com.elmera.app.realm.models." + transaction.getTable());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        String rowsJsonString = gson.toJson(transaction.getRows());
        switch (transaction.getType()) {
            case _10:
                realm.createOrUpdateAllFromJson(clazz, rowsJsonString);
                break;

            case _20:
                if (transaction.getRows().size() > 0) {
                    // The first key of the first row names the field matched for every row. For
                    // example, rows [{id: 5}, {id: 9}] delete the objects whose id is 5 or 9.
                    String key = transaction.getRows().get(0).keySet().toArray()[0].toString();
                    runDeleteTransaction(transaction, clazz, key);
                }
                break;

            case _21:
                runDeleteAll(clazz);
                break;

        }

        // Follow-up work runs inside the same Realm write transaction, before the tid is recorded.
        postTransactionExecutionProcess(transaction);

        // The tid is stored as soon as this transaction is processed, while the Realm changes are
        // committed once for the whole batch in ExecuterTask.
        writeLastTransactionID(transaction.getTid().intValue());
        Log.d("LOGGER","Transaction executed : "+transaction.getTid());
    }

    private void runDeleteAll(Class clazz){
        realm.where(clazz).findAll().deleteAllFromRealm();
    }

    private void runDeleteTransaction(Transaction transaction, Class clazz, String key){
        // With no rows the query would have no condition and delete the whole table.
        if (transaction.getRows().isEmpty()) {
            return;
        }
        RealmQuery query = realm.where(clazz);
        int index = 0;
        // Builds one query of equalTo conditions joined by or(): three rows give id==a or id==b or
        // id==c. The value always comes from each row's id field, even when key names another
        // field.
        for (Map<String, Object> map : transaction.getRows()) {

            // TagContent ids are String primary keys, so they are matched as text; other tables
            // use long ids.
            if (transaction.getTable().equals("TagContent"))
            {
                String id = map.get("id").toString();
                query = query.equalTo(key, id);
            }
            else
            {
                Long id = Double.valueOf(map.get("id").toString()).longValue();
                query = query.equalTo(key, id);
            }

            index++;
            if (index < transaction.getRows().size()) {
                query = query.or();
            }
        }

        query.findAll().deleteAllFromRealm();
    }

    private void deleteContentsFromOtherTables(Transaction transaction){
        // A deleted Content's id is matched against content_id in the link tables and against id
        // in DateIndexedContent, which uses the Content id as its own.
        runDeleteTransaction(transaction, AlbumContent.class, "content_id");
        runDeleteTransaction(transaction, FaceContent.class, "content_id");
        runDeleteTransaction(transaction, TagContent.class, "content_id");
        runDeleteTransaction(transaction, DateIndexedContent.class, "id");
    }

    public static int readLastTransactionID(Context context) {
        // Reads SharedPreferences only while the cached value is 0.
        if (localTransactionID == 0) {
            SharedPreferences sharedPref =context.getSharedPreferences(
                    context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
            localTransactionID = sharedPref.getInt(context.getString(R.string.LAST_TRANSACTION_ID_KEY), 0);
        }
        return localTransactionID;
    }

    private void writeLastTransactionID(int tid) {
        // Never lowers the stored id; an older or repeated tid leaves it unchanged and sends no
        // progress event.
        if (tid > localTransactionID) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(context.getString(R.string.LAST_TRANSACTION_ID_KEY), tid);
            localTransactionID = tid;
            // The cached value changes at once, while apply() saves to disk asynchronously.
            editor.apply();

            sendExecutionProgress();
        }
    }

    private void writeUserID(Transaction clientTransaction)
    {
        // Needs a stored numeric client id; Integer.parseInt throws on an empty or non-numeric
        // string.
        String strClid = Helper.readString(context, SetupOperationsModule.CLIENT_ID_KEY);
        int clid = Integer.parseInt(strClid);



        for (Map<String, Object> map : clientTransaction.getRows()) {
            int tClid = Double.valueOf(map.get("id").toString()).intValue();

            // Only the row for this client updates the stored user id.
            if (tClid == clid)
            {
                int userId = Double.valueOf(map.get("user_id").toString()).intValue();
                Helper.writeString(context, SetupOperationsModule.USER_ID_KEY, String.valueOf(userId));
            }
        }


    }

    private void sendExecutionProgress()
    {
        // Events are sent only while a React context exists.
        if (ApplicationConfigs.reactContext != null)
        {
            WritableMap map = new WritableNativeMap();
            map.putInt("eventTransactionID", eventsTransactionID.intValue());
            map.putInt("localTransactionID", localTransactionID);
            Helper.sendNativeEvent("massTransactionExecutionProgress", map);

        }
    }


    private class ExecuterTask extends AsyncTask<String, Void, String>
    {
        private List<Transaction> transactions;

        public ExecuterTask(List<Transaction> transactions){
            this.transactions = transactions;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isWorking = true;
        }

        @Override
        protected String doInBackground(String... params) {

            // The Realm instance is opened and closed on the background thread, and every
            // transaction in the batch shares one write transaction, so they commit together.
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            for (Transaction transaction:transactions) {
                writeTransactionToRealm(transaction);
            }

            realm.commitTransaction();
            realm.close();

            return "";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isMassExecution)
            {
                // Comparing a Long with an int unboxes it, so the check is numeric. It stops once
                // the local id reaches the event target; otherwise it fetches the next batch.
                if (localTransactionID == eventsTransactionID)
                {
                    Log.d("BackgroundWorker", "Mass Transaction Execution Finished");
                }
                else
                {
                    CoreServicesManager.getBackgroundWorker().fetchTransactions(context, true);
                }
            }

            isWorking = false;
        }
    }


}
