/*
 * One callback to stop YouTube playback; instances are registered through
 * FlipFeedParentActivityListener.addYoutubeSlideListener.
 */
package kg.avisa.allnews.interfaces;

public interface YoutubeSlideListener {

    void stopYoutube();
}
