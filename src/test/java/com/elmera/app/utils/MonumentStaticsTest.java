package com.elmera.app.utils;

import com.elmera.app.AppTestCase;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.SetupOperationsModule;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class MonumentStaticsTest extends AppTestCase {

    /** Stores a value and forgets the cached one, as a new process would. */
    private void store(String key, String value, String cache, Object empty) throws Exception {
        Helper.writeString(context, key, value);
        // The cache is found by its field name, so renaming it in MonumentStatics breaks this test
        // only when it runs.
        Field field = MonumentStatics.class.getDeclaredField(cache);
        field.setAccessible(true);
        // The target is null because the cache is a static field.
        field.set(null, empty);
    }

    @Test
    public void secretKeyFormsAndBuildNumber() throws Exception {
        String hex = "3f7a9c21b4e85d60a1c2e3f4051627384950a6b7";
        String key = SetupOperationsModule.SECRET_KEY;
        store(key, hex, "secretKey", "");
        assertEquals(hex, MonumentStatics.getSecretKey(context));
        // a 20-number array is the key's bytes: it becomes their 40 hex chars, stored back in that form
        store(key, "[63,122,156,33,180,232,93,96,161,194,227,244,5,22,39,56,73,80,166,183]", "secretKey", "");
        assertEquals(hex, MonumentStatics.getSecretKey(context));
        assertEquals(hex, Helper.readString(context, key));
        // any other array is read as character codes
        store(key, "[107,101,121]", "secretKey", "");
        assertEquals("key", MonumentStatics.getSecretKey(context));
        assertEquals("key", Helper.readString(context, key));
        // bad JSON gives no key and caches nothing, so a later good value is read
        store(key, "{oops", "secretKey", "");
        assertEquals("", MonumentStatics.getSecretKey(context));
        assertEquals("{oops", Helper.readString(context, key));
        // This is written without clearing the cache, which works only because the bad value left
        // nothing cached.
        Helper.writeString(context, key, hex);
        assertEquals(hex, MonumentStatics.getSecretKey(context));

        String build = LocalStorage.MONUMENT_BUILD_KEY;
        // Build 1 is the value that is read again, as the comment below says, so setting it forces
        // a fresh read.
        store(build, "", "build", 1);
        assertEquals(1, MonumentStatics.getBuildNumber(context));
        // A stored value that is not a number leaves the build at 1.
        Helper.writeString(context, build, "NaN");
        assertEquals(1, MonumentStatics.getBuildNumber(context));
        // build 1 is not cached: a stored build is read again
        Helper.writeString(context, build, "1");
        assertEquals(1, MonumentStatics.getBuildNumber(context));
        Helper.writeString(context, build, "545");
        assertEquals(545, MonumentStatics.getBuildNumber(context));
        // 545 was cached when it was read, so 600 is never seen.
        Helper.writeString(context, build, "600");
        assertEquals(545, MonumentStatics.getBuildNumber(context));
    }
}
