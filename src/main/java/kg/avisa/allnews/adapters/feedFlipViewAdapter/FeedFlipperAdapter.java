/*
 * Supplies pages to a flipping feed view. addData passes incoming NewsListItem lists through a
 * FeedItemsHelper that groups them into FlipViewItem pages, and appends those pages to
 * flipViewItems. getView picks a layout and a view holder from each page's object type, binds it,
 * and gives the holder the shared FeedFlipperAdapterListener for taps and menu requests. The one
 * sorter instance lives as long as the adapter and also serves getData, which flattens the pages
 * back into news items, and clearTempItems. Each change to the page list ends with
 * notifyDataSetChanged so the pager redraws.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.R;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

/**
 * Pager adapter where each page is one FlipViewItem holding one or two news items. Its object type
 * picks the layout: FlipViewItem.TYPE_SINGLE_ITEM, TYPE_SINGLE_NO_MEDIA (advert),
 * TYPE_TWO_WITH_MEDIA (with slider), TYPE_TWO_NO_MEDIA or TYPE_SINGLE_ITEM_VERTICAL.
 */
public class FeedFlipperAdapter extends BaseAdapter {
    private static final int DESCR_SIZE_TRESHOLD = 185;
    private static final String TAG = "FeedFlipperAdapter";

    private FeedFlipperAdapterListener listener;
    private String appLanguage;
    /**
     * Passed to the holders that accept it; those holders show the category tags line only when it
     * is true.
     */
    private boolean isHomeScreen;
    private List<FlipViewItem> flipViewItems;
    private FeedItemsHelper sorter;

    public FeedFlipperAdapter(String appLanguage, boolean isHomeScreen, FeedFlipperAdapterListener listener) {
        this.listener = listener;
        this.appLanguage = appLanguage;
        this.isHomeScreen = isHomeScreen;
        this.flipViewItems = new ArrayList<>();
        sorter = new FeedItemsHelper();
    }

    /**
     * Groups the new items into pages and appends them after the existing pages, which are not
     * regrouped.
     */
    public void addData(ArrayList<NewsListItem> items){
        ArrayList<FlipViewItem> sorted = sorter.sortNewsToFlipItems(items);
        flipViewItems.addAll(sorted);
        notifyDataSetChanged();
    }

    /**
     * Replaces the page list with a new empty one. The sorter is left untouched, so its temporary
     * state has to be reset separately through clearTempItems.
     */
    public void clearData(){
        flipViewItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Sets the view count of the story in slot indexMini of page indexNew. Indices past the end
     * are ignored without notice, but both indices must be non-negative. value must parse as a
     * decimal int, or Integer.valueOf throws NumberFormatException. Example: ("42", 3, 1) sets the
     * second story of the fourth page to 42 when that page and slot exist.
     */
    public void incrementCounter(String value, int indexNew, int indexMini) {
        if (flipViewItems.size() > indexNew && flipViewItems.get(indexNew).getList().size() > indexMini) {
            int counter = Integer.valueOf(value);
            flipViewItems.get(indexNew).getList().get(indexMini).setViews_amount(counter);
            notifyDataSetChanged();
        }
    }

    public void clearTempItems(){
        sorter.clearTemp();
    }

    /**
     * Flattens the current pages back into news items through the sorter.
     */
    public ArrayList<NewsListItem> getData(){
        return sorter.convertFlipListToNewsList(flipViewItems);
    }

    @Override
    public int getCount() {
        return flipViewItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the FlipViewItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids equal positions, so a page's id moves whenever pages are inserted or removed before it.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Inflates a new view and a new holder on every call instead of reusing convertView, which is
     * why the lint check is suppressed. convertView is returned, unbound, only for an object type
     * this switch does not list.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Context context =parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (flipViewItems.get(position).getObjectType()){
            case FlipViewItem.TYPE_SINGLE_ITEM:
                view = inflater.inflate(R.layout.item_feed_flip_single, parent, false);
                ViewHolderSingular holderSingular = new ViewHolderSingular(view, listener);
                view.setTag(holderSingular);
                holderSingular.bind(position, flipViewItems.get(position), context, appLanguage, isHomeScreen);
                break;
            case FlipViewItem.TYPE_SINGLE_NO_MEDIA:
                view = inflater.inflate(R.layout.item_feed_flip_single_adv, parent, false);
                ViewHolderSingularNoMedia holderSingularNoMedia = new ViewHolderSingularNoMedia(view, listener);
                view.setTag(holderSingularNoMedia);
                // The advert holder takes a different argument list: it gets a fixed true in place
                // of appLanguage and isHomeScreen.
                holderSingularNoMedia.bind(position, flipViewItems.get(position), context, true);
                break;
            case FlipViewItem.TYPE_TWO_WITH_MEDIA:
                view = inflater.inflate(R.layout.item_feed_flip_double, parent, false);
                ViewHolderDouble holderDouble = new ViewHolderDouble(view, listener);
                view.setTag(holderDouble);
                holderDouble.bind(position, flipViewItems.get(position), context, appLanguage, isHomeScreen);
                break;
            case FlipViewItem.TYPE_TWO_NO_MEDIA:
                view = inflater.inflate(R.layout.item_feed_flip_double_nomedia, parent, false);
                ViewHolderDoubleNoMedia holderDoubleNoMedia = new ViewHolderDoubleNoMedia(view, listener);
                view.setTag(holderDoubleNoMedia);
                holderDoubleNoMedia.bind(position, flipViewItems.get(position), context, appLanguage, isHomeScreen);
                break;
            case FlipViewItem.TYPE_SINGLE_ITEM_VERTICAL:
                // alternate covered and plain vertical layouts by item id parity
                if (flipViewItems.get(position).getItem_one().getId()%2 == 0){
                    view = inflater.inflate(R.layout.item_feed_flip_single_vertical_covered, parent, false);
                }else {
                    view = inflater.inflate(R.layout.item_feed_flip_single_vertical, parent, false);
                }
                ViewHolderSingular holderSingularVertical = new ViewHolderSingular(view, listener);
                view.setTag(holderSingularVertical);
                holderSingularVertical.bind(position, flipViewItems.get(position), context, appLanguage, isHomeScreen);
                break;
            default:
                view = convertView;
        }

        return view;
    }
}
