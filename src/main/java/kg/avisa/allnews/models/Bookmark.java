package kg.avisa.allnews.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

/**
 * Room entity and Gson model for a saved bookmark. The news item is stored as JSON text through
 * RoomDbConverters.
 */
@Entity
public class Bookmark {

	@SerializedName("id")
	@PrimaryKey
	private Integer id;

	@SerializedName("news")
	@TypeConverters(RoomDbConverters.BookmarkNewsConverter.class)
	private BookmarkNews news;

	/**
	 * When the bookmark was saved, in the same format as pub_date.
	 */
	@SerializedName("date")
	private String date;

	@SerializedName("user")
	private Integer user;

	public Bookmark() {

	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public BookmarkNews getNews() {
		return news;
	}

	public void setNews(BookmarkNews news) {
		this.news = news;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Integer getUser() {
		return user;
	}

	public void setUser(Integer user) {
		this.user = user;
	}
}
