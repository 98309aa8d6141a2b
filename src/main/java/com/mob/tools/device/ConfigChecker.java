/*
 * The first getInstance call fixes the instance and takes the application context from whichever
 * context it was given, so later arguments are ignored and no Activity is held. Config reads
 * switches from one private preferences file, and any key never stored reads as enabled.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's switches: a stored boolean per key, on unless set off. */
public final class ConfigChecker {
    private static ConfigChecker instance;
    private final Config config;

    private ConfigChecker(Context context) {
        config = new Config(context.getApplicationContext().getSharedPreferences("mob_config", Context.MODE_PRIVATE));
    }

    public static synchronized ConfigChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigChecker(context);
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        private final SharedPreferences preferences;

        Config(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean isEnabled(String key) {
            return preferences.getBoolean(key, true);
        }
    }
}
