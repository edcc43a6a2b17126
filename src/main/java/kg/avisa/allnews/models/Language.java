package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import kg.avisa.allnews.presenters.HomeTabPresenter;

/**
 * A news language as returned by the API. enabled is client state; it is kept when the
 * language is stored in the settings.
 */
public class Language implements HomeTabPresenter.Queryable {

	@SerializedName("id")
	private int id;

	@SerializedName("language")
	private String language;

	@SerializedName("enabled")
	private boolean enabled;

	public Language(int id, String language, boolean enabled) {
		this.id = id;
		this.language = language;
		this.enabled = enabled;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
