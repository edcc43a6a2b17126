/*
 * Room entity that saves a feed's scroll position and next-page cursor; the loaded news list is
 * carried alongside but is not stored.
 */
package kg.avisa.allnews.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

@Entity
public class CacheDetails {

    @PrimaryKey
    private int id;

    private int visiblePosition;

    private String nextCursor;

    /**
     * Ignored by Room, so it is null after a load until setNewsList is called.
     */
    @Ignore
    private ArrayList<NewsListItem> newsList;

    public CacheDetails() {
    }

    @Ignore
    public CacheDetails(int visiblePosition, String nextCursor) {
        this.visiblePosition = visiblePosition;
        this.nextCursor = nextCursor;
    }

    /**
     * Returns 1 whatever setId stored; Room reads private fields through getters, so each instance
     * is written under key 1.
     */
    public int getId() {
        return 1;
    }

    public int getVisiblePosition() {
        return visiblePosition;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setVisiblePosition(int visiblePosition) {
        this.visiblePosition = visiblePosition;
    }

    @Ignore
    public ArrayList<NewsListItem> getNewsList() {
        return newsList;
    }

    @Ignore
    public void setNewsList(ArrayList<NewsListItem> newsList) {
        this.newsList = newsList;
    }
}
