package com.facebook;

import com.facebook.model.GraphObject;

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
		return body != null ? body.toString() : null;
	}

	private static GraphObject wrap(final JSONObject json) {
		return new GraphObject() {
			public Object getProperty(String propertyName) {
				return json.opt(propertyName);
			}
		};
	}
}
