/*
 * Login request body with user_token and device_token; it has no getters, so values only go in.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class Login {

	@SerializedName("user_token")
	private String user_token;

	/**
	 * The Java name token_device serializes under the key device_token.
	 */
	@SerializedName("device_token")
	private String token_device;

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public void setToken_device(String token_device) {
		this.token_device = token_device;
	}

	public Login(String user_token, String token_device) {
		this.user_token = user_token;
		this.token_device = token_device;
	}
}
