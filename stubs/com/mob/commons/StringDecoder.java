// Stand-in for the SDK's string decoder. By the project's rule the SDK's hidden strings are not
// decoded: this returns its argument unchanged, so the lookups that need them end in their fallbacks.
package com.mob.commons;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
