/*
 * Connects the game's Lua layer to the Facebook Android SDK: it opens a Facebook session, runs
 * Graph API requests and a requests dialog, and reports each outcome to Lua as a named event
 * carrying a JSON string. The login and friend-list entry points store the wanted action in
 * currentRequest and then open or reuse the active session. The shared SessionStatusCallback fires
 * once the session is open, dispatches through runPendingRequest to the matching updata method,
 * and clears currentRequest. Those methods cache the token and expiry in fields, then issue an
 * asynchronous request whose callback posts the result to the Lua thread. The hosting activity
 * must forward onActivityResult, onResume and onPause so the session and lifecycle helper see
 * login results.
 */
package com.lanveria.entity.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as one shared instance obtained through getInstance. Its fields hold the last login data
 * and the single pending action, so a second request made before the session opens replaces the
 * first one's currentRequest.
 */
@SuppressWarnings("deprecation")
public class FBEntity {
	private static final String	TAG	= FBEntity.class.getSimpleName();

	/**
	 * Application id given to every Session that createSession builds.
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Lua event names sent after a successful profile fetch and after logout.
     */
    private static final String kfblogin = "facebookLogin";
    private static final String kfblogout = "facebookLogout";
    private static final String kfbloginDic = "fbloginDic";
    private static final String kResult = "fbLoginInfo";

    /**
     * Passed to the lifecycle helper and to every open call here, so all session state changes
     * reach SessionStatusCallback.call.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private static FBEntity instance = null;
    private String name;
    private String photoUrl;
    private String siteMid;
    private String accessToken;
    private Date expirationDate;

    /**
     * Read permissions requested on every session open in this class.
     */
    List<String> permissions = Arrays.asList("public_profile", "user_friends");

    private UiLifecycleHelper fbUiLifecycleHelper;
    private boolean isResumed = false;
    
    /**
     * Action to run once the session opens. It is reset to NULL after dispatch or by
     * killPreRequest.
     */
    private int currentRequest = 0;
    
    /**
     * Codes stored in currentRequest and compared in runPendingRequest.
     */
    private static int NULL = 0;
    private static int LOGIN = 1;
    private static int LOGOUT = 2;
    private static int INVITABLEFRIENDS = 3;
    private static int INSTALLEDFRIENDS = 4;
    private static int SENDINVITES = 5;
    private static int GETAPPREQUEST = 6;
    /**
     * Set by killPreRequest so that an invitable-friends response still in flight is dropped
     * rather than reported. Login, logout, the friend getters and sendInvites clear it again.
     */
    private boolean isKill = false;
    
    /**
     * Caller-supplied id list, inserted verbatim between brackets as excluded_ids. Null or empty
     * means nothing is excluded.
     */
    private String invitedList;
    
    /**
     * Creates the instance lazily on the first call. The constructor reads AppActivity.mActivity,
     * so that activity must already be set before this runs.
     */
    public static FBEntity getInstance() {
		if (instance == null) {
			instance = new FBEntity();
		}
		return instance;
	}

	/**
	 * 初始化函数
	 */
	public FBEntity() {
		if(fbUiLifecycleHelper == null)
		{
			fbUiLifecycleHelper = new UiLifecycleHelper(AppActivity.mActivity, statusCallback);
			// The helper's onCreate receives the activity intent's extras in place of a
			// saved-instance bundle.
			fbUiLifecycleHelper.onCreate(AppActivity.mActivity.getIntent().getExtras());
		}
		currentRequest = NULL;
	}

    /**
     * Starts login by recording LOGIN and opening the session. The profile fetch runs later, from
     * the status callback, through updataLoginInfo.
     */
    public void login() {
    	isKill = false;
    	isResumed =true;
    	Log.e("fblogin", "fblogin");
    	currentRequest = LOGIN;
        Session session = createSession();
        // A freshly built session is neither opened nor closed, so it is opened here with the read
        // permissions. Each branch ends in the status callback, which runs whatever
        // currentRequest names.
        if (session.getState() == SessionState.OPENING) {
            // An open is still pending; its status callback runs currentRequest.
        } else if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(AppActivity.mActivity).setPermissions(permissions).setCallback(statusCallback));
        }
        else {
            // Reached when the session is already opened, because createSession replaces closed
            // sessions.
            Session.openActiveSession(AppActivity.mActivity, true, permissions, statusCallback);
        }
    }

    /**
     * Returns the active session, or builds and installs a new one with APP_ID when there is none
     * or the current one is closed. Callers therefore never get a closed session back.
     */
    private Session createSession() {
        Session activeSession = Session.getActiveSession();
        if (activeSession == null || activeSession.getState().isClosed()) 
        {
            activeSession = new Session.Builder(AppActivity.mActivity).setApplicationId(APP_ID).build();
            Session.setActiveSession(activeSession);
        }
        return activeSession;
    }

	/**
	 * Forwards login activity results to the active session, which needs them to finish an open
	 * started with the login UI.
	 */
	public void onActivityResult(Activity act, int requestCode,int resultCode, Intent data) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(act, requestCode,
					resultCode, data);
		}
	}

	/**
	 * Forwards to the lifecycle helper so it follows session changes while the activity is in the
	 * foreground.
	 */
	public void onResume(Activity act) {
		isResumed = true;
		fbUiLifecycleHelper.onResume();
	}

	public void onPause(Activity act) {
		isResumed = false;
		fbUiLifecycleHelper.onPause();
	}

	public void onDestroy(Activity act) {
	}

    /**
     * Clears the token and sends the facebookLogout event only when an unclosed session exists.
     * With no session, or a closed one, nothing is reported to Lua.
     */
    public void logout(){
    	isKill = false;
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                public void run() {
					AppActivity.call_lua(kfblogout);
            	}
            });
        }
    }

    /**
     * Runs from the status callback for LOGIN. It caches the token and expiry for the profile
     * result, then requests /me, and does nothing if the session is not open.
     */
    private void updataLoginInfo() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();
            expirationDate = session.getExpirationDate();
            requestFbInfo(session);
        }
    }

    private void requestFbInfo(Session session) {
       	if (session.isClosed()) {
        	Log.v("requestFbInfo", "session.isClosed");
        	return;
        }
        // Fetches /me asynchronously. The callback fills name and siteMid and sends them with the
        // cached token and expiry to Lua as JSON.
        Request request = new Request(session, "/me", null, HttpMethod.GET, 
        		new Request.Callback() {
        	//请求结束时执行
        	public void onCompleted(Response response) 
        	{
        		//获得返回对象
        		GraphObject graphObject = response.getGraphObject();
        		FacebookRequestError error = response.getError();
        		//返回对象不为空时
        		if (graphObject != null) 
        		{
        			//获得用户id
        			if (graphObject.getProperty("id") != null)
        			{
                        name = (String) graphObject.getProperty("name");
                        siteMid = (String) graphObject.getProperty("id");
        				final Map<String, String> jsonResult = new HashMap<String, String>();
        				jsonResult.put("name", name);
        				jsonResult.put("siteMid", siteMid);
        				jsonResult.put("accessToken", accessToken);
        				// The expiry is sent as epoch milliseconds, taken from the Date that
        				// updataLoginInfo cached just before this request.
        				jsonResult.put("tokenExpData", String.valueOf(expirationDate.getTime()));
        			
        				final JsonUtil util = new JsonUtil(jsonResult);
        				Log.v("sendtolua == ", kfblogin);
        				// The event is posted to the Lua thread, so the Lua handler does not run
        				// on the SDK callback thread.
        				Game.mActivity.runOnLuaThread(new Runnable() {
        					public void run() {
		        				HandlerManager.getHandlerManager().luaCallEvent(kfblogin, util.toString());
        					}
        				});
        				
        			}
        			else
        			{
                	    Log.e("requestFbInfo --", "graphObject is null");
        			}
        		} 				
        		else if (error != null) {
				// A failed profile request is only logged, and Lua receives no event for it.
				Log.e("requestFbInfo--Error: %s",error.getErrorMessage());
			}
        }
	   }).executeAsync();
    }

    /**
     * Stores the exclusion list and records INVITABLEFRIENDS. The list is fetched once the session
     * is open.
     */
    public void getInvitableFriends(String invitedList) {
    	isKill = false;
    	this.invitedList = invitedList;
    	Log.e("getInvitableFriends", "getInvitableFriends");
    	currentRequest = INVITABLEFRIENDS;
        Session session = createSession();
        if (session.getState() == SessionState.OPENING) {
            // An open is still pending; its status callback runs currentRequest.
        } else if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(AppActivity.mActivity).setPermissions(permissions).setCallback(statusCallback));
        }
        else {
            Session.openActiveSession(AppActivity.mActivity, true, permissions, statusCallback);
        }
    }
	private void updataInvitableFriends(){
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();
            expirationDate = session.getExpirationDate();
            requestInvitableFriends(session);
        }
	}
    private void requestInvitableFriends(Session session) {
        	if (session.isClosed()) {
            	Log.v("requestInvitableFriends", "session.isClosed");
            	return;
            }
        	String graphPath = "/me/invitable_friends";
        	// Example: with invitedList "11,22" the path becomes
        	// /me/invitable_friends?excluded_ids=[11,22]. A null or empty list leaves the plain
        	// path.
        	if(invitedList != null && invitedList.length() > 0)
        	{
        		graphPath += "?excluded_ids=[" + invitedList + "]";
        	}
        	
            Request r = new Request(session, graphPath, null, HttpMethod.GET, 
            		new Request.Callback(){
            			public void onCompleted(Response response){
            				FacebookRequestError error = response.getError();
            				// Any request error is reported as faceBookError with a null payload,
            				// even after killPreRequest, because the isKill check sits only in the
            				// success branch.
            				if(error != null)
            				{
            					Game.mActivity.runOnLuaThread(new Runnable(){
            						public void run() {
                                        HandlerManager.getHandlerManager().luaCallEvent("faceBookError", null);
            						}	
            					});
            				}
            				else if(response != null)
            				{
            					// Drops a result that arrives after killPreRequest.
            					if(isKill){
            						return;
            					}
            					GraphObject go = response.getGraphObject();
            					JSONArray dataArr = (JSONArray) go.getProperty("data");

        	        			Map<String, Object> jsonResult = new HashMap<String, Object>();
        	        			// Lua gets dataArrStr only when friends were returned, and an
        	        			// empty page sends just length 0. Example: three friends give
        	        			// length 3 plus the array text.
        	        			if (dataArr.length()>0) {
        	    					jsonResult.put("dataArrStr", dataArr.toString());
        	    					jsonResult.put("length", dataArr.length());
        						} else {
        							jsonResult.put("length", 0);
        	    				}
        	        			final JsonUtil util = new JsonUtil(jsonResult);
            					Game.mActivity.runOnLuaThread(new Runnable() {
            						public void run() {
                                        HandlerManager.getHandlerManager().luaCallEvent("getInviteFriendList", util.toString());
            						}
            					});
            				}
            			}
            		});
            
            // Limits each returned friend to its id, first name and picture.
            Bundle params = new Bundle();
            params.putString("fields", "id,first_name,picture");
            r.setParameters(params);
            r.executeAsync();
    }

    /**
     * Records INSTALLEDFRIENDS and opens the session, so dispatch ends in updataInstalledFriends.
     */
    public void getInstalledFriend() {
    	isKill = false;
    	Log.e("getInstalledFriend", "getInstalledFriend");
    	currentRequest = INSTALLEDFRIENDS;
        Session session = createSession();
        if (session.getState() == SessionState.OPENING) {
            // An open is still pending; its status callback runs currentRequest.
        } else if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(AppActivity.mActivity).setPermissions(permissions).setCallback(statusCallback));
        }
        else {
            Session.openActiveSession(AppActivity.mActivity, true, permissions, statusCallback);
        }
    }
	private void updataInstalledFriends(){
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();
            expirationDate = session.getExpirationDate();
            requestInstalledFriends(session);
        }
	}
    private void requestInstalledFriends(Session session) {
    	if (session.isClosed()) {
        	Log.v("requestFbInfo", "session.isClosed");
        	return;
        }
    }
    
    /**
     * Clears the pending action, so an open that finishes later runs nothing, and marks in-flight
     * invitable-friend results to be dropped.
     */
    public void killPreRequest(){
    	isKill = true;
    	currentRequest = NULL;
    }

    /**
     * Shows the Facebook requests dialog for the given recipients and reports the outcome to Lua:
     * sendInvites with the request id and recipient ids on success, and faceBookError otherwise.
     * It uses the active session as it is, without opening one first.
     */
    public void sendInvites(String title,String content,String url,String inviteToIds){
    	isKill = false;
    	Bundle params = new Bundle();
    	params.putString("message", content);
    	params.putString("title", title);
    	params.putString("to", inviteToIds);
    	params.putString("data", "inviteFromAndroidSDK");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(AppActivity.mActivity, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            // A user cancellation reports faceBookError with an empty-string
                            // payload, which differs from the null payload sent for other
                            // failures.
                            if (error instanceof FacebookOperationCanceledException) {
                                Game.mActivity.runOnLuaThread(new Runnable() {
                                    public void run() {
                                        HandlerManager.getHandlerManager().luaCallEvent("faceBookError", "");
                                    }
                                });
                             }
                            else {
                            	FacebookServiceException serviceException = error instanceof FacebookServiceException
                            			? (FacebookServiceException)error : null;
                            	if(serviceException != null)
                            	{
                            		int httpResponseCode = serviceException.getRequestError().getRequestStatusCode();
                            		int facebookErrorCode = serviceException.getRequestError().getErrorCode();
                            		String facebookErrorType = serviceException.getRequestError().getErrorType();
                            		String message = serviceException.getRequestError().getErrorMessage();
                            		// This exact combination (status -1, code 4201, no type, no
                            		// message) is handled like a cancellation and gets the
                            		// empty-string payload. Other service errors fall through to
                            		// the null payload.
                            		if(httpResponseCode == -1 && facebookErrorCode == 4201 &&facebookErrorType == null &&message == null)
                            		{
                            			Game.mActivity.runOnLuaThread(new Runnable() {
                                            public void run() {
                                                HandlerManager.getHandlerManager().luaCallEvent("faceBookError", "");
                                            }
                            			});
                            			return;
                            		}
                            	}

                                Game.mActivity.runOnLuaThread(new Runnable() {
                                    public void run() {
                                        HandlerManager.getHandlerManager().luaCallEvent("faceBookError", null);
                                    }
                                });
                            }
                        } else {
                            if (values != null) {
                                // A result without a request id counts as a failure and reports
                                // faceBookError with an empty string.
                                final String requestId = values.getString("request");
                                
                                if (requestId != null) {
                                    Iterator<String> it = values.keySet().iterator();
                                    // Recipient ids come back under keys of the form to[0], to[1]
                                    // and so on, and only keys of exactly that shape are
                                    // collected. Example: to[0]=5 and to[1]=9 give toIds "5,9", in
                                    // the Bundle's key iteration order.
                                    Pattern p = Pattern.compile("^to\\[(\\d+)\\]$");
                                    StringBuilder idSb = new StringBuilder();
                                    while (it.hasNext()){
                                        String tempKey = it.next();
                                        if (p.matcher(tempKey).matches()){
                                            // A comma goes before every id except the first.
                                            if (idSb.length() > 0){
                                                idSb.append(",");
                                            }
                                            idSb.append(values.getString(tempKey));
                                        }
                                    }
                                    Map<String, Object> json = new HashMap<String, Object>();
                                    try {
                                        json.put("requestId", requestId);
                                        json.put("toIds", idSb.toString());
                                    }
                                    catch (Exception e) {
                                        Log.e(TAG, e.getMessage(), e);
                                    }
                                    // 调试代码
                                    Log.v("sendtolua == ", "sendInvites");

                                    final JsonUtil util = new JsonUtil(json);
                                    Game.mActivity.runOnLuaThread(new Runnable() {
                                        public void run() {
                                            HandlerManager.getHandlerManager().luaCallEvent("sendInvites", util.toString());
                                        }
                                    });
                                } else {
                                    Game.mActivity.runOnLuaThread(new Runnable() {
                                        public void run() {
                                            HandlerManager.getHandlerManager().luaCallEvent("faceBookError", "");
                                        }
                                    });
                                }

                            } else {
                                Game.mActivity.runOnLuaThread(new Runnable() {
                                    public void run() {
                                        HandlerManager.getHandlerManager().luaCallEvent("faceBookError", "");
                                    }
                                });
                            }
                        }
                    }
                })
                .build();
        requestsDialog.show();
		
	}

	/**
	 * Fetches pending app requests without setting currentRequest or opening the session. Lua gets
	 * getFBAppRequest only when data holds at least one entry, while errors, empty lists and parse
	 * failures send no event.
	 */
	public void getAppRequest() {
        Session session = createSession();
        if (session.isClosed()) {
        	Log.v("getAppRequest", "session.isClosed");
        	return;
        }
        Request r = new Request(session, "me/apprequests", null, HttpMethod.GET, 
        		new Request.Callback(){
        			public void onCompleted(Response response){
        				FacebookRequestError error = response.getError();
        				if(error == null) {
        				// The raw response body is parsed directly, and only its data array is
        				// taken.
        				String ret = response.getRawResponse();
        				Log.d(TAG, "get apprequests ret->" + ret);
        				try	{
										JSONArray app_array = new JSONObject(ret).getJSONArray("data");
										if(app_array != null && app_array.length() > 0){
											Map<String, Object> jsonResult = new HashMap<String, Object>();
											jsonResult.put("dataArrStr", app_array.toString());
											jsonResult.put("length", app_array.length());
											final JsonUtil util = new JsonUtil(jsonResult);
											Game.mActivity.runOnLuaThread(new Runnable() {
												public void run() {
                                                    HandlerManager.getHandlerManager().luaCallEvent("getFBAppRequest", util.toString());
												}
											});
										}
									} catch(Exception e) {
									}
        				}
        			}
        		});
        r.executeAsync();
    }
    
    /**
     * Dispatches the action stored in currentRequest and is called only from the status callback
     * once a session is open. Codes without a branch, including NULL, do nothing.
     */
    private void runPendingRequest() {
        if(currentRequest == LOGIN)
        {
        	updataLoginInfo();
        }  
        else if(currentRequest == LOGOUT)
        {
        	
        }
        else if(currentRequest == INVITABLEFRIENDS)
        {
        	updataInvitableFriends();
        }
        else if(currentRequest == INSTALLEDFRIENDS)
        {
        	updataInstalledFriends();
        }
    }

    /**
     * Receives every state change of sessions opened here. An exception is sent to Umeng as text
     * and leaves currentRequest set, so a later successful open still runs it. On an opened
     * session the pending action runs once and is then cleared, so later state changes such as
     * token updates do not repeat it.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                String exceStr= "FBLoginException: " + exception.toString();
                Umeng.error(AppActivity.mActivity, exceStr);
            }else{
                if (session.isOpened()) {
                	runPendingRequest();
                	currentRequest = NULL;
                }
            }
        }
    }

}
