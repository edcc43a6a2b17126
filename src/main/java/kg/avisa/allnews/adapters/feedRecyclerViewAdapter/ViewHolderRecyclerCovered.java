/*
 * Binds one news item into the overlaid-slider card: text fields, relative publish time, optional
 * category tags, the source logo and an image slider built from the item's files. A tap on the
 * title, summary or card plays a click animation on the slider and reports the item and its
 * position to the shared listener. The menu button, a long press on the card and a long press
 * inside the slider ask the listener for the item's menu, while a tap inside the slider reports
 * the item as opened. Views are looked up once in the constructor and rebound on every bind.
 */
package kg.avisa.allnews.adapters.feedRecyclerViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.adapters.FeedSliderAdapter;
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderRecyclerCovered extends RecyclerView.ViewHolder {
    public static final String TAG = "ViewHolderSingular";
    private FeedFlipperAdapterListener listener;
    private SlideViewPager slideViewPager;
    private TextView title_two;
    private TextView tags;
    private TextView content_two;
    private TextView seen_two;
    private TextView createTime_two;
    private TextView sourceName_two;
    private ImageView logo;
    private ImageButton menubutton_two;
    private ConstraintLayout itemCardView_two;

    public ViewHolderRecyclerCovered(View view, FeedFlipperAdapterListener listener) {
        super(view);
        this.listener = listener;
        title_two = view.findViewById(R.id.feed_item_title_two);
        content_two = view.findViewById(R.id.feed_item_content_two);
        seen_two = view.findViewById(R.id.feed_item_seen_two);
        tags = view.findViewById(R.id.feed_item_tags);
        logo = view.findViewById(R.id.feed_source_logo);
        itemCardView_two = view.findViewById(R.id.feed_item_viewgroup_two);
        menubutton_two = view.findViewById(R.id.feed_item_menu_two);
        createTime_two = view.findViewById(R.id.feed_item_date_two);
        sourceName_two = view.findViewById(R.id.feed_item_source_two);
        slideViewPager = view.findViewById(R.id.feed_item_slider);
    }

    /**
     * showTags comes from the adapter's home-screen flag, and appLanguage chooses the language
     * used to build the tag text.
     */
    public void bind(final int position, NewsListItem item, Context context,String appLanguage, boolean showTags) {
        TimeHandler handler = new TimeHandler(context);
        title_two.setText(item.getTitle());
        content_two.setText(item.getShort_description());
        seen_two.setText(" "+item.getViews_amount());
        sourceName_two.setText(item.getSource().getName());
        createTime_two.setText(handler.getTimeAgo(item.getPub_date()));

        // Visibility is set in both branches because holders are recycled: a holder that hid its
        // tags for one item must show them again for the next.
        if (showTags){
            tags.setVisibility(View.VISIBLE);
            String tagsText = FeedItemsHelper.buildTagsListString(item.getCategories(),appLanguage);
            tags.setText(tagsText);
        } else {
            tags.setVisibility(View.GONE);
        }

        String logoUrl = item.getSource().getLogo();
        if (logoUrl!=null){
            logo.setVisibility(View.VISIBLE);
            // Absolute logo URLs are upgraded to https, relative ones are resolved against the media host
            if (logoUrl.matches("https?://(.*)")){
                logoUrl = logoUrl.replace("http://","https://");
            } else {
                logoUrl = "https://cdn.portal.example/" + logoUrl;
            }
            // Glide is given the application context, so the load is not tied to the lifecycle of
            // the screen that shows this list.
            if (context!=null) {
                Glide.with(context.getApplicationContext())
                        .load(logoUrl)
                        .into(logo);
            }
        } else {
            // Hidden so a recycled holder does not keep showing the logo of a previous item.
            logo.setVisibility(View.GONE);
        }

        // A new slider adapter is built on every bind and given only the item's files plus an
        // empty video list, so no videos reach this slider.
        FeedSliderAdapter imageSliderPagerAdapter = new FeedSliderAdapter(context);
        imageSliderPagerAdapter.addData(item.getFiles(), new ArrayList<>());
        slideViewPager.setAdapter(imageSliderPagerAdapter);
        slideViewPager.startTimer();
        slideViewPager.initPageChangeListener();
        // Loaded once per bind and shared by the three tap handlers below.
        final Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.images_click_effect);
        imageSliderPagerAdapter.addOnItemClickListener(new FeedSliderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (listener!=null){
                    listener.onFeedItemClicked(item,position,0);
                }
            }

            @Override
            public void onItemLongClick() {
                if (listener!=null){
                    listener.onFeedItemMenuClicked(item);
                }
            }
        });
        menubutton_two.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
        });
        title_two.setOnClickListener(view -> {
            if (listener!=null){
                // The animation plays only when a listener exists, because it sits inside the null
                // check.
                slideViewPager.startAnimation(animation);
                listener.onFeedItemClicked(item,position,0);
            }
        });
        content_two.setOnClickListener(view -> {
            if (listener!=null){
                slideViewPager.startAnimation(animation);
                listener.onFeedItemClicked(item,position,0);
            }
        });
        itemCardView_two.setOnClickListener(view -> {
            if (listener!=null){
                slideViewPager.startAnimation(animation);
                listener.onFeedItemClicked(item,position,0);
            }
        });
        // Returns true so the long press is consumed and no click follows it.
        itemCardView_two.setOnLongClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
            return true;
        });
    }


}
