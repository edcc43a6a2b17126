/*
 * Binds a page of two stories with no media. Each half shows a title, short description, view
 * count, source name and logo, relative publish time and, on the home screen, category tags. The
 * constructor finds each widget once; bind fills both halves and wires taps to the shared
 * listener, marking the first story as slot 0 and the second as slot 1. Card taps report an item
 * click, while the menu button and long presses report a menu request for that story.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderDoubleNoMedia {
    /**
     * Optional; each handler checks it for null before forwarding.
     */
    private FeedFlipperAdapterListener listener;

    private TextView title;
    private TextView content;
    private TextView seen;
    private TextView tags;
    private ConstraintLayout itemCardView;
    private ImageButton menubutton;
    private TextView createTime;
    private TextView sourceName;
    private ImageView sourceLogo;
    private TextView title_two;
    private TextView content_two;
    private TextView seen_two;
    private TextView tagsTwo;
    private ConstraintLayout itemCardView_two;
    private ImageButton menubutton_two;
    private TextView createTime_two;
    private TextView sourceName_two;
    private ImageView sourceLogo_two;

    ViewHolderDoubleNoMedia(View convertView, FeedFlipperAdapterListener listener){
        this.listener = listener;

        title = convertView.findViewById(R.id.feed_item_title);
        content = convertView.findViewById(R.id.feed_item_content);
        seen = convertView.findViewById(R.id.feed_item_seen);
        tags = convertView.findViewById(R.id.feed_item_tags);
        itemCardView = convertView.findViewById(R.id.feed_item_viewgroup);
        menubutton = convertView.findViewById(R.id.feed_item_menu);
        createTime = convertView.findViewById(R.id.feed_item_date);
        sourceName = convertView.findViewById(R.id.feed_item_source);
        sourceLogo = convertView.findViewById(R.id.feed_item_source_logo);
        title_two = convertView.findViewById(R.id.feed_item_title_two);
        content_two = convertView.findViewById(R.id.feed_item_content_two);
        seen_two = convertView.findViewById(R.id.feed_item_seen_two);
        tagsTwo = convertView.findViewById(R.id.feed_item_tags_two);
        itemCardView_two = convertView.findViewById(R.id.feed_item_viewgroup_two);
        menubutton_two = convertView.findViewById(R.id.feed_item_menu_two);
        createTime_two = convertView.findViewById(R.id.feed_item_date_two);
        sourceName_two = convertView.findViewById(R.id.feed_item_source_two);
        sourceLogo_two = convertView.findViewById(R.id.feed_item_source_logo_two);

    }

    /**
     * getItem_one(), getItem_two() and their sources are dereferenced without checks, so the page
     * must carry two stories that both have sources. position is the page index that is reported
     * back on clicks.
     */
    void bind(int position, FlipViewItem item, Context context,String language, boolean isHomeScreen){
        final NewsListItem item_one = item.getItem_one();
        title.setText(item_one.getTitle());
        content.setText(item_one.getShort_description());
        // Puts a space before the count, so 5 views is shown as " 5".
        seen.setText(" " + item_one.getViews_amount());
        sourceName.setText(item_one.getSource().getName());
        // A missing logo makes the view INVISIBLE rather than GONE, so the row keeps its shape.
        // Otherwise the logo path is appended to a fixed base URL and loaded with the application
        // context.
        if (item_one.getSource().getLogo() != null){
            sourceLogo.setVisibility(View.VISIBLE);
            if (context != null){
                Glide.with(context.getApplicationContext()).load("https://cdn.example/" + item_one.getSource().getLogo()).into(sourceLogo);
            }
        } else sourceLogo.setVisibility(View.INVISIBLE);

        // A single TimeHandler built here is reused below for the second story's publish time.
        TimeHandler timeHandler = new TimeHandler(context);
        createTime.setText(timeHandler.getTimeAgo(item_one.getPub_date()));
        menubutton.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_one);
        });

        // Tags appear only on the home screen and are rendered in the given language. GONE removes
        // the line from the layout.
        if (isHomeScreen){
            tags.setVisibility(View.VISIBLE);
            tags.setText(FeedItemsHelper.buildTagsListString(item_one.getCategories(), language));
        }
        else tags.setVisibility(View.GONE);

        itemCardView.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemClicked(item_one, position, 0);
        });

        // Returning true consumes the long press, so the card's click handler does not also fire.
        itemCardView.setOnLongClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_one);
            return true;
        });
        /*second item in row*/
        final NewsListItem item_two = item.getItem_two();
        title_two.setText(item_two.getTitle());
        content_two.setText(item_two.getShort_description());
        seen_two.setText(" " + item_two.getViews_amount());
        sourceName_two.setText(item_two.getSource().getName());
        if (item_two.getSource().getLogo() != null){
            sourceLogo_two.setVisibility(View.VISIBLE);
            if (context != null){
                Glide.with(context.getApplicationContext()).load("https://cdn.example/" + item_two.getSource().getLogo()).into(sourceLogo_two);
            }
        } else sourceLogo_two.setVisibility(View.INVISIBLE);

        // Follows the same home-screen rule as the first story's tags.
        if (isHomeScreen){
            tagsTwo.setVisibility(View.VISIBLE);
            tagsTwo.setText(FeedItemsHelper.buildTagsListString(item_two.getCategories(), language));
        }
        else tagsTwo.setVisibility(View.GONE);

        createTime_two.setText(timeHandler.getTimeAgo(item_two.getPub_date()));
        menubutton_two.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_two);
        });

        // Slot 1 tells the listener which story on the page was tapped.
        itemCardView_two.setOnClickListener(view -> {
            if (listener != null) listener.onFeedItemClicked(item_two, position, 1);
        });

        // Returning true consumes the event, so a long press opens only the menu.
        itemCardView_two.setOnLongClickListener(view -> {
            if (listener != null) listener.onFeedItemMenuClicked(item_two);
            return true;
        });
    }
}
