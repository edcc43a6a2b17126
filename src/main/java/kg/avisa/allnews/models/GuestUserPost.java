/*
 * Request body that Gson writes as an object with a single device_token key, set through the
 * constructor or the setter.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class GuestUserPost {

	@SerializedName("device_token")
	private String device_token;

	public GuestUserPost(String device_token) {
		this.device_token = device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public String getDevice_token() {
		return device_token;
	}
}
