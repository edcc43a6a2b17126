/*
 * Request body that Gson writes as an object with one sources array of integers, set at
 * construction.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SourcesPost {

    @SerializedName("sources")
    private ArrayList<Integer> sources;

    public SourcesPost(ArrayList<Integer> sources) {
        this.sources = sources;
    }
}
