/*
 * Turns an incoming Batch push intent into a system notification on the IntentService worker
 * thread. When Batch allows display, it builds the notification from the title and msg extras and
 * points its tap action at TabsActivity with Batch data attached. It then posts the notification
 * and reports the display to Batch. The wakeful intent is completed in every case.
 */
package com.calrafen.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.batch.android.Batch;
import com.calrafen.android.R;
import com.calrafen.android.TabsActivity;

import java.util.Calendar;

public class PushService extends IntentService {

    public PushService() {
        super("MyPushService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        
    	try {
			// Only display the push if Batch says it should be shown
			if (Batch.Push.shouldDisplayPush(this, intent)) {
				
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(this);
				
				Bitmap image = BitmapFactory.decodeResource(this.getBaseContext().getResources(),R.drawable.icon);
							
				mBuilder.setSmallIcon(R.drawable.icon)
					    .setLargeIcon(image)
				        .setContentTitle(intent.getStringExtra("title"))
				        .setContentText(intent.getStringExtra("msg"));
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
				    .bigText(intent.getStringExtra("msg")));
					} 
				
		
		        Log.v("LOG", intent.getExtras().toString());
				
				Intent resultIntent = new Intent (this.getBaseContext(), TabsActivity.class);
				
				 // A millisecond timestamp gives each tap intent a distinct push_id extra.
				 resultIntent.putExtra("push_id",String.valueOf(Calendar.getInstance().getTimeInMillis()));
				 resultIntent.putExtra("message","De nouvelles annonces sont disponibles.");
				 
				Batch.Push.appendBatchData(intent,resultIntent);
				
				PendingIntent resultPendingIntent = null;
				
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, replacing
				// its extras with those of the newest push.
				resultPendingIntent = PendingIntent.getActivity(
				        this,
				        0,
				        resultIntent,
				        PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setContentIntent(resultPendingIntent);
			
				NotificationManagerCompat mNotificationManager =
						NotificationManagerCompat.from(this);
				 
				// A fixed id means each new push replaces the previous notification instead of
				// adding another one.
				int mId = 1709;
				
		       Notification n = mBuilder.build();
		       
		    	// The defaults are ORed onto the built notification, so vibration and sound are
		    	// added without clearing other default bits.
		    	n.defaults |= Notification.DEFAULT_VIBRATE; 
		        n.defaults |= Notification.DEFAULT_SOUND; 
		     
				mNotificationManager.notify(mId, n); 
		
				Batch.Push.onNotificationDisplayed(this, intent);
			}
		} finally {
			// Running this in finally completes the wakeful intent even when the push is skipped
			// or building the notification throws.
			PushReceiver.completeWakefulIntent(intent);
		}
    }
        

}
