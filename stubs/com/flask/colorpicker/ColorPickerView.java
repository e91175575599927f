// Stand-in for the colour picker view of a colour-picker dialog library, which is not served
// from any registry here. Only what FrameActivity needs: a view the user touches to pick a
// colour, read back with getSelectedColor().
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws `density` columns of hues, each running from white at the top through the pure hue in
 * the middle to black at the bottom. Touching or dragging selects the colour under the finger.
 */
public class ColorPickerView extends View {

    /**
     * Look of the picker. Kept as given; every type draws the same columns.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 12;
    private int selectedColor = Color.WHITE;
    private float selectedX = 0;
    private float selectedY = 0;

    private final Paint columnPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(dp(2));
        markerPaint.setColor(Color.GRAY);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public WHEEL_TYPE getWheelType() {
        return wheelType;
    }

    /**
     * Number of hue columns; at least 2.
     */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Colour at a point of the view: the column gives the hue, the height gives how far it is
     * blended towards white (upper half) or black (lower half).
     */
    public int colorAt(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return selectedColor;
        }
        int column = (int) (clamp(x / width) * density);
        if (column >= density) {
            column = density - 1;
        }
        int hue = hueColor(column);
        float t = clamp(y / height);
        if (t < 0.5f) {
            return blend(Color.WHITE, hue, t * 2f);
        }
        return blend(hue, Color.BLACK, (t - 0.5f) * 2f);
    }

    private int hueColor(int column) {
        return Color.HSVToColor(new float[]{column * 360f / density, 1f, 1f});
    }

    private static int blend(int from, int to, float amount) {
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount);
        return Color.rgb(r, g, b);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(dp(200), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float columnWidth = (float) width / density;
        for (int column = 0; column < density; column++) {
            columnPaint.setShader(new LinearGradient(0, 0, 0, height,
                    new int[]{Color.WHITE, hueColor(column), Color.BLACK}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(column * columnWidth, 0, (column + 1) * columnWidth, height, columnPaint);
        }
        canvas.drawCircle(selectedX, selectedY, dp(8), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            selectedX = Math.max(0, Math.min(event.getX(), getWidth()));
            selectedY = Math.max(0, Math.min(event.getY(), getHeight()));
            selectedColor = colorAt(selectedX, selectedY);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
