/*
 * Keeps a publish/subscribe client connection inside an activity and turns each received
 * publication into an app broadcast. StartSockets creates the client, Connect opens it with the
 * company id as token, and on a successful connect Subscribe joins the channel named after the
 * company id when soc is 0. Each received payload is stored through AppEnv.setDataWebasync and
 * then announced with a broadcast carrying a fixed text. The activity's own receiver listens for
 * that action only between onStart and onStop. CloseSockets disconnects the current client if it
 * reports a connection.
 */
package dataaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.StreamFailureArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;

public class WebAsync extends AppCompatActivity {

    /**
     * Each StartSockets call replaces this reference, so CloseSockets only reaches the most
     * recently created client.
     */
    private Client client;
    private Context MyContext;

    /**
     * Reads the text extra of the action registered in onStart. It only receives broadcasts while
     * the activity is started.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("com.tso.EXTRA_TEXT");

        }
    };

    /**
     * Does nothing when no client was created or it reports no connection. Disconnect errors are
     * printed, not thrown.
     */
    public void CloseSockets (){

        if ((client != null)) {
            if(client.getIsConnected() ) {
                try {
                    client.disconnect();
                    Log.w("SOCKETS", "CloseSockets");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * soc selects the follow-up step: 0 subscribes once connected, and any other value only
     * connects.
     */
    public void StartSockets(int soc) throws Exception {

        client = new Client("https://websync.example/websync.ashx");

        try {
           if(!client.getIsConnected()){
                Connect(soc);
            }
           else{

               if (soc == 0) {
                   Subscribe();
               }
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * The connect call is asynchronous; the soc captured by the success callback decides whether
     * Subscribe runs once the connection is up.
     */
    private void Connect(int soc) {

        try {
           if(!client.getIsConnected()) {
               String companyId = AppEnv.getCompanyId();
               client.setToken(companyId);
               client.connect(new ConnectArgs() {{
                   setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
                       @Override
                       public void invoke(ConnectSuccessArgs args) {
                           try {

                               if (soc == 0) {
                                   Subscribe();
                               }

                           } catch (Exception ex) {
                               ex.printStackTrace();
                           }
                       }
                   });

                   setOnFailure(new SingleAction<ConnectFailureArgs>() {
                       @Override
                       public void invoke(ConnectFailureArgs args) {
                           // Turns off the client's automatic retry, so after a failed connect
                           // nothing reconnects until StartSockets is called again.
                           args.setRetry(false);
                           Log.w("SOCKETS", "setOnFailure");

                       }
                   });

                   setOnStreamFailure(new SingleAction<StreamFailureArgs>() {
                       @Override
                       public void invoke(StreamFailureArgs args) {
                           Log.w("SOCKETS", "setOnFailure");

                       }
                   });
               }});

           }
        }
        catch( Exception e) {
            e.printStackTrace();
        }

    }

    private void Subscribe() {

        try {
            String companyID = AppEnv.getCompanyId();
            // The channel is a slash followed by the company id; for example, company id 42 gives
            // channel /42.
            String gpsChannel = "/" + companyID;

            client.subscribe(new SubscribeArgs(gpsChannel) {{


                setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
                    @Override
                    public void invoke(SubscribeSuccessArgs args) {
                        Log.w("SOCKETS", "setOnSuccess");
                    }
                });

                setOnFailure(new SingleAction<SubscribeFailureArgs>() {
                    @Override
                    public void invoke(SubscribeFailureArgs args) {
                        Log.w("SOCKETS", "setOnFailure");
                       }
                });

                setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
                    @Override
                    public void invoke(SubscribeReceiveArgs args) {
                        try {
                            // this is where we receive a publication from the server
                            Log.w("SOCKETS", args.getDataJson());

                            // The publication payload is kept in AppEnv. Listeners get a fixed text,
                            // not the received data.
                            AppEnv.setDataWebasync(args.getDataJson());
                            sendBroadcast();


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }});
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sendBroadcast () {
        // The action matches the IntentFilter in onStart, so this activity's receiver gets the
        // broadcast while it is registered.
        Intent intent = new Intent("com.tso.EXAMPLE_ACTION");
        intent.putExtra("com.tso.EXTRA_TEXT", "Broadcast received from Main");
        sendBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.tso.EXAMPLE_ACTION");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister the BroadcastReceiver when the activity is stopped
        unregisterReceiver(broadcastReceiver);
    }

}
