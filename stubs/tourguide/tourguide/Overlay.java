// Stand-in for the dimming overlay of the tour-guide overlay library, which is not served from
// any registry here. Only what TourGuideUtils calls: the click listener run when the overlay is
// tapped.
package tourguide.tourguide;

import android.view.View;

/**
 * The full-screen layer drawn behind a tooltip; taps on it go to the listener set here.
 */
public class Overlay {

    int backgroundColor = 0x66000000;
    View.OnClickListener onClickListener;

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
