/*
 * Callbacks that the feed view holders use to report story taps, with page and slot, and menu
 * requests.
 */
package kg.avisa.allnews.adapters.feedFlipViewAdapter;

import kg.avisa.allnews.models.NewsListItem;

public interface FeedFlipperAdapterListener {
    void onFeedItemClicked(NewsListItem item, int position, int objectItemPosition);
    void onFeedItemMenuClicked(NewsListItem item);
    void onPageRequested(int position);
}
