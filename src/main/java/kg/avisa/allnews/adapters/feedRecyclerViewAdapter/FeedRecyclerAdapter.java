/*
 * Feeds a RecyclerView from an in-memory list of news items. It picks a card layout for each item
 * by whether the item has videos or other media, and by whether its id is even or odd.
 * onCreateViewHolder inflates the layout for a type and remembers the parent's context.
 * onBindViewHolder later hands that context to each holder, along with the language and the
 * home-screen flag. Callers add items with addData or addOneItem, empty the list with clearData,
 * overwrite a view count with incrementCounter and read a copy with getData, and each change sends
 * the matching notification so the list redraws.
 */
package kg.avisa.allnews.adapters.feedRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.R;
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.models.NewsListItem;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_ONLY_IMAGES = 1;
    private static final int TYPE_NOMEDIA = 2;
    private static final int TYPE_MEDIA_COVERED = 3;
    public static final String TAG = "SearchItemsAdapter";
    /**
     * context is filled in by onCreateViewHolder, so it stays null until the first holder has been
     * created.
     */
    private FeedFlipperAdapterListener listener;
    private String appLanguage;
    /**
     * Passed to every holder's bind as showTags, so it decides whether category tags are shown.
     */
    private boolean isHomeScreen;
    private Context context;
    private List<NewsListItem> news;

    public FeedRecyclerAdapter(String appLanguage, boolean isHomeScreen, FeedFlipperAdapterListener listener) {
        this.listener = listener;
        this.appLanguage = appLanguage;
        this.isHomeScreen = isHomeScreen;
        this.news = new ArrayList<>();
    }

    public void addData(ArrayList<NewsListItem> newsListItems) {
        news.addAll(newsListItems);
        // notifyDataSetChanged rebinds every row, not only the rows just appended.
        notifyDataSetChanged();
    }

    public void addOneItem(NewsListItem item){
        news.add(item);
        // The new item sits at the last index: a list of 4 becomes 5 items, and index 4 is
        // reported as inserted.
        notifyItemInserted(news.size()-1);
    }

    public ArrayList<NewsListItem> getData(){
        // Returns a new list, so callers can't change the adapter's order or size, though the item
        // objects themselves are shared.
        return new ArrayList<>(news);
    }

    public void incrementCounter(String viewsCount, int position){
        // Integer.valueOf parses the string, and the result replaces the stored count rather than
        // adding to it, so "37" sets the count to 37. A non-numeric string throws
        // NumberFormatException, and a position outside the list throws, both before any
        // notification is sent.
        news.get(position).setViews_amount(Integer.valueOf(viewsCount));
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Videos take precedence over everything else. Items with other media are split by id
        // parity: id 42 gives the covered layout and id 7 the image-only one. Items without media
        // use the text-only layout.
        if (news.get(position).hasVideos()) {
            return TYPE_VIDEO;
        } else if (news.get(position).hasMedia() && (news.get(position).getId() % 2 == 0)) {
            return TYPE_MEDIA_COVERED;
        } else if (news.get(position).hasMedia() && (news.get(position).getId() % 2 == 1)) {
            return TYPE_ONLY_IMAGES;
        } else if (!news.get(position).hasMedia()) {
                return TYPE_NOMEDIA;
        } else {
            return -1;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which passes it to the holders for time formatting, image
        // loading and animations.
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        View itemView;
        switch (viewType) {
            case TYPE_VIDEO:
                itemView = layoutInflater.inflate(R.layout.item_feed_recycler_single, parent, false);
                holder = new ViewHolderRecyclerOne(itemView, listener);
                break;
            case TYPE_ONLY_IMAGES:
                itemView = layoutInflater.inflate(R.layout.item_feed_recycler_single, parent, false);
                holder = new ViewHolderRecyclerOne(itemView, listener);
                break;
            case TYPE_NOMEDIA:
                itemView = layoutInflater.inflate(R.layout.item_feed_recycler_nomedia, parent, false);
                holder = new ViewHolderRecyclerNoMedia(itemView, listener);
                break;
            case TYPE_MEDIA_COVERED:
                itemView = layoutInflater.inflate(R.layout.item_feed_recycler_overlayed, parent, false);
                holder = new ViewHolderRecyclerCovered(itemView, listener);
                break;
            default:
                itemView = layoutInflater.inflate(R.layout.item_feed_recycler_nomedia, parent, false);
                holder = new ViewHolderRecyclerOne(itemView, listener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (news.size() > 0) {
            // The type is recomputed from the same item, so each cast matches the holder that
            // onCreateViewHolder built for that type.
            switch (getItemViewType(position)) {
                case TYPE_VIDEO:
                    ((ViewHolderRecyclerOne) holder).bind(position, news.get(position), context, appLanguage, isHomeScreen);
                    break;
                case TYPE_ONLY_IMAGES:
                    ((ViewHolderRecyclerOne) holder).bind(position, news.get(position), context, appLanguage, isHomeScreen);
                    break;
                case TYPE_NOMEDIA:
                    ((ViewHolderRecyclerNoMedia) holder).bind(position, news.get(position), context, appLanguage, isHomeScreen);
                    break;
                case TYPE_MEDIA_COVERED:
                    ((ViewHolderRecyclerCovered) holder).bind(position, news.get(position), context, appLanguage, isHomeScreen);
                    break;
                default:
                    ((ViewHolderRecyclerOne) holder).bind(position, news.get(position), context, appLanguage, isHomeScreen);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public void clearData() {
        news.clear();
        notifyDataSetChanged();
    }
}
