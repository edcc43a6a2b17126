/*
 * Binds one news item into the text-only card used when the item has no media. It fills in the
 * title, summary, view count, source name, optional category tags, source logo and relative
 * publish time. A tap on the card reports the item and its position to the shared listener, and
 * the menu button or a long press on the card asks the listener for the item's menu. Views are
 * found once in the constructor, and bind runs for every item a recycled holder shows.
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
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderRecyclerNoMedia extends RecyclerView.ViewHolder {
    private FeedFlipperAdapterListener listener;
    private TextView title;
    private TextView tags;
    private TextView content;
    private TextView seen;
    private TextView createTime;
    private TextView sourceName;
    private ImageButton menubutton;
    private ImageView logo;
    private ConstraintLayout itemCardView;

    public ViewHolderRecyclerNoMedia(View view, FeedFlipperAdapterListener listener) {
        super(view);
        this.listener = listener;
        title = view.findViewById(R.id.feed_item_title);
        content = view.findViewById(R.id.feed_item_content);
        seen = view.findViewById(R.id.feed_item_seen);
        tags = view.findViewById(R.id.feed_item_tags);
        itemCardView = view.findViewById(R.id.feed_item_viewgroup);
        menubutton = view.findViewById(R.id.feed_item_menu);
        createTime = view.findViewById(R.id.feed_item_date);
        sourceName = view.findViewById(R.id.feed_item_source);
        logo = view.findViewById(R.id.feed_source_logo);
    }

    public void bind(final int position, NewsListItem item, Context context,String appLanguage, boolean showTags) {
        title.setText(item.getTitle());
        content.setText(item.getShort_description());
        // The count becomes text with one leading space, so 5 shows as " 5".
        seen.setText(" "+item.getViews_amount());
        sourceName.setText(item.getSource().getName());

        // Both branches set visibility, so a recycled holder does not keep the tag state of its
        // previous item.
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
            if (context!=null) {
                Glide.with(context.getApplicationContext())
                        .load(logoUrl)
                        .into(logo);
            }
        } else {
            // Hidden so that when the logo is missing, the previous item's image is not left
            // visible.
            logo.setVisibility(View.GONE);
        }

        TimeHandler handler = new TimeHandler(context);
        createTime.setText(handler.getTimeAgo(item.getPub_date()));
        menubutton.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
        });

        // Listeners are replaced on every bind, so they capture the item and position currently
        // shown.
        itemCardView.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemClicked(item,position,0);
            }
        });
        itemCardView.setOnLongClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item);
            }
            // Returning true consumes the long press and keeps the click handler from also firing.
            return true;
        });

    }
}
