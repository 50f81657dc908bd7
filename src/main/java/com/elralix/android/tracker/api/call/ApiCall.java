package com.elralix.android.tracker.api.call;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class ApiCall {

	private final String actionPath;

	public ApiCall(String actionPath) {
		this.actionPath = actionPath;
	}

	/**
	 * JsonIgnore keeps the path and the request class out of serialized JSON.
	 */
	@JsonIgnore
	public String getActionPath() {
		return actionPath;
	}

	@JsonIgnore
	public abstract Class<?> getRequestDataClass();
}
