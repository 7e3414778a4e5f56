// Stand-in for the phone's NSD (mDNS) discovery: a Robolectric shadow of NsdManager that finds and
// resolves the services the device stand-in registered, calling the listeners on the main looper.
package com.elmera.standin;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(NsdManager.class)
public class ShadowNsdManager {
    // service name -> {type, host, port}
    private static final Map<String, Object[]> services = new LinkedHashMap<>();
    private static final Map<NsdManager.DiscoveryListener, String> discoveries = new LinkedHashMap<>();

    public static synchronized void register(String name, String type, String host, int port) {
        services.put(name, new Object[]{type, host, port});
        tellDiscoveries(name, type, true);
    }

    public static synchronized void unregister(String name) {
        Object[] service = services.remove(name);
        if (service != null) {
            tellDiscoveries(name, (String) service[0], false);
        }
    }

    private static void tellDiscoveries(String name, String type, final boolean found) {
        for (Map.Entry<NsdManager.DiscoveryListener, String> discovery : discoveries.entrySet()) {
            if (discovery.getValue().equals(type)) {
                final NsdManager.DiscoveryListener listener = discovery.getKey();
                final NsdServiceInfo info = found(name, type);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (found) {
                            listener.onServiceFound(info);
                        } else {
                            listener.onServiceLost(info);
                        }
                    }
                });
            }
        }
    }

    @Resetter
    public static synchronized void reset() {
        discoveries.clear();
    }

    /**
     * Here protocolType is ignored and a listener already in use is simply re-pointed, whereas
     * NsdManager throws IllegalArgumentException for a protocol other than PROTOCOL_DNS_SD or for
     * a listener already in use.
     */
    @Implementation
    protected void discoverServices(final String serviceType, int protocolType, final NsdManager.DiscoveryListener listener) {
        final List<NsdServiceInfo> matches = new ArrayList<>();
        synchronized (ShadowNsdManager.class) {
            discoveries.put(listener, serviceType);
            for (Map.Entry<String, Object[]> service : services.entrySet()) {
                if (service.getValue()[0].equals(serviceType)) {
                    matches.add(found(service.getKey(), serviceType));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDiscoveryStarted(serviceType);
                for (NsdServiceInfo info : matches) {
                    listener.onServiceFound(info);
                }
            }
        });
    }

    @Implementation
    protected void stopServiceDiscovery(final NsdManager.DiscoveryListener listener) {
        final String serviceType;
        synchronized (ShadowNsdManager.class) {
            serviceType = discoveries.remove(listener);
        }
        if (serviceType == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDiscoveryStopped(serviceType);
            }
        });
    }

    @Implementation
    protected void resolveService(final NsdServiceInfo serviceInfo, final NsdManager.ResolveListener listener) {
        final Object[] service;
        synchronized (ShadowNsdManager.class) {
            service = services.get(serviceInfo.getServiceName());
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
                    return;
                }
                NsdServiceInfo resolved = found(serviceInfo.getServiceName(), (String) service[0]);
                try {
                    resolved.setHost(InetAddress.getByName((String) service[1]));
                } catch (UnknownHostException e) {
                    listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
                    return;
                }
                resolved.setPort((Integer) service[2]);
                listener.onServiceResolved(resolved);
            }
        });
    }

    private static NsdServiceInfo found(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
