// Stand-in for the ad service, which is not served here: loading needs no network, and showing
// opens a plain placeholder dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // the stand-in serves every unit alike
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads at once; the listener hears of it on the main thread afterwards. */
    public void loadAd(AdRequest request) {
        // Loading never fails in this stub, unlike the library, which can report onAdFailedToLoad.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No listener callback fires here, unlike the library, which reports onAdOpened and
     * onAdClosed.
     */
    public void show() {
        loaded = false;
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
