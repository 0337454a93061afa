package com.pelvano.libs.im.model.domain;

/**
 * Content of an auth message: the user it concerns and "1" granted / "0" refused.
 */
public class AuthEntity {
	private String userId;
	private String auth;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
