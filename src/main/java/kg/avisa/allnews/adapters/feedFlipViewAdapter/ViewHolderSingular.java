/*
 * Binds a page with a single story. It is used for the standard layout and for both vertical
 * layouts, so all of them must share these view ids. bind fills the title, description, views,
 * source, relative time and optional tags. It then builds a slider adapter from the story's files
 * and videos and keeps it in a field, so stopYoutubePlayer can reach it later. Taps on the card or
 * the slider report the story as slot 0, and the menu button and long presses request its menu.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.adapters.FeedSliderAdapter;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderSingular {
    public static final String TAG = "ViewHolderSingular";
    private FeedFlipperAdapterListener listener;
    /**
     * The slider adapter from the latest bind. It stays null until bind runs, which is why
     * stopYoutubePlayer checks it.
     */
    private FeedSliderAdapter adapter;

    private TextView title;
    private TextView content;
    private TextView seen;
    private TextView tags;
    private TextView createTime;
    private TextView sourceName;
    private ImageView logo;
    private LinearLayout itemConstraint;
    private ImageButton menubutton;
    private SlideViewPager slideViewPager;

    ViewHolderSingular(View view, FeedFlipperAdapterListener listener){
        this.listener = listener;

        title = view.findViewById(R.id.feed_title);
        content = view.findViewById(R.id.feed_content);
        seen = view.findViewById(R.id.feed_seen_value);
        tags = view.findViewById(R.id.feed_item_tags);
        createTime = view.findViewById(R.id.feed_create_time);
        sourceName = view.findViewById(R.id.feed_source_name);
        logo = view.findViewById(R.id.feed_source_logo);
        itemConstraint = view.findViewById(R.id.feed_item_viewgroup);
        menubutton = view.findViewById(R.id.feed_menu_button);
        slideViewPager = view.findViewById(R.id.feed_slider);
    }

    /**
     * Each call replaces the stored adapter, so stopYoutubePlayer reaches only the slider from the
     * most recent bind.
     */
    void bind(int position, FlipViewItem flipItem, Context context, String language, boolean isHomeScreen){
        final NewsListItem item = flipItem.getItem_one();
        title.setText(item.getTitle());
        content.setText(item.getShort_description());
        // Puts a space before the count, so 7 views is shown as " 7".
        seen.setText(" " + item.getViews_amount());
        sourceName.setText(item.getSource().getName());
        // With no logo the view is hidden but keeps its space. Otherwise the logo path is appended
        // to a fixed base URL and loaded with the application context.
        if (item.getSource().getLogo() != null){
            logo.setVisibility(View.VISIBLE);
            if (context != null){
                Glide.with(context.getApplicationContext()).load("https://cdn.example/" + item.getSource().getLogo()).into(logo);
            }
        } else logo.setVisibility(View.INVISIBLE);

        // Tags are shown only on the home screen, built in the given language.
        if (isHomeScreen){
            tags.setVisibility(View.VISIBLE);
            tags.setText(FeedItemsHelper.buildTagsListString(item.getCategories(), language));
        }
        else tags.setVisibility(View.GONE);

        TimeHandler timeHandler = new TimeHandler(context);
        createTime.setText(timeHandler.getTimeAgo(item.getPub_date()));

        adapter = new FeedSliderAdapter(context);
        // Unlike the two-story layout, the videos are passed as well, so this slider can hold
        // video pages.
        adapter.addData(item.getFiles(), item.getVideos());
        slideViewPager.setAdapter(adapter);
        slideViewPager.startTimer();
        slideViewPager.initPageChangeListener();

        adapter.addOnItemClickListener(new FeedSliderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                listener.onFeedItemClicked(item, position, 0);
            }

            @Override
            public void onItemLongClick() {
                if (listener != null) listener.onFeedItemMenuClicked(item);
            }
        });

        menubutton.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item);
        });

        itemConstraint.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemClicked(item, position, 0);
        });

        // Returning true consumes the long press, so no click follows it.
        itemConstraint.setOnLongClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item);
            return true;
        });

    }

    /**
     * Does nothing until bind has created an adapter.
     */
    public void stopYoutubePlayer() {
        if (adapter != null) adapter.stopYoutube();
    }

}
