// Stand-in for the Micronet vehicle computer's hardware library (a device, not rebuilt here): its
// digital inputs, which this machine does not have, all read 0 (off).
package micronet.hardware;

public class MicronetHardware
{
	private static MicronetHardware instance;
	private final int[] inputs = new int[8];

	public static synchronized MicronetHardware getInstance()
	{
		if (instance == null)
			instance = new MicronetHardware();
		return instance;
	}

	public int GetInputState(int input)
	{
		return inputs[input];
	}
}
