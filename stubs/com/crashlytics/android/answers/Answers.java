// Stand-in for Crashlytics Answers (an analytics service that is not served): each custom event is
// written to the log instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
