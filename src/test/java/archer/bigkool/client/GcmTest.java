/*
 * Checks what GcmIntentService shows for a push: receive sends the broadcast GCM would send, lets
 * GcmBroadcastReceiver start the service, runs its onHandleIntent and returns the notification
 * posted under NOTIFICATION_ID. A message puts its text in the notification and in the extra of
 * the intent that opens ArcherBigkoolClient; an empty message, deleted messages and send errors
 * post nothing.
 */
package archer.bigkool.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	/**
	 * The action GoogleCloudMessaging checks; any other action gives no message type.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Test
	public void messageShowsNotificationThatOpensTheGame() {
		Notification notification = receive(new Intent(RECEIVE).putExtra("Message", "Tối nay 8h"));
		assertEquals("Tối nay 8h", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Tối nay 8h", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ArcherBigkoolClient.class.getName(), open.getComponent().getClassName());
		assertEquals("Tối nay 8h", open.getStringExtra("message"));
	}

	@Test
	public void emptyDeletedAndFailedMessagesShowNothing() {
		assertNull(receive(new Intent(RECEIVE).putExtra("Message", "")));
		// A message_type extra other than a plain message posts nothing, even with text present.
		assertNull(receive(new Intent(RECEIVE).putExtra("Message", "a").putExtra("message_type", "deleted_messages")));
		assertNull(receive(new Intent(RECEIVE).putExtra("Message", "a").putExtra("message_type", "send_error")));
	}

	/** Sends the push as GCM does, runs the service that the receiver starts, returns what it shows. */
	private static Notification receive(Intent push) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push.addCategory(app.getPackageName()));
		// Delivers the broadcast, so onReceive runs and starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		// The service is only recorded as started, so it is built from that intent and
		// onHandleIntent is called directly on the same thread.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when nothing was posted under that id, which the test for empty and failed messages
		// relies on.
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}
}
