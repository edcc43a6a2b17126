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
    private ArrayList<NewsListItem> temporaryStorageList;
    private ArrayList<NewsListItem> sorterStorageList;

    public FeedItemsHelper() {
        this.sortedList = new ArrayList<>();
        this.sorterStorageList = new ArrayList<>();
        this.temporaryStorageList = new ArrayList<>();
    }

    /**
     * Drops held-back items so the next sort starts only from its own input.
     */
    public void clearTemp() {
        temporaryStorageList.clear();
        sorterStorageList.clear();
    }

    /**
     * Pairs items into pages; an item left unpaired at the end, or a text-only item placed before
     * a video, is held back and put first in the next call's input. The returned list is the
     * internal field, so the next call clears it.
     */
    public ArrayList<FlipViewItem> sortNewsToFlipItems(ArrayList<NewsListItem> listItems) {
        NewsListItem i1;
        NewsListItem i2;

        ArrayList<NewsListItem> tempItems;
        // before start of sorting merge news with temp items
        tempItems = new ArrayList<>(temporaryStorageList);
        tempItems.addAll(listItems);

        // Cleared only after copying, so held-back items are not lost.
        temporaryStorageList.clear();
        sortedList.clear();
        sorterStorageList.clear();

        for (NewsListItem newsListItem : tempItems) {
            sorterStorageList.add(newsListItem);

            // The buffer holds at most two items: it is cleared after every pair.
            if (sorterStorageList.size() > 1) {
                i1 = sorterStorageList.get(0);
                i2 = sorterStorageList.get(1);
                // Two media items get a page each: code 0 for a single file, 4 otherwise.
                if (i1.hasMedia() && i2.hasMedia()) {
                    if (i1.getFiles().size() == 1) {
                        sortedList.add(new FlipViewItem(i1, 0));
                    } else {
                        sortedList.add(new FlipViewItem(i1, 4));
                    }

                    if (i2.getFiles().size() == 1) {
                        sortedList.add(new FlipViewItem(i2, 0));
                    } else {
                        sortedList.add(new FlipViewItem(i2, 4));
                    }
                } else {
                    // Only this branch lists the second item first.
                    if (i1.hasMedia() && !i2.hasMedia()) {
                        sortedList.add(new FlipViewItem(i2, i1, 2));
                    } else if (!i1.hasMedia() && i2.hasVideos()) {
                        // The text item is not given a page now; it is retried with the next
                        // request.
                        temporaryStorageList.add(i1); //this would save news for merging with next request and sort
                        sortedList.add(new FlipViewItem(i2, 0));
                    } else if (!i1.hasMedia() && i2.hasImages() && !i2.hasVideos()) {
                        sortedList.add(new FlipViewItem(i1, i2, 2));
                    } else {
                        sortedList.add(new FlipViewItem(i1, i2, 3));
                    }
                }
                sorterStorageList.clear();

            } else {
                // A video arriving with an empty buffer gets its own page at once instead of
                // waiting for a partner.
                if (newsListItem.hasVideos()) {
                    sortedList.add(new FlipViewItem(newsListItem, 0));
                    sorterStorageList.clear();
                }
            }
        }

        // At most one item can remain here; it is carried into the next call.
        if (!sorterStorageList.isEmpty()) {
            temporaryStorageList.add(sorterStorageList.get(0));
        }

        Log.d(TAG, "sortNewsList: " + sortedList.size());
        return sortedList;
    }

    /**
     * Flattens pages back into news items, keeping page order and each page's own item order.
     */
    public ArrayList<NewsListItem> convertFlipListToNewsList(List<FlipViewItem> list) {
        ArrayList<NewsListItem> modifiedList = new ArrayList<>();

        for (FlipViewItem flipViewItem : list) {
            modifiedList.addAll(flipViewItem.getList());
        }

        return modifiedList;
    }

    /**
     * Example: titles A and B give "#A #B". Kyrgyz titles are used only for "ky"; an empty list
     * gives "".
     */
    public static String buildTagsListString(ArrayList<CategoryListItem> tags, String mLang) {
        String tagsArray;
        if (tags.isEmpty()) {
            return "";
        } else if (tags.size() == 1) {
            if (mLang.equals("ky"))
                tagsArray = "#" + tags.get(0).getKg_title();
            else
                tagsArray = "#" + tags.get(0).getTitle();
            return tagsArray;
        } else {
            StringBuilder tagsBuilder = new StringBuilder();
            String title;
            for (int i3 = 0; i3 < tags.size(); i3++) {
                if (i3 != 0) {
                    tagsBuilder.append(" ");
                }

                if (mLang.equals("ky"))
                    title = tags.get(i3).getKg_title();
                else
                    title = tags.get(i3).getTitle();
                tagsBuilder.append("#").append(title);
            }
            return tagsBuilder.toString();
        }
    }
}
