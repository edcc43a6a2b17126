/*
 * Gson body with one device_id string, set in the constructor or the setter; the field is
 * package-private, not private.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class GuestUser {

	@SerializedName("device_id")
	String device_id;

	public GuestUser(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_id() {
		return device_id;
	}
	
}
