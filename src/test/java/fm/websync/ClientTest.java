/*
 * Integration tests of the websync client against StubServers, started before each test. Helpers
 * connect clients with token 26082, subscribe and publish while waiting on latches, and record
 * each client made through connected so the After method can disconnect it and restore the default
 * uncaught-exception handler. The tests cover publish and subscribe delivery, server errors,
 * tagged subscriptions, reconnecting, WebSocket against long polling, notify, service calls, bind
 * and unbind, the subscribers extension, chat joins and leaves, and the return-data extension.
 */
package fm.websync;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.websync.chat.ClientExtensions;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.returndata.ServiceArgsExtensions;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;
import fm.websync.subscribers.SubscribeSuccessArgsExtensions;

import java.util.ArrayList;
import java.util.Set;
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
    /**
     * Plain HTTP endpoint served by StubServers; port 81 on the same host is used below for a
     * server that is down.
     */
    private static final String URL = "http://websync.example/websync.ashx";
    /**
     * Every client made through connected is kept here for the After method.
     */
    private final ArrayList<Client> clients = new ArrayList<>();
    /**
     * Handler in place when the test instance is built, put back after each test because
     * asyncThrown replaces it.
     */
    private final Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startServer() throws Exception {
        StubServers.start();
    }

    @After
    public void disconnect() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(uncaught);
        for (Client client : clients) {
            // Only connected clients are disconnected, since a test may already have disconnected
            // one.
            if (client.getIsConnected()) {
                client.disconnect();
            }
        }
    }

    private Client connect(Client client) throws Exception {
        // Released by the connect success callback; the assertion fails the test if ten seconds
        // pass first.
        CountDownLatch up = new CountDownLatch(1);
        client.connect(new ConnectArgs() {{
            setOnSuccess(args -> up.countDown());
        }});
        assertTrue("connected", up.await(10, SECONDS));
        return client;
    }

    private Client connected() throws Exception {
        return connected(new Client(URL));
    }

    private Client connected(Client client) throws Exception {
        // Every client made here uses the same token.
        client.setToken("26082");
        clients.add(client);
        return connect(client);
    }

    private static BlockingQueue<SubscribeReceiveArgs> subscribe(Client client, String channel) throws Exception {
        BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<>();
        CountDownLatch subscribed = new CountDownLatch(1);
        // An anonymous subclass with an instance initializer sets the callbacks before subscribe
        // is called.
        client.subscribe(new SubscribeArgs(channel) {{
            setOnSuccess(args -> subscribed.countDown());
            setOnReceive(received::add);
        }});
        // The caller gets the queue only after the server has confirmed the subscription.
        assertTrue("subscribed", subscribed.await(10, SECONDS));
        return received;
    }

    /** What the client rethrows on a thread of its own when no unhandled-exception handler takes it. */
    private static BlockingQueue<Throwable> asyncThrown() {
        BlockingQueue<Throwable> thrown = new LinkedBlockingQueue<>();
        // Keeps the cause of each uncaught exception, which the tests then compare.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> thrown.add(ex.getCause()));
        return thrown;
    }

    /** Waits for a callback's args, taken from the queue the callback fills. */
    private static <T> T next(BlockingQueue<T> queue) throws Exception {
        T item = queue.poll(10, SECONDS);
        // A null after ten seconds fails with the message callback arrived.
        assertTrue("callback arrived", item != null);
        return item;
    }

    /**
     * Returns once the server confirms the publication, so later checks come after it.
     */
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
        // The publisher is a second client; its publish has no callbacks, so arrival is checked
        // only at the subscriber.
        connected().publish(new PublishArgs("/26082", data));

        SubscribeReceiveArgs args = received.poll(10, SECONDS);
        assertEquals("/26082", args.getChannel());
        // Both sides go through JSONObject, so the JSON content is compared rather than its exact
        // text.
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
        // Success alone must fire; any failure callback would make the count nonzero.
        assertEquals(0, failures.get());
    }

    @Test
    public void aSubscribeTheServerRefusesFailsWithTheServersError() throws Exception {
        BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        connected().subscribe(new SubscribeArgs("/meta/custom") {{
            setOnFailure(args -> errors.add(args.getException()));
            setOnReceive(args -> { });
        }});
        // /meta/custom is refused, and the error message is expected to start with status 400.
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
        // A one-second silent wait is how the absence of delivery is shown.
        assertNull(received.poll(1, SECONDS));
    }

    @Test
    public void aChannelUnderTwoTagsGetsBothCallbacksAndUnsubscribingOneTagLeavesTheOther() throws Exception {
        Client client = connected();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        for (String tag : new String[] {"a", "b"}) {
            CountDownLatch subscribed = new CountDownLatch(1);
            // The same channel is subscribed twice, under tags a and b, each with its own receive
            // callback.
            client.subscribe(new SubscribeArgs(new String[] {"/tagged"}, tag) {{
                setOnSuccess(args -> subscribed.countDown());
                setOnReceive(args -> received.add(tag));
            }});
            assertTrue(subscribed.await(10, SECONDS));
        }
        subscribe(client, "/untagged");
        assertArrayEquals(new String[] {"/tagged"}, client.getSubscribedChannels("a"));
        assertArrayEquals(new String[] {"/tagged"}, client.getSubscribedChannels("b"));
        // A subscription made without a tag is listed under the empty tag.
        assertArrayEquals(new String[] {"/untagged"}, client.getSubscribedChannels(""));
        publish(client, "/tagged", "1");
        // Both tags must receive the one publication, in either order.
        assertEquals(Set.of("a", "b"), Set.of(next(received), next(received)));

        CountDownLatch unsubscribed = new CountDownLatch(1);
        client.unsubscribe(new UnsubscribeArgs(new String[] {"/tagged"}, "a") {{
            setOnSuccess(args -> unsubscribed.countDown());
        }});
        assertTrue(unsubscribed.await(10, SECONDS));
        // Unsubscribing with tag a removes the channel from a only; b still gets publication 2 and
        // nothing else follows.
        assertArrayEquals(new String[0], client.getSubscribedChannels("a"));
        publish(client, "/tagged", "2");
        assertEquals("b", next(received));
        assertNull(received.poll(1, SECONDS));
    }

    @Test
    public void disconnectThenConnectAgainWorks() throws Exception {
        Client client = connected();
        CountDownLatch down = new CountDownLatch(1);
        // Disconnect reports through onComplete; the test waits on it before reconnecting the same
        // client.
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
        // The test expects nothing to answer on port 81.
        Client client = new Client("http://websync.example:81/websync.ashx");
        AtomicInteger failures = new AtomicInteger();
        CountDownLatch failed = new CountDownLatch(1);
        client.connect(new ConnectArgs() {{
            setOnFailure(args -> {
                failures.incrementAndGet();
                // Turning retry off in the failure callback stops further attempts; the 2.5 s
                // sleep gives a retry time to show up as a second failure.
                args.setRetry(false);
                failed.countDown();
            });
        }});
        assertTrue(failed.await(10, SECONDS));
        Thread.sleep(2500);
        assertEquals(1, failures.get());
        assertFalse(client.getIsConnected());
    }

    @Test
    public void aServerOfferingWebSocketsStreamsOverThemElseTheClientLongPolls() throws Exception {
        Client overWebSocket = connected();
        BlockingQueue<SubscribeReceiveArgs> webSocketReceived = subscribe(overWebSocket, "/stream");
        // With this property set, the client connected next is expected to fall back to long
        // polling; finally clears it so later tests get WebSockets again.
        System.setProperty("stub.websocket", "off");
        try {
            Client overHttp = connected();
            BlockingQueue<SubscribeReceiveArgs> httpReceived = subscribe(overHttp, "/stream");
            // The publication comes from the long-polling client, yet both subscribers receive it.
            publish(overHttp, "/stream", "[7]");

            SubscribeReceiveArgs args = next(webSocketReceived);
            assertEquals("[7]", args.getDataJson());
            // The first client, connected before the property was set, keeps its WebSocket.
            assertEquals(ConnectionType.WebSocket, args.getConnectionType());
            assertEquals(ConnectionType.LongPolling, next(httpReceived).getConnectionType());
        } finally {
            System.clearProperty("stub.websocket");
        }
    }

    @Test
    public void notifyReachesTheNamedClientAndIsAcknowledged() throws Exception {
        Client sender = connected();
        Client receiver = connected();
        Client other = connected();
        BlockingQueue<NotifyReceiveArgs> received = new LinkedBlockingQueue<>();
        BlockingQueue<NotifyReceiveArgs> otherReceived = new LinkedBlockingQueue<>();
        // Notify handlers sit on the client, not on the call; the third client shows the
        // notification goes to the named client only.
        receiver.addOnNotify(received::add);
        other.addOnNotify(otherReceived::add);
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        sender.notify(new NotifyArgs(receiver.getClientId(), "{\"stop\":12}") {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});

        // Success arrives before complete, and only then is delivery checked.
        assertTrue(next(callbacks) instanceof NotifySuccessArgs);
        assertTrue(next(callbacks) instanceof NotifyCompleteArgs);
        assertEquals("{\"stop\":12}", next(received).getDataJson());
        assertNull(otherReceived.poll(1, SECONDS));
    }

    @Test
    public void aServerSubscribeWithNoOnServerSubscribeCallbackIsReportedAndTheStreamGoesOn() throws Exception {
        BlockingQueue<Throwable> thrown = asyncThrown();
        Client sender = connected();
        Client receiver = connected();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        receiver.addOnNotify(args -> received.add(args.getDataJson()));
        NotifyArgs serverSubscribe = new NotifyArgs(receiver.getClientId(), "{\"channel\":\"/meta/subscribe\",\"subscription\":[\"/pushed\"]}");
        // The payload is a /meta/subscribe message and the fm.tag extension carries fm.server, so
        // the receiver is expected to treat it as a server-side subscribe.
        serverSubscribe.setExtensionValueJson("fm.tag", "\"fm.server\"");
        sender.notify(serverSubscribe);
        // With no server-subscribe callback set, the receiver reports the problem on another
        // thread, where asyncThrown catches it.
        assertTrue(next(thrown).getMessage().startsWith("The server subscribed the client to [/pushed]"));

        // A later plain notify still arrives, showing the receiver keeps streaming.
        sender.notify(new NotifyArgs(receiver.getClientId(), "2"));
        assertEquals("2", next(received));
    }

    @Test
    public void notifyToAClientThatIsNotConnectedFailsWithTheServersError() throws Exception {
        Client gone = connected();
        // The ID is saved before disconnecting, to address a notify to a client that is gone.
        fm.Guid goneId = gone.getClientId();
        CountDownLatch down = new CountDownLatch(1);
        gone.disconnect(new DisconnectArgs() {{
            setOnComplete(args -> down.countDown());
        }});
        assertTrue(down.await(10, SECONDS));
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        connected().notify(new NotifyArgs(goneId, "1") {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});

        Object failure = next(callbacks);
        assertTrue(failure instanceof NotifyFailureArgs);
        // Status 404 is expected for the departed client, followed by complete.
        assertTrue(((NotifyFailureArgs) failure).getException().getMessage().startsWith("404::"));
        assertTrue(next(callbacks) instanceof NotifyCompleteArgs);
    }

    @Test
    public void aServiceCallGoesToTheServerAloneWhichAnswersSuccessOrAnError() throws Exception {
        Client client = connected();
        // A subscriber on /orders shows that a service call is not delivered to channel
        // subscribers.
        BlockingQueue<SubscribeReceiveArgs> subscribers = subscribe(connected(), "/orders");
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        client.service(new ServiceArgs("/orders", "{\"id\":5}") {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});
        assertTrue(next(callbacks) instanceof ServiceSuccessArgs);
        assertTrue(next(callbacks) instanceof ServiceCompleteArgs);

        // A service call on a /meta channel is expected to fail, still followed by complete.
        client.service(new ServiceArgs("/meta/orders", "1") {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});
        assertTrue(next(callbacks) instanceof ServiceFailureArgs);
        assertTrue(next(callbacks) instanceof ServiceCompleteArgs);
        assertNull(subscribers.poll(1, SECONDS));
    }

    /**
     * Subscribes with the subscribers extension callbacks for clients that come and go, and
     * returns a queue that gets the subscribe success args.
     */
    private static BlockingQueue<SubscribeSuccessArgs> subscribeWatchingSubscribers(Client client, String channel,
            BlockingQueue<ClientSubscribeArgs> came, BlockingQueue<ClientUnsubscribeArgs> went) throws Exception {
        BlockingQueue<SubscribeSuccessArgs> subscribed = new LinkedBlockingQueue<>();
        SubscribeArgs args = new SubscribeArgs(channel) {{
            setOnSuccess(subscribed::add);
            setOnReceive(received -> { });
        }};
        SubscribeArgsExtensions.setOnClientSubscribe(args, came::add);
        SubscribeArgsExtensions.setOnClientUnsubscribe(args, went::add);
        client.subscribe(args);
        return subscribed;
    }

    private static String boundName(SubscribedClient client) {
        // Returns the JSON of the client's bound name record, or null when it has none.
        return client.getBoundRecords().containsKey("name") ? client.getBoundRecords().get("name").getValueJson() : null;
    }

    @Test
    public void bindAndUnbindChangeTheRecordsOthersSeeOnTheClient() throws Exception {
        Client bound = connected();
        Client watcher = connected();
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        // Record values are JSON, so the name is a quoted string.
        bound.bind(new BindArgs(new Record[] {new Record("name", "\"Ann\"")}) {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});
        assertEquals("name", ((BindSuccessArgs) next(callbacks)).getRecords()[0].getKey());
        assertTrue(next(callbacks) instanceof BindCompleteArgs);
        subscribe(bound, "/bound");

        BlockingQueue<ClientSubscribeArgs> came = new LinkedBlockingQueue<>();
        BlockingQueue<ClientUnsubscribeArgs> went = new LinkedBlockingQueue<>();
        SubscribeSuccessArgs seen = next(subscribeWatchingSubscribers(watcher, "/bound", came, went));
        // The watcher's success args list the clients already on /bound, with their bound records.
        assertEquals("\"Ann\"", boundName(SubscribeSuccessArgsExtensions.getSubscribedClients(seen).get("/bound")[0]));

        bound.unbind(new UnbindArgs(new Record[] {new Record("name")}) {{
            setOnSuccess(callbacks::add);
            setOnFailure(callbacks::add);
            setOnComplete(callbacks::add);
        }});
        // Unbind success reports the removed record with its former value.
        assertEquals("\"Ann\"", ((UnbindSuccessArgs) next(callbacks)).getRecords()[0].getValueJson());
        assertTrue(next(callbacks) instanceof UnbindCompleteArgs);
        // Subscribing the watcher again gives a fresh listing, in which the name is gone.
        seen = next(subscribeWatchingSubscribers(watcher, "/bound", came, went));
        assertNull(boundName(SubscribeSuccessArgsExtensions.getSubscribedClients(seen).get("/bound")[0]));
    }

    @Test
    public void theSubscribersExtensionListsTheClientsThereThenReportsEachComingAndGoing() throws Exception {
        Client first = connected();
        subscribe(first, "/riders");
        Client watcher = connected();
        BlockingQueue<ClientSubscribeArgs> came = new LinkedBlockingQueue<>();
        BlockingQueue<ClientUnsubscribeArgs> went = new LinkedBlockingQueue<>();
        SubscribeSuccessArgs subscribed = next(subscribeWatchingSubscribers(watcher, "/riders", came, went));
        assertEquals("/riders", subscribed.getChannel());
        // The listing is keyed by channel; only the first client is on /riders yet.
        SubscribedClient[] there = SubscribeSuccessArgsExtensions.getSubscribedClients(subscribed).get("/riders");
        assertEquals(1, there.length);
        assertEquals(first.getClientId(), there[0].getClientId());

        Client second = connected();
        CountDownLatch bound = new CountDownLatch(1);
        // The second client binds its name before subscribing, so the came event carries it.
        second.bind(new BindArgs(new Record[] {new Record("name", "\"Bo\"")}) {{
            setOnSuccess(args -> bound.countDown());
        }});
        assertTrue(bound.await(10, SECONDS));
        subscribe(second, "/riders");
        ClientSubscribeArgs arrived = next(came);
        assertEquals("/riders", arrived.getChannel());
        assertEquals(second.getClientId(), arrived.getSubscribedClient().getClientId());
        assertEquals("\"Bo\"", boundName(arrived.getSubscribedClient()));

        // No callbacks here; the went queue shows the unsubscribe took effect.
        second.unsubscribe(new UnsubscribeArgs(new String[] {"/riders"}, null));
        assertEquals(second.getClientId(), next(went).getUnsubscribedClient().getClientId());
        // No further came event follows the departure.
        assertNull(came.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    @Test
    public void chatUsersSeeEachOthersJoinsMessagesAndLeaves() throws Exception {
        Client ann = connected();
        Client bob = connected();
        BlockingQueue<Object> annEvents = new LinkedBlockingQueue<>();
        BlockingQueue<JoinSuccessArgs> joined = new LinkedBlockingQueue<>();
        // Channel, user ID and nickname; Ann's event queue also collects join and leave lines
        // built from nicknames.
        ClientExtensions.join(ann, new JoinArgs("/chat", "u1", "Ann") {{
            setOnSuccess(joined::add);
            setOnReceive(annEvents::add);
            setOnUserJoin(args -> annEvents.add(args.getJoinedUser().getUserNickname() + " joined"));
            setOnUserLeave(args -> annEvents.add(args.getLeftUser().getUserNickname() + " left"));
        }});
        // Ann joins first, so no other users are listed to her; Bob then sees Ann.
        assertEquals(0, next(joined).getUsers().length);
        ClientExtensions.join(bob, new JoinArgs("/chat", "u2", "Bob") {{
            setOnSuccess(joined::add);
            setOnReceive(args -> { });
        }});
        assertEquals("Ann", next(joined).getUsers()[0].getUserNickname());
        assertEquals("Bob joined", next(annEvents));

        publish(bob, "/chat", "\"hello\"");
        // Chat publications arrive as JoinReceiveArgs that name the publishing user.
        JoinReceiveArgs message = (JoinReceiveArgs) next(annEvents);
        assertEquals("\"hello\"", message.getDataJson());
        assertEquals("Bob", message.getPublishingUser().getUserNickname());

        CountDownLatch left = new CountDownLatch(1);
        ClientExtensions.leave(bob, new LeaveArgs("/chat") {{
            setOnSuccess(args -> left.countDown());
        }});
        assertTrue(left.await(10, SECONDS));
        assertEquals("Bob left", next(annEvents));
    }

    @Test
    public void anExceptionFromAChatReceiveCallbackIsReported() throws Exception {
        // asyncThrown is installed before connecting, so exceptions from any callback thread are
        // captured.
        BlockingQueue<Throwable> thrown = asyncThrown();
        Client ann = connected();
        CountDownLatch joined = new CountDownLatch(1);
        ClientExtensions.join(ann, new JoinArgs("/chat/throws", "u1", "Ann") {{
            setOnSuccess(args -> joined.countDown());
            // This receive callback always throws; the test expects the exception to reach the
            // uncaught handler.
            setOnReceive(args -> { throw new IllegalStateException("receive failed"); });
        }});
        assertTrue(joined.await(10, SECONDS));
        publish(connected(), "/chat/throws", "1");
        assertEquals("receive failed", next(thrown).getMessage());
    }

    @Test
    public void theServerLeavesTheDataOutOfItsReplyWhenReturnDataIsOff() throws Exception {
        Client client = connected();
        // The spaces in sent make the two replies tell apart.
        String sent = "{ \"id\" : 5 }";
        BlockingQueue<ServiceSuccessArgs> replies = new LinkedBlockingQueue<>();
        ServiceArgs args = new ServiceArgs("/orders", sent);
        args.setOnSuccess(replies::add);
        client.service(ServiceArgsExtensions.setReturnData(args, true));
        // With return data on, the reply carries the server's compact copy; with it off, the data
        // is the string as sent, spaces and all.
        assertEquals("{\"id\":5}", next(replies).getDataJson());

        // The same args object is reused with only the flag changed.
        client.service(ServiceArgsExtensions.setReturnData(args, false));
        assertEquals(sent, next(replies).getDataJson());
    }
}
