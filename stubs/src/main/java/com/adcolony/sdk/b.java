// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// ad options, a plain key/value store.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class b {
    final Map<String, String> options = new HashMap<>();

    public b() {
    }

    public b a(String key, String value) {
        options.put(key, value);
        return this;
    }
}
