/*
 * Draws a wheel of equal sectors, one per entry in prizes, coloured by cycling through colors, and
 * spins it with a decelerating animation. spin picks the winning sector at random before anything
 * moves, then animates rotation to an angle that leaves that sector's middle under the fixed top
 * pointer; each frame stores the angle and redraws. onDraw reads only rotation, prizes and colors,
 * so changes to those fields show on the next frame. A touch release starts another spin when
 * useTouchEvent is on, and detaching from the window stops a spin without telling the listener.
 */
package com.zenrotor.game.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Random;

/**
 * The prize wheel of the turntable game. Registering a listener spins it once; when it stops,
 * the listener hears which sector is under the pointer at the top.
 */
public class BigTurntableView extends View {

    /** Told once per spin, when the wheel has stopped. */
    public interface OnDrawListener {
        /**
         * position indexes prizes, and the array passed is the view's own field.
         */
        void onDraw(int position, String[] prizes);
    }

    /**
     * In milliseconds.
     */
    public static final long SPIN_DURATION = 3000L;

    /**
     * Its length sets the number of sectors; it must not be empty, since spin calls Random.nextInt
     * with it, which throws for 0.
     */
    public String[] prizes = {"红包", "红包", "红包", "红包", "红包", "红包", "红包", "红包"};
    /**
     * Sector i takes colors[i % colors.length], so two colours alternate; the array must hold at
     * least one colour.
     */
    public int[] colors = {0xFFE53935, 0xFFFFB300};

    public boolean useTouchEvent = true;
    public OnDrawListener onDrawListener;
    public ValueAnimator spinAnimator;
    /** Degrees the wheel is turned clockwise. */
    public float rotation = 0f;

    /**
     * Shared by the sectors and the pointer, so every draw sets its colour first.
     */
    public Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF wheelBounds = new RectF();
    public Random random = new Random();

    public BigTurntableView(Context context) {
        this(context, null);
    }

    public BigTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 16 dp converted to pixels for this screen's density.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setUseTouchEvent(boolean useTouchEvent) {
        this.useTouchEvent = useTouchEvent;
    }

    /** Keeps the listener and sets one spin going, unless the wheel is already turning. */
    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
        // So every call starts a spin, even one that passes null, in which case no one is told
        // when it stops.
        spin();
    }

    public void spin() {
        // A spin already running carries on, and its own end listener still reports the position
        // it chose.
        if (spinAnimator != null && spinAnimator.isRunning()) {
            return;
        }
        final float sweep = 360f / prizes.length;
        final int position = random.nextInt(prizes.length);
        // Reduced into [0, 360) so it always lies below end, which is at least 1800, and the wheel
        // always turns forward. With 8 prizes: sweep is 45, position 2 gives end 1800 + 360 -
        // 112.5 = 2047.5, and the next spin starts from 247.5, the same visible angle.
        float start = rotation % 360f;
        // Sector i spans [i * sweep, (i + 1) * sweep) clockwise from the top; its middle ends
        // under the pointer after five whole turns.
        float end = 360f * 5 + (360f - (position * sweep + sweep / 2));
        spinAnimator = ValueAnimator.ofFloat(start, end);
        spinAnimator.setDuration(SPIN_DURATION);
        spinAnimator.setInterpolator(new DecelerateInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle, which is all onDraw needs to follow the animation.
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Read when the wheel stops, so whichever listener is set then is told; the
                // position is the one fixed before the spin began.
                if (onDrawListener != null) {
                    onDrawListener.onDraw(position, prizes);
                }
            }
        });
        spinAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useTouchEvent) {
            // With touch turned off, the view falls back to default View handling.
            return super.onTouchEvent(event);
        }
        // Only the release starts a spin; returning true for every action keeps the gesture coming
        // here, so ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            spin();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinAnimator != null) {
            // Listeners are removed first because cancel also fires onAnimationEnd, which would
            // otherwise report a prize for a wheel that never stopped.
            spinAnimator.removeAllListeners();
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wheel is the largest circle that fits inside the padding, centred in the padded
        // area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / prizes.length;

        canvas.save();
        // Turns the whole wheel, sectors and labels alike, rotation degrees clockwise; the pointer
        // is drawn after restore, so it stays still.
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < prizes.length; i++) {
            // Angle 0 of drawArc is at 3 o'clock; -90 puts sector 0 at the top.
            sectorPaint.setColor(colors[i % colors.length]);
            canvas.drawArc(wheelBounds, -90f + i * sweep, sweep, true, sectorPaint);
            canvas.save();
            // Turns to the middle of the sector, so the label drawn straight above the centre at
            // 0.65 of the radius lands centred in its sector.
            canvas.rotate(i * sweep + sweep / 2, cx, cy);
            canvas.drawText(prizes[i], cx, cy - radius * 0.65f, textPaint);
            canvas.restore();
        }
        canvas.restore();

        // The pointer at the top.
        sectorPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.12f, sectorPaint);
        // A bar 6 pixels wide, from just past the rim down to 0.7 of the radius, marks the top,
        // where the chosen sector stops.
        canvas.drawRect(cx - 3, cy - radius - 4, cx + 3, cy - radius * 0.7f, sectorPaint);
    }
}
