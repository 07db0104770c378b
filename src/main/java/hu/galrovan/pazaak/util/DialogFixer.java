/*
 * Restyles view trees by walking them recursively. fixActivityViewTree sets a typeface on each
 * TextView that is not an EditText. fixDialogButtons runs a fuller pass over a dialog's content
 * once: typeface, yellow 14sp text for platform-internal text views, a drawable background and
 * shadowed white text for plain Buttons, and a 13sp message. It then tags the content view so
 * later calls skip it.
 */
package hu.galrovan.pazaak.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.galrovan.pazaak.R;

public class DialogFixer {
	
	public static void fixActivityViewTree(ViewGroup v, Typeface typeface, int level) {
		if (v == null)
			return;
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			// An error on one child is printed and the loop moves on to the next sibling.
			try {
				View child = v.getChildAt(i);
				if (TextView.class.isAssignableFrom(child.getClass()) && !EditText.class.isAssignableFrom(child.getClass())) {
					((TextView) child).setTypeface(typeface);
				}
				if (ViewGroup.class.isAssignableFrom(child.getClass())) {
					fixActivityViewTree((ViewGroup) child, typeface, level + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void fixDialogViewTree(ViewGroup v, Typeface typeface,
			int level) {
		if (v == null)
			return;
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			try {
				View child = v.getChildAt(i);
				if (TextView.class.isAssignableFrom(child.getClass())) {
					if (!EditText.class.isAssignableFrom(child.getClass()))
						((TextView) child).setTypeface(typeface);
					// Matches by class-name prefix, so only the platform's own internal widget
					// classes get the size and colour change.
					if (child.getClass().getName()
							.startsWith("com.android.internal")) {
						((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
						((TextView) child).setTextColor(Color.YELLOW);
					}
				}
				// Uses equals, not isAssignableFrom, so only views whose class is exactly Button
				// are restyled and subclasses are left alone.
				if (Button.class.equals(child.getClass())) {
					((Button) child)
							.setBackgroundResource(R.drawable.button_drawable);
					((Button) child).setTextColor(Color.WHITE);
					((Button) child).setShadowLayer(2, 2, 2, Color.BLACK);
					// Pads the parent group that holds the button, not the button itself.
					v.setPadding(8, 8, 8, 8);
				}
				if (ViewGroup.class.isAssignableFrom(child.getClass())) {
					fixDialogViewTree((ViewGroup) child, typeface, level + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void fixDialogButtons(Dialog d, Typeface typeface) {
		try {
			ViewGroup appGlob = (ViewGroup) d.findViewById(android.R.id.content);
			// The tag marks a dialog whose views were already styled
			if (appGlob.getTag()==null) {
				fixDialogViewTree(appGlob, typeface, 0);
				// Looked up by the platform message id, which may be absent from a dialog, hence
				// the null check.
				TextView message = (TextView) d.findViewById(android.R.id.message);
				if (message!=null) {
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				}
				appGlob.invalidate();
				appGlob.setTag(new Object());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
