/*
 * Covers the background-location permission flow and the location-mode check. The first test
 * follows the launcher to the permission screen, presses its button, delivers the platform's
 * answers by hand and closes the screen with Up. It then shows that the launcher skips that screen
 * once the permission is held. The second turns the GPS provider off and then on, so
 * LocationService's validation dialog appears, opens the location settings, and is not showing at
 * the end.
 */
package general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import gps.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.StubServers;

import tracking.solutions.framework.R;

@RunWith(RobolectricTestRunner.class)
public class LocationAccessTest
{
	/**
	 * A screen used as the context for the location manager and as the activity whose started
	 * intents are read.
	 */
	private final AccessBackgroundLocation screen = Robolectric.buildActivity(AccessBackgroundLocation.class).setup().get();

	@Test
	public void theLauncherOpensTheScreenWhoseButtonAsksForBackgroundLocationAndHandsOnTheAnswer() throws Exception
	{
		StubServers.start();
		// While the permission is not held, the first activity the launcher starts is the
		// permission screen.
		Intent opened = shadowOf(Robolectric.buildActivity(MainActivityNative.class).setup().get()).getNextStartedActivity();
		assertEquals(AccessBackgroundLocation.class.getName(), opened.getComponent().getClassName());
		// The screen is built from the launcher's own intent, so it gets whatever extras that
		// intent carries.
		AccessBackgroundLocation screen = Robolectric.buildActivity(AccessBackgroundLocation.class, opened).setup().get();
		assertEquals("Location Permissions", screen.getSupportActionBar().getTitle());
		screen.findViewById(tracking.solutions.ptlib.R.id.setPermissions).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, request.requestedPermissions);
		assertEquals(AccessBackgroundLocation.REQUEST_CODE_PERMISSIONS, request.requestCode);
		// the platform's permission dialog answers: denied, then granted
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Start foreground location updates", ShadowToast.getTextOfLatestToast());
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("Start Foreground and Background Location Updates", ShadowToast.getTextOfLatestToast());

		assertFalse(screen.isFinishing());
		// The Up button, android.R.id.home, must finish the screen.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());

		// Clears the intents queued so far, so the null check below only sees what the new
		// launcher starts.
		shadowOf(screen).clearNextStartedActivities();
		// Granted at the application level, where the launcher checks on its next start.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		assertNull(shadowOf(Robolectric.buildActivity(MainActivityNative.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void locationModeOtherThanHighAccuracyShowsAMessageThatOpensTheSettings()
	{
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the location mode is not high accuracy, so validation shows the message
		// dialog.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		service.ValidateLocationService();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.location_validate_message), ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		// btnCustom opens the platform's location source settings.
		dialog.findViewById(R.id.btnCustom).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		service.ValidateLocationService();
		// ShadowDialog keeps the last dialog created; once GPS is on, that dialog must not be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
