// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// a banner size; the three sizes the
// project picks from are c (300x250), d (320x50) and e (728x90).
package com.adcolony.sdk;

public class c {
    public static final c c = new c(300, 250);
    public static final c d = new c(320, 50);
    public static final c e = new c(728, 90);

    private final int width;
    private final int height;

    public c(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
