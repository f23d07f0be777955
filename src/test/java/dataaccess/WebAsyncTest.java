/*
 * Checks that WebAsync, started for company 4242, connects its websync client with that company as
 * token and the HTTPS endpoint. A second client then publishes on /4242, and the test expects the
 * activity to send the app broadcast with the given action and text and to store the data through
 * AppEnv.
 */
package dataaccess;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.PublishArgs;
import stubhost.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WebAsyncTest {
    @Test
    public void startSocketsTurnsACompanyPublicationIntoTheBroadcast() throws Exception {
        StubServers.start();
        AppEnv.setCompanyId("4242");
        WebAsync activity = Robolectric.buildActivity(WebAsync.class).setup().get();
        activity.StartSockets(0);
        // The client field is private, so it is read by reflection.
        Field field = WebAsync.class.getDeclaredField("client");
        field.setAccessible(true);
        assertEquals("4242", ((Client) field.get(activity)).getToken());
        assertEquals("https://websync.example/websync.ashx", ((Client) field.get(activity)).getRequestUrl());

        Client publisher = new Client("http://websync.example/websync.ashx");
        CountDownLatch up = new CountDownLatch(1);
        publisher.connect(new ConnectArgs() {{
            setOnSuccess(args -> up.countDown());
        }});
        // Publishing starts only after the publisher has connected.
        assertTrue(up.await(10, SECONDS));
        // the activity's subscribe completes on its own; publish until its broadcast shows
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Up to 50 tries 200 ms apart bound the wait at about ten seconds.
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            publisher.publish(new PublishArgs("/4242", "{\"ID\":1}"));
            Thread.sleep(200);
        }
        assertEquals("com.tso.EXAMPLE_ACTION", sent.get(0).getAction());
        assertEquals("Broadcast received from Main", sent.get(0).getStringExtra("com.tso.EXTRA_TEXT"));
        assertEquals("{\"ID\":1}", AppEnv.getDataWebasync());
        // Both connections are closed so no background work outlives the test.
        activity.CloseSockets();
        publisher.disconnect();
    }
}
