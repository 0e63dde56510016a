// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// the SDK error, an Exception with an int
// code (a()) and the message "Vungle error N".
package com.vungle.warren.error;

public class a extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public a(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
