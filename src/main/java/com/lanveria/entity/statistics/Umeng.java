/*
 * Wraps UMGameAgent calls for the game: session setup, lifecycle forwarding, custom events and
 * error reports. Events given to pushDelayTask are queued in a static list guarded by the TAG
 * lock. runDelayTasks flushes that list on pause and two seconds after the window gains focus.
 * isValidSession records whether the window has had focus since the last pause, so callers can
 * check isGameSessionValid before they choose between reporting at once and deferring.
 */
package com.lanveria.entity.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.enginesh.Game;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Umeng {
    public static final String TAG = "Umeng";
    /**
     * Set true on window focus and false in onPause; it is written without the TAG lock.
     */
    private static boolean isValidSession = false;
    /**
     * Created lazily on the first push; null and empty both mean there is nothing to flush.
     */
    private static LinkedList<String> delayTasksList = null;

    public static void init(Activity act) {
        UMGameAgent.init(act);
        UMGameAgent.setDebugMode(false);
        // 60 * 1000L is 60000 milliseconds, passed as the session-continue interval.
        UMGameAgent.setSessionContinueMillis(60 * 1000L);
        UMGameAgent.onError(act);// 捕捉和上传崩溃信息
    }

    public static void onResume(Context context) {
        UMGameAgent.onResume(context);
    }

    public static void onPause(Context context) {
        // The queue is flushed before UMGameAgent.onPause and before the session is marked
        // invalid.
        runDelayTasks();
        UMGameAgent.onPause(context);
        setSessionState(false);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setSessionState(true);
            try {
                // The flush is delayed 2000 ms after focus. Any exception from getting or posting
                // to the handler is swallowed, and the queue then waits for the next onPause.
                Game.getGameHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runDelayTasks();
                    }
                }, 2*1000);
            } catch (Exception e) {
            }
        }
    }

    private static void setSessionState(boolean valid) {
        isValidSession = valid;
    }

    /**
     * 判断当前游戏session状态是否有效
     *
     * @return boolean
     */
    public static boolean isGameSessionValid() {
        return isValidSession;
    }

    /**
     * 将事件加入延迟队列
     * @param eventId
     * @return boolean
     */
    public static boolean pushDelayTask(String eventId) {
        boolean isSuccess = false;
        // Locks on the TAG string constant, the same lock runDelayTasks uses.
        synchronized (TAG) {
            if (delayTasksList == null) {
                delayTasksList = new LinkedList<String>();
            }
            // LinkedList.add always returns true, so the result is true once this runs; duplicate
            // ids are kept and each one is sent.
            isSuccess = delayTasksList.add(eventId);
        }
        return isSuccess;
    }

    public static void runDelayTasks() {
        synchronized (TAG) {
            if (delayTasksList != null && !delayTasksList.isEmpty()) {
                Iterator<String> iterator = delayTasksList.iterator();
                while (iterator.hasNext()) {
                    String eventId = iterator.next();
                    // Queued ids are sent with Game.mActivity, not the activity that queued them;
                    // empty ids are dropped by eventId.
                    eventId(Game.mActivity,eventId);
                }
                // Cleared only after every id is sent, so each queued entry is sent once.
                delayTasksList.clear();
            }
        }
    }

    public static void event(Activity act, String json) {
        try {
            // A missing "eventId" gives "", which eventId ignores; {"eventId":"level_up"} sends
            // level_up.
            String eventId = new JSONObject(json).optString("eventId",
                    "");
            eventId(act,eventId);
        } catch (JSONException e) {
            String errmessage = e.getMessage();
            errmessage = "eventReport exception: " + errmessage + " \n" + " **event_name == "+json;
            UMGameAgent.reportError(act, errmessage);
        }
    }

    public static void eventId(Activity act,String eventId){
        if (!TextUtils.isEmpty(eventId)) {
            UMGameAgent.onEvent(act, eventId);
        }
    }
    public static void eventBegin(Activity act, String event_name) {
        UMGameAgent.onEventBegin(act, event_name);
    }

    public static void eventEnd(Activity act, String event_name) {
        UMGameAgent.onEventEnd(act, event_name);
    }

    public static void error(Activity act, String errText) {
        try {
            JSONObject json = new JSONObject(errText);
            String errType = json.optString("errType", "");

            String errContext = json.optString("errContext", "");
            // For example {"errType":"lua","errContext":"nil value"} is reported as "lua : nil
            // value".
            String errStr = errType + " : " + errContext;
            UMGameAgent.reportError(act, errStr);
        } catch (Exception e) {
            // Any failure, including unparseable text, is still reported, with the original text
            // appended.
            String errmessage = e.getMessage();
            errmessage = "errorReport exception: " + errmessage + " \n" + " **errText == "+errText;
            UMGameAgent.reportError(act, errmessage);
        }
    }

    public static void exception(Activity act, String addedString,
                                 Exception ex) {
        try {
            String reportStr = addedString + "\n" + ", Exception == "
                    + convertExceptionStack2String(ex);
            UMGameAgent.reportError(act, reportStr);
        } catch (Exception e) {

        }

    }

    /**
     * Returns the text that printStackTrace writes, or "" if printing throws.
     */
    public static String convertExceptionStack2String(Exception ex) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both writers are closed in finally, on the normal return and on the failure path
            // alike.
            if (pw != null) {
                pw.close();
            }
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
