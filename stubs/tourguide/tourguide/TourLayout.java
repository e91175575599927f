// Stand-in part of the tour-guide overlay library, which is not served from any registry here:
// the layer TourGuide adds over the activity's content, holding the tooltip text and pointer
// placed next to the target view.
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen layer with the tooltip and pointer. It follows the target's position before each
 * draw, so a target that is laid out or moved later is still pointed at.
 */
class TourLayout extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    private final View target;
    private final ToolTip toolTip;
    private final TourGuide.Technique technique;
    private final boolean hasOverlay;
    private TextView toolTipView;
    private View pointerView;

    private final int[] location = new int[2];
    private final Rect targetRect = new Rect();

    TourLayout(Context context, View target, ToolTip toolTip, Overlay overlay, Pointer pointer,
               TourGuide.Technique technique) {
        super(context);
        this.target = target;
        this.toolTip = toolTip;
        this.technique = technique;
        this.hasOverlay = (overlay != null);

        if (overlay != null) {
            setBackgroundColor(overlay.backgroundColor);
            // A clickable overlay takes the taps, so the screen below does not get them.
            setClickable(true);
            if (overlay.onClickListener != null) {
                setOnClickListener(overlay.onClickListener);
            }
        }

        if (pointer != null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(pointer.color);
            pointerView = new View(context);
            pointerView.setBackgroundDrawable(dot);
            int size = dp(pointer.sizeDp);
            addView(pointerView, new LayoutParams(size, size));
        }

        if (toolTip != null) {
            toolTipView = new TextView(context);
            toolTipView.setText(toolTipText(toolTip));
            toolTipView.setTextColor(toolTip.textColor);
            toolTipView.setBackgroundColor(toolTip.backgroundColor);
            toolTipView.setPadding(dp(12), dp(8), dp(12), dp(8));
            toolTipView.setMaxWidth(dp(280));
            if (toolTip.shadow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolTipView.setElevation(dp(6));
            }
            addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Title in bold on the first line, description below it.
     */
    private static CharSequence toolTipText(ToolTip toolTip) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(toolTip.title)) {
            text.append(toolTip.title);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(toolTip.description)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(toolTip.description);
        }
        return text;
    }

    void startEnterAnimation() {
        if (toolTipView != null && toolTip.enterAnimation != null) {
            toolTipView.startAnimation(toolTip.enterAnimation);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        placeChildren();
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With the Click technique a tap on the target is not taken by the overlay, so it reaches
        // the target below.
        if (hasOverlay && technique == TourGuide.Technique.Click
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            updateTargetRect();
            if (targetRect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Target bounds in this layer's coordinates.
     */
    private void updateTargetRect() {
        target.getLocationInWindow(location);
        int targetX = location[0];
        int targetY = location[1];
        getLocationInWindow(location);
        int left = targetX - location[0];
        int top = targetY - location[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private void placeChildren() {
        updateTargetRect();

        if (pointerView != null) {
            pointerView.setTranslationX(targetRect.centerX() - pointerView.getWidth() / 2f);
            pointerView.setTranslationY(targetRect.centerY() - pointerView.getHeight() / 2f);
        }

        if (toolTipView != null) {
            int w = toolTipView.getWidth();
            int h = toolTipView.getHeight();
            int gravity = Gravity.getAbsoluteGravity(toolTip.gravity, 0);
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            boolean sideways = (vertical != Gravity.TOP && vertical != Gravity.BOTTOM)
                    && (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT);

            int y;
            if (vertical == Gravity.TOP) {
                y = targetRect.top - h;
            } else if (sideways) {
                y = targetRect.centerY() - h / 2;
            } else {
                y = targetRect.bottom;
            }

            // Above or below the target, LEFT/RIGHT say which way the tooltip extends from the
            // target's centre; beside it, they say which side it is on.
            int x;
            if (horizontal == Gravity.LEFT) {
                x = sideways ? targetRect.left - w : targetRect.centerX() - w;
            } else if (horizontal == Gravity.RIGHT) {
                x = sideways ? targetRect.right : targetRect.centerX();
            } else {
                x = targetRect.centerX() - w / 2;
            }

            // Kept inside the layer.
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            toolTipView.setTranslationX(x);
            toolTipView.setTranslationY(y);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
