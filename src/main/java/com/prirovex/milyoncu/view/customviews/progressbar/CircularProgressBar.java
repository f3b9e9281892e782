/*
 * Draws a ring-shaped progress indicator on a text view, with a full background circle and a
 * foreground arc whose sweep is progress divided by max, while the text shows the progress number.
 * Stroke width, colors and max come from XML attributes in the constructor. Later setters change
 * the paints or values, and setProgress redraws. An optional view model can make setProgress use a
 * stored value instead of the caller's.
 */
package com.prirovex.milyoncu.view.customviews.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.quiz.core.Styleables;
import app.support.AppConstants;
import app.quiz.viewmodel.MainViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R;

public class CircularProgressBar extends AppCompatTextView {

    /**
     * Both paints get the same stroke style and width in the constructor, but later setters change
     * each one on its own.
     */
    final Paint progressPaint;
    final Paint bgPaint;
    RectF bounds;
    int max;
    int progress;
    private int strokeWidth;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle.
        this(context, attrs, -1);
    }

    MainViewModel viewModel;

    public void setMainViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.CircularProgressBar);

        // Default stroke is 3dp in pixels: at density 2.0 this is 6px, truncated to int when used
        // as the fallback below.
        final float defStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        try {
            int bgPaintColor = typedArray.getColor(R.styleable.CircularProgressBar_cpbBackgroundColor, ContextCompat.getColor(context, R.color.black));
            this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircularProgressBar_cpbStrokeWidth, (int) defStrokeWidth);
            int progressPaintColor = typedArray.getColor(R.styleable.CircularProgressBar_cpbProgressColor, ContextCompat.getColor(context, R.color.white));
            this.max = typedArray.getInt(R.styleable.CircularProgressBar_cpbMax, 100);

            this.bgPaint = new Paint();
            this.bgPaint.setColor(bgPaintColor);
            this.bgPaint.setStyle(Paint.Style.STROKE);
            this.bgPaint.setAntiAlias(true);
            this.bgPaint.setStrokeWidth(this.strokeWidth);

            this.progressPaint = new Paint();
            this.progressPaint.setColor(progressPaintColor);
            this.progressPaint.setStyle(Paint.Style.STROKE);
            this.progressPaint.setAntiAlias(true);
            this.progressPaint.setStrokeWidth(this.strokeWidth);
        } finally {
            // Recycling in finally returns the TypedArray even if an attribute lookup throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the stroke is inset from each edge so the stroke stays inside the view: width 100
        // with stroke 6 gives offset 3, inner width 94, radius 47, centre 50.
        final int offset = this.strokeWidth / 2;
        final int widthWithoutPadding = getWidth() - offset * 2;

        final float r = widthWithoutPadding / 2f;

        canvas.drawCircle((r + offset), (r + offset), r, this.bgPaint);


        if (this.bounds == null) {
            // Bounds are built on the first draw and reused on later draws.
            this.bounds = new RectF(offset, offset, widthWithoutPadding + offset, widthWithoutPadding + offset);
        }

        // Arc starts at the top and sweeps counter-clockwise in proportion to progress / max
        BigDecimal ratio = BigDecimal.valueOf(progress).divide(BigDecimal.valueOf(max), 4, RoundingMode.HALF_DOWN);
        // Max must be nonzero, since BigDecimal division by zero throws ArithmeticException. For
        // progress 25 and max 100, ratio is 0.2500 and sweep 90, so the arc covers a quarter turn
        // counter-clockwise from the top.
        BigDecimal sweep = ratio.multiply(BigDecimal.valueOf(360));
        canvas.drawArc(this.bounds, 270, -1 * sweep.floatValue(), false, this.progressPaint);

    }

    public void setBgColor(int color) {
        this.bgPaint.setColor(color);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // While the view model reports this state, the stored value replaces the given progress
        if (viewModel != null && viewModel.isTestMode()) {
            // The stored value also becomes the displayed text.
            progress = AppConstants.LogTags.getSavedProgress();
        }
        this.progress = progress;

        this.setText(String.valueOf(progress));
        // Redraws the arc with the new progress.
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressPaint.setColor(color);
    }

    public void setBgStrokeWidth(int width) {
        // Only the paint changes, so the inset in onDraw still uses the stroke width from the
        // constructor.
        this.bgPaint.setStrokeWidth(width);
    }

    public void setProgressStrokeWidth(int width) {
        this.progressPaint.setStrokeWidth(width);
    }
}
