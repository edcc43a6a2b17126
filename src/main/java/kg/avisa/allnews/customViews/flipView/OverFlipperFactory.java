/*
 * Maps a mode to an effect: RUBBER_BAND gives a new RubberBandOverFlipper, and any other mode,
 * including GLOW, gives null, which callers must handle.
 */
package kg.avisa.allnews.customViews.flipView;

class OverFlipperFactory {

    static OverFlipper create(CustomFlipView view, OverFlipMode mode) {
        switch (mode) {
            case RUBBER_BAND:
                return new RubberBandOverFlipper();
        }

        return null;
    }
}
