package kg.avisa.allnews.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of news as returned by the API. next is the link to the following page, or null on
 * the last one.
 */
public class NewsList {

	@SerializedName("next")
	private String next;

	@SerializedName("results")
	private ArrayList<NewsListItem> results;

	public String getNext() {
		return next;
	}

	public ArrayList<NewsListItem> getResults() {
		return results;
	}

	/**
	 * The cursor query parameter of the next link, to be sent back for the following page.
	 */
	public String getNextCursor() {
		return next == null ? null : Uri.parse(next).getQueryParameter("cursor");
	}
}
