package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in user, as returned by the login call.
 */
public class User {

	@SerializedName("id")
	private Integer id;

	@SerializedName("device_id")
	private String device_id;

	@SerializedName("name")
	private String name;

	public Integer getId() {
		return id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getName() {
		return name;
	}
}
