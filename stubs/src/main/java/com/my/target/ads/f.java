// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Reward given to g.c.onReward.
package com.my.target.ads;

public final class f {
    public final String type;

    public f() {
        this.type = "default";
    }
}
