// Stand-in for the tooltip description of the tour-guide overlay library, which is not served
// from any registry here. Only the setters TourGuideUtils calls; the values are kept for
// TourGuide, which draws them.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;

/**
 * Title, description and placement of the tooltip shown next to a tour target.
 */
public class ToolTip {

    String title = "";
    String description = "";
    boolean shadow = false;
    Animation enterAnimation;
    int gravity = Gravity.BOTTOM;
    int backgroundColor = Color.rgb(0x33, 0x33, 0x33);
    int textColor = Color.WHITE;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ToolTip setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    /**
     * Side of the target the tooltip is placed on, as Gravity flags (TOP, BOTTOM, LEFT, RIGHT and
     * combinations). Without a vertical flag the tooltip goes below the target.
     */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
