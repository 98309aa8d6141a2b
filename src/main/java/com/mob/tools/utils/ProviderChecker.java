/*
 * One shared instance keeps a concurrent set of denied provider names, so any name never switched
 * off counts as allowed, and threads read and update it without locks. A null name throws
 * NullPointerException, because ConcurrentHashMap keys cannot be null.
 */
package com.mob.tools.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which location providers the SDK may use: each is allowed unless set off. */
public final class ProviderChecker {
    private static final ProviderChecker INSTANCE = new ProviderChecker();
    private final Set<String> denied = ConcurrentHashMap.newKeySet();

    public static ProviderChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(String provider) {
        return !denied.contains(provider);
    }

    public void setAllowed(String provider, boolean allowed) {
        if (allowed) {
            denied.remove(provider);
        } else {
            denied.add(provider);
        }
    }
}
