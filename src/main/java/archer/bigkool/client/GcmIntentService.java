/*
 * Handles incoming cloud messages in a background IntentService. For an ordinary message with a
 * non-empty "Message" extra, it posts a notification that opens ArcherBigkoolClient carrying the
 * text; send-error and deleted messages are ignored. When the intent has extras, it then releases
 * the wake lock held through GcmBroadcastReceiver.
 */
package archer.bigkool.client;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanvovan.chanvanvan.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    NotificationCompat.Builder builder;
    public static final String TAG = "GcmIntentService";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    
    Context context;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	// The text is read from the "Message" key but forwarded to the activity under
        	// "message".
        	String msg = extras.getString("Message");
        	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        	String messageType = gcm.getMessageType(intent);

        	if (!extras.isEmpty()) { // has effect of unparcelling Bundle
        		
        		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

        		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

        		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        			if (!TextUtils.isEmpty(msg)) {
        				sendNotification(msg);
        			}
        			else {
        				Log.d("debug", "isEmpty(message)");
        			}
        		}
        	}
        	// Release the wake lock provided by the WakefulBroadcastReceiver.
        	GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    
	/**
	 * Every call uses NOTIFICATION_ID 1, so a new message replaces the previous notification
	 * instead of stacking.
	 */
	private void sendNotification(String msg) {

		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent myintent = new Intent(this, ArcherBigkoolClient.class);
		myintent.putExtra("message", msg);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
		// extras, so a tap opens the activity with the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				myintent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon)
				.setContentTitle("Chắn Vạn Văn")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		// Only the default sound is applied from the system defaults.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
