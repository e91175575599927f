// Stand-in for the pointer of the tour-guide overlay library, which is not served from any
// registry here. TourGuideUtils only creates one with the defaults: a small dot drawn over the
// centre of the target.
package tourguide.tourguide;

/**
 * A dot marking the centre of the tour target.
 */
public class Pointer {

    int color = 0xCCFFFFFF;
    int sizeDp = 24;
}
