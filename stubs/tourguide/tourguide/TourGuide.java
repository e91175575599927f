// Stand-in for the tour-guide overlay library, which is not served from any registry here.
// Only what TourGuideUtils calls: a tooltip with the title and description is added over the
// activity's content next to the target view, and cleanUp removes it again.
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one tooltip (with optional overlay and pointer) next to a target view.
 */
public class TourGuide {

    /**
     * How the user reaches the target. Click: taps on the target go through the overlay to it.
     */
    public enum Technique {
        Click
    }

    protected final Activity activity;
    Technique technique = Technique.Click;
    Pointer pointer;
    ToolTip toolTip;
    Overlay overlay;
    View target;

    private TourLayout tourLayout;

    protected TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * Shows the tooltip next to the target at once.
     */
    public TourGuide playOn(View target) {
        this.target = target;
        show(overlay, pointer);
        return this;
    }

    /**
     * Removes the tooltip, overlay and pointer from the screen. Calling it again does nothing.
     */
    public void cleanUp() {
        if (tourLayout != null) {
            tourLayout.clearAnimation();
            ViewGroup parent = (ViewGroup) tourLayout.getParent();
            if (parent != null) {
                parent.removeView(tourLayout);
            }
            tourLayout = null;
        }
    }

    /**
     * Adds the tour layer for the current target to the activity's content frame, replacing one
     * already shown by this guide.
     */
    void show(Overlay overlay, Pointer pointer) {
        cleanUp();
        if (target == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            content = (ViewGroup) activity.getWindow().getDecorView();
        }
        tourLayout = new TourLayout(activity, target, toolTip, overlay, pointer, technique);
        content.addView(tourLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tourLayout.startEnterAnimation();
    }
}
