/*
 * Stand-in for the Facebook Audience Network ad service, which is not built here: just what
 * Data_list calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain grey box of the banner's height. loadAd() tells the listener onAdLoaded later on the
 * main thread, so a listener set right after loadAd() hears it.
 */
public class AdView extends View implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    private final Runnable loaded = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.onAdLoaded(AdView.this);
            }
        }
    };

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.height * context.getResources().getDisplayMetrics().density)));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(loaded);
    }

    public void destroy() {
        handler.removeCallbacks(loaded);
    }
}
