// Starts the device and cloud stand-ins from a data folder (default stubs/data) and prints their addresses.
package com.elmera.standin;

import java.io.File;
import java.io.IOException;

public class StandIns {
    public static void main(String[] args) throws IOException, InterruptedException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/data");
        DeviceStandIn device = DeviceStandIn.start(new File(folder, "device.json"));
        CloudStandIn cloud = CloudStandIn.start(new File(folder, "cloud.json"));
        System.out.println("device http://127.0.0.1:" + DeviceStandIn.HTTP_PORT + "/v1/ https://127.0.0.1:"
                + DeviceStandIn.HTTPS_PORT + "/v1/ serial " + device.serial() + " secret key " + device.secretKey());
        System.out.println("cloud " + cloud.url() + " (-Delmera.cloud.url=" + cloud.url() + ")");
        Thread.currentThread().join();
    }
}
