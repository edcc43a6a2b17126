/*
 * An over-flip effect computes a float from a current value and its bounds, draws onto a Canvas,
 * reports its total and ends on request.
 */
package kg.avisa.allnews.customViews.flipView;

import android.graphics.Canvas;

public interface OverFlipper {

    float calculate(float curValue, float min, float max);

    boolean draw(Canvas canvas);

    float getTotalOverFlip();

    void overFlipEnded();
}
