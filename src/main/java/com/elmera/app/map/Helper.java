/*
 * Looks up a location's display name in the bundled SQLite database, optionally followed by the
 * name of its zone.
 */
package com.elmera.app.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmera.app.utils.SQLHelper;

public class Helper
{
    /**
     * Reads name and parent from the PLACES row with this id; with withZone, parent is used as a
     * ZONES id and that name is appended after a comma, as in "Name, Zone". The helper is opened
     * and closed on each call.
     */
    public static String getLocationNameById( Context context, int locationId, boolean withZone )
    {
        SQLHelper sqlHelper = new SQLHelper( context );
        sqlHelper.openDataBase();
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery( "SELECT name, parent FROM PLACES WHERE id= " + locationId, null );
        cursor.moveToFirst();
        String locationName = cursor.getString( 0 );
        if (withZone) {
            int parent = cursor.getInt( 1 );
            // The first cursor is closed before the variable is reused for the zone query; the
            // close below handles whichever cursor is current.
            cursor.close();
            cursor = db.rawQuery( "SELECT name FROM ZONES WHERE id= " + parent, null );
            cursor.moveToFirst();
            locationName = locationName + ", " + cursor.getString( 0 );
        }
        cursor.close();
        sqlHelper.close();
        return locationName;
    }
}
