package kg.avisa.allnews.customViews.flipView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of its adapter at a time and flips to a neighbour on a vertical drag or fling.
 * The position is a flip distance of FLIP_DISTANCE_PER_PAGE per page. Between two pages the lower
 * one turns about its horizontal centre line (0 to 90 degrees) and uncovers the higher one behind
 * it; past either end the end page tilts by the over-flip.
 */
public class CustomFlipView extends FrameLayout {

    private static final float FLIP_DISTANCE_PER_PAGE = 180f;
    private static final int FLIP_DURATION = 300;
    private static final float CAMERA_DISTANCE = 8000f;

    public interface OnFlipListener {

        void onFlippedToPage(CustomFlipView view, int position, long id);
    }

    public interface OnOverFlipListener {

        void onOverFlip(CustomFlipView view, OverFlipMode mode, boolean overFlippingPrevious,
                        float overFlipDistance, float flipDistancePerPage);
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    private final SparseArray<View> pageViews = new SparseArray<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ListAdapter adapter;
    private int pageCount;
    private int currentPage;
    private float flipDistance;
    private View frontView;

    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private OverFlipMode overFlipMode;
    private OverFlipper overFlipper;

    private ValueAnimator flipAnimator;
    private VelocityTracker velocityTracker;
    private int activePointerId;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean overFlipping;

    public CustomFlipView(Context context) {
        this(context, null);
    }

    public CustomFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setChildrenDrawingOrderEnabled(true);
        setOverFlipMode(OverFlipMode.RUBBER_BAND);
    }

    /**
     * Starts again from the first page, without telling the OnFlipListener.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(dataSetObserver);
        cancelAnimation();
        currentPage = 0;
        dataSetChanged();
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setOnOverFlipListener(OnOverFlipListener onOverFlipListener) {
        this.onOverFlipListener = onOverFlipListener;
    }

    /**
     * GLOW gets no OverFlipper from the factory, so the pull past an end is then simply stopped.
     */
    public void setOverFlipMode(OverFlipMode overFlipMode) {
        this.overFlipMode = overFlipMode;
        overFlipper = OverFlipperFactory.create(this, overFlipMode);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Jumps at once. An out-of-range page is clamped; with no pages nothing happens.
     */
    public void flipTo(int page) {
        if (pageCount == 0) return;
        page = clampPage(page);
        cancelAnimation();
        setFlipDistance(page * FLIP_DISTANCE_PER_PAGE);
        setCurrentPage(page);
    }

    /**
     * Animates from the neighbour of the target page, so a far target costs one flip. The page
     * changes when the animation ends.
     */
    public void smoothFlipTo(int page) {
        if (pageCount == 0) return;
        page = clampPage(page);
        cancelAnimation();
        if (Math.abs(page - currentPage) > 1) {
            setFlipDistance((page > currentPage ? page - 1 : page + 1) * FLIP_DISTANCE_PER_PAGE);
        }
        animateTo(page);
    }

    /**
     * The page stays where it was, clamped into the new range, and its views are made again. A
     * running flip is finished first.
     */
    private void dataSetChanged() {
        pageCount = adapter == null ? 0 : adapter.getCount();
        removeAllViews();
        pageViews.clear();
        frontView = null;
        finishAnimation();
        dragging = false;
        endOverFlip();
        int page = clampPage(currentPage);
        setFlipDistance(page * FLIP_DISTANCE_PER_PAGE);
        setCurrentPage(page);
    }

    /**
     * The listener hears of every change of getCurrentPage(), after it has changed.
     */
    private void setCurrentPage(int page) {
        page = clampPage(page);
        if (page == currentPage) return;
        currentPage = page;
        if (onFlipListener != null) {
            long id = page < pageCount ? adapter.getItemId(page) : AdapterView.INVALID_ROW_ID;
            onFlipListener.onFlippedToPage(this, page, id);
        }
    }

    private int clampPage(int page) {
        return pageCount == 0 ? 0 : Math.max(0, Math.min(page, pageCount - 1));
    }

    private float maxFlipDistance() {
        return Math.max(0, pageCount - 1) * FLIP_DISTANCE_PER_PAGE;
    }

    private void setFlipDistance(float distance) {
        flipDistance = distance;
        showPages();
    }

    /**
     * Attaches the one or two pages the flip distance needs, drops the rest and turns the front one.
     */
    private void showPages() {
        int front = -1;
        int back = -1;
        float rotation = 0;
        if (pageCount > 0) {
            float max = maxFlipDistance();
            if (flipDistance <= 0) {
                front = 0;
                rotation = flipDistance;
            } else if (flipDistance >= max) {
                front = pageCount - 1;
                rotation = flipDistance - max;
            } else {
                front = (int) (flipDistance / FLIP_DISTANCE_PER_PAGE);
                float progress = flipDistance / FLIP_DISTANCE_PER_PAGE - front;
                rotation = progress * 90f;
                if (progress > 0) back = front + 1;
            }
        }

        for (int i = pageViews.size() - 1; i >= 0; i--) {
            int page = pageViews.keyAt(i);
            if (page != front && page != back) {
                removeView(pageViews.valueAt(i));
                pageViews.removeAt(i);
            }
        }
        frontView = pageView(front);
        View backView = pageView(back);
        if (frontView != null) frontView.setRotationX(rotation);
        if (backView != null) backView.setRotationX(0);
        invalidate();
    }

    /**
     * Views are made fresh from the adapter; FeedFlipperAdapter never reuses a convertView.
     */
    private View pageView(int page) {
        if (page < 0 || page >= pageCount) return null;
        View view = pageViews.get(page);
        if (view == null) {
            view = adapter.getView(page, null, this);
            if (view == null) return null;
            view.setCameraDistance(CAMERA_DISTANCE * getResources().getDisplayMetrics().density);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pageViews.put(page, view);
        }
        return view;
    }

    /**
     * The turning page is drawn last, over the page it uncovers.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int front = frontView == null ? -1 : indexOfChild(frontView);
        if (front < 0) return drawingPosition;
        if (drawingPosition == childCount - 1) return front;
        return drawingPosition < front ? drawingPosition : drawingPosition + 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (overFlipper != null && overFlipper.draw(canvas)) invalidate();
    }

    private void animateTo(final int page) {
        cancelAnimation();
        final float target = page * FLIP_DISTANCE_PER_PAGE;
        if (flipDistance == target) {
            setCurrentPage(page);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(flipDistance, target);
        animator.setDuration(FLIP_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setFlipDistance((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (flipAnimator == animator) flipAnimator = null;
                if (cancelled) return;
                setFlipDistance(clampPage(page) * FLIP_DISTANCE_PER_PAGE);
                setCurrentPage(page);
            }
        });
        flipAnimator = animator;
        animator.start();
    }

    /**
     * Stops a running flip where it is; its page is not taken.
     */
    private void cancelAnimation() {
        if (flipAnimator == null) return;
        ValueAnimator animator = flipAnimator;
        flipAnimator = null;
        animator.cancel();
    }

    /**
     * Jumps a running flip to its end, which takes its page.
     */
    private void finishAnimation() {
        if (flipAnimator == null) return;
        ValueAnimator animator = flipAnimator;
        flipAnimator = null;
        animator.end();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pageCount == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        trackVelocity(ev);
        return dragging;
    }

    /**
     * Gets the gesture once it is a vertical drag, or from the start when no child took the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pageCount == 0) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) touchDown(ev);
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) checkDragStart(ev);
                if (dragging) drag(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) release(true);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release(false);
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * A touch during a flip finishes that flip first.
     */
    private void touchDown(MotionEvent ev) {
        finishAnimation();
        activePointerId = ev.getPointerId(0);
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        overFlipping = false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.clear();
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void checkDragStart(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        if (index < 0) return;
        float dx = ev.getX(index) - downX;
        float dy = ev.getY(index) - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            dragging = true;
            dragStartY = ev.getY(index);
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * A drag of the view's full height is one page, up for the next and down for the previous;
     * one drag moves at most one page.
     */
    private void drag(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        if (index < 0) return;
        float base = currentPage * FLIP_DISTANCE_PER_PAGE;
        float moved = (dragStartY - ev.getY(index)) / Math.max(getHeight(), 1) * FLIP_DISTANCE_PER_PAGE;
        float value = base + Math.max(-FLIP_DISTANCE_PER_PAGE, Math.min(moved, FLIP_DISTANCE_PER_PAGE));
        float max = maxFlipDistance();
        boolean previous = value < 0;
        overFlipping = value < 0 || value > max;
        float overFlipDistance = previous ? value : value - max;
        if (overFlipper != null) {
            value = overFlipper.calculate(value, 0, max);
            overFlipDistance = overFlipper.getTotalOverFlip();
        } else {
            value = Math.max(0, Math.min(value, max));
        }
        if (overFlipping && onOverFlipListener != null) {
            onOverFlipListener.onOverFlip(this, overFlipMode, previous, overFlipDistance, FLIP_DISTANCE_PER_PAGE);
        }
        setFlipDistance(value);
    }

    /**
     * A fling along the drag, or a drag past half a page, flips one page; anything else, and any
     * over-flip, settles back.
     */
    private void release(boolean up) {
        int target = currentPage;
        float offset = flipDistance - currentPage * FLIP_DISTANCE_PER_PAGE;
        if (up && !overFlipping && offset != 0) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float velocity = velocityTracker.getYVelocity(activePointerId);
            boolean fling = Math.abs(velocity) > minFlingVelocity;
            if (fling ? (velocity < 0) == (offset > 0) : Math.abs(offset) > FLIP_DISTANCE_PER_PAGE / 2) {
                target = offset > 0 ? currentPage + 1 : currentPage - 1;
            }
        }
        endOverFlip();
        animateTo(clampPage(target));
    }

    private void endOverFlip() {
        if (overFlipper != null) overFlipper.overFlipEnded();
        overFlipping = false;
    }
}
