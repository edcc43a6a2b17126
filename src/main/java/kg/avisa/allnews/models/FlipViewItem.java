/*
 * Groups one or two NewsListItem entries into one unit tagged with an integer layout type chosen
 * by the caller. The constructors do not check that the type matches the number of items they
 * receive.
 */
package kg.avisa.allnews.models;

import java.util.ArrayList;
import java.util.List;

public class FlipViewItem {

    /**
     * TYPE_TWO_WITH_MEDIA is 2 and TYPE_TWO_NO_MEDIA is 3, so the values do not follow declaration
     * order.
     */
    public static final int TYPE_SINGLE_ITEM = 0;
    public static final int TYPE_SINGLE_NO_MEDIA = 1;
    public static final int TYPE_TWO_NO_MEDIA = 3;
    public static final int TYPE_TWO_WITH_MEDIA = 2;
    public static final int TYPE_SINGLE_ITEM_VERTICAL = 4;

    private List<NewsListItem> list;
    private int objectType;

    public FlipViewItem(NewsListItem item, int objectType) {
        this.objectType = objectType;
        list = new ArrayList<>();
        list.add(item);
    }

    public FlipViewItem(NewsListItem item, NewsListItem item1, int objectType) {
        this.objectType = objectType;
        list = new ArrayList<>();
        list.add(item);
        list.add(item1);
    }

    public NewsListItem getItem_one() {
        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Returns null for an instance built with one item, since the size is then 1.
     */
    public NewsListItem getItem_two() {
        if (list.size() < 2) {
            return null;
        }

        return list.get(1);
    }

    public List<NewsListItem> getList() {
        return list;
    }

    public int getObjectType() {
        return objectType;
    }
}
