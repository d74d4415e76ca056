/*
 * Custom view that hosts a BarsIndicator and paints it with a fill color read from XML attributes.
 * It measures to 45 dp by default and hands each onDraw to the indicator. The animators are
 * created once, on the first layout. After that, visibility changes end or start them, detaching
 * cancels them, and reattaching while visible starts them again.
 */
package com.talrotra.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrotra.videoplayer.R;

public class LoadingIndicatorView extends View {
    Paint paint;

    IndicatorAnimator animator;

    int animatorStyle;
    int color;

    @Override
    public void setVisibility(int visibility) {
        // Only a real change reaches the animators; setting the same visibility again does
        // nothing.
        if (getVisibility() != visibility) {

            super.setVisibility(visibility);


            // Both hidden states end the animators, which moves each one to its end value. VISIBLE
            // starts any animator that is not running.
            if (visibility == GONE || visibility == INVISIBLE) {
                animator.setAnimationState(IndicatorAnimator.AnimationState.END);
            } else {
                animator.setAnimationState(IndicatorAnimator.AnimationState.START);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts what a detach cancelled; before the first layout there is nothing to start.
        if (getVisibility() == VISIBLE) {
            animator.setAnimationState(IndicatorAnimator.AnimationState.START);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // cancel stops the animators at their current values instead of jumping them to their end
        // values.
        animator.setAnimationState(IndicatorAnimator.AnimationState.CANCEL);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void initAnimator() {

        animator = new BarsIndicator();


        animator.setTarget(this);
    }

    /**
     * Converts dp to pixels by screen density, truncating toward zero. For example, 45 dp at
     * density 2.0 gives 90 px.
     */
    private int dp(int value) {
        return (int) (getContext().getResources().getDisplayMetrics().density * value);
    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingIndicatorView);
        animatorStyle = a.getInt(R.styleable.LoadingIndicatorView_indicator, 0);
        // If the color attribute is not set, the paint is opaque white.
        color = a.getColor(R.styleable.LoadingIndicatorView_indicatorColor, 0xFFFFFFFF);
        a.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        initAnimator();
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default at it, and any other mode keeps the
     * default. With a 90 px default, AT_MOST 60 gives 60 and AT_MOST 120 gives 90.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    /**
     * Ensures the animators are created on the first layout only; every later layout skips
     * creation.
     */
    private boolean started = false;

    void startAnimators() {

        animator.initAnimators();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!started) {
            started = true;

            startAnimators();
        }
    }

    void drawIndicator(Canvas canvas) {

        animator.draw(canvas, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawIndicator(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int width = measureSize(dp(45), widthMeasureSpec);
        int height = measureSize(dp(45), heightMeasureSpec);


        setMeasuredDimension(width, height);
    }


    public @interface Indicator {
    }
}
