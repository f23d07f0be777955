package general;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: while resumed, the screen is the registry's "CurrentContext", which
 * notifications and dialogs use.
 */
public abstract class ActivityBase extends AppCompatActivity
{
	/**
	 * Sets the window action bar's title; with showBack, the home button shows iconResId and acts
	 * as up.
	 */
	public void SetTitle(String title, int iconResId, boolean showBack)
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null)
			return;
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(showBack);
		if (showBack)
			actionBar.setHomeAsUpIndicator(iconResId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Registry.GetInstance().SetAttribute("CurrentContext", this);
	}

	@Override
	protected void onPause()
	{
		Registry registry = Registry.GetInstance();
		if (registry.GetAttribute("CurrentContext") == this)
			registry.SetAttribute("CurrentContext", null);
		super.onPause();
	}
}
