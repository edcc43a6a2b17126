/*
 * Gson response that holds the view count as a string under the key views.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class NewsViewsResponse {

    @SerializedName("views")
    private String views;

    public NewsViewsResponse() {

    }

    public String getViews() {
        return views;
    }
}
