// Stand-in for the UDP tracking server that receives the tracker messages (it can't be had here).
// It listens on this machine only, stores each message it receives and answers with the message's
// ID (the 17th comma-separated field, where the app puts the Tracker row's ID).
package stubhost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TrackingServer
{
	private static final int ID_FIELD = 16;
	private final DatagramSocket socket;
	private final List<String> messages = new ArrayList<>();

	public TrackingServer(int port) throws SocketException
	{
		socket = new DatagramSocket(new InetSocketAddress(StubServers.address(), port));
		Thread thread = new Thread(this::Serve, "tracking-server");
		thread.setDaemon(true);
		thread.start();
	}

	private void Serve()
	{
		byte[] buffer = new byte[4096];
		while (!socket.isClosed())
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String[] fields = message.split(",", -1);
				if (fields.length <= ID_FIELD || !fields[ID_FIELD].matches("\\d+"))
					continue;
				synchronized (messages)
				{
					messages.add(message);
				}
				byte[] ack = fields[ID_FIELD].getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
			}
			catch (Exception e)
			{
				// closed, or one bad datagram: go on while open
			}
		}
	}

	public List<String> Messages()
	{
		synchronized (messages)
		{
			return new ArrayList<>(messages);
		}
	}

	public void Close()
	{
		socket.close();
	}
}
