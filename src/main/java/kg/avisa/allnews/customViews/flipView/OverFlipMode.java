/*
 * Over-flip styles that can be requested from OverFlipperFactory.
 */
package kg.avisa.allnews.customViews.flipView;

public enum OverFlipMode {

    GLOW, RUBBER_BAND
}
