/*
 * Walks the setup bridge module through account creation, access request, device discovery, client
 * creation and device reset against simulated device and cloud servers. It also checks the
 * module's phone-side helpers for Wi-Fi, Bluetooth, system settings and shared-preference storage.
 * Server replies are JSON strings, which json parses into Gson objects. awaitStored polls shared
 * preferences for values stored after a call has already answered.
 */
package com.elmera.app.monumentnative;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.elmera.app.AppTestCase;
import com.elmera.app.MainApplication;
import com.elmera.app.utils.Helper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import static com.elmera.app.monumentnative.NetworkOperationsModuleTest.done;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetupOperationsModuleTest extends AppTestCase {

    /**
     * Parses the first callback argument as a JSON object. It throws if that argument is not a
     * String or does not hold a JSON object.
     */
    private static JsonObject json(Object[] answer) {
        return JsonParser.parseString((String) answer[0]).getAsJsonObject();
    }

    /**
     * Blocks until the preference under key equals value. equals is called on the expected value,
     * so a key that reads as empty just keeps the wait going.
     */
    private void awaitStored(final String key, final String value) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(Helper.readString(context, key));
            }
        });
    }

    @Test
    public void setupFindsPairsAndResetsTheDevice() throws Exception {
        SetupOperationsModule setup = module("SetupOperationsModule");
        Answer answer = new Answer();
        // The returned queryToken is used to poll for verification, and a new account reports
        // verified as 0.
        setup.createUser("dan@example.com", "Dan", answer.ok, answer.fail);
        String userToken = json(done(answer)).get("queryToken").getAsString();
        setup.checkUserIsVerified(userToken, (answer = new Answer()).ok, answer.fail);
        assertEquals(0, json(done(answer)).get("verified").getAsInt());

        // The device serial is stored before access is requested. The request is then checked
        // through its own token, which is not yet granted (0).
        setup.writeToSharedPreferences(SetupOperationsModule.MONUMENT_SERIAL_KEY, device.serial(), (answer = new Answer()).ok, answer.fail);
        setup.requestAccess("Dan", true, (answer = new Answer()).ok, answer.fail);
        String accessToken = json(done(answer)).get("queryToken").getAsString();
        setup.checkAccessIsGranted(accessToken, (answer = new Answer()).ok, answer.fail);
        assertEquals(0, json(done(answer)).get("granted").getAsInt());

        // Discovery resolves the simulated device at the loopback address and stores that address.
        // The build number is saved later, so it is awaited separately.
        setup.startNsdResolver((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{"127.0.0.1"}, done(answer));
        assertEquals("127.0.0.1", Helper.readString(context, SetupOperationsModule.MONUMENT_IP_KEY));
        awaitStored(LocalStorage.MONUMENT_BUILD_KEY, "545");

        // Creating a client adds a device row, making three, and returns its clid. The clid is
        // then stored as the app's client id.
        setup.createClient("{\"userId\":1}", false, (answer = new Answer()).ok, answer.fail);
        String clid = json(done(answer)).get("clid").getAsString();
        assertEquals(3, device.rows("Client").size());
        setup.writeToSharedPreferences(SetupOperationsModule.CLIENT_ID_KEY, clid, (answer = new Answer()).ok, answer.fail);
        // a paired client whose secret key is missing gets it from the device when the app starts
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate is called directly to rerun app startup now that a client id is stored. The
        // secret key must arrive and the device must have logged the request for it.
        awaitStored(SetupOperationsModule.SECRET_KEY, device.secretKey());
        assertTrue(device.requests().contains("POST /v1/secret-key"));
        setup.getUsers((answer = new Answer()).ok, answer.fail);
        assertTrue(((String) done(answer)[0]).contains("\"ben@example.com\""));

        // The reset request goes to the cloud server, keyed by the device serial, not to the
        // device itself.
        setup.resetDeviceCall(device.serial(), (answer = new Answer()).ok, answer.fail);
        done(answer);
        assertTrue(cloud.requests().contains("POST /v1/device/reset"));
    }

    @Test
    public void phoneWifiSettingsBluetoothAndStorage() throws Exception {
        SetupOperationsModule setup = module("SetupOperationsModule");
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi connection is given a network name and a completed supplicant state,
        // which is the state getSSID answers for.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        Answer answer = new Answer();
        setup.getSSID(answer.ok, answer.fail);
        assertArrayEquals(new Object[]{"HomeNet"}, answer.success);
        setup.checkWiFiIsEnabled((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{true}, answer.success);
        // Once the state is scanning, getSSID calls the failure callback with no arguments, even
        // though the name is unchanged.
        shadowOf(info).setSupplicantState(SupplicantState.SCANNING);
        setup.getSSID((answer = new Answer()).ok, answer.fail);
        assertNull(answer.success);
        assertArrayEquals(new Object[]{}, answer.failure);

        // With null callbacks, the only effect checked is that the Wi-Fi settings screen is
        // started.
        setup.goToPhoneSettings(null, null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(context.getCurrentActivity()).getNextStartedActivity().getAction());

        BluetoothOperationsModule bluetooth = module("BluetoothOperationsModule");
        bluetooth.setBluetoothEnable(true, (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{true}, answer.success);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        bluetooth.setBluetoothEnable(false, (answer = new Answer()).ok, answer.fail);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Once Bluetooth is reported unsupported, enabling it calls the failure callback with an
        // empty argument list.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        bluetooth.setBluetoothEnable(true, (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{}, answer.failure);

        // A value written through the setup module is read back by the storage module, so both use
        // the same preferences.
        setup.writeToSharedPreferences("name", "Dan", (answer = new Answer()).ok, answer.fail);
        LocalStorage storage = module("LocalStorage");
        storage.readString("name", (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{"Dan"}, answer.success);
        storage.writeInteger("count", 7, (answer = new Answer()).ok, answer.fail);
        storage.writeBoolean("flag", true, (answer = new Answer()).ok, answer.fail);
        storage.readInteger("count", (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{7}, answer.success);
        storage.readBoolean("flag", (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{true}, answer.success);
        // A missing key reads as an empty string, not null.
        setup.readFromSharedPreferences("missing", (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{""}, answer.success);
    }
}
