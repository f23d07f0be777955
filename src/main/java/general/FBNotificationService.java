/*
 * Handles incoming Firebase Cloud Messaging messages, acting only on the data payload. A message
 * whose "typ" is "1" becomes a system notification, and any other type is parsed as a command and
 * passed to CommandProcessor. An optional "exp" field gives an expiry in Unix seconds, and expired
 * messages are dropped. Errors in either path are reported through ExceptionManager instead of
 * being thrown.
 */
package general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import exceptions.ExceptionManager;

import java.util.Map;

import org.json.JSONObject;

import tracking.solutions.framework.R;

import utilities.CommandProcessor;

public class FBNotificationService extends FirebaseMessagingService{

    /**
     * A single fixed ID means each new notification replaces the previous one instead of stacking.
     */
    public static final int iNotificationId = 13000;
    public FBNotificationService()
    {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){

        try
        {
            Boolean boUnique = false;
            Log.d("FIREBASE","From: " + remoteMessage.getFrom());
            if(remoteMessage.getData().size() > 0){
                Log.d("FIREBASE", "Message data payload: " + remoteMessage.getData());
            }

            if(remoteMessage.getNotification() != null){
                Log.d("FIREBASE", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }



            // A message that carries only a notification part, with no data, is logged above and
            // otherwise ignored.
            if(!remoteMessage.getData().isEmpty()){

                Map<String,String> data = remoteMessage.getData();
                String typ = data.get("typ");
                String body = data.get("msg");
                String title = data.get("title");
                String extraDataStr = data.get("extraData");

                // "extraData" is required: if it is missing or not valid JSON, this throws and the
                // message is reported and dropped.
                JSONObject extraData = new JSONObject(extraDataStr);
                String hist_id = "1";
                // Each pass reads the same key. An empty object keeps "1", and a non-empty object
                // without "historyID" throws.
                for (int i = 0; i < extraData.length(); i++) {
                    hist_id = extraData.getString("historyID");
                }


                // exp 0, an absent key or an empty value means the message never expires.
                // Otherwise it is kept only while exp is later than the current second: with now
                // 400, exp 500 is kept and exp 400 is dropped.
                long exp = 0;
                if(data.containsKey("exp")){
                    String dExp = data.get("exp");
                    if(!dExp.equals("")) {
                        exp = Long.parseLong(dExp);
                    }
                }

                long timeMillis = System.currentTimeMillis();
                long time = timeMillis / 1000L;
                if(exp == 0)
                    boUnique = true;
                else if(exp > time)
                    boUnique = true;

                if(boUnique)
                {
                    if (typ.equals("1"))//PUSHNOTIFICATION
                    {

                        sendNotification(title, body, hist_id);
                    }
                    else
                    { //COMMAND
                        // In the command path, the body is JSON with an int "cmd" and a string
                        // "val", and the title field carries the command GUID. Source is always 2
                        // for this path.
                        beCommand command = new beCommand();
                        CommandProcessor processor = new CommandProcessor();
                        JSONObject json = new JSONObject(body);
                        command.CommandTypeID = json.getInt("cmd");
                        command.Command = json.getString("val");
                        command.CommandGUID= title; //for a push it will be the command guid
                        command.Source = 2;
                        processor.ProcessCommand(command);
                    }
                }
            }
        }
        catch (Exception e)
        {
            String cls = this.getClass().getSimpleName();
            ExceptionManager.Publish(e,cls,"onMessageReceived");
        }


    }

    /**
     * Builds the notification on channel "1". The tap action, vibration and sound are added only
     * when the Registry holds a "CurrentContext", so without it the notification appears silently
     * and does nothing when tapped.
     */
    private void sendNotification(String title, String messageBody, String hist_id) {
        try
        {
            // Tapping the notification sends this broadcast with the message extras, to this app only.
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extras always come
            // from the latest message.
            Intent tapIntent = new Intent("com.tso.FCM_ACTION");
            tapIntent.setPackage(getPackageName());

            tapIntent.putExtra("Type","Broadcast received from Main");
            tapIntent.putExtra("f1", hist_id);
            tapIntent.putExtra("notification_title", title);
            tapIntent.putExtra("notification_msg", messageBody);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "1");

            Context context = (Context) Registry.GetInstance().GetAttribute("CurrentContext");
            if (context != null) {
                builder.setContentIntent(PendingIntent.getBroadcast(this,0, tapIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }

            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(title);

            builder.setContentText(messageBody);
            builder.setLights(Color.BLUE, 3000, 8000);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();

            // These assignments replace the flags, defaults and LED off-time set by the builder.
            // Auto-cancel removes the notification when tapped. Defaults of 0 turn off the system
            // sound and vibration, which are played by hand below.
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.defaults = 0;
            notification.ledOnMS = 3000;
            notification.ledOffMS = 10000;

            if (context != null) {
                //NOTIFICATION SOUND AND VIBRATE
                Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                // Vibrate for 4000 milliseconds
                vibrator.vibrate(4000);
                //SET AUDIO
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
                r.play();
            }

            notificationManager.notify(iNotificationId, notification);
        }
        catch (Exception e)
        {
            String cls = this.getClass().getSimpleName();
            ExceptionManager.Publish(e,cls,"sendNotification");
        }
    }
}
