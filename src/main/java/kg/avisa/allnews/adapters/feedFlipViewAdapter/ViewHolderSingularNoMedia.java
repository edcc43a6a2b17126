/*
 * Binds the first news item of a flip-view page into a text-only card. The constructor looks up
 * the views once. bind then fills in the title, summary, view count, source name and relative
 * publish time, and attaches click handlers. A tap on the card reports the item and its position
 * to the shared listener. The menu button and a long press on the card ask the listener for the
 * item's menu, and a tap on the ad area opens a fixed web page through an ACTION_VIEW intent.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

public class ViewHolderSingularNoMedia {
    private FeedFlipperAdapterListener listener;
    private ConstraintLayout adConstraint;
    private TextView title;
    private TextView content;
    private TextView seen;
    private TextView createTime;
    private TextView sourceName;
    private ImageButton menubutton;
    private ConstraintLayout itemCardView;

    ViewHolderSingularNoMedia(View view, FeedFlipperAdapterListener listener) {
        this.listener = listener;
        title = view.findViewById(R.id.feed_item_title);
        content = view.findViewById(R.id.feed_item_content);
        seen = view.findViewById(R.id.feed_item_seen);
        itemCardView = view.findViewById(R.id.feed_item_viewgroup);
        menubutton = view.findViewById(R.id.feed_item_menu);
        createTime = view.findViewById(R.id.feed_item_date);
        sourceName = view.findViewById(R.id.feed_item_source);
        adConstraint = view.findViewById(R.id.feed_item_ad_constraint);
    }

    /**
     * Only item_one of the page is read. The handlers are set again on every call and replace
     * those of any earlier bind, so each one captures the item and position shown now.
     */
    void bind(final int position, FlipViewItem item, Context context, boolean isFirstLanguage) {
        final NewsListItem item_one = item.getItem_one();
        title.setText(item_one.getTitle());
        content.setText(item_one.getShort_description());
        // Concatenation turns the numeric count into text with one leading space, so a count of
        // 120 shows as " 120".
        seen.setText(" "+item_one.getViews_amount());
        sourceName.setText(item_one.getSource().getName());

        TimeHandler handler = new TimeHandler(context);
        createTime.setText(handler.getTimeAgo(item_one.getPub_date()));
        menubutton.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item_one);
            }
        });
        itemCardView.setOnClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemClicked(item_one,position,0);
            }
        });
        itemCardView.setOnLongClickListener(view -> {
            if (listener!=null){
                listener.onFeedItemMenuClicked(item_one);
            }
            // Returning true consumes the long press, so the card's click handler does not also
            // fire.
            return true;
        });
        adConstraint.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://portal.example"));
            context.startActivity(i);
        });
    }
}
