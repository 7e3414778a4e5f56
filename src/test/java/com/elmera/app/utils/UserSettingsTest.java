/*
 * Checks that UserSettings reports its defaults as JSON when nothing is stored. A stored partial
 * object must then override only the keys it names.
 */
package com.elmera.app.utils;

import com.elmera.app.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserSettingsTest extends AppTestCase {

    @Test
    public void defaultsFillWhatIsNotStored() {
        // The expected string also fixes the key order: autoUpload, uxProgram, cellularUpload.
        assertEquals("{\"autoUpload\":false,\"uxProgram\":true,\"cellularUpload\":false}",
                UserSettings.getWrittenSettings(context));
        UserSettings.writeSettings("{\"cellularUpload\":true}", context);
        UserSettings settings = UserSettings.get(context);
        assertFalse(settings.autoUpload);
        assertTrue(settings.uxProgram);
        assertTrue(settings.cellularUpload);
    }
}
