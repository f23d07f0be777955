// Stand-in for the vehicle ECM reader service (a device, not rebuilt here): no reader is ever
// started on this machine, so GetInstance() is null and currentVehicleInfo stays UNDEFINED. An
// instance, if made, connects to nothing and writes its log lines to Registry.LOGS_FOLDER.
package ecm;

import general.Registry;

import java.io.FileWriter;

public class ECMService
{
	public static class ECMProcessor
	{
		public void setIgnitionCheck()
		{
		}
	}

	public static class ReaderInfo
	{
		public ECMProcessor ECMProcessor = new ECMProcessor();
	}

	private static ECMService instance;
	public static VehicleInfo currentVehicleInfo = new VehicleInfo();
	public ReaderInfo readerInfo = null;

	public static ECMService GetInstance()
	{
		return instance;
	}

	public void EndLogDebug()
	{
	}

	public void ConnectToDevice()
	{
	}

	public void onConnectionTimeOut()
	{
	}

	public void WriteCommand()
	{
	}

	public void writeFile(String text, String fileName, boolean addDate, boolean newFile)
	{
		try (FileWriter writer = new FileWriter(Registry.LOGS_FOLDER + fileName, !newFile))
		{
			writer.write((addDate ? System.currentTimeMillis() + " " : "") + text + "\n");
		}
		catch (Exception ex)
		{
		}
	}
}
