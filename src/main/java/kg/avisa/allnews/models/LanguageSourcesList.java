/*
 * Gson model of a language with its list of Source entries, plus a local enabled flag that starts
 * false.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageSourcesList {

	@SerializedName("id")
	private int id;

	@SerializedName("language")
	private String language;

	@SerializedName("source_set")
	private ArrayList<Source> source_set;

	private boolean enabled = false;

	public int getId() {
		return id;
	}

	public ArrayList<Source> getSource_set() {
		return source_set;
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

	/**
	 * Builds a new Language on each call; enabled is passed by value, so later setEnabled calls do
	 * not reach earlier results.
	 */
	public Language getLanguageObject() {
		return new Language(id, language, enabled);
	}
}
