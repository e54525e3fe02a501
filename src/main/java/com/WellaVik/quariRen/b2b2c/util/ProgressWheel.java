/*
 * A custom view: the constructor sizes three paints in dp by multiplying with the screen density,
 * setProgress and setText store values and ask for a redraw, and onDraw paints the full rim, then
 * the progress arc, then the centred text. postInvalidate lets the setters be called from a worker
 * thread.
 */
package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kr.co.zendero.smartoffice.R;

/** The scan progress: a ring whose arc grows from 0 to 360 degrees, with a text (the percentage) in the middle. */
public final class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // 8 dp becomes pixels here, for example 16 px at density 2.
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(context.getColor(R.color.quariren_wheel_rim));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setColor(context.getColor(R.color.quariren_wheel_bar));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
        textPaint.setColor(context.getColor(R.color.quariren_wheel_text));
    }

    /** Degrees done, 0 to 360. */
    public void setProgress(float degrees) {
        // Values are clamped, so 400 becomes 360 and -10 becomes 0; 25 percent corresponds to 90
        // degrees.
        progress = Math.max(0f, Math.min(360f, degrees));
        postInvalidate();
    }

    public void setText(String text) {
        // Null is stored as empty so that drawText never receives null.
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padding: with a 16 px
        // stroke the arc's path lies 8 px in.
        float inset = rimPaint.getStrokeWidth() / 2;
        // The bounds follow the view's size, so a view that is not square draws an ellipse.
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starting at -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text is centred vertically.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
