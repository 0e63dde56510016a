// Stand-in for the outside myTarget SDK internals (com.my.target), not the real one.
// Runs registered runnables every period on the main looper until they are removed.
package com.my.target;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Scheduler {
    private final int periodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Runnable> runnables = new LinkedHashSet<>();
    private final Runnable tick = this::tick;
    // True while a tick is posted and not yet run.
    private boolean ticking;

    private Scheduler(int periodMs) {
        this.periodMs = periodMs;
    }

    public static Scheduler create(int periodMs) {
        return new Scheduler(periodMs);
    }

    /** The first run comes one period after adding. Adding a runnable twice keeps one entry. */
    public synchronized void addRunnable(Runnable runnable) {
        runnables.add(runnable);
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, periodMs);
        }
    }

    public synchronized void removeRunnable(Runnable runnable) {
        runnables.remove(runnable);
        if (runnables.isEmpty() && ticking) {
            ticking = false;
            handler.removeCallbacks(tick);
        }
    }

    private void tick() {
        List<Runnable> due;
        synchronized (this) {
            ticking = false;
            due = new ArrayList<>(runnables);
        }
        for (Runnable runnable : due) {
            boolean stillRegistered;
            synchronized (this) {
                stillRegistered = runnables.contains(runnable);
            }
            if (stillRegistered) {
                runnable.run();
            }
        }
        synchronized (this) {
            // A runnable added during this tick may already have posted the next one.
            if (!ticking && !runnables.isEmpty()) {
                ticking = true;
                handler.postDelayed(tick, periodMs);
            }
        }
    }
}
