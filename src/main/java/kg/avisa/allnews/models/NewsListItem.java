/*
 * A single news entry that Gson fills from JSON and Room stores as a table row, with one class
 * serving both. The nested source, categories and media lists pass through RoomDbConverters into
 * JSON-text columns. The media helpers read the files and videos lists directly, and
 * getPubDateLong turns the pub_date text into epoch milliseconds.
 */
package kg.avisa.allnews.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@Entity
public class NewsListItem {

	/**
	 * Serves as both the JSON id and the Room primary key; isEqualTo compares this field alone.
	 */
	@SerializedName("id")
	@PrimaryKey
	private int id;

	@SerializedName("title")
	private String title;

	@SerializedName("short_description")
	private String short_description;

	@SerializedName("source")
	@TypeConverters(RoomDbConverters.NewsSourceConverter.class)
	private Source source;

	@SerializedName("link")
	private String link;

	@SerializedName("views_amount")
	private int views_amount;

	@SerializedName("pub_date")
	private String pub_date;

	@SerializedName("categories")
	@TypeConverters(RoomDbConverters.CategoryListConverter.class)
	private ArrayList<CategoryListItem> categories;

	@SerializedName("files")
	@TypeConverters(RoomDbConverters.NewsFilesListConverter.class)
	private ArrayList<Files> files;

	@SerializedName("videos")
	@TypeConverters(RoomDbConverters.NewsFilesListConverter.class)
	private ArrayList<Files> videos;

	/**
	 * Room reads this column through getPubDateLong, which recomputes it from pub_date, so the
	 * stored value is the parsed date, not what setPubDateLong set.
	 */
	private long pubDateLong;

	/**
	 * Ignored by Room, which builds rows through the no-arg constructor; this one starts with
	 * empty media lists and a blank Source, while link and categories stay null.
	 */
	@Ignore
	public NewsListItem(int id, String title, String short_description, int views_amount, String pub_date) {
		this.id = id;
		this.title = title;
		this.short_description = short_description;
		this.views_amount = views_amount;
		this.pub_date = pub_date;
		files = new ArrayList<>();
		videos = new ArrayList<>();
		source = new Source();
	}

	public NewsListItem() {

	}

	public boolean isEqualTo(@NonNull NewsListItem item) {
		return this.id == item.getId();
	}

	/**
	 * Needs files and videos to be non-null; Room loads get empty lists from
	 * NewsFilesListConverter, but a Gson parse without those keys leaves them null.
	 */
	public boolean hasMedia() {
		return files.size() > 0 || videos.size() > 0;
	}

	public boolean hasVideos() {
	    return videos.size() > 0;
    }

    public boolean hasImages() {
	    return files.size() > 0;
    }

	public Source getSource() {
		return source;
	}

    public String getTitle() {
		return title;
	}

	public String getShort_description() {
		return short_description;
	}

	public String getLink() {
		return link;
	}

	public String getPub_date() {
		return pub_date;
	}

	public int getViews_amount() {
		return views_amount;
	}

	public ArrayList<CategoryListItem> getCategories() {
		return categories;
	}

	public int getId() {
		return id;
	}

	public ArrayList<Files> getFiles() {
		return files;
	}

	public ArrayList<Files> getVideos() {
		return videos;
	}

	public void setViews_amount(int views_amount) {
		this.views_amount = views_amount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideos(ArrayList<Files> videos) {
		this.videos = videos;
	}

	public void setFiles(ArrayList<Files> files) {
		this.files = files;
	}

	public void setCategories(ArrayList<CategoryListItem> categories) {
		this.categories = categories;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * Keeps the first 19 characters, the date-and-time part without fraction or offset, and parses
	 * them as UTC, so any offset in the string is dropped rather than applied. A parse failure
	 * returns 0, the same value as the epoch instant. A null or shorter pub_date throws before any
	 * parsing.
	 */
	public long getPubDateLong() {
	    long time = 0;

	    // we don't need milliseconds and GMT zone data
		String dateString = pub_date.substring(0, 19);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = format.parse(dateString);
			if (date != null) {
			    time = date.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public void setPubDateLong(long pubDateLong) {
		this.pubDateLong = pubDateLong;
	}

	/**
	 * Holds one url per entry; the same type fills both the files and videos lists.
	 */
	public static class Files {

		@SerializedName("url")
		private String url;

		public Files(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

	}
}
