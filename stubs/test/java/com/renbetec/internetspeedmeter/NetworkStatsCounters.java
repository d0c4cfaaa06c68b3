/*
 * Stand-in for the device's network-usage counters: the netstats system service that
 * NetworkStatsManager asks, which Robolectric, the app's host here, does not have.
 * install() registers it; each device summary then answers with the mobile or Wi-Fi
 * bytes received and sent that its caller last set.
 */
package com.renbetec.internetspeedmeter;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

public class NetworkStatsCounters {
    private volatile long mobileRx, mobileTx, wifiRx, wifiTx;

    public static NetworkStatsCounters install() {
        NetworkStatsCounters counters = new NetworkStatsCounters();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                counters.proxy(INetworkStatsService.class));
        return counters;
    }

    public void setMobile(long rxBytes, long txBytes) {
        mobileRx = rxBytes;
        mobileTx = txBytes;
    }

    public void setWifi(long rxBytes, long txBytes) {
        wifiRx = rxBytes;
        wifiTx = txBytes;
    }

    private <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this::answer));
    }

    private Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "openSessionForUsageStats":
                return proxy(INetworkStatsSession.class);
            case "getDeviceSummaryForNetwork":
                boolean wifi = ((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_WIFI;
                // Start and end times are ignored, unlike the real service, which counts only that
                // span; packet counts always read 1.
                return new NetworkStats(0, 1).insertEntry(null, -1, 0, 0,
                        wifi ? wifiRx : mobileRx, 1, wifi ? wifiTx : mobileTx, 1, 0);
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                return null;
        }
    }
}
