package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import kg.avisa.allnews.presenters.HomeTabPresenter;

/**
 * A news category as returned by the API, also stored in the settings and in Room. getId() and
 * getCategoryId() read the same id. is_favorite is kept when the category is stored.
 */
public class CategoryListItem implements HomeTabPresenter.Queryable {

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private String title;

	/**
	 * The Kyrgyz title. May be null.
	 */
	@SerializedName("kg_title")
	private String kg_title;

	@SerializedName("is_favorite")
	private boolean is_favorite;

	/**
	 * Orders the home tabs. May be null.
	 */
	@SerializedName("priority")
	private Integer priority;

	@SerializedName("image")
	private String imageUrl;

	@SerializedName("created_date")
	private String createdDate;

	@SerializedName("updated_date")
	private String updatedDate;

	public CategoryListItem() {

	}

	@Override
	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return id;
	}

	public void setCategoryId(int categoryId) {
		this.id = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getKg_title() {
		return kg_title;
	}

	public boolean getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}
}
