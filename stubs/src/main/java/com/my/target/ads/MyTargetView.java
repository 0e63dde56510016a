// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Banner view. A load answers on the main looper; a loaded banner shows its content itself
// (no onShow is sent), and a click on it is reported through onClick.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetManager;

public class MyTargetView extends FrameLayout {
    /** Banner size. */
    public static final class a {
        public static final a f = new a(320, 50);
        public static final a g = new a(300, 250);
        public static final a h = new a(728, 90);

        private final int width;
        private final int height;

        private a(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /** Listener. */
    public interface b {
        void onClick(MyTargetView view);

        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private a adSize = a.f;
    private boolean refreshAd = true; // kept only: this stand-in never refreshes by itself
    private b listener;
    private String lastBid;
    private boolean loaded;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(a adSize) {
        this.adSize = adSize;
    }

    public void setRefreshAd(boolean refreshAd) {
        this.refreshAd = refreshAd;
    }

    public void setListener(b listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** Loads for the slot. */
    public void h() {
        request(null);
    }

    /** Loads the ad won by the given bid. */
    public void i(String bid) {
        lastBid = bid;
        request(bid);
    }

    /** The bid given to the last i(String), or null. */
    public String getLastBid() {
        return lastBid;
    }

    /** Destroys the banner: content removed, no more callbacks. */
    public void a() {
        destroyed = true;
        loaded = false;
        removeAllViews();
    }

    /** A click on a loaded banner is reported to the listener. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (loaded && !destroyed && listener != null) {
            listener.onClick(this);
        }
        return true;
    }

    private void request(String bid) {
        final String noAdReason = MyTargetManager.noAdReason;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (noAdReason != null) {
                loaded = false;
                removeAllViews();
                if (listener != null) {
                    listener.onNoAd(noAdReason, this);
                }
                return;
            }
            // The banner shows itself: its content replaces whatever was there.
            TextView content = new TextView(getContext());
            content.setText("myTarget " + adSize + " slot " + slotId
                    + (bid != null ? " bid " + bid : ""));
            removeAllViews();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (listener != null) {
                listener.onLoad(this);
            }
        });
    }
}
