/*
 * Binds one news item into the single-slider card used for items with videos or image-only media.
 * It fills in the title, summary, view count, source name, optional category tags, source logo and
 * relative publish time, and feeds a slider with the item's files and videos. A tap on the card or
 * inside the slider reports the item and its position to the shared listener. The menu button, a
 * long press on the card and a long press in the slider ask the listener for the item's menu. The
 * adapter also builds this holder for its fallback view type.
 */
package kg.avisa.allnews.adapters.feedRecyclerViewAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.adapters.FeedSliderAdapter;
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderRecyclerOne extends RecyclerView.ViewHolder {
    public static final String TAG = "ViewHolderSingular";
    private FeedFlipperAdapterListener listener;
    private TextView tags;
    private SlideViewPager slideViewPager;
    private TextView title;
    private TextView content;
    private TextView seen;
    private TextView createTime;
    private ImageView logo;
    private TextView sourceName;
    private ImageButton menubutton;
    private ConstraintLayout itemConstraint;
    /**
     * Holds the slider adapter from the latest bind, and each bind replaces it with a new one.
     */
    private FeedSliderAdapter adapter;

    public ViewHolderRecyclerOne(View view, FeedFlipperAdapterListener listener) {
        super(view);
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

    public void bind(final int position, NewsListItem item, Context context, String appLanguage, boolean showTags) {
        title.setText(item.getTitle());
        content.setText(item.getShort_description());
        seen.setText(" "+item.getViews_amount());
        sourceName.setText(item.getSource().getName());

        // Set in both branches so a recycled holder does not carry over the previous item's tag
        // state.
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
            if (context!=null){
                // The application context keeps the Glide request independent of the lifecycle of
                // the screen that shows this card.
                Glide.with(context.getApplicationContext())
                        .load(logoUrl)
                        .into(logo);
            }
        } else {
            logo.setVisibility(View.GONE);
        }

        TimeHandler handler = new TimeHandler(context);
        createTime.setText(handler.getTimeAgo(item.getPub_date()));

        adapter = new FeedSliderAdapter(context);
        // Unlike the covered card, this slider receives the item's videos as well as its files.
        adapter.addData(item.getFiles(),item.getVideos());
        slideViewPager.setAdapter(adapter);
        slideViewPager.startTimer();
        slideViewPager.initPageChangeListener();
        // A tap in the slider opens the item and a long press there asks for its menu, matching
        // the card's own handlers below.
        adapter.addOnItemClickListener(new FeedSliderAdapter.OnItemClickListener() {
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
        menubutton.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
        });

        itemConstraint.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemClicked(item,position,0);
            }
        });
        // Returning true consumes the long press, so no click is delivered afterwards.
        itemConstraint.setOnLongClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
            return true;
        });
    }


}
