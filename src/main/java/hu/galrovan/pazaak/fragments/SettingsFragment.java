/*
 * Builds the settings screen once, fills its check boxes from the hosting GlobalActivity and
 * writes every check change straight back through the activity's setters. A radio group chooses
 * which page of a ViewAnimator is shown, sliding in the direction of the move, and currentView
 * remembers the page on screen. The email and password fields share one TextWatcher that enables
 * the save button only while both hold text. Saving stores the email and the MD5Hex result for the
 * password through App and hands the same pair to the activity's RDS control thread.
 */
package hu.galrovan.pazaak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.DialogFixer;
import hu.galrovan.pazaak.util.MD5Hex;

public class SettingsFragment extends Fragment {
	private GlobalActivity wrapperActivity;
	private View settingsView;
	private ViewAnimator animator;
	private CheckBox cbVibrate, cbSounds, cbFacebook;
	private EditText userEmail, userPassword;
	private Button savechangesButton;
	private int currentView = 0; // index of the displayed settings page
	private RadioGroup swapbuttons;

	private App mApp;

	// The framework makes a fragment anew with this when it restores the activity.
	public SettingsFragment() {
		this(null);
	}

	public SettingsFragment( App inApp ){
		mApp = inApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		wrapperActivity = (GlobalActivity) getActivity();
		// The view tree is inflated and wired only on the first call for this fragment instance,
		// so listeners and initial values are set once. Later calls reuse it after detaching it
		// from its old parent, since an Android view can have only one parent.
		if (settingsView == null) {
			settingsView = inflater.inflate(R.layout.settings, container, false);
			DialogFixer.fixActivityViewTree((ViewGroup) settingsView, App.customFont0, 0);

			animator = (ViewAnimator) settingsView
					.findViewById(R.id.ViewAnimatorSettings);
			swapbuttons = (RadioGroup) settingsView
					.findViewById(R.id.RadioGroupSettingsButtons);
			savechangesButton = (Button) settingsView
					.findViewById(R.id.ButtonSaveChanges);
			// Starts disabled; only updateButtonEnabled turns it on, after an edit leaves both
			// fields non-empty.
			savechangesButton.setEnabled(false);
			userEmail = (EditText) settingsView.findViewById(R.id.EditTextEmail);
			userPassword = (EditText) settingsView
					.findViewById(R.id.EditTextPassword);
			// These setText calls run before the TextWatcher is attached below, so they do not
			// enable the save button. When a password is stored, the stored username is shown and
			// the password field is left blank.
			String pass = App.getPassword(getActivity());
			if (pass != null) {
				userEmail.setText(App.getUsername(getActivity()));
				userPassword.setText("");
			}

			cbVibrate = (CheckBox) settingsView
					.findViewById(R.id.CheckBoxSettingsVibrate);
			cbVibrate.setChecked(wrapperActivity.getSettingVibration());
			cbVibrate
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							wrapperActivity.setSettingVibration(isChecked);
						}
					});

			cbSounds = (CheckBox) settingsView
					.findViewById(R.id.CheckBoxSettingsSounds);
			cbSounds.setChecked(wrapperActivity.getSettingSounds());
			cbSounds
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							wrapperActivity.setSettingSounds(isChecked);
						}
					});

			cbFacebook = (CheckBox) settingsView
					.findViewById(R.id.CheckBoxSettingsFacebookPost);
			cbFacebook.setChecked(wrapperActivity.getSettingFacebookPost());
			cbFacebook
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							wrapperActivity.setSettingFacebookPost(isChecked);
						}
					});
			// With no facebook object the check box keeps the enabled state from the layout;
			// otherwise it is usable only while the session is valid.
			if (wrapperActivity.facebook != null)
				cbFacebook.setEnabled(wrapperActivity.facebook.isSessionValid());

			// switch between settings pages
			swapbuttons
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							View v = settingsView.findViewById(checkedId);
							// Each radio button's tag holds, as a decimal string, the index of the
							// animator child it shows. For example, moving from page 0 to a button
							// tagged "2" uses the slide-in-from-right animations, and going back
							// to "0" uses the from-left ones. Choosing the page already shown does
							// nothing.
							int index = Integer.parseInt((String) v.getTag());
							if (currentView != index) {
								if (index > currentView) {
									animator.setInAnimation(getActivity(),
											R.anim.slideinfromright);
									animator.setOutAnimation(getActivity(),
											R.anim.slideouttoleft);
								}
								if (index < currentView) {
									animator.setInAnimation(getActivity(),
											R.anim.slideinfromleft);
									animator.setOutAnimation(getActivity(),
											R.anim.slideouttoright);
								}
								animator.setDisplayedChild(index);
								currentView = index;
							}
						}
					});

			// Only afterTextChanged acts, so any edit to either field re-evaluates the save
			// button.
			TextWatcher tw = new TextWatcher() {
				public void afterTextChanged(Editable s) {
					updateButtonEnabled();
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			};
			userEmail.addTextChangedListener(tw);
			userPassword.addTextChangedListener(tw);

			savechangesButton
					.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							// Both App.setCredentials and the control thread receive the MD5Hex
							// result rather than the typed password.
							String md5pass = MD5Hex
									.StringToMD5Hex(userPassword.getText()
											.toString());
							App.setCredentials( getActivity(), userEmail
									.getText().toString(), md5pass);
							wrapperActivity.getRdsControlThread()
									.setCredentials(
											userEmail.getText().toString(),
											md5pass, true);
							// The button stays off after saving until the next edit of either
							// field enables it again.
							v.setEnabled(false);
							wrapperActivity
									.displayMessage(getString(R.string.toast_changes_will_be_applied));
						}
					});

		} else
			((ViewGroup) settingsView.getParent()).removeView(settingsView);
		return settingsView;
	}

	/**
	 * Enabled exactly when both fields are non-empty; for example, email "a@b" with an empty
	 * password gives false, and whitespace counts as text.
	 */
	private void updateButtonEnabled(){
			savechangesButton
					.setEnabled(!"".equals(userEmail.getText()
							.toString())
							&& !"".equals(userPassword.getText()
									.toString()));
	}
}
