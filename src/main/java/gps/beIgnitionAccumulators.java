package gps;

/**
 * Time and GPS distance accumulated with the ignition on, updated on each ignition change.
 */
public class beIgnitionAccumulators
{
	public long IgnitionOnMillis = 0;
	public double IgnitionOnMeters = 0;
	private long onSince = 0;
	private double odometerAtOn = 0;

	public void UpdateAccumulators()
	{
		beLocationSettings settings = LocationService.Settings;
		if (settings.IgnitionStatusOn)
		{
			onSince = settings.IgnitionTransitionSystemTime;
			odometerAtOn = LocationService.odometerGPS;
		}
		else if (onSince > 0)
		{
			IgnitionOnMillis += settings.IgnitionTransitionSystemTime - onSince;
			IgnitionOnMeters += LocationService.odometerGPS - odometerAtOn;
			onSince = 0;
		}
	}
}
