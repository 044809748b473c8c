// Stand-in for the ads library's banner view, which is not served by any registry. It draws a
// plain banner once an ad is loaded; a click reports to its listener what a click on a real ad
// reports (the ad screen opens, then the app is left). It never pays or unlocks anything.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View implements Ad {
    private final AdSize adSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener listener;
    private boolean loaded;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onPresentScreen(AdView.this);
                    listener.onLeaveApplication(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() < 0 ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) (adSize.getWidth() * density);
        int height = loaded ? (int) (adSize.getHeight() * density) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        int bottom = getHeight() - getPaddingBottom();
        paint.setColor(Color.rgb(255, 187, 51));
        canvas.drawRect(0, getPaddingTop(), getWidth(), bottom, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((bottom - getPaddingTop()) / 2f);
        canvas.drawText("Ad", getWidth() / 2f, (getPaddingTop() + bottom) / 2f + paint.getTextSize() / 3, paint);
    }
}
