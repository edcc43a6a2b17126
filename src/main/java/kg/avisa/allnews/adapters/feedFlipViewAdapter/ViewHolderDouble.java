/*
 * Binds a page of two stories. The first story shows its title, views, source, relative time and
 * optional tags without an image. The second also shows its short description and an
 * auto-advancing image slider built from its files. The constructor looks up each widget once in
 * the inflated layout; bind then fills the widgets and attaches handlers that forward to the
 * shared listener, with slot 0 for the first story and 1 for the second. Taps report an item
 * click, while the menu button and long presses report a menu request.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.adapters.FeedSliderAdapter;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderDouble {
    /**
     * May be null; every handler below checks it before forwarding.
     */
    private FeedFlipperAdapterListener listener;

    private TextView title;
    private TextView seen;
    private TextView tags;
    private ConstraintLayout itemCardView;
    private ImageButton menubutton;
    private TextView createTime;
    private TextView sourceName;
    private ImageView sourceLogo;
    private TextView title_two;
    private TextView content_two;
    private TextView tagsTwo;
    private TextView seen_two;
    private ConstraintLayout itemCardView_two;
    private ImageButton menubutton_two;
    private TextView createTime_two;
    private TextView sourceName_two;
    private SlideViewPager slideViewPager;
    private ImageView sourceLogo_two;

    ViewHolderDouble(View convertView, FeedFlipperAdapterListener listener){
        this.listener = listener;

        title = convertView.findViewById(R.id.feed_item_title);
        seen = convertView.findViewById(R.id.feed_item_seen);
        itemCardView = convertView.findViewById(R.id.feed_item_viewgroup);
        tags = convertView.findViewById(R.id.feed_item_tags);
        menubutton = convertView.findViewById(R.id.feed_item_menu);
        createTime = convertView.findViewById(R.id.feed_item_date);
        sourceName = convertView.findViewById(R.id.feed_item_source);
        sourceLogo = convertView.findViewById(R.id.feed_item_source_logo);
        title_two = convertView.findViewById(R.id.feed_item_title_two);
        content_two = convertView.findViewById(R.id.feed_item_content_two);
        tagsTwo = convertView.findViewById(R.id.feed_item_tags_two);
        seen_two = convertView.findViewById(R.id.feed_item_seen_two);
        itemCardView_two = convertView.findViewById(R.id.feed_item_viewgroup_two);
        menubutton_two = convertView.findViewById(R.id.feed_item_menu_two);
        createTime_two = convertView.findViewById(R.id.feed_item_date_two);
        sourceName_two = convertView.findViewById(R.id.feed_item_source_two);
        slideViewPager = convertView.findViewById(R.id.feed_item_slider);
        sourceLogo_two = convertView.findViewById(R.id.feed_item_source_logo_two);

    }

    /**
     * position is the page index that is passed back to the listener. context must be non-null,
     * because the animation load calls context.getApplicationContext() without a check, even
     * though the logo loads do check it.
     */
    void bind(int position, FlipViewItem item, Context context,String language, boolean isHomeScreen){
        TimeHandler timeHandler = new TimeHandler(context);
        final NewsListItem item_one = item.getItem_one();
        title.setText(item_one.getTitle());
        // Puts a space before the count, so 120 views is shown as " 120".
        seen.setText(" " + item_one.getViews_amount());
        sourceName.setText(item_one.getSource().getName());
        createTime.setText(timeHandler.getTimeAgo(item_one.getPub_date()));
        // Tags are built in the requested language and shown only on the home screen. GONE takes
        // the line out of the layout, so the views around it close the gap.
        if (isHomeScreen){
            tags.setVisibility(View.VISIBLE);
            tags.setText(FeedItemsHelper.buildTagsListString(item_one.getCategories(), language));
        }
        else tags.setVisibility(View.GONE);
        // With no logo the view becomes INVISIBLE, which keeps its space so the source name does
        // not shift. Otherwise the logo path is appended to a fixed base URL and loaded through
        // Glide with the application context, so the load is not tied to an activity's lifecycle.
        if (item_one.getSource().getLogo() != null){
            sourceLogo.setVisibility(View.VISIBLE);
            if (context != null){
                Glide.with(context.getApplicationContext()).load("https://cdn.example/" + item_one.getSource().getLogo()).into(sourceLogo);
            }
        } else sourceLogo.setVisibility(View.INVISIBLE);
        menubutton.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_one);
        });

        itemCardView.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemClicked(item_one, position, 0);
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        itemCardView.setOnLongClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_one);
            return true;
        });

        /*second item in row*/
        final NewsListItem itemTwo = item.getItem_two();
        // getItem_two() and its source are dereferenced without a check, so this layout needs a
        // page that holds a second story.
        title_two.setText(itemTwo.getTitle());
        content_two.setText(itemTwo.getShort_description());
        if (isHomeScreen){
            tagsTwo.setVisibility(View.VISIBLE);
            tagsTwo.setText(FeedItemsHelper.buildTagsListString(itemTwo.getCategories(), language));
        }
        else tagsTwo.setVisibility(View.GONE);
        seen_two.setText(" " + itemTwo.getViews_amount());
        sourceName_two.setText(itemTwo.getSource().getName());
        if (itemTwo.getSource().getLogo() != null){
            sourceLogo_two.setVisibility(View.VISIBLE);
            if (context != null){
                Glide.with(context.getApplicationContext()).load("https://cdn.example/" + itemTwo.getSource().getLogo()).into(sourceLogo_two);
            }
        } else sourceLogo_two.setVisibility(View.INVISIBLE);
        createTime_two.setText(timeHandler.getTimeAgo(itemTwo.getPub_date()));

        // A new slider adapter is built on every bind from the second story's files and an empty
        // video list, so this layout never shows that story's videos.
        FeedSliderAdapter adapter = new FeedSliderAdapter(context);
        adapter.addData(itemTwo.getFiles(), new ArrayList<>());
        slideViewPager.setAdapter(adapter);
        slideViewPager.startTimer();
        slideViewPager.initPageChangeListener();

        // Loaded once per bind and shared by the three tap targets below. Each of them plays it on
        // the slider before it reports the click.
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.images_click_effect);
        // Slider taps report slot 1 without the animation, and long presses on the slider open the
        // menu for the second story.
        adapter.addOnItemClickListener(new FeedSliderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (listener != null) listener.onFeedItemClicked(itemTwo, position, 1);
            }

            @Override
            public void onItemLongClick() {
                if (listener != null) listener.onFeedItemMenuClicked(itemTwo);
            }
        });
        menubutton_two.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(itemTwo);
        });

        title_two.setOnClickListener(view -> {
            slideViewPager.startAnimation(animation);
            if (listener != null) listener.onFeedItemClicked(itemTwo, position, 1);
        });

        content_two.setOnClickListener(view -> {
            slideViewPager.startAnimation(animation);
            if (listener != null) listener.onFeedItemClicked(itemTwo, position, 1);
        });

        itemCardView_two.setOnClickListener(view -> {
            slideViewPager.startAnimation(animation);
            if (listener != null) listener.onFeedItemClicked(itemTwo, position, 1);
        });

        // Mirrors the first card's long press: it opens the menu for the second story and consumes
        // the event.
        itemCardView_two.setOnLongClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(itemTwo);
            return true;
        });
    }
}
