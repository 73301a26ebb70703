/*
 * Turns a fixed width-to-height ratio into measure specs for a View. When exactly one dimension is
 * EXACTLY, the other is derived from it, and the resulting specs are stored for the getters to
 * read after onMeasure.
 */
package app.control;

import android.view.View;

public class AspectRatioMeasurer {
    public View view;
    public float aspectRatio;

    public int widthMeasureSpec;
    public int heightMeasureSpec;

    public AspectRatioMeasurer(View view, float width, float height) {
        this.view = view;
        // Float division, so 16 and 9 give about 1.78; a zero height yields Infinity rather than
        // an exception.
        this.aspectRatio = width / height;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Exact width 300 with ratio 1.5 gives height (int)(300 / 1.5 + 0.5) = 200. When both
        // dimensions are exact, or neither is, both specs pass through unchanged.
        if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode != View.MeasureSpec.EXACTLY) {
            heightSpecMode = View.MeasureSpec.EXACTLY;
            heightSpecSize = (int) (widthSpecSize / aspectRatio + 0.5f);
        } else if (widthSpecMode != View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
            // Exact height 200 with ratio 1.5 gives width (int)(200 * 1.5 + 0.5) = 300.
            widthSpecMode = View.MeasureSpec.EXACTLY;
            widthSpecSize = (int) (heightSpecSize * aspectRatio + 0.5f);
        }

        // Results are kept in fields, so the getters return zero until onMeasure has run once.
        this.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
        this.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }
}
