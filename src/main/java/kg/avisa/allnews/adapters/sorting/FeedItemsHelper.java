/*
 * Turns a feed of news items into flip-view pages of one or two items each. sortNewsToFlipItems
 * puts items left over from the previous call ahead of the new ones, then walks them through a
 * pending buffer that holds at most two. Each full buffer becomes one or two pages depending on
 * which items carry media, videos or images. Items that cannot be placed go into
 * temporaryStorageList and are sorted with the next batch, so batches must arrive in feed order
 * and clearTemp resets the carry-over. The returned list is the reused sortedList, so the next
 * call clears it.
 */
package kg.avisa.allnews.adapters.sorting;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.NewsListItem;

public class FeedItemsHelper {
    public static final String TAG = "FeedItemsHelper";
    private ArrayList<FlipViewItem> sortedList;
    /**
     * Items kept back from the last call, to be put ahead of the next batch.
     */
    private ArrayList<NewsListItem> temporaryStorageList;
    /**
     * Pending buffer that pairs consecutive items; it is emptied whenever it reaches two items or
     * gets a lone video item.
     */
    private ArrayList<NewsListItem> sorterStorageList;

    public FeedItemsHelper() {
        this.sortedList = new ArrayList<>();
        this.sorterStorageList = new ArrayList<>();
        this.temporaryStorageList = new ArrayList<>();
    }

    /**
     * Drops any carried-over and pending items so the next sort starts only from its own input.
     */
    public void clearTemp() {
        temporaryStorageList.clear();
        sorterStorageList.clear();
    }

    public ArrayList<FlipViewItem> sortNewsToFlipItems(ArrayList<NewsListItem> listItems) {
        NewsListItem first;
        NewsListItem second;

        ArrayList<NewsListItem> tempItems;
        // before start of sorting merge news with temp items
        tempItems = new ArrayList<>(temporaryStorageList);
        tempItems.addAll(listItems);

        // Cleared after copying so carried items are not merged twice; the loop below may refill
        // it.
        temporaryStorageList.clear();
        sortedList.clear();
        sorterStorageList.clear();

        for (NewsListItem newsListItem : tempItems) {
            sorterStorageList.add(newsListItem);

            if (sorterStorageList.size() > 1) {
                first = sorterStorageList.get(0);
                second = sorterStorageList.get(1);
                // Two media items get a page each: TYPE_SINGLE_ITEM for a single file,
                // TYPE_SINGLE_ITEM_VERTICAL otherwise.
                if (first.hasMedia() && second.hasMedia()) {
                    if (first.getFiles().size() == 1) {
                        sortedList.add(new FlipViewItem(first, FlipViewItem.TYPE_SINGLE_ITEM));
                    } else {
                        sortedList.add(new FlipViewItem(first, FlipViewItem.TYPE_SINGLE_ITEM_VERTICAL));
                    }

                    if (second.getFiles().size() == 1) {
                        sortedList.add(new FlipViewItem(second, FlipViewItem.TYPE_SINGLE_ITEM));
                    } else {
                        sortedList.add(new FlipViewItem(second, FlipViewItem.TYPE_SINGLE_ITEM_VERTICAL));
                    }
                } else {
                    if (first.hasMedia() && !second.hasMedia()) {
                        // A media item followed by a text item is still one page, but the text
                        // item is passed to the constructor first.
                        sortedList.add(new FlipViewItem(second, first, FlipViewItem.TYPE_TWO_WITH_MEDIA));
                    } else if (!first.hasMedia() && second.hasVideos()) {
                        // A text item followed by a video item: the video gets its own page and
                        // the text item waits for a partner in the next batch.
                        temporaryStorageList.add(first); //this would save news for merging with next request and sort
                        sortedList.add(new FlipViewItem(second, FlipViewItem.TYPE_SINGLE_ITEM));
                    } else if (!first.hasMedia() && second.hasImages() && !second.hasVideos()) {
                        sortedList.add(new FlipViewItem(first, second, FlipViewItem.TYPE_TWO_WITH_MEDIA));
                    } else {
                        sortedList.add(new FlipViewItem(first, second, FlipViewItem.TYPE_TWO_NO_MEDIA));
                    }
                }
                sorterStorageList.clear();

            } else {
                // A lone item with videos gets its own page at once instead of waiting for a
                // partner.
                if (newsListItem.hasVideos()) {
                    sortedList.add(new FlipViewItem(newsListItem, FlipViewItem.TYPE_SINGLE_ITEM));
                    sorterStorageList.clear();
                }
            }
        }

        // An odd item left at the end is held back. For example, three plain text items give one
        // TYPE_TWO_NO_MEDIA page, and the third item carries over.
        if (!sorterStorageList.isEmpty()) {
            temporaryStorageList.add(sorterStorageList.get(0));
        }

        Log.d(TAG, "sortNewsList: " + sortedList.size());
        return sortedList;
    }

    /**
     * Flattens pages back into news items, keeping page order and the order of items within each
     * page.
     */
    public ArrayList<NewsListItem> convertFlipListToNewsList(List<FlipViewItem> list) {
        ArrayList<NewsListItem> modifiedList = new ArrayList<>();

        for (FlipViewItem flipViewItem : list) {
            modifiedList.addAll(flipViewItem.getList());
        }

        return modifiedList;
    }

    /**
     * Joins tag titles as hashtags separated by single spaces, using getKg_title when mLang is
     * "ky" and getTitle otherwise. Tags titled a and b give "#a #b", and an empty list gives "".
     */
    public static String buildTagsListString(ArrayList<CategoryListItem> tags, String mLang) {
        String tagString;
        if (tags.isEmpty()) {
            return "";
        } else if (tags.size() == 1) {
            if (mLang.equals("ky"))
                tagString = "#" + tags.get(0).getKg_title();
            else
                tagString = "#" + tags.get(0).getTitle();
            return tagString;
        } else {
            StringBuilder tagsBuilder = new StringBuilder();
            String title;
            for (int i = 0; i < tags.size(); i++) {
                if (i != 0) {
                    tagsBuilder.append(" ");
                }

                if (mLang.equals("ky"))
                    title = tags.get(i).getKg_title();
                else
                    title = tags.get(i).getTitle();
                tagsBuilder.append("#").append(title);
            }
            return tagsBuilder.toString();
        }
    }
}
