/*
 * Read-only Gson model of one version: its number as a string and an is_major flag.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class VersionsItem {

	@SerializedName("version_number")
	private String version_number;

	@SerializedName("is_major")
	private boolean is_major;

	public String getVersion_number() {
		return version_number;
	}

	public boolean isIs_major() {
		return is_major;
	}
}
