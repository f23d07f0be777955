/*
 * Shows a caller's view as a themed dialog over the screen in the registry's "CurrentContext".
 * Each dialog is kept under its key in a static map, so a new message for a key first closes the
 * old one.
 */
package customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import general.Registry;

import java.util.HashMap;

/**
 * Full-screen messages shown over the current activity, one per key.
 */
public class CustomDialog
{
	private static final HashMap<String, Dialog> dialogs = new HashMap<String, Dialog>();

	public static void ShowMessage(String key, View view, int themeResId, boolean cancelable)
	{
		// Nothing is shown or stored while no screen is resumed, since ActivityBase clears this
		// attribute on pause.
		Context context = (Context) Registry.GetInstance().GetAttribute("CurrentContext");
		if (context == null)
			return;
		DismissMessage(key);
		// A view still attached to another parent must be detached before setContentView, which
		// otherwise throws.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		Dialog dialog = new Dialog(context, themeResId);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.show();
		dialogs.put(key, dialog);
	}

	public static void DismissMessage(String key)
	{
		Dialog dialog = dialogs.remove(key);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
