package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Response: a Graph answer (its JSON as a GraphObject and as raw
 * text) or its error.
 */
public class Response {
	private final JSONObject body;
	private final FacebookRequestError error;

	private Response(JSONObject body, FacebookRequestError error) {
		this.body = body;
		this.error = error;
	}

	static Response body(JSONObject body) {
		return new Response(body, null);
	}

	static Response error(FacebookRequestError error) {
		return new Response(null, error);
	}

	public final GraphObject getGraphObject() {
		return body != null ? wrap(body) : null;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	public final String getRawResponse() {
		if (body != null) {
			return body.toString();
		}
		try {
			return new JSONObject().put("error", new JSONObject().put("message", error.getErrorMessage())
					.put("type", error.getErrorType()).put("code", error.getErrorCode())).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private static GraphObject wrap(final JSONObject json) {
		return new GraphObject() {
			public Object getProperty(String propertyName) {
				Object value = json.opt(propertyName);
				if (value instanceof JSONObject) {
					return wrap((JSONObject) value);
				}
				return value == JSONObject.NULL ? null : value;
			}
		};
	}
}
