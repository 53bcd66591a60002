package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph Request. It answers from the data of the account the
 * session signed in (see Session): "me" (id and name), "me/invitable_friends" (the account's
 * "invitable_friends" less the ids in excluded_ids=[...], each with only the fields of the "fields"
 * parameter) and "me/apprequests" (the account's "apprequests"), each as {"data": [...]} for the
 * lists. Without an open session, or for another path, the answer is a Graph error.
 * executeAsync() answers on the main looper and returns this Request.
 */
public class Request {
	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public final void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/**
	 * This returns the Request itself, whereas the Facebook SDK's executeAsync returns a
	 * RequestAsyncTask that makes the network call in the background. Here the answer is built on
	 * the main looper from the signed-in account's data, with no network call.
	 */
	public final Request executeAsync() {
		Session.post(new Runnable() {
			public void run() {
				Response response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
		return this;
	}

	private Response answer() {
		JSONObject account = session != null ? session.getAccount() : null;
		if (account == null) {
			return Response.error(new FacebookRequestError(400, 190, "OAuthException",
					"An active access token must be used to query information about the current user."));
		}
		Uri uri = Uri.parse(graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
		String path = uri.getPath();
		String fields = parameters.getString("fields");
		try {
			if (httpMethod == HttpMethod.GET && "me".equals(path)) {
				JSONObject me = new JSONObject();
				me.put("id", account.optString("id"));
				me.put("name", account.optString("name"));
				return Response.body(me);
			}
			if (httpMethod == HttpMethod.GET && "me/invitable_friends".equals(path)) {
				Set<String> excluded = new HashSet<String>();
				String ids = uri.getQueryParameter("excluded_ids");
				if (ids != null) {
					for (String id : ids.replace("[", "").replace("]", "").split(",")) {
						excluded.add(id.trim());
					}
				}
				JSONArray friends = account.optJSONArray("invitable_friends");
				JSONArray data = new JSONArray();
				for (int i = 0; friends != null && i < friends.length(); i++) {
					JSONObject friend = friends.getJSONObject(i);
					if (!excluded.contains(friend.optString("id"))) {
						data.put(fields != null ? only(friend, fields) : friend);
					}
				}
				return Response.body(new JSONObject().put("data", data));
			}
			if (httpMethod == HttpMethod.GET && "me/apprequests".equals(path)) {
				JSONArray requests = account.optJSONArray("apprequests");
				return Response.body(new JSONObject().put("data", requests != null ? requests : new JSONArray()));
			}
		} catch (JSONException e) {
			return Response.error(new FacebookRequestError(500, 1, "GraphMethodException", e.getMessage()));
		}
		return Response.error(new FacebookRequestError(400, 2500, "OAuthException",
				"Unknown path components: /" + graphPath));
	}

	private static JSONObject only(JSONObject object, String fields) throws JSONException {
		JSONObject kept = new JSONObject();
		for (String field : fields.split(",")) {
			Object value = object.opt(field.trim());
			if (value != null) {
				kept.put(field.trim(), value);
			}
		}
		return kept;
	}
}
