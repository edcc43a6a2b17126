/*
 * Request body that Gson writes as an object with one categories array of integers, set only at
 * construction.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoriesPost {

    @SerializedName("categories")
    private ArrayList<Integer> categories;

    public CategoriesPost(ArrayList<Integer> categories) {
        this.categories = categories;
    }
}
