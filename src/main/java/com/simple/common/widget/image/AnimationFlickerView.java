/*
 * Plays a one-shot flicker over a square image view. A mask bitmap is drawn centered over the
 * image with an overlay blend; it grows from zero to five times the width that fits the view while
 * fading from full alpha to zero. startShimmer prepares the paint and scale and then starts the
 * animator. Each frame rebuilds the matrix and alpha and invalidates the view, and onDraw paints
 * the mask only while the animator runs.
 */
package com.simple.common.widget.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.simple.common.widget.square.SquareImageView;

public class AnimationFlickerView extends SquareImageView {
    private Paint mMaskPaint = new Paint();
    /**
     * Scale at which the mask is exactly as wide as the view; it is set in startShimmer.
     */
    private float maxWidthScale;

    @Nullable
    private ValueAnimator mValueAnimator;
    private Matrix matrix = new Matrix();
    /**
     * Set when a shimmer starts and cleared when it ends; onDraw skips the mask while it is false.
     */
    private boolean isNeedWhite;

    /**
     * Static, so the mask is decoded on the first startShimmer call and then shared by every
     * instance.
     */
    private static Bitmap mMaskBitmap;

    public AnimationFlickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: view width 300 and mask width 100 give maxWidthScale 3. At fraction 0.5 the scale
     * is 15 × 0.5 = 7.5, so w is 750, x is 150 − 375 = −225, and the alpha is 127.
     */
    private void onAnimationUpdate(ValueAnimator animation){
        float value = animation.getAnimatedFraction();
        float scale = maxWidthScale * 5f * value;
        float alpha = (float) animation.getAnimatedValue();

        float w = scale * mMaskBitmap.getWidth();
        float h = scale * mMaskBitmap.getHeight();

        mMaskPaint.setAlpha((int) alpha);

        float x = getWidth() / 2f - w / 2f;
        float y = getHeight() / 2f - h / 2f;

        matrix.reset();
        matrix.setScale(scale, scale);
        // The scale is applied first and the translation after it, so the offset is in view pixels
        // and places the scaled mask at the center.
        matrix.postTranslate(x, y);

        invalidate();
    }

    private void updateValueAnimator(Runnable onEnd) {
        // The animated values are alpha levels. The interpolator is linear so size and fade change
        // evenly over 1800 ms, which start after a 400 ms delay.
        mValueAnimator = ValueAnimator.ofFloat(255f, 0);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setDuration(1800);
        mValueAnimator.setStartDelay(400);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                AnimationFlickerView.this.onAnimationUpdate(animation);
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The flag is cleared before onEnd runs, so an onEnd that calls startShimmer again
                // leaves the flag set for the new run.
                isNeedWhite = false;
                onEnd.run();
            }
        });
        mValueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!isNeedWhite){
            return;
        }

        // isRunning is false during the start delay, so the identity matrix present before the
        // first update is never drawn.
        if(mValueAnimator == null || !mValueAnimator.isRunning()){
            return;
        }

        canvas.drawBitmap(mMaskBitmap, matrix, mMaskPaint);
    }

    public void startShimmer(Runnable onEnd) {
        if(mMaskBitmap == null) {
            // mask drawable resource
            mMaskBitmap = BitmapFactory.decodeResource(getResources(), 2131231238);
        }

        // prepare paint
        mMaskPaint = new Paint();
        // A new Paint is made on each start, so no alpha is left over from an earlier run.
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

        isNeedWhite = true;

        // This needs a laid-out view: before layout getWidth is 0, so every frame scales the mask
        // to zero size.
        maxWidthScale = getWidth() * 1.0f / mMaskBitmap.getWidth();
        updateValueAnimator(onEnd);
    }
}
