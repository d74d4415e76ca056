package com.talrotra.videoplayer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import animation.Animation;
import animation.ValueAnimation;

public class BarsIndicator extends IndicatorAnimator {
    float[] scales = {1, 1, 1, 1, 1};

    @Override
    public List<Animation> createAnimators() {
        List<Animation> animators = new ArrayList<>();
        long[] delays = {100, 200, 300, 400, 500};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ValueAnimation scaleAnim = ValueAnimation.ofFloat(1.0f, 0.4f, 1.0f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimation.UpdateListener() {
                @Override
                public void onUpdate(ValueAnimation animation) {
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
        float wid = getWidth() / 11;
        float hei = getHeight() / 2;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate(wid * (i * 2 + 2) - wid / 2, hei);
            canvas.scale(1, scales[i]);
            RectF rectF = new RectF(-wid / 2, -getHeight() / 2.5f, wid / 2, getHeight() / 2.5f);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            canvas.restore();
        }

    }
}
