/*
 * Shows search results in a RecyclerView. Each row carries a title, a short description, the
 * source name, a relative publish time, an optional thumbnail and an optional source logo. The
 * list is filled through addData or addOneItem and emptied with clearData, and each change
 * notifies the adapter. A tap on a row goes to onFeedItemClicked with the item and its position,
 * while the menu button and a long press both go to onClickItemMenu. The context and TimeHandler
 * that bind uses are set in onCreateViewHolder.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.models.NewsListItem;

public class SearchItemsAdapter extends RecyclerView.Adapter<SearchItemsAdapter.ViewHolder> {

    public static final String TAG = "SearchItemsAdapter";
    private LayoutInflater inflater;
    private ArrayList<NewsListItem> news;
    private SearchItemsAdapter.SearchItemsAdapterListener listener;
    private Context context;
    private TimeHandler timeHandler;

    /**
     * Every row's click handlers call this listener without a null check, so a non-null listener
     * is expected.
     */
    public SearchItemsAdapter(SearchItemsAdapterListener listener) {
        this.news = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These are captured again for each new holder, so all holders share the most recent
        // parent's context and the newest TimeHandler.
        this.context = parent.getContext();
        inflater = LayoutInflater.from(context);
        this.timeHandler = new TimeHandler(context);
        View view = inflater.inflate(R.layout.item_search_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The guard skips binding when the list is empty; getItemCount already returns 0 in that
        // case.
        if(news.size() > 0) holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return this.news.size();
    }

    public void clearData() {
        news.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so clearData must be called first to show a new result set.
     * The full notify redraws every row.
     */
    public void addData(ArrayList<NewsListItem> news) {
        this.news.addAll(news);
        notifyDataSetChanged();
    }

    public void addOneItem(NewsListItem news) {
        this.news.add(news);
        // With 4 items, the added item lands at index 4, and that is the position reported as
        // inserted.
        notifyItemInserted(this.news.size() - 1);
    }

    public interface SearchItemsAdapterListener {
        void onClickItemMenu(NewsListItem item);
        void onFeedItemClicked(NewsListItem newsListItem, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout searchViewGroup;
        private TextView title;
        private TextView content;
        private TextView createdTime;
        private ImageView thumbNail;
        private CardView thumbFrame;
        private ImageButton menubutton;
        private ImageView sourceIcon;
        private TextView sourceName;

        ViewHolder(View root) {
            super(root);
            searchViewGroup = root.findViewById(R.id.search_viewgroup);
            title = root.findViewById(R.id.search_item_title);
            content = root.findViewById(R.id.search_item_content);
            menubutton = root.findViewById(R.id.search_item_menu_button);
            thumbNail = root.findViewById(R.id.search_item_icon);
            thumbFrame = root.findViewById(R.id.thumb_frame);
            createdTime = root.findViewById(R.id.search_item_post_time);
            sourceIcon = root.findViewById(R.id.search_item_source_icon);
            sourceName = root.findViewById(R.id.search_item_source_name);
        }

        void bind(int position) {
            this.title.setText(news.get(position).getTitle());
            this.content.setText(news.get(position).getShort_description());
            // getSource() is dereferenced directly, so every item is expected to carry a source.
            this.sourceName.setText(news.get(position).getSource().getName());
            this.createdTime.setText(timeHandler.getTimeAgo(news.get(position).getPub_date()));
            // Rows are recycled, so the frame has to be made visible again here after an earlier
            // item hid it.
            if (news.get(position).getFiles().size() > 0) {
                thumbFrame.setVisibility(View.VISIBLE);
                String thumbNailUrl = news.get(position).getFiles().get(0).getUrl();
                if (context != null)
                    Glide
                            .with(context.getApplicationContext())
                            .load("https://news.example/" + thumbNailUrl)
                            .into(thumbNail);
            } else {
                thumbFrame.setVisibility(View.GONE);
            }
            String sourceIconUrl = news.get(position).getSource().getLogo();

            // Only null hides the icon; an empty string still counts as present and is loaded.
            if (sourceIconUrl != null) {
               sourceIcon.setVisibility(View.VISIBLE);
               if (context != null)
                   Glide
                            .with(context.getApplicationContext())
                            .load("https://news.example/" + sourceIconUrl)
                            .into(sourceIcon);
            } else {
                sourceIcon.setVisibility(View.GONE);
            }
            // Each handler keeps the position passed to bind and looks the item up only when
            // clicked, so it reads whatever sits at that index at click time.
            menubutton.setOnClickListener(view -> listener.onClickItemMenu(news.get(position)));

            searchViewGroup.setOnClickListener(v -> listener.onFeedItemClicked(news.get(position), position));

            // Returning true consumes the long press, so no ordinary click follows it.
            searchViewGroup.setOnLongClickListener(view -> {
                listener.onClickItemMenu(news.get(position));
                return true;
            });
        }
    }
}
