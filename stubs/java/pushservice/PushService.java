package pushservice;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the push service (Google Cloud Messaging) behind GCMHelper, which cannot be had
 * here. Registering gives an id computed from the app and the sender; a run or a test delivers a
 * push message with deliver(), which reaches the registered listener as the service would.
 */
public class PushService {
	public interface Listener {
		void onRegistered(String registrationId);

		void onMessage(Bundle message);
	}

	private static Listener sListener;

	public static void register(Context context, String senderId, Listener listener) {
		sListener = listener;
		String id = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + senderId).getBytes()).toString();
		listener.onRegistered(id);
	}

	/** Delivers a push message; false when no app has registered. */
	public static boolean deliver(Bundle message) {
		Listener listener = sListener;
		if (listener == null) {
			return false;
		}
		listener.onMessage(message);
		return true;
	}
}
