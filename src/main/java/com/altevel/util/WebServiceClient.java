/*
 * Sends authenticated HTTP requests to a host taken from the logged-in session's global state and
 * reads the whole response body back as one string. The constructors fix the host prefix, path,
 * body and method. execute picks the POST/PUT path or the GET/DELETE path by method name. Both
 * paths send Basic authorization, store the status code as text in responseCode and the body in
 * resp. On failure they set responseCode to "500" and return a fixed message, which execute then
 * stores in resp.
 */
package com.altevel.util;

import android.util.Base64;

import com.altevel.LoginAction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebServiceClient {

	private String domain;
	private String url;
	private String request;
	private String method;
	private String username;
	private String password;
	private String resp;
	/**
	 * Holds the status as a decimal string, e.g. 404 becomes "404". "500" is also set when the
	 * call fails locally.
	 */
	private String responseCode;
	private static String contentType = "application/x-www-form-urlencoded";

	/**
	 * Takes the user from session state and passes the password through Util.sha1 before it is
	 * used.
	 */
	public WebServiceClient(String path, String request, String method_) {

		this.username = LoginAction.globalVariables.getUser().getUsername();
		this.password = Util.sha1(LoginAction.globalVariables.getUser()
				.getPassword());
		this.domain = "http://" + LoginAction.globalVariables.getDomainApp();
		this.url = path;
		this.request = request;
		this.method = method_;

	}

	/**
	 * Uses the given credentials unchanged, with no hashing, but still takes the host from session
	 * state.
	 */
	public WebServiceClient(String path, String request, String method_,
			String username_, String pass_) {
		this.url = path;
		this.request = request;
		this.username = username_;
		this.password = pass_;
		this.method = method_;
		this.domain = "http://" + LoginAction.globalVariables.getDomainApp();

	}

	public String GetRequest() {

		try { // http or https connection
			URL obj = new URL(domain + url);
			System.out.println("Connecting to " + obj.toString());
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			// Encodes "user:password" as UTF-8 bytes and then Base64. NO_WRAP keeps line breaks
			// out of the header value.
			String userpassword = username + ":" + password;
			String encodedAuthorization = Base64.encodeToString(
					userpassword.getBytes("UTF8"), Base64.NO_WRAP);

			con.setRequestMethod(method);
			con.setRequestProperty("content-type", contentType);
			con.setRequestProperty("Authorization", "Basic "
					+ encodedAuthorization);

			// This call sends the request and waits for the status. Failures thrown here go to the
			// catch blocks below.
			int responseCode = con.getResponseCode();
			this.responseCode = responseCode + "";
			System.out.println("\nSending " + method
					+ " request to URL : " + url);
			System.out.println("Response Code : " + responseCode);

			// responseCode from 400 on is an error code
			BufferedReader in;
			// A status of 400 or more puts the body on the error stream, where getInputStream
			// would throw instead.
			if (responseCode >= 400) {
				in = new BufferedReader(new InputStreamReader(
						con.getErrorStream()));
			} else {
				in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
			}
			String inputLine;
			StringBuffer wResponse = new StringBuffer();

			// readLine drops line terminators, so "a\nb" is stored as "ab".
			while ((inputLine = in.readLine()) != null) {
				wResponse.append(inputLine);
			}
			in.close();
			// print result
			resp = wResponse.toString();
			System.out.println(wResponse.toString());

		} catch (MalformedURLException me) {
			System.out.println(me);
			// This assigns the field, since the int local exists only inside the try block.
			responseCode = "500";
			return "No Connection";
		} catch (IOException ioe) {
			System.out.println(ioe);
			responseCode = "500";
			return "No Connection";
		} catch (Exception e) {
			System.out.println(e);
			responseCode = "500";
			return "Error in API call";
		}

		return resp;

	}

	public String PostRequest() {

		// Bodies that are null or contain "Error" are never sent. They get "Request Error" and
		// leave responseCode as it was.
		if (request != null && request.contains("Error") == false) {

			System.out.println("Started sending requests");
			String respCode = "";

			try { // http or https connection

				URL obj = new URL(domain + url);
				System.out.println("Connecting to " + obj.toString());
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();
				String userpassword = username + ":" + password;
				String encodedAuthorization = Base64.encodeToString(
						userpassword.getBytes("UTF8"), Base64.NO_WRAP);

				con.setRequestMethod(method);
				con.setRequestProperty("content-type", contentType);
				con.setRequestProperty("Authorization", "Basic "
						+ encodedAuthorization);
				// Enables the output stream. The body must be written before getResponseCode
				// triggers the exchange.
				con.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(
						con.getOutputStream());
				// writeBytes keeps only the low byte of each char, so the body should be ASCII, as
				// URL-encoded form data is.
				wr.writeBytes(request);
				wr.flush();
				wr.close();

				int responseCode = con.getResponseCode();
				System.out.println("Reponse code " + responseCode);
				respCode = responseCode + "";
				this.responseCode = respCode;

				// responseCode from 400 on is an error code
				BufferedReader in = null;
				if (responseCode >= 400) {
					in = new BufferedReader(new InputStreamReader(
							con.getErrorStream()));

				} else {
					in = new BufferedReader(new InputStreamReader(
							con.getInputStream()));

				}
				String inputLine;
				StringBuffer wResponse = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					wResponse.append(inputLine);
				}
				in.close();
				// print result
				resp = wResponse.toString();
				System.out.println(wResponse.toString());

			} catch (MalformedURLException me) {
				System.out.println(me);
				responseCode = "500";
				return "No Connection";
			} catch (IOException ioe) {
				System.out.println(ioe);
				responseCode = "500";
				return "No Connection";
			} catch (Exception e) {
				System.out.println(e);
				responseCode = "500";
				return "Error in API call";
			}

			return resp;
		}

		return "Request Error";

	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getResp() {
		return resp;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void execute() {
		try {
			// Method names are compared case-sensitively. A value such as "get" or "PATCH" sends
			// nothing and leaves resp and responseCode unchanged. A null method throws a
			// NullPointerException that this catch does not handle.
			if (method.equals("POST") || method.equals("PUT")) {
				this.resp = PostRequest();
			} else if (method.equals("GET") || method.equals("DELETE")) {
				this.resp = GetRequest();
			}
		} catch (NumberFormatException e) {
		}

	}
}
