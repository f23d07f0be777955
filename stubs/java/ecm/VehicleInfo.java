// Stand-in for the vehicle ECM reader's data (a device, not rebuilt here): with no reader the
// connectivity status stays UNDEFINED and every reading is 0.
package ecm;

public class VehicleInfo
{
	public enum enumConnectivityStatus
	{
		UNDEFINED,
		CONNECTING,
		UP,
		DOWN
	}

	private enumConnectivityStatus connectivityStatus = enumConnectivityStatus.UNDEFINED;

	public enumConnectivityStatus getConnectivityStatus() { return connectivityStatus; }
	public Object getBusStatus() { return 0; }
	public double getOdometer() { return 0; }
	public double getEngineCoolantTemp() { return 0; }
	public double getSpeed() { return 0; }
	public double getRpm() { return 0; }
	public double getDerivedOdometer() { return 0; }
	public double getFuelLevel() { return 0; }
	public double getTotalFuel() { return 0; }
	public double getEngineHours() { return 0; }
	public double getGpsOdometer() { return 0; }
}
