/*
 * Declares an application's settings as getters: class names as strings, server addresses and
 * ports, and boolean feature switches. SetRestUrl is the only member that changes a value.
 */
package general;

public interface ICoreAppInfo
{
	String GetNamespace();
	String GetWSUrl();
	String GetDataBaseClass();
	String GetApplicationCommandClass();
	String GetRestUrl();
	void SetRestUrl(String restUrl);
	int GetApplicationID();
	boolean TrackingStarted();
	boolean TrackingOnLogout();
	boolean TrackingSave();
	boolean SyncStarted();
	String ServerIP();
	int ServerPort();
	boolean EnabledPushNotifications();
	String GetNFCDomain();
	boolean UseIOIO();
	boolean EnabledSerialPort();
	String SerialPort_Class();
	boolean EnabledECMReader();
	boolean EnabledECMReaderLog();
	boolean EnabledVideo();
	boolean EnabledLinkToUnitList();
	boolean EnabledSpeaker();
	boolean LocationServiceMustBeOn();
	boolean ScreenON();
	boolean StartOnBoot();
	String GetStartOnBootClass();
}
