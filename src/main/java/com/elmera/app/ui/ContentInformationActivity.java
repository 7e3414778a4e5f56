/*
 * Looks up the Content row whose id comes in the "contentId" long extra and fills the layout's
 * text views, each through a format string resource that takes one value. The date, camera and
 * place views are filled only when the row has that data; otherwise they keep what the layout
 * gives them. The camera name comes from a second Realm query on camera_id, and the place name
 * comes from the map Helper.
 */
package com.elmera.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.elmera.app.R;
import com.elmera.app.map.Helper;
import com.elmera.app.realm.models.Camera;
import com.elmera.app.realm.models.Content;

import io.realm.Realm;

import java.util.Date;

/**
 * Shows the local library's details of the content given by the "contentId" extra.
 */
public class ContentInformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_information);

        // A missing extra gives 0, which then takes the "no content" branch when no row has that
        // id.
        long contentId = getIntent().getLongExtra("contentId", 0);
        Realm realm = Realm.getDefaultInstance();
        Content content = realm.where(Content.class).equalTo("id", contentId).findFirst();

        if (content == null) {
            Log.w("ContentInformation", "No content " + contentId + " in the library");
        } else {
            setText(R.id.fileNameText, R.string.info_file_name, content.realmGet$filename());

            // taken_at is in seconds; 0 means the date is unknown.
            long takenAt = content.realmGet$taken_at();
            if (takenAt != 0) {
                // Seconds are turned into milliseconds; for example, 1500000000 becomes
                // 1500000000000.
                Date date = new Date(takenAt * 1000L);
                setText(R.id.dateTakenText, R.string.info_date_taken,
                        DateFormat.getLongDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date));
            }

            // For example, this gives "4032 x 3024".
            setText(R.id.sizeText, R.string.info_size, content.realmGet$width() + " x " + content.realmGet$height());

            Camera camera = realm.where(Camera.class).equalTo("id", content.realmGet$camera_id()).findFirst();
            if (camera != null)
                setText(R.id.cameraText, R.string.info_camera, camera.realmGet$display_name());

            // location_id 0 is a content with no place.
            int locationId = content.realmGet$location_id();
            if (locationId != 0)
                setText(R.id.placeText, R.string.info_place, Helper.getLocationNameById(this, locationId, true));
        }

        // The Realm is closed only after every realmGet$ read, since managed objects are
        // unreadable afterwards.
        realm.close();
    }

    /**
     * The value fills the single placeholder of the format string.
     */
    private void setText(int viewId, int formatId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(formatId, value));
    }
}
