package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body saving a bookmark: the news id under "news" and the user id under "user".
 */
public class BookmarkPost {

	@SerializedName("news")
	private int news;

	@SerializedName("user")
	private int user;

	public BookmarkPost(int news, int user) {
		this.news = news;
		this.user = user;
	}
}
