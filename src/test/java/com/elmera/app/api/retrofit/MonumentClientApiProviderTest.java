/*
 * Checks the scheme, host and port in API_URL as pairing, the stored build and reachability from
 * outside change. It then checks that the device answers 200 only to the secret key stored by
 * pairing. Between steps, forget clears caches in MonumentStatics so that newly written values
 * take effect.
 */
package com.elmera.app.api.retrofit;

import com.elmera.app.AppTestCase;
import com.elmera.app.api.models.server.AccessInfo;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MonumentClientApiProviderTest extends AppTestCase {

    /**
     * Sets a static cache field in MonumentStatics back to its empty value, so the value just
     * written through Helper is the one the next provider uses, as the following assertions
     * expect.
     */
    private static void forget(String cache, Object empty) throws Exception {
        Field field = MonumentStatics.class.getDeclaredField(cache);
        field.setAccessible(true);
        field.set(null, empty);
    }

    @Test
    public void protocolAndPortFollowTheClientAndTheBuild() throws Exception {
        MonumentStatics.setLocalIP(context, "127.0.0.1");
        Helper.writeString(context, LocalStorage.MONUMENT_BUILD_KEY, "541");
        // no client yet: https
        MonumentClientApiProvider unpaired = new MonumentClientApiProvider(context);
        assertEquals("https://127.0.0.1:8201/v1/", unpaired.API_URL);
        Helper.writeString(context, SetupOperationsModule.CLIENT_ID_KEY, "1");
        MonumentClientApiProvider old = new MonumentClientApiProvider(context);
        // Once a client id is stored, build 541 gives plain http on the other port.
        assertEquals("http://127.0.0.1:8200/v1/", old.API_URL);
        // The paired provider does not reuse the unpaired provider's HTTP client.
        assertNotSame(unpaired.getHttpClient(), old.getHttpClient());
        // A host passed to the constructor replaces the stored address.
        assertEquals("http://device.local:8200/v1/", new MonumentClientApiProvider(context, "device.local", "0").API_URL);
        // Clears the cached build before 542 is stored, so the new build decides the scheme.
        forget("build", 1);
        Helper.writeString(context, LocalStorage.MONUMENT_BUILD_KEY, "542");
        assertEquals("https://127.0.0.1:8201/v1/", new MonumentClientApiProvider(context, "0").API_URL);

        // no stored address: the WAN address while the device is reachable from outside, else 127.0.0.1, unresolved
        MonumentStatics.setLocalIP(context, "");
        MonumentStatics.accessInfo = new AccessInfo();
        MonumentStatics.accessInfo.wanIP = "wan.example";
        MonumentStatics.accessInfo.isAccessible = 1;
        MonumentClientApiProvider remote = new MonumentClientApiProvider(context);
        assertEquals("https://wan.example:8201/v1/", remote.API_URL);
        // A WAN address counts as resolved; the fallback address does not.
        assertTrue(remote.isLocalIpResolved);
        MonumentStatics.accessInfo.isAccessible = 0;
        MonumentClientApiProvider nowhere = new MonumentClientApiProvider(context);
        assertEquals("https://127.0.0.1:8201/v1/", nowhere.API_URL);
        assertFalse(nowhere.isLocalIpResolved);
    }

    @Test
    public void onlyThePairedSecretKeyIsAccepted() throws Exception {
        pair();
        assertEquals(200, new MonumentClientApiProvider(context).getApiService().getEvents().execute().code());
        Helper.writeString(context, SetupOperationsModule.SECRET_KEY, "0000000000000000000000000000000000000000");
        // Without clearing the cached key, the provider could still send the old one.
        forget("secretKey", "");
        // Any other stored key is refused with 401.
        assertEquals(401, new MonumentClientApiProvider(context).getApiService().getEvents().execute().code());
    }
}
