/*
 * Parent-side callbacks: notice that the current feed item was hidden, and register a
 * YoutubeSlideListener.
 */
package kg.avisa.allnews.interfaces;

public interface FlipFeedParentActivityListener {

    void onCurrentFeedItemHidden();

    void addYoutubeSlideListener(YoutubeSlideListener listener);
}
