// Stand-in for the step sequence of the tour-guide overlay library, which is not served from any
// registry here. Only the builder calls TourGuideUtils makes; ChainTourGuide plays the result.
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ordered tour steps with the overlay and pointer used by steps that set none themselves.
 */
public class Sequence {

    /**
     * How the tour moves on. OverlayListener: the overlay's own click listener calls next().
     */
    public enum ContinueMethod {
        OverlayListener
    }

    final List<ChainTourGuide> steps = new ArrayList<>();
    Overlay defaultOverlay;
    Pointer defaultPointer;
    ContinueMethod continueMethod = ContinueMethod.OverlayListener;

    private Sequence() {
    }

    public static class SequenceBuilder {

        private final Sequence sequence = new Sequence();

        public SequenceBuilder add(ChainTourGuide... steps) {
            sequence.steps.addAll(Arrays.asList(steps));
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            sequence.defaultOverlay = overlay;
            return this;
        }

        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            sequence.defaultPointer = pointer;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            sequence.continueMethod = continueMethod;
            return this;
        }

        public Sequence build() {
            return sequence;
        }
    }
}
