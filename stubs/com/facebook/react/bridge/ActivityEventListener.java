// Stand-in for React Native's bridge (com.facebook.react.bridge): hears the activity results and
// new intents that the host delivers.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
