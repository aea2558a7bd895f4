/*
 * Runs the sign-in form. A sign in starts from the button, from the keyboard's done action, or at
 * once when credentials were saved. attemptLogin checks both fields and starts at most one
 * UserLoginTask at a time. In the background, the task stores the user in the shared state, asks
 * the web service, fills the user from the answer, loads the PINs and restores the saved recent
 * calls. Its UI-thread step then saves the credentials and opens the home screen, or shows the
 * server's error message.
 */
package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.action.HomeAction;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.ServiceResponse;
import com.altevel.source.User;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The "SIGN IN" tab: checks the credentials with the web service, loads the user, the PINs and the
 * saved recent calls, keeps the credentials for the next start and opens HomeAction.
 */
public class LoginPageFragment extends Fragment{

	/**
	 * Holds the sign in that is running, or null. attemptLogin returns at once while it is set, so
	 * only one request runs at a time.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * The pager passed to the second constructor; stays null when the no-argument constructor is
	 * used.
	 */
	private ViewPager viewPager;

	private EditText mUsernameView;
	private EditText mPasswordView;

	/**
	 * The framework needs this public no-argument constructor to recreate the fragment.
	 */
	public LoginPageFragment(){
	}

	/**
	 * The lint check for fragments is suppressed here because this constructor takes an argument,
	 * which a recreation by the framework would not pass.
	 */
	@SuppressLint("ValidFragment")
	public LoginPageFragment(ViewPager viewPagerTransmited){
		viewPager = viewPagerTransmited;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.login_sign_in, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		mUsernameView = (EditText) view.findViewById(R.id.username);
		mPasswordView = (EditText) view.findViewById(R.id.password);

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the done key and IME_NULL (such as the enter key of a hardware keyboard)
				// start a sign in; returning true marks the action as handled.
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		((Button) view.findViewById(R.id.sign_in_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		// Credentials kept by the last sign in sign in again at once.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		// Both saved values must be non-empty. They are put into the fields first, because
		// attemptLogin reads the credentials from the fields.
		if (!username.equals("") && !password.equals("")) {
			mUsernameView.setText(username);
			mPasswordView.setText(password);
			attemptLogin();
		}
	}

	/**
	 * Attempts to sign in with the form's credentials. An empty field shows its error and no
	 * attempt is made.
	 */
	private void attemptLogin(){
		if (mAuthTask != null) {
			return;
		}

		// Clears the errors left by an earlier attempt before checking the fields again.
		mUsernameView.setError(null);
		mPasswordView.setError(null);

		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();

		View focusView = null;
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
		}
		// The username is checked after the password. When both fields are empty, both show their
		// error, and the focus ends on the username field.
		if (TextUtils.isEmpty(username)) {
			mUsernameView.setError(getString(R.string.error_field_required));
			focusView = mUsernameView;
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else {
			// The progress view is shown before the task starts. onPostExecute or onCancelled
			// hides it again.
			Util.showProgress(true, getActivity().getBaseContext(), getActivity().getWindow().getDecorView());
			mAuthTask = new UserLoginTask(username, password);
			// The request runs off the UI thread; its result comes back in onPostExecute on the UI
			// thread.
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Represents an asynchronous sign in task.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private final String mUsername;
		private final String mPassword;
		/**
		 * Kept as a field so onPostExecute can read the error body when a request fails.
		 */
		private WebServiceClient wscSigmaUsers;

		UserLoginTask(String username, String password){
			mUsername = username;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			final User user = new User(mUsername, mPassword);
			// The user goes into the shared state before the request is sent, and it stays there
			// even when the sign in fails.
			LoginAction.globalVariables.setUser(user);
			wscSigmaUsers = new WebServiceClient("/sigmabasews/UserService/signIn", "", "GET");
			wscSigmaUsers.execute();
			// The response code comes back as text and is parsed as a number; e.g. "401" returns
			// false and "200" goes on.
			if (Integer.parseInt(wscSigmaUsers.getResponseCode()) >= 400) {
				return false;
			}

			// Fills the signed-in user with the profile; the typed password stays.
			new GsonBuilder().registerTypeAdapter(User.class, new InstanceCreator<User>() {
				@Override
				public User createInstance(Type type) {
					return user;
				}
			}).create().fromJson(wscSigmaUsers.getResp(), User.class);

			// Started with a null callback, so no PIN result comes back to this task.
			new LoadPinsUserAsyncTask(null).executeSerial();

			// Runs after the user is set, because the file name includes the username. When no
			// list was saved this gives null, and nothing is added.
			ArrayList<ContactsLastCall> lastCalls = ContactsLastCall.loadLastCallsList(getContext());
			if (lastCalls != null) {
				for (ContactsLastCall lastCall : lastCalls) {
					// The map is keyed by phone number, so a saved entry replaces any entry
					// already held for the same number.
					LoginAction.globalVariables.getLastCallsListHashMap().put(lastCall.getPhone(), lastCall);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before anything else, so a new attempt can start even when the fragment has
			// left its activity.
			mAuthTask = null;
			if (getActivity() == null) {
				return;
			}
			Util.showProgress(false, getContext(), getActivity().getWindow().getDecorView());

			if (success) {
				// Credentials are stored only after a successful sign in; the next start reads
				// them back and signs in at once.
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
						.putString("username", mUsername)
						.putString("password", mPassword).apply();
				startActivity(new Intent(getActivity(), HomeAction.class));
			}
			else {
				try{
					// The failure body is read as {"message": ...}. Any exception here, such as a
					// body that does not parse, shows the generic text instead.
					ServiceResponse serviceResponse = new Gson().fromJson(wscSigmaUsers.getResp(), ServiceResponse.class);
					Toast.makeText(getActivity().getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
				}
				catch(Exception e){Toast.makeText(getActivity().getApplicationContext(), "Unexpected error.", Toast.LENGTH_LONG).show();}
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute when the task is cancelled. It clears the running task
			// and hides the progress view.
			mAuthTask = null;
			Util.showProgress(false, getContext(), getActivity().getWindow().getDecorView());
		}
	}
}
