/*
 * Gathers device, package, network, telephony and location information for the DeviceInfoSource
 * interface, mostly by calling Android system services through ReflectHelper with class and method
 * names produced by StringDecoder at run time. Most methods catch every Throwable, log it through
 * MobLog and return a fallback such as null, -1 or an empty string, so callers must check for
 * those values rather than expect exceptions. A lazily fetched telephony service object is shared
 * by the telephony getters, and ConfigChecker gates the identifier getters. Lookups of this app's
 * own PackageInfo go through a small in-memory cache built from three concurrent maps and driven
 * by CacheTask subclasses.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.StringDecoder;
import com.mob.commons.thread.LooperProvider;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ProviderChecker;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoImpl implements DeviceInfoSource {
    private Context context;
    private String packageName;
    private PackageManager packageManager;
    /**
     * Fetched on first use by the telephony getters and reused after that; if the service lookup
     * yields null the field stays null and is fetched again on the next call.
     */
    private Object telephonyManager;
    /**
     * The three maps share one key per cached lookup: the loaded value, how many loads finished
     * without throwing, and the time in milliseconds at which the value expires, which is stored
     * only when the task's validMillis is positive.
     */
    private ConcurrentHashMap<String, Object> cacheValues;
    private ConcurrentHashMap<String, Integer> cacheCounts;
    private ConcurrentHashMap<String, Long> cacheExpiries;

    public DeviceInfoImpl(Context context) {
        this.context = context;
        cacheValues = new ConcurrentHashMap<String, Object>();
        cacheCounts = new ConcurrentHashMap<String, Integer>();
        cacheExpiries = new ConcurrentHashMap<String, Long>();
        // 先查询和缓存自己应用的信息
        packageName = context.getPackageName();
        try {
            // 0x000000c1 equals GET_ACTIVITIES (0x01) | GET_SIGNATURES (0x40) | GET_META_DATA
            // (0x80), the superset that getPackageInfo substitutes for those flags, so this call
            // fills the cache entry that later requests hit; a failure is only logged, so
            // construction still succeeds.
            getPackageInfo(packageName, 0x000000c1);
        } catch (Throwable e) {
            MobLog.getInstance().d(e);
        }
    }

    @Override
    public String getDeviceId() {
        try {
            // From Android Q on, null is returned before any config check or service access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null;
            }
            // When the decoded config key is disabled the identifier is never read.
            if (!ConfigChecker.getInstance(context).getConfig().isEnabled(StringDecoder.decode("035Lcecj1g=cgdbcd)g,ec;dhAcg[k4cdegegcddbcjecfdfcdkehccfggcekdgfcccdidjdkdjfc"))) {
                return null;
            }

            if (telephonyManager == null) {
                telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
            }

            // invokeMethod already swallows reflection failures and returns null, so the outer
            // catch only sees errors raised outside that call.
            return invokeMethod(telephonyManager, StringDecoder.decode("015;dd;hcTdicbedegcfcgcdedEhEcgdh^g"));
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public int getSubscriptionId() {
        try {
            // Below Android N, or when the config key is disabled, control falls through to -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (ConfigChecker.getInstance(context).getConfig().isEnabled(StringDecoder.decode("035UcecjVg3cgdbcdMg4ec%dhWcg<k7cdegegcddbcjecfdfcdkehccfggcekdgfcccdidjdkdjfc"))) {
                    if (telephonyManager == null) {
                        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
                    }

                    // The reflective result is unboxed into int, so a null result throws
                    // NullPointerException, which the catch turns into -1.
                    return ReflectHelper.invokeInstanceMethod(telephonyManager, StringDecoder.decode("018OddShc_ehceKc7cedg'hc eedbcgcidjch-dh"));
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return -1;
    }

    @Override
    public String getSerialNumber() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null;
            }
            if (!ConfigChecker.getInstance(context).getConfig().isEnabled(StringDecoder.decode("035]cecj,g+cgdbcd;g9ecQdhScg*kScdegegcddbcjecfdfcdkehccfggcekdgfcccdidjdkdjfc"))) {
                return null;
            }

            if (telephonyManager == null) {
                telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
            }

            return invokeMethod(telephonyManager, StringDecoder.decode("0118dd$hcFehThi^cdcfXh(dhYg"));
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    /**
     * Shared by the telephony and location methods; returns null instead of throwing when the
     * context lookup fails.
     */
    public Object getSystemService(String name) {
        try {
            return context.getSystemService(name);
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        try {
            // Uses context.getPackageManager() on each call rather than the packageManager field;
            // any failure yields null, not an empty list.
            return ReflectHelper.invokeInstanceMethod(context.getPackageManager(), StringDecoder.decode("019jPcb)h4cgchdhcjSchMcj5c%diXhPcg+iOcdcfUh?eg"), new Object[]{intent, flags},
                    new Class[]{Intent.class, int.class});
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Set once here and shared with getApplicationInfo.
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }

        // Only this app's own package goes through the cache; other packages are queried directly
        // and NameNotFoundException reaches the caller.
        if (packageName.equals(this.packageName)) {
            // 查询自己的包信息存缓存
            final int finalFlags = (flags == 0 || flags == PackageManager.GET_ACTIVITIES ||
                    flags == PackageManager.GET_META_DATA || flags == PackageManager.GET_SIGNATURES) ?
                    0x000000c1 : flags;
            // Flags 0, GET_ACTIVITIES, GET_META_DATA and GET_SIGNATURES are widened to 0xc1 so all
            // four share one cache key; for example flags 0 for package p uses the key
            // "gpisys-p-193", while any other flag value keeps its own key.
            PackageInfo packageInfo = cached("gpisys-" + packageName + "-" + finalFlags, new CacheTask<PackageInfo>(null) {
                @Override
                public PackageInfo load() throws Throwable {
                    // An exception here, including NameNotFoundException, is caught inside cached
                    // and not counted, so the lookup is retried on the next call and this method
                    // returns null instead of throwing.
                    return packageManager.getPackageInfo(packageName, finalFlags);
                }
            });

            // If the widened query produced nothing, the caller's exact flags are tried under a
            // separate key such as "gpisys-p-0"; when the caller itself passed 0xc1 this hits the
            // same key again.
            if (packageInfo == null && finalFlags == 0x000000c1) {
                // 常规方式查询一遍
                packageInfo = cached("gpisys-" + packageName + "-" + flags, new CacheTask<PackageInfo>(null) {
                    @Override
                    public PackageInfo load() throws Throwable {
                        return packageManager.getPackageInfo(packageName, flags);
                    }
                });
            }

            return packageInfo;
        } else {
            // 查询其他应用信息直接查一遍
            return packageManager.getPackageInfo(packageName, flags);
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String applicationName, int flags) throws PackageManager.NameNotFoundException {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }

        // Not cached, and NameNotFoundException reaches the caller.
        return packageManager.getApplicationInfo(applicationName, flags);
    }

    @Override
    public ApplicationInfo getOwnApplicationInfo() {
        return this.context.getApplicationInfo();
    }

    @Override
    public Enumeration<NetworkInterface> getNetworkInterfaces() {
        try {
            return NetworkInterface.getNetworkInterfaces();
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public Enumeration<InetAddress> getInetAddresses(NetworkInterface ni) {
        try {
            return ReflectHelper.invokeInstanceMethod(ni, "getInetAddresses");
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        try {
            // When ProviderChecker rejects the provider or the location service is unavailable,
            // nothing is registered and the caller is not told.
            if (ProviderChecker.getInstance().isAllowed(provider)) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // The explicit type list, with primitive long and float, makes the boxed
                    // arguments match that parameter list; the Looper comes from LooperProvider.
                    ReflectHelper.invokeInstanceMethod(locationManager, StringDecoder.decode("022]cgLhj$cbHhBeg[cKebdbcfceJc1cddbcjdf;dg8ce?ch>eg"),
                            new Object[]{provider, minTime, minDistance, listener, LooperProvider.getInstance().getLooper()},
                            new Class[]{String.class, long.class, float.class, LocationListener.class, Looper.class});
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }
    }

    @Override
    public Location getLastKnownLocation(String provider) {
        try {
            if (ProviderChecker.getInstance().isAllowed(provider)) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Returns null when the provider is not allowed, the service is missing or the
                    // reflective call fails.
                    return ReflectHelper.invokeInstanceMethod(locationManager, StringDecoder.decode("0204ddThcJebceegBcOgicjdbeecjebdbcfceZc(cddbcj"), provider);
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        try {
            // Same reflective lookup style as queryIntentActivities, with null on any failure.
            return ReflectHelper.invokeInstanceMethod(context.getPackageManager(), StringDecoder.decode("015'cg h;egdbdc9ih8dkcfMc-cd9iScd=c*ch"), new Object[]{intent, flags},
                    new Class[]{Intent.class, int.class});
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public int getPhoneType() {
        try {
            if (telephonyManager == null) {
                telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
            }

            // No version check or config gate here, unlike the identifier getters; a failure or a
            // null result that cannot be unboxed gives -1.
            return ReflectHelper.invokeInstanceMethod(telephonyManager, StringDecoder.decode("0144ddOhc]dg;hc8eedbcgcidjch>dh"));
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return -1;
    }

    @Override
    public String getDeviceIdBySlot(int slotId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null;
            }
            // Same Android Q cutoff and config gate as getDeviceId, checked before the telephony
            // service is fetched.
            if (!ConfigChecker.getInstance(context).getConfig().isEnabled(StringDecoder.decode("035 cecj(g$cgdbcd8g8ecTdhBcgLk-cdegegcddbcjecfdfcdkehccfggcekdgfcccdidjdkdjfc"))) {
                return null;
            }

            if (telephonyManager == null) {
                telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
            }

            // The explicit int.class type lets the boxed slotId match a primitive int parameter.
            return invokeMethod(telephonyManager, StringDecoder.decode("011ZddQhcYeh%hi1cdcf'hKdhZg"), new Object[]{slotId}, new Class[]{int.class});
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    @Override
    public String getSystemProperty(String name) {
        try {
            // Static call on a class loaded by name; a non-null result is converted with
            // String.valueOf, and a null result or any failure yields the empty string.
            Object o = ReflectHelper.invokeStaticMethod(ReflectHelper.importClass(StringDecoder.decode("027@cecjZg2cgdbcd>g>ecdbegecdicheg<chk+fgcgdb,dh@cg8c3cdNhWeg")), StringDecoder.decode("003^dd]hc"), name);
            if (o != null) {
                return String.valueOf(o);
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return "";
    }

    @Override
    public String getSystemPropertyWithDefault(String name, String defaultValue) {
        try {
            // The caller's default is passed to the two-argument call, but a failure here returns
            // null rather than the empty string used by getSystemProperty.
            Object o = ReflectHelper.invokeStaticMethod(ReflectHelper.importClass(StringDecoder.decode("027RcecjGgGcgdbcdBgVecdbegecdicheg>chk0fgcgdbNdhMcg-cGcd]h(eg")), StringDecoder.decode("003OddBhc"), name, defaultValue);
            if (o != null) {
                return String.valueOf(o);
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    /**
     * ReflectHelper resolves the method from the argument values; failures are logged at debug
     * level and give null.
     */
    public <T> T invokeMethod(Object object, String methodName, Object... args) {
        try {
            return ReflectHelper.invokeInstanceMethod(object, methodName, args);
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }

        return null;
    }

    /**
     * Explicit parameter types are needed where boxed arguments must match primitive parameters.
     */
    public <T> T invokeMethod(Object object, String methodName, Object[] args, Class<?>[] parameterTypes) {
        try {
            return ReflectHelper.invokeInstanceMethod(object, methodName, args, parameterTypes);
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }

        return null;
    }

    private <T> T cached(String key, CacheTask<T> task) {
        return cached(key, task, false);
    }

    /**
     * Returns the stored value for key, loading through task when it is absent, expired or forced,
     * and falls back to task.value when nothing is available. Trace with minCount 1: the first
     * call finds no count, loads, stores a non-null result and sets the count to 1; a later call
     * returns the stored value without loading. If that first load returned null, the count is
     * still 1, so the next call returns the default at once.
     */
    private <T> T cached(String key, CacheTask<T> task, boolean force) {
        T value = null;
        try {
            if (key != null) {
                // 统计使用次数
                Integer count = cacheCounts.get(key);
                if (count != null) {
                    value = (T) cacheValues.get(key);
                    // A null remembered after at least minCount loads stops further loading; force
                    // bypasses this.
                    if (value == null && count >= task.minCount && !force) {
                        return task.value;
                    }
                }

                // 查询过期时间
                boolean expire = false;
                Long expiry = cacheExpiries.get(key);
                if (expiry != null) {
                    if (System.currentTimeMillis() >= expiry) {
                        expire = true;
                    }
                }

                if (value == null || expire || force) {
                    // If load throws, the catch skips the count update below, so a throwing load
                    // is retried on every call while one returning null is counted.
                    value = task.load();
                    if (value != null) {
                        cacheValues.put(key, value);
                        // With validMillis 0, the default from the shorter constructors, no expiry
                        // is stored and the value stays cached for the life of this object.
                        if (task.validMillis > 0) {
                            cacheExpiries.put(key, System.currentTimeMillis() + task.validMillis);
                        }
                    }
                    if (count == null) {
                        cacheCounts.put(key, 1);
                    } else {
                        cacheCounts.put(key, count + 1);
                    }
                }
            } else {
                // A null key bypasses all three maps and loads every time.
                value = task.load();
            }
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }

        // Covers a remembered null, a null load and a thrown exception alike.
        if (value == null) {
            return task.value;
        }

        return value;
    }

    /**
     * Supplies the loader for cached together with its settings: value is the fallback returned
     * when nothing is loaded, minCount is the number of counted loads after which a stored null
     * stops reloading, and validMillis is the lifetime of a loaded value, with 0 meaning no
     * expiry.
     */
    public static abstract class CacheTask<T> {
        public int minCount;

        private T value;
        private long validMillis;

        public CacheTask(T value) {
            this(value, 0L);
        }

        public CacheTask(T value, long validMillis) {
            // Delegates with minCount 1, so a single null result is enough to stop reloading.
            this(value, 1, validMillis);
        }

        public CacheTask(T value, int minCount, long validMillis) {
            this.value = value;
            this.minCount = minCount;
            this.validMillis = validMillis;
        }

        public abstract T load() throws Throwable;
    }
}
