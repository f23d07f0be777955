/*
 * Tests a UDP socket wrapper on loopback. Three datagrams sent from one bound socket are expected
 * to reach another in order, each success callback carrying the matching text and sender port.
 * After close, a waiting receive and a later send are each expected to fail and then complete.
 */
package fm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class UdpSocketTest {
    /**
     * Binds to an ephemeral loopback port (port 0) and asserts the in-use flag stays false.
     */
    private static UdpSocket bound() throws Exception {
        UdpSocket socket = new UdpSocket(false);
        BooleanHolder inUse = new BooleanHolder();
        socket.bind("127.0.0.1", 0, inUse);
        assertFalse(inUse.getValue());
        return socket;
    }

    @Test
    public void datagramsArriveInOrderThroughTheCallbacksUntilClose() throws Exception {
        UdpSocket sender = bound();
        UdpSocket receiver = bound();
        BlockingQueue<UdpReceiveSuccessArgs> received = new LinkedBlockingQueue<>();
        UdpReceiveArgs receiveArgs = new UdpReceiveArgs();
        receiveArgs.setOnSuccess(args -> {
            received.add(args);
            // Each receive takes one datagram, so the success callback starts the next receive to
            // keep listening.
            receiver.receiveAsync(receiveArgs, null, null, null);
        });
        receiver.receiveAsync(receiveArgs, null, null, null);

        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        for (String text : new String[] {"one", "two", "three"}) {
            UdpSendArgs sendArgs = new UdpSendArgs();
            sendArgs.setBuffer(text.getBytes("UTF-8"));
            sendArgs.setIPAddress("127.0.0.1");
            sendArgs.setPort(receiver.getLocalPort());
            // text is captured per iteration, so each send records its own string on success.
            sendArgs.setOnSuccess(args -> sent.add(text));
            sender.sendAsync(sendArgs);
        }
        // Order is checked against the send order; each poll waits up to ten seconds.
        for (String text : new String[] {"one", "two", "three"}) {
            UdpReceiveSuccessArgs args = received.poll(10, SECONDS);
            assertEquals(text, new String(args.getBuffer(), "UTF-8"));
            assertEquals(sender.getLocalPort(), args.getRemotePort());
            assertEquals(text, sent.poll(10, SECONDS));
        }

        sender.close();
        receiver.close();
        assertTrue(sender.getIsClosed() && receiver.getIsClosed());
    }

    @Test
    public void closeFailsTheWaitingReceiveAndLaterSendsFailThroughTheirCallbacks() throws Exception {
        UdpSocket socket = bound();
        BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
        UdpReceiveArgs receiveArgs = new UdpReceiveArgs();
        receiveArgs.setOnFailure(callbacks::add);
        receiveArgs.setOnComplete(callbacks::add);
        socket.receiveAsync(receiveArgs, null, null, null);
        // Gives the receive time to start waiting before the socket closes.
        Thread.sleep(500);
        socket.close();
        assertTrue(callbacks.poll(10, SECONDS) instanceof UdpReceiveFailureArgs);
        assertTrue(callbacks.poll(10, SECONDS) instanceof UdpReceiveCompleteArgs);

        UdpSendArgs sendArgs = new UdpSendArgs();
        sendArgs.setBuffer(new byte[] {1});
        sendArgs.setIPAddress("127.0.0.1");
        // Port 9 is only a destination; the send is expected to fail because the socket is already
        // closed.
        sendArgs.setPort(9);
        sendArgs.setOnFailure(callbacks::add);
        sendArgs.setOnComplete(callbacks::add);
        socket.sendAsync(sendArgs);
        // Failure comes before complete, for receive and send alike.
        assertTrue(callbacks.poll(10, SECONDS) instanceof UdpSendFailureArgs);
        assertTrue(callbacks.poll(10, SECONDS) instanceof UdpSendCompleteArgs);
    }
}
