/*
 * Callback reporting whether a registration attempt succeeded.
 */
package hu.galrovan.pazaak.fragments;

public interface IRDSRegisterReceiverFragment {
	public void onRegistrationResult(boolean success);
}
