/*
 * Draws five rounded vertical bars, each pulsing between full height and 40% height, with start
 * times staggered so the pulse moves left to right. createAnimators builds and starts one endless
 * one-second animator per bar. Each animator writes its bar's current scale into the shared scales
 * array and asks the target view to redraw. draw then reads that array to size each bar.
 */
package com.talrotra.videoplayer.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class BarsIndicator extends IndicatorAnimator {
    float[] scales = {1, 1, 1, 1, 1};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // Each bar starts 100 ms after the previous one, so within the 1000 ms cycle the fifth bar
        // lags the first by 400 ms.
        long[] delays = {100, 200, 300, 400, 500};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.4f, 1.0f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The width is split into eleven slots and bar i is centred at x = wid*(2i+2) - wid/2. In
        // a 110 px view, wid is 10, so the bars are centred at 15, 35, 55, 75 and 95 px, and each
        // is 10 px wide.
        float wid = getWidth() / 11;
        float hei = getHeight() / 2;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate(wid * (i * 2 + 2) - wid / 2, hei);
            canvas.scale(1, scales[i]);
            // The half-height is 40% of the view height, so an unscaled bar covers the middle 80%.
            // Scaling after translating to the centre shrinks each bar toward the vertical middle.
            RectF rectF = new RectF(-wid / 2, -getHeight() / 2.5f, wid / 2, getHeight() / 2.5f);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            canvas.restore();
        }

    }
}
