package general;

/**
 * The application's command module, named by CoreAppInfo.APPLICATION_COMMAND_CLASS and loaded by
 * Registry.GetModule. The tracking service tells it about clock and motion changes.
 */
public abstract class CoreCommandProcessor implements ICoreModule
{
	public abstract void onDateTimeStatusChanged(boolean isValidLocalTime);

	public abstract void onVehicleMotionChanged(boolean moving, boolean fromECM);
}
