// Stand-in for the chained tours of the tour-guide overlay library, which is not served from any
// registry here. Only what TourGuideUtils calls: steps are prepared with playLater, then one
// guide plays a Sequence of them, one step at a time on next().
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;

/**
 * A tour step (prepared with playLater) or the guide that plays a Sequence of steps.
 */
public class ChainTourGuide extends TourGuide {

    private Sequence sequence;
    private int current = -1;

    protected ChainTourGuide(Activity activity) {
        super(activity);
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    @Override
    public ChainTourGuide setToolTip(ToolTip toolTip) {
        super.setToolTip(toolTip);
        return this;
    }

    /**
     * Remembers the target without showing anything; the step is shown by a Sequence.
     */
    public ChainTourGuide playLater(View target) {
        this.target = target;
        return this;
    }

    /**
     * Shows the first step of the sequence. Later steps follow on next().
     */
    public ChainTourGuide playInSequence(Sequence sequence) {
        cleanUp();
        this.sequence = sequence;
        current = 0;
        showCurrent();
        return this;
    }

    /**
     * Hides the step on screen and shows the following one; after the last step nothing is left.
     */
    public void next() {
        if (sequence == null || current < 0) {
            return;
        }
        hideCurrent();
        current++;
        if (current < sequence.steps.size()) {
            showCurrent();
        } else {
            current = -1;
        }
    }

    @Override
    public void cleanUp() {
        hideCurrent();
        current = -1;
        super.cleanUp();
    }

    private void showCurrent() {
        if (current < 0 || current >= sequence.steps.size()) {
            return;
        }
        ChainTourGuide step = sequence.steps.get(current);
        Overlay stepOverlay = (step.overlay != null) ? step.overlay : sequence.defaultOverlay;
        Pointer stepPointer = (step.pointer != null) ? step.pointer : sequence.defaultPointer;
        step.show(stepOverlay, stepPointer);
    }

    private void hideCurrent() {
        if (sequence != null && current >= 0 && current < sequence.steps.size()) {
            sequence.steps.get(current).cleanUp();
        }
    }
}
