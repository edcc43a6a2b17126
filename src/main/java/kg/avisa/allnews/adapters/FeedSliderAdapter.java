/*
 * Builds the pages of a ViewPager slider from a news item's files, each page being either a
 * picture or a YouTube video. instantiateItem inflates item_slider and uses isImage on the file
 * URL to choose a branch: pictures load into the thumbnail and report taps to OnItemClickListener,
 * while anything else goes to initPlayer, which extracts the video key and shows its YouTube still
 * with a play button. Pressing play hands this adapter to the hosting activity as a
 * YoutubeSlideListener, lays a YouTubePlayerView over the page and stops the pager's timer.
 * stopYoutube, called from that interface and from the first pager scroll, tears the player down;
 * only one player at a time is tracked in youTubePlayerView.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.avisa.allnews.R;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.interfaces.YoutubeSlideListener;
import kg.avisa.allnews.models.NewsListItem;

public class FeedSliderAdapter extends PagerAdapter implements YoutubeSlideListener {
    private static final String TAG = "FeedSliderAdapter";
    private static final String YT_IMG_URL = "https://img.youtube.com/vi/";   // https://img.youtube.com/vi/key/0.jpg url
    /**
     * A lookbehind needs one of the known link forms, such as watch?v=, youtu.be/, embed/, /v/,
     * /e/ or their percent-encoded variants, and then everything up to the next #, &, ? or newline
     * is taken as the key. Example: a link ending in youtu.be/abc123?t=5 yields abc123.
     */
    private static final String YT_URL_PATTERN = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";  // to get youtube key from link

    private Context mContext;
    /**
     * Page order; videos come before images because addData appends them in that order.
     */
    private ArrayList<NewsListItem.Files> items;
    /**
     * The player created by the latest play press, or null when none is running; a new press
     * overwrites the reference.
     */
    private YouTubePlayerView youTubePlayerView;

    /** Creates slider of images and youtube videos.
     * Youtube:
     * 1.Loads youtube image thumbnail
     * 2.Adds play button
     * 3.On click - instantiates YouTubePlayerView and starts playing */
    public FeedSliderAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem: " + container.toString());
        // The inflated layout itself is returned as the page object, which isViewFromObject and
        // destroyItem rely on.
        String url = items.get(position).getUrl();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.item_slider, container, false);

        if (isImage(url)) {  // image case
            ImageView thumbnail = layout.findViewById(R.id.slider_thumbnail);

            if(mContext != null) {
                try {
                    // Loads a Bitmap into a CustomTarget rather than straight into the view;
                    // thumbnail(0.1f) first shows a copy at a tenth of the target size while the
                    // full one arrives.
                    Glide.with(mContext)
                            .asBitmap()
                            .load("https://news.example/" + url )
                            .thumbnail(0.1f)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if(thumbnail != null)
                                        thumbnail.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } catch(Exception e) {
                }
            }

            // click listeners
            thumbnail.setOnClickListener(view -> {
                // A tap plays the click animation and forwards to the listener set through
                // addOnItemClickListener, if any; the long press forwards without animation and
                // returns true to consume the event.
                Animation thumbAnimation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.images_click_effect);
                thumbnail.startAnimation(thumbAnimation);
                if (listener != null)
                    listener.onItemClick();
            });

            thumbnail.setOnLongClickListener(view -> {
                if (listener != null)
                    listener.onItemLongClick();
                return true;
            });
        } else {  // youtube video case
            // Any URL that isImage rejects, including upper-case extensions or a query string, is
            // handled as a video link.
            initPlayer(url, layout, container);
        }
        // The page has to be attached here; destroyItem later removes this same view.
        container.addView(layout);
        return layout;
    }

    private void initPlayer(String videoUrl, ViewGroup layout, ViewGroup container) {
        String ytKey = getYtId(videoUrl);
        // getYtId returns the string "error" when nothing matches, and then the page is left
        // without a still and without the play-button setup.
        if(!ytKey.equals("error")) {
            // The still for a key is its 0.jpg under the YT_IMG_URL host.
            String imgUrl = YT_IMG_URL + ytKey + "/0.jpg";
            ImageView thumbnail = layout.findViewById(R.id.slider_thumbnail);

            if(mContext != null) {
                try {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(imgUrl)
                            .thumbnail(0.1f)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if(thumbnail != null)
                                        thumbnail.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } catch(Exception e) {
                }
            }

            // click listeners
            ImageButton playButton = layout.findViewById(R.id.slider_play_button);
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(view -> {
                // The hosting context must implement FlipFeedParentActivityListener, otherwise
                // this cast throws ClassCastException.
                if(mContext != null)
                    ((FlipFeedParentActivityListener)mContext).addYoutubeSlideListener(this);

                startYoutubePlayer(ytKey, layout, container);

                // The container must be a SlideViewPager; its timer is stopped before a
                // page-change listener is attached.
                if(container != null) {
                    ((SlideViewPager)container).stopTimer();
                    ((SlideViewPager)container).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {  // to stop youtube when pager scrolls
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The first scroll callback, even from a small drag, stops the video
                            // and then removes every page-change listener on the pager, including
                            // any added elsewhere, so this handler runs once.
                            stopYoutube();
                            ((SlideViewPager)container).clearOnPageChangeListeners();
                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            });
        }
    }


    private void startYoutubePlayer(String ytKey, ViewGroup layout, ViewGroup container) {
        youTubePlayerView = new YouTubePlayerView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Adding at index getChildCount makes the player the last child, so it draws over the
        // thumbnail and play button and fills the page.
        layout.addView(youTubePlayerView, layout.getChildCount(), layoutParams);
        YouTubePlayerView playerView = youTubePlayerView;
        // Once ready, the default controls replace the built-in UI, with the fullscreen button
        // hidden.
        playerView.getYouTubePlayerWhenReady(player -> {
            DefaultPlayerUiController uiController = new DefaultPlayerUiController(playerView, player);
            uiController.showFullscreenButton(false);
            playerView.setCustomPlayerUi(uiController.getRootView());
        });

        // The player follows the activity's lifecycle as an observer; the context must be an
        // AppCompatActivity for this cast.
        if(mContext != null)
            ((AppCompatActivity)mContext).getLifecycle().addObserver(youTubePlayerView);

        // Starts the video from second 0 once the player is ready.
        youTubePlayerView.getYouTubePlayerWhenReady(player -> player.loadVideo(ytKey, 0));
    }


    /**
     * Hides and releases the tracked player, detaches it from the lifecycle and clears the field,
     * so a repeated call finds null and does nothing.
     */
    @Override
    public void stopYoutube() {
        if(youTubePlayerView != null) {
            youTubePlayerView.setVisibility(View.GONE);
            youTubePlayerView.release();
            if(mContext != null)
                ((AppCompatActivity)mContext).getLifecycle().removeObserver(youTubePlayerView);
            youTubePlayerView = null;
        }
    }


    public void addOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to existing items without clearing them; videos go first and take the earliest
     * pages.
     */
    public void addData(ArrayList<NewsListItem.Files> images, ArrayList<NewsListItem.Files> videos) {
        items.addAll(videos);
        items.addAll(images);
    }


    /**
     * Compiles the pattern on each call and returns only the first match.
     */
    private String getYtId(String url) {
        Pattern compiledPattern = Pattern.compile(YT_URL_PATTERN);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find()) {
            Log.d(TAG, "getYtId: " + matcher.group());
            return matcher.group();  // gets the youtube key from link
        } else return "error";
    }

    /**
     * matches() must cover the whole string, so at least one character then a lower-case jpg,
     * jpeg, png or bmp extension at the very end: a/b.png is true, while a/b.PNG, a/b.png?x=1 and
     * null are false.
     */
    public static boolean isImage(String url) {
        if(url != null)
            return Pattern.compile(".+\\.(jpg|jpeg|png|bmp)").matcher(url).matches();
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is just the file's URL.
        return items.get(position).getUrl();
    }

    public interface OnItemClickListener {
        void onItemClick();
        void onItemLongClick();
    }

    private OnItemClickListener listener;
}
