/*
 * A ViewPager that moves forward one page every 2500 ms and wraps to the first page after the
 * last. A self-reposting Runnable on a Handler drives the slides. startTimer cancels any pending
 * run and schedules a new one, and stopTimer removes it. initPageChangeListener restarts the
 * countdown when the user drags. onAttachedToWindow uses reflection to clear ViewPager's private
 * mFirstLayout flag, then refreshes the adapter and re-selects the current page.
 */
package kg.avisa.allnews.customViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SlideViewPager extends ViewPager {
    private Timer timer;
    private Handler handler;
    private Runnable runnable;
    private Context context;
    public SlideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The no-argument Handler posts to the looper of the thread that builds the view, so the
        // slide runs there.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                int next = getCurrentItem() + 1;

                // With 5 pages and the current item at 4, next is 5, which equals the count, so
                // the pager returns to page 0.
                if (getAdapter() != null && next == getAdapter().getCount()) {
                    setCurrentItem(0, true);
                } else {
                    setCurrentItem(next, true);
                }

                //posting the runnable again for the next slide
                handler.postDelayed(this, 2500);
            }
        };
    }

    //restarts the auto-slide countdown
    public void startTimer() {
        // Removing first keeps repeated starts from stacking several self-reposting chains that
        // would speed up the slides.
        stopTimer();
        handler.postDelayed(runnable, 2500);
    }

    public void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    public void initPageChangeListener() {
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging restarts the full 2500 ms wait, so an automatic slide does not follow
                // right after a manual swipe.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    startTimer();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (getAdapter() != null) {
                // The lookup is by field name. If it fails, the exception is caught below and only
                // printed, and the adapter refresh is skipped.
                Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
                mFirstLayout.setAccessible(true);
                mFirstLayout.set(this, false);
                getAdapter().notifyDataSetChanged();
                setCurrentItem(getCurrentItem());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Does the same wrap-around step as the runnable, but on the Activity's UI thread, so the
     * view's context must be an Activity.
     */
    private class SliderTimerTask extends TimerTask{

        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int nextSlide = SlideViewPager.this.getCurrentItem()+1;
                    if(nextSlide == SlideViewPager.this.getAdapter().getCount()){
                        SlideViewPager.this.setCurrentItem(0, true);
                    }else{
                        SlideViewPager.this.setCurrentItem(nextSlide, true);
                    }
                }
            });

        }
    }
}
