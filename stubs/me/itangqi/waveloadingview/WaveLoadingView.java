/*
 * Stores each value as given and repaints. onDraw fills the lower progressValue percent of the
 * height in the wave colour, so 50 fills the lower half, with the titles drawn at mid-height and
 * 85% down.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveLoadingView library, which no registry here serves: a View that keeps and
 * draws what it is given, the level filled in the wave colour with the two titles over it.
 */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressValue;
    private int waveColor = Color.parseColor("#21aa19");
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(waveColor);
        canvas.drawRect(0, height - height * progressValue / 100f, width, height, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height / 6f);
        canvas.drawText(centerTitle, width / 2f, height / 2f, paint);
        paint.setTextSize(height / 10f);
        canvas.drawText(bottomTitle, width / 2f, height * 0.85f, paint);
    }
}
