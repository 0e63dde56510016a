// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// banner options (size).
package com.vungle.warren;

public class f {
    private final AdConfig.AdSize size;

    public f(AdConfig.AdSize size) {
        this.size = size;
    }
}
