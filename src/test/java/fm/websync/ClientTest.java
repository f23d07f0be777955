package fm.websync;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private static final String URL = "http://websync.example/websync.ashx";
    private final ArrayList<Client> clients = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StubServers.start();
    }

    @After
    public void disconnect() throws Exception {
        for (Client client : clients) {
            if (client.getIsConnected()) {
                client.disconnect();
            }
        }
    }

    private Client connect(Client client) throws Exception {
        CountDownLatch up = new CountDownLatch(1);
        client.connect(new ConnectArgs() {{
            setOnSuccess(args -> up.countDown());
        }});
        assertTrue("connected", up.await(10, SECONDS));
        return client;
    }

    private Client connected() throws Exception {
        Client client = new Client(URL);
        client.setToken("26082");
        clients.add(client);
        return connect(client);
    }

    private static BlockingQueue<SubscribeReceiveArgs> subscribe(Client client, String channel) throws Exception {
        BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<>();
        CountDownLatch subscribed = new CountDownLatch(1);
        client.subscribe(new SubscribeArgs(channel) {{
            setOnSuccess(args -> subscribed.countDown());
            setOnReceive(received::add);
        }});
        assertTrue("subscribed", subscribed.await(10, SECONDS));
        return received;
    }

    private static void publish(Client client, String channel, String json) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        client.publish(new PublishArgs(channel, json) {{
            setOnSuccess(args -> done.countDown());
        }});
        assertTrue("published", done.await(10, SECONDS));
    }

    @Test
    public void aPublicationReachesTheSubscriberWithChannelAndData() throws Exception {
        BlockingQueue<SubscribeReceiveArgs> received = subscribe(connected(), "/26082");
        String data = "{\"ID\":1077510,\"Lat\":25.9642991687438,\"Lng\":-80.1329291730773,\"Hea\":130,\"Tim\":1607540266}";
        connected().publish(new PublishArgs("/26082", data));

        SubscribeReceiveArgs args = received.poll(10, SECONDS);
        assertEquals("/26082", args.getChannel());
        assertEquals(new JSONObject(data).toString(), new JSONObject(args.getDataJson()).toString());
    }

    @Test
    public void publishReportsSuccessToItsSender() throws Exception {
        Client client = connected();
        AtomicInteger failures = new AtomicInteger();
        CountDownLatch succeeded = new CountDownLatch(1);
        client.publish(new PublishArgs("/publish", "[1,2]") {{
            setOnSuccess(args -> succeeded.countDown());
            setOnFailure(args -> failures.incrementAndGet());
        }});
        assertTrue(succeeded.await(10, SECONDS));
        assertEquals(0, failures.get());
    }

    @Test
    public void aSubscribeTheServerRefusesFailsWithTheServersError() throws Exception {
        BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        connected().subscribe(new SubscribeArgs("/meta/custom") {{
            setOnFailure(args -> errors.add(args.getException()));
            setOnReceive(args -> { });
        }});
        assertTrue(errors.poll(10, SECONDS).getMessage().startsWith("400::The subscription must name"));
    }

    @Test
    public void nothingArrivesAfterUnsubscribe() throws Exception {
        Client subscriber = connected();
        Client publisher = connected();
        BlockingQueue<SubscribeReceiveArgs> received = subscribe(subscriber, "/unsubscribe");
        publish(publisher, "/unsubscribe", "1");
        assertEquals("1", received.poll(10, SECONDS).getDataJson());

        CountDownLatch unsubscribed = new CountDownLatch(1);
        subscriber.unsubscribe(new UnsubscribeArgs(new String[] {"/unsubscribe"}, null) {{
            setOnSuccess(args -> unsubscribed.countDown());
        }});
        assertTrue(unsubscribed.await(10, SECONDS));
        publish(publisher, "/unsubscribe", "2");
        assertNull(received.poll(1, SECONDS));
    }

    @Test
    public void disconnectThenConnectAgainWorks() throws Exception {
        Client client = connected();
        CountDownLatch down = new CountDownLatch(1);
        client.disconnect(new DisconnectArgs() {{
            setOnComplete(args -> down.countDown());
        }});
        assertTrue(down.await(10, SECONDS));
        assertFalse(client.getIsConnected());

        connect(client);
        BlockingQueue<SubscribeReceiveArgs> received = subscribe(client, "/again");
        publish(client, "/again", "\"back\"");
        assertEquals("\"back\"", received.poll(10, SECONDS).getDataJson());
    }

    @Test
    public void connectingToAServerThatIsDownFailsAndWithRetryOffStaysDown() throws Exception {
        Client client = new Client("http://websync.example:81/websync.ashx");
        AtomicInteger failures = new AtomicInteger();
        CountDownLatch failed = new CountDownLatch(1);
        client.connect(new ConnectArgs() {{
            setOnFailure(args -> {
                failures.incrementAndGet();
                args.setRetry(false);
                failed.countDown();
            });
        }});
        assertTrue(failed.await(10, SECONDS));
        Thread.sleep(2500);
        assertEquals(1, failures.get());
        assertFalse(client.getIsConnected());
    }
}
