/*
 * Read-only Gson model of a news entry that carries its source and categories as bare integers
 * rather than nested objects. Gson fills the fields through the no-arg constructor, or the full
 * constructor sets them all at once.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryDetailNews {

    @SerializedName("id")
    private int newsId;

    @SerializedName("title")
    private String title;

    @SerializedName("short_description")
    private String short_description;

    /**
     * An int here, so a JSON source given as an object, as BookmarkNews expects it, makes Gson
     * fail to parse.
     */
    @SerializedName("source")
    private int source;

    @SerializedName("link")
    private String link;

    @SerializedName("views_amount")
    private int views_amount;

    /**
     * The pub_date text is kept unparsed under the name created_date.
     */
    @SerializedName("pub_date")
    private String created_date;

    /**
     * Integer values, unlike the CategoryListItem objects that NewsListItem holds under the same
     * key.
     */
    @SerializedName("categories")
    private ArrayList<Integer> categories;

    public CategoryDetailNews(int newsId, int source, String title, String short_description, String link,
                              String created_date, int views_amount, ArrayList<Integer> categories) {
        this.newsId = newsId;
        this.source = source;
        this.title = title;
        this.short_description = short_description;
        this.link = link;
        this.created_date = created_date;
        this.views_amount = views_amount;
        this.categories = categories;
    }

    public CategoryDetailNews() {
        
    }

    public int getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_description() {
        return short_description;
    }

    public int getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    public int getViews_amount() {
        return views_amount;
    }

    public String getCreated_date() {
        return created_date;
    }

    public ArrayList<Integer> getCategories() {
        return categories;
    }

}
