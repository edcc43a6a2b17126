/*
 * Read-only Gson model of one platform's version list, naming the platform and giving its latest
 * version as a separate VersionsItem.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionsPlatform {

	@SerializedName("versions")
	private ArrayList<VersionsItem> versions;

	@SerializedName("platform")
	private String platform;

	@SerializedName("latest_version")
	private VersionsItem latest_version;

	public ArrayList<VersionsItem> getVersions() {
		return versions;
	}

	public String getPlatform() {
		return platform;
	}

	public VersionsItem getLatest_version() {
		return latest_version;
	}
}
