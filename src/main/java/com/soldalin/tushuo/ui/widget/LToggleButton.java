package com.soldalin.tushuo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch drawn as a rounded track with a round knob: blue with the knob on the right when on,
 * grey with the knob on the left when off. A tap flips the state and reports the new one.
 */
public class LToggleButton extends View {
    private static final int COLOR_ON = Color.parseColor("#149EFF");
    private static final int COLOR_OFF = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleState;
    private OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChange(boolean toggleState);
    }

    public LToggleButton(Context context) {
        this(context, null);
    }

    public LToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            setToggleState(!toggleState);
            if (listener != null) {
                listener.onStateChange(toggleState);
            }
        });
    }

    /**
     * Sets the state shown when the screen opens; the listener is not called.
     */
    public void setInitialState(boolean state) {
        setToggleState(state);
    }

    /**
     * Sets and redraws the state without calling the listener.
     */
    public void setToggleState(boolean state) {
        toggleState = state;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(toggleState ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
        float cx = toggleState ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }
}
