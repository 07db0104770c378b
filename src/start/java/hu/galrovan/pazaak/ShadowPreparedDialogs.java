package hu.galrovan.pazaak;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android calls onPrepareDialog each time Activity.showDialog shows a managed dialog; Robolectric's
 * Activity shadow calls it only when it creates the dialog, so a dialog shown again would keep its
 * old message. This shadow (robolectric.properties) prepares it again, as Android does.
 */
@Implements(Activity.class)
public class ShadowPreparedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			if (args == null) {
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
			} else {
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
						ClassParameter.from(Bundle.class, args));
			}
		}
		return super.showDialog(id, args);
	}
}
