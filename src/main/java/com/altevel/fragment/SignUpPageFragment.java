package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.source.ServiceResponse;
import com.altevel.source.User;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignUpPageFragment extends Fragment{
	
	private UserRegisterTask mAuthTask = null;
	private ViewPager viewPager;
	
	private EditText mEmailView;
	private EditText mFullNameView;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private EditText confirmPasswordInput;
	private Button registerbtn;
	
	public SignUpPageFragment(){
	}

	@SuppressLint("ValidFragment")
	public SignUpPageFragment(ViewPager viewPagerTransmited){
		viewPager = viewPagerTransmited;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.login_sign_up, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		viewPager = (ViewPager) getActivity().findViewById(R.id.login_viewpager);
		mUsernameView = (EditText) view.findViewById(R.id.username);  
		mEmailView = (EditText) view.findViewById(R.id.email);  

		mFullNameView = (EditText) view.findViewById(R.id.fullName);  
		mPasswordView = (EditText) view.findViewById(R.id.password);
		confirmPasswordInput = (EditText) view.findViewById(R.id.passwordConfirm);
		
		registerbtn = (Button) view.findViewById(R.id.register_button);
		
		confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
					attemptRegister();
					return true;
				}
				return false;
			}
		});

		registerbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				attemptRegister();
			}
		});
	}
	
	/**
	 * Attempts to register the account specified by the register form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual registration attempt is made.
	 */
	private void attemptRegister(){
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mFullNameView.setError(null);
		mUsernameView.setError(null);
		mPasswordView.setError(null);
		confirmPasswordInput.setError(null);
		mEmailView.setError(null);

		// Store values at the time of the registration attempt.
		String username = mUsernameView.getText().toString();
		String email = mEmailView.getText().toString();
		String fullName = mFullNameView.getText().toString();
		String password = mPasswordView.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check that every field has valid data
		if (!isFullNameValid(fullName)) {
			mFullNameView.setError(getString(R.string.error_invalid_fullname_letters));
			focusView = mFullNameView;
			cancel = true;
		}
		if(!isFullNameLongEnough(fullName)){
			mFullNameView.setError(getString(R.string.error_invalid_fullname_size_short));
			focusView = mFullNameView;
			cancel = true;
		}
		if(!isFullNameTooLong(fullName)){
			mFullNameView.setError(getString(R.string.error_invalid_fullname_size_long));
			focusView = mFullNameView;
			cancel = true;
		}
		if (TextUtils.isEmpty(username)) {
			mUsernameView.setError(getString(R.string.error_field_required));
			focusView = mUsernameView;
			cancel = true;
		}
		if (!isUsernameLongEnough(username)) {
			mUsernameView.setError(getString(R.string.error_invalid_username_size_short));
			focusView = mUsernameView;
			cancel = true;
		}
		if (!isUsernameTooLong(username)) {
			mUsernameView.setError(getString(R.string.error_invalid_username_size_long));
			focusView = mUsernameView;
			cancel = true;
		}
		if (!isUsernameValid(username)) {
			mUsernameView.setError(getString(R.string.error_invalid_username_alphanumeric));
			focusView = mUsernameView;
			cancel = true;
		}
		if (!isEmailValid(email)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}
		if (!isEmailLongEnough(email)) {
			mEmailView.setError(getString(R.string.error_invalid_email_size_short));
			focusView = mEmailView;
			cancel = true;
		}
		if (!isEmailTooLong(email)) {
			mEmailView.setError(getString(R.string.error_invalid_username_size_long));
			focusView = mEmailView;
			cancel = true;
		}
		if (!isPasswordLongEnough(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password_short));
			focusView = mPasswordView;
			cancel = true;
		}
		if (!isPasswordTooLong(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password_short));
			focusView = mPasswordView;
			cancel = true;
		}
		if(!passwordsMatch(password,confirmPassword)){
			confirmPasswordInput.setError(getString(R.string.error_in_confirmPassword));
			focusView = confirmPasswordInput;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt registration and focus the last checked field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to perform the user registration.
			Util.showProgress(true, getActivity().getBaseContext(),getActivity().getWindow().getDecorView());
			mAuthTask = new UserRegisterTask(fullName,username, email, password);
			mAuthTask.execute((Void) null);
		}
	}
	
	/**
	 * Checks if the password has at least 6 characters.
	 * @param password string with the password char
	 * @return true if 6 or more characters in it.
	 */
	private boolean isPasswordLongEnough(String password){
		return password.length() >= 6;
	}
	
	/**
	 * Checks if the password has 20 or less characters.
	 * @param password string with the password char
	 * @return true if 20 or less characters in it.
	 */
	private boolean isPasswordTooLong(String password){
		return password.length() <= 20;
	}

	/**
	 * Verifies if the email is a good email or not
	 * @param email is the variable with the email string
	 * @return true if the email has the good string format
	 */
	private boolean isEmailValid(String email) {
		return email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$") && email.contains("@");
	}
	
	/**
	 * Verifies if the email has at least 5 characters to be considerated as valid
	 * @param email is the variable with the email string
	 * @return true if the email has 5 or more characters
	 */
	private boolean isEmailLongEnough(String email) {
		return email.length() >= 5;
	}
	
	/**
	 * Verifies if the email has 45 or less characters to be considerated as valid
	 * @param email is the variable with the email string
	 * @return true if the email has 45 or less characters
	 */
	private boolean isEmailTooLong(String email) {
		return email.length() <= 45;
	}
	
	private boolean isUsernameValid(String username) {
		return username.matches("^[a-zA-Z0-9]+$") && !username.matches("[0-9]+");
	}
	
	private boolean isUsernameLongEnough(String username) {
		return username.length() >= 5;
	}
	
	/**
	 * Verifies if the username has 20 or less characters to be considerated as valid
	 * @param username is the variable with the username string
	 * @return true if the username has 20 or less characters
	 */
	private boolean isUsernameTooLong(String username) {
		return username.length() <= 20;
	}
	
	/**
	 * Verifies if the name contains only letters and spaces
	 * @param fullName is the variable with the full name string
	 * @return true if the name contains only letters and spaces
	 */
	private boolean isFullNameValid(String fullName) {
		if(fullName.matches("^[ A-Za-z]+$"))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Verifies if the name has at least 5 characters to be considerated as valid
	 * @param fullName is the variable with the full name string
	 * @return true if the name has 5 or more characters
	 */
	private boolean isFullNameLongEnough(String fullName) {
		return fullName.length() >= 5;
	}
	
	/**
	 * Verifies if the name has 30 or less characters to be considerated as valid
	 * @param fullName is the variable with the full name string
	 * @return true if the name has 30 or less characters
	 */
	private boolean isFullNameTooLong(String fullName) {
		return fullName.length() <= 30;
	}
	
	/**
	 * Verifies if the password and its confirmation are equal
	 * @param password is the variable with the password string
	 * @param confirmPassword is the variable with the confirmation string
	 * @return true if both strings are equal
	 */
	private boolean passwordsMatch(String password, String confirmPassword) {
		if(password.equals(confirmPassword)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Represents an asynchronous registration task used to sign up
	 * the user.
	 */
	public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {
		
		private final String mFullName;
		private final String mUsername;
		private final String mEmail;
		private final String mPassword; 
		private WebServiceClient wscSigmaUsers;
		
		UserRegisterTask(String fullName, String username,String email,String password){
			mFullName = fullName; 
			mUsername = username;
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			User user = new User(mUsername, Util.sha1(mPassword));
			LoginAction.globalVariables.setUser(user);
			String fullName = null;
			try {
				fullName = URLEncoder.encode(mFullName,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String requestParameters="username="+mUsername+"&password="+Util.sha1(mPassword)+"&email="+mEmail+"&realName="+fullName;
			wscSigmaUsers = new WebServiceClient("/sigmabasews/UserService/signUp",requestParameters,"POST");
			wscSigmaUsers.execute();
			if(Integer.parseInt(wscSigmaUsers.getResponseCode()) >= 400){
				return false;
			}
			else{
				return true;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (getActivity() == null) {
				return;
			}
			Util.showProgress(false, getContext(),getActivity().getWindow().getDecorView());

			if (success) {
				viewPager.setCurrentItem(0);
				mUsernameView.setText("");
				mEmailView.setText("");
				mFullNameView.setText("");
				mPasswordView.setText("");
				confirmPasswordInput.setText("");
				Toast.makeText(getActivity().getApplicationContext(), "User " +mUsername+" was created succesfully, now please log in", Toast.LENGTH_LONG).show();
			} 
			else {
				try{
					Gson gson = new Gson();
					ServiceResponse serviceResponse = gson.fromJson(wscSigmaUsers.getResp(), ServiceResponse.class);
					Toast.makeText(getActivity().getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
				}
				catch(Exception e){Toast.makeText(getActivity().getApplicationContext(), "Unexpected error.", Toast.LENGTH_LONG).show();}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			Util.showProgress(false, getContext(),getActivity().getWindow().getDecorView());
		}
	} 
}
