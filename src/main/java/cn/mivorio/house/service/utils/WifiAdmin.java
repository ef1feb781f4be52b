package cn.mivorio.house.service.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: the current connection, scans, and joining or forgetting a network.
 */
public class WifiAdmin {
    /** connectSSIDWiFi type of a network with a WPA password; any other type joins an open one. */
    public static final int TYPE_WPA = 3;
    private WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The current network's name in quotes, as WifiInfo gives it, or null. */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public String getBSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    /** Turns Wi-Fi on when it is off, then scans. */
    public boolean startToScan() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return wifiManager.startScan();
    }

    /** The last scan's networks; empty, never null. */
    public List<ScanResult> getWifiList() {
        List<ScanResult> list = wifiManager.getScanResults();
        return list == null ? new ArrayList<ScanResult>() : list;
    }

    /** Joins the network ssid (unquoted), replacing a saved configuration of it. */
    public boolean connectSSIDWiFi(String ssid, String password, int type) {
        if (ssid == null) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        removeSSID(ssid);
        int networkId = wifiManager.addNetwork(config);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    public void disconnectNowWifi() {
        wifiManager.disconnect();
    }

    /** Forgets the saved configuration of the network ssid (unquoted). */
    public void removeSSID(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }
}
