/*
 * Declares, without behaviour, the device, telephony, package, network and location queries the
 * SDK makes. The package methods follow PackageManager's signatures, including
 * NameNotFoundException for unknown names, which callers must handle. The network methods return
 * Enumerations, the same shape as java.net.NetworkInterface's own getters.
 * getSystemPropertyWithDefault takes a fallback value that getSystemProperty lacks.
 */
package com.mob.tools.device;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/** Where the SDK reads the device's information from. */
public interface DeviceInfoSource {
    String getDeviceId();

    int getSubscriptionId();

    String getSerialNumber();

    List<ResolveInfo> queryIntentActivities(Intent intent, int flags);

    PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException;

    ApplicationInfo getApplicationInfo(String applicationName, int flags) throws PackageManager.NameNotFoundException;

    ApplicationInfo getOwnApplicationInfo();

    Enumeration<NetworkInterface> getNetworkInterfaces();

    Enumeration<InetAddress> getInetAddresses(NetworkInterface ni);

    void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);

    Location getLastKnownLocation(String provider);

    ResolveInfo resolveActivity(Intent intent, int flags);

    int getPhoneType();

    String getDeviceIdBySlot(int slotId);

    String getSystemProperty(String name);

    String getSystemPropertyWithDefault(String name, String defaultValue);
}
