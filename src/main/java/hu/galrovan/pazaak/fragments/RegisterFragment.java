/*
 * Registers a new online account from an e-mail, a password and a nickname. The nickname can be
 * copied from a signed-in OpenFeint user, and a cropped avatar can be picked from the gallery. The
 * Register button is enabled only while the control thread is connected and all three fields are
 * filled. Pressing it shows a progress dialog and sends the hashed password and the optional
 * Base64 avatar. onRegistrationResult then closes the dialog and, on success, stores the
 * credentials and passes the nickname, avatar and credentials to the activity and the control
 * thread.
 */
package hu.galrovan.pazaak.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.openfeint.api.OpenFeint;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.util.Base64;
import hu.galrovan.pazaak.util.DialogFixer;
import hu.galrovan.pazaak.util.MD5Hex;

import java.io.ByteArrayOutputStream;

public class RegisterFragment extends Fragment implements IRDSRegisterReceiverFragment {
	
	private GlobalActivity wrapperActivity;
	private App mApp;
	
	private View regView = null;
	private EditText etUsername, etPassword, etNickname;
	/**
	 * Request code that routes the gallery result back into onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;
	
	/**
	 * JPEG bytes of the picked avatar; while it is null, the register request sends null in place
	 * of Base64 text.
	 */
	private byte[] imageData = null;
	
	// The framework makes a fragment anew with this when it restores the activity.
	public RegisterFragment() {
		this(null);
	}

	public RegisterFragment(App mApp) {
		this.mApp = mApp;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	wrapperActivity = (GlobalActivity)getActivity();
    	
    	// The view is inflated once; later calls reuse it after detaching it from its old parent,
    	// so typed text and the chosen avatar stay in place.
    	if(regView == null) {
	        regView = inflater.inflate(R.layout.register, container, false);
	        
	        DialogFixer.fixActivityViewTree((ViewGroup)regView, App.customFont0, 0);
	        
	        this.etUsername = (EditText) regView.findViewById(R.id.EditTextEmail);
	        this.etPassword = (EditText) regView.findViewById(R.id.EditTextPassword);
	        this.etNickname = (EditText) regView.findViewById(R.id.EditTextNick);
	        regView.findViewById(R.id.ButtonRegister).setEnabled(false);
	        
	        // One watcher is shared by all three fields and re-evaluates the Register button after
	        // each edit.
	        TextWatcher tw = new TextWatcher() {
        		
				@Override
				public void afterTextChanged(Editable s) {
					updateButtonEnabled();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			};
			
	        etUsername.addTextChangedListener(tw);
	        etPassword.addTextChangedListener(tw);
	        etNickname.addTextChangedListener(tw);
	        
	        regView.findViewById(R.id.imageViewOpenfeintBadge).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any exception from the OpenFeint calls is swallowed, leaving the nickname as
					// it was.
					try {
						if(OpenFeint.isUserLoggedIn()) {
							etNickname.setText(OpenFeint.getCurrentUser().name);
						}
					} catch(Exception e) {
						
					}
				}
			});
	        
	        regView.findViewById(R.id.ButtonBrowseGallery).setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		// Asks a content picker for an image cropped to a 72 by 72 square, with
            		// return-data set so the bitmap comes back in the result's extras.
            		Intent intent = new Intent();
            		intent.setType("image/*");
            		intent.putExtra("crop", "true");
            		intent.putExtra("aspectX", 1);
            		intent.putExtra("aspectY", 1);
            		intent.putExtra("outputX", 72);
            		intent.putExtra("outputY", 72);
            		intent.putExtra("scale", true);
            		intent.putExtra("return-data", true);
            		intent.setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            	}
		    });
	        
	        // "Back" button on click
	        regView.findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		wrapperActivity.actionMainScreen();
            	}
            });

	        // "Register" button on click
	        regView.findViewById(R.id.ButtonRegister).setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		wrapperActivity.setProgressDialogMessage("registering");
    				wrapperActivity.showDialog(GlobalActivity.DIALOG_PROGRESS);
            		// The password goes out only as its MD5 hex string. The avatar is Base64 text
            		// or null, and the last argument is the username App already holds.
            		wrapperActivity.getRdsControlThread().serverRegister(
                			etUsername.getText().toString(),
                			MD5Hex.StringToMD5Hex(etPassword.getText().toString()),
                			etNickname.getText().toString(),
                			imageData == null ? null : Base64.encode(imageData),
	                		App.getUsername(getActivity())
                		);
            	}
            });
        } else {
            ((ViewGroup)regView.getParent()).removeView(regView);
        }
    	
        return regView;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_PICTURE:
                
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Only results that carry an action are read as crop responses; others
                        // change nothing.
                        if (data.getAction() != null) {
                        	
                        	// handle image crop response
                        	Bitmap bm = null;
                        	// If the result has no extras, getExtras returns null and the catch
                        	// absorbs the failure; bm stays null and the avatar is left unchanged.
                        	try {
                        		bm = data.getExtras().getParcelable("data");
                        	}
                        	catch (Exception e) {
                        		e.printStackTrace();
                        	}
                        	
                        	if (bm != null) {
                        		// convert Bitmap to byte array of JPG image
                    			ImageView ai = (ImageView)regView.findViewById(R.id.ImageViewAvatar);
                    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    			// Compressed at JPEG quality 80; this byte array is what the
                    			// Register click Base64-encodes.
                    			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    			imageData = bos.toByteArray();
                    			
                    			// change "Browse gallery" image to avatar image
                    			ai.setImageBitmap(bm);
                        	}
                        }
                    }
                }
                break;
                
            default:
                // Other request codes go to the default handler.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	try {
	    	// The badge is fully opaque when an OpenFeint user is signed in, and half transparent
	    	// (alpha 128) otherwise, including when the check throws.
	    	if(OpenFeint.isUserLoggedIn()) {
	    		((ImageView)regView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(255);
	    	} else {
	    		((ImageView)regView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(128);
	    	}
    	} catch(Exception e) {
    		((ImageView)regView.findViewById(R.id.imageViewOpenfeintBadge)).setAlpha(128);
    	}
    }
    
    private void updateButtonEnabled() {
    	// The control-thread null check comes first, so a missing thread disables the button
    	// instead of throwing.
    	regView.findViewById(R.id.ButtonRegister).setEnabled(
    			wrapperActivity.getRdsControlThread() != null && wrapperActivity.getRdsControlThread().isConnected() &&
    			!"".equals(etUsername.getText().toString()) &&
    			!"".equals(etPassword.getText().toString()) &&
    			!"".equals(etNickname.getText().toString())
    	);
    }

	@Override
	public void onRegistrationResult(boolean result) {
		
		// Dismissing a dialog that was never shown throws, so any failure here is ignored.
		try { wrapperActivity.dismissDialog(GlobalActivity.DIALOG_PROGRESS); } catch (Exception e) { }
		
		if (result) { // success
			// The password is hashed again from the field, so everything stored is built from the
			// fields' text as it reads when the result arrives.
			String md5pass = MD5Hex.StringToMD5Hex(etPassword.getText().toString());
			App.setCredentials(getActivity(), etUsername.getText().toString(), md5pass);
			wrapperActivity.setNickName(etNickname.getText().toString());
			wrapperActivity.setAvatar(imageData);
			wrapperActivity.getRdsControlThread().setCredentials(etUsername.getText().toString(), md5pass);
			wrapperActivity.showServerMessage("Registration success", "Your user has been registered with the server.", true);
		} else { // failure
			wrapperActivity.showServerMessage("Registration failure", "Error registering your user. Your e-mail addres might be already in use.", false);
		}
	}
}
