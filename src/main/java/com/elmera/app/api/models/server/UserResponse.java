/*
 * Gson model of the cloud user lookup: an account id, registration and verification values, and
 * lists of devices and clients. toJsonString turns the object back into JSON.
 */
package com.elmera.app.api.models.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserResponse {
    /**
     * These initial values stay in place when the JSON omits a field, because Gson runs the
     * no-argument constructor before it fills fields. An explicit null in the JSON still replaces
     * a list.
     */
    private long guser_id = 0;
    private int registered_at = 0;
    private int verified = 0;
    private List<Device> devices = new ArrayList<>();
    private List<Client> clients = new ArrayList<>();

    public UserResponse() {


    }

    public long getGuser_id() {
        return guser_id;
    }

    public List<Client> getClients() {
        return clients;
    }

    public int getRegistered_at() {
        return registered_at;
    }

    public int getVerified() {
        return verified;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public class Client {

        private String clid;
        private Integer device_id;
        private Integer registered_at;
        private String make;
        private String model;
        private Integer type;

        public Client() {
        }


    }

    public class Device {

        private int id;
        private int is_master;
        private String serial;
        private int activated_at;

        public Device() {
        }


    }

    /**
     * Serializes with a fresh default Gson, so the keys are the Java field names and null fields
     * are left out.
     */
    public String toJsonString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
