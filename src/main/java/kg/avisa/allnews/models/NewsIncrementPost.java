/*
 * Request body that pairs a news id and a device id, both strings fixed at construction, which
 * Gson writes under news_id and device_id.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class NewsIncrementPost {

    @SerializedName("news_id")
    private String news_id;

    @SerializedName("device_id")
    private String device_id;

    public NewsIncrementPost(String news_id, String device_id) {
        this.news_id = news_id;
        this.device_id = device_id;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getDevice_id() {
        return device_id;
    }
}
