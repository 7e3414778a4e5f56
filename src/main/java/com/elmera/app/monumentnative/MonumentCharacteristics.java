/*
 * Holds the fixed UUIDs that name each characteristic the app exchanges with the device, grouped
 * by Wi-Fi setup, device info, user, client, recovery and connectivity. Every UUID shares one base
 * and differs only in its last hex pair, which rises by 0x10 per entry in declaration order, from
 * ...06010 for WIFI_SSID to ...060f0 for CONNECTIVITY_INFO.
 */
package com.elmera.app.monumentnative;

import java.util.UUID;

/**
 * Package-private with only static fields, so it is used by name from classes in this package and
 * is never instantiated.
 */
class MonumentCharacteristics {
    // Wifi related characteristics
    public static UUID WIFI_SSID = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06010");
    public static UUID WIFI_STATUS = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06020");
    public static UUID WIFI_USERNAME = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06030");
    public static UUID WIFI_WEP_KEY = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06040");
    public static UUID WIFI_PSK = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06050");
    public static UUID WIFI_PASSWORD = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06060");
    public static UUID WIFI_CONNECT = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06070");

    // Device information related characteristics
    public static UUID DEV_INFO = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06080");
    public static UUID DEV_ACCESSCODE = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd06090");

    // User information related characteristics
    public static UUID USER_NAME = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060a0");
    public static UUID USER_GUSERID = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060b0");

    // Client information
    public static UUID CLIENT_ADD = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060c0");
    /**
     * A new entry following the sequence would take the next free step after ...060f0, and it must
     * not reuse a value already listed here.
     */
    public static UUID CLIENT_SECRETKEY = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060d0");

    // Recovery code
    public static UUID RECOVERY_CODE = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060e0");

    // Connectivity information
    public static UUID CONNECTIVITY_INFO = UUID.fromString("14cfaabe-27fe-48d4-a916-f9436bd060f0");
}
