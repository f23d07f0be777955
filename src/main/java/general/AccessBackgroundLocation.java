/*
 * Screen with one button that asks the system for background location permission, then shows a
 * short toast saying whether foreground and background updates or only foreground updates would
 * start, depending on the answer; the home item in the title bar leaves the screen.
 */
package general;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import tracking.solutions.ptlib.R;

public class AccessBackgroundLocation extends ActivityBase {


    Button setPermissions;

    /**
     * Request code that ties the permission request to its result callback; results carrying any
     * other code are ignored here.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTitle("Location Permissions", R.mipmap.icon_back_option, true);
        setContentView(R.layout.activity_accessbackgroundlocation);

        LoadControls();
    }

    /**
     * Lookup and listener wiring sit in a try so that a failure only prints a stack trace instead
     * of ending onCreate with an exception.
     */
    private void LoadControls() {
        try {

            setPermissions = findViewById(R.id.setPermissions);

            setPermissions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPermissionSettings();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void openPermissionSettings() {

        ActivityCompat.requestPermissions(this,
                new String[  ]{
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // An empty result array, as when the request is interrupted, counts as denied and
            // takes the foreground-only branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleLocationUpdates();
            } else {
                handleForegroundLocationUpdates();
            }
        }
    }

    private void handleLocationUpdates() {
        Toast.makeText(getApplicationContext(), "Start Foreground and Background Location Updates", Toast.LENGTH_SHORT).show();
    }

    private void handleForegroundLocationUpdates(){
        Toast.makeText(getApplicationContext(), "Start foreground location updates", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The home item behaves like the back button and returns true to mark the selection as
            // handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


}
