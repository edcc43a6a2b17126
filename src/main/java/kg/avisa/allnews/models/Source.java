package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import kg.avisa.allnews.presenters.HomeTabPresenter;

/**
 * A news source as returned by the API, also stored in the settings and in Room. enabled is
 * client state; it is kept when the source is stored.
 */
public class Source implements HomeTabPresenter.Queryable {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	/**
	 * A relative path, or an absolute http link. May be null.
	 */
	@SerializedName("logo")
	private String logo;

	/**
	 * May be null.
	 */
	@SerializedName("language")
	private Language language;

	@SerializedName("is_local")
	private boolean local;

	@SerializedName("disabled_by_default")
	private boolean disabledByDefault;

	@SerializedName("enabled")
	private boolean enabled;

	public Source() {

	}

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public Language getLanguage() {
		return language;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isDisabledByDefault() {
		return disabledByDefault;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
