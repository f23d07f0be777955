// Stand-in for the serial port service (a device, not rebuilt here): no port is opened on this
// machine, so GetInstance() is null and no command waits for an acknowledgement.
package android_serialport_api;

public class SerialPortService
{
	private static SerialPortService instance;

	public static SerialPortService GetInstance()
	{
		return instance;
	}

	public void CheckACK(String key)
	{
	}
}
