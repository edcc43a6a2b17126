package kg.avisa.allnews.customViews.flipView;

import android.graphics.Canvas;

/**
 * The damped pull past either end. Values are in the caller's flip units; CustomFlipView uses
 * 180 per page. The shown offset grows at half the pull at first and never reaches MAX_OFFSET.
 */
class RubberBandOverFlipper implements OverFlipper {

    private static final float MAX_OFFSET = 40f;
    private static final float DAMPING = 0.5f;

    /**
     * Negative past min, positive past max, 0 in range.
     */
    private float totalOverFlip;

    @Override
    public float calculate(float curValue, float min, float max) {
        if (curValue >= min && curValue <= max) {
            totalOverFlip = 0;
            return curValue;
        }

        totalOverFlip = curValue < min ? curValue - min : curValue - max;
        float pull = Math.abs(totalOverFlip) * DAMPING;
        float offset = MAX_OFFSET * (1 - 1 / (1 + pull / MAX_OFFSET));
        return curValue < min ? min - offset : max + offset;
    }

    /**
     * Nothing extra to paint: the view's own offset shows the pull.
     */
    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public float getTotalOverFlip() {
        return totalOverFlip;
    }

    @Override
    public void overFlipEnded() {
        totalOverFlip = 0;
    }
}
