/*
 * Lists the user's enabled PINs whose type mentions data or unlimited, taken from the shared
 * LoginAction.globalVariables PIN list, in a RecyclerView with swipe to refresh. onCreate inflates
 * the layout into the base content frame and calls loadRecyclerView, the one place in this class
 * where the list is built. A swipe starts LoadPinsUserAsyncTask with this activity as listener.
 * Its result comes back through onTaskComplete(ArrayList), which rebuilds from the shared list
 * rather than from the argument. onTaskComplete(Boolean) handles the connect result: success opens
 * ConnectToInternetAction and failure reloads the PINs.
 */
package com.altevel.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.PinDataRecyclerAdapter;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTaskComplete.ConnectToInternetTaskComplete;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.source.PIN;
import com.altevel.util.Util;

import java.util.ArrayList;

public class PinDataAction extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PinsTaskComplete,ConnectToInternetTaskComplete {


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		pageView = "pinData";

		try {
			// A failed inflate is only printed; loadRecyclerView still runs against whatever views
			// exist.
			FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.recycler_view_adapter, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadRecyclerView();
	}

	@Override
	public void onRefresh(){
		new LoadPinsUserAsyncTask(this).execute();

	}

	private void loadRecyclerView(){
		ArrayList<PIN> pins = new ArrayList<PIN>();
		if(LoginAction.globalVariables.getPinInformationList()!=null){
			for(int i=0; i<LoginAction.globalVariables.getPinInformationList().size();i++){
				PIN pin = LoginAction.globalVariables.getPinInformationList().get(i);

				// Both checks lowercase first. Example: active "Enabled" with type "Data And
				// Voice" passes, type "Voice Only" does not, and a PIN whose lowercased active
				// value is anything other than enabled is skipped.
				if(pin.getActive().toLowerCase().equals("enabled")){
					if(pin.getType().toLowerCase().contains("data") ||pin.getType().toLowerCase().contains("unlimited")){
						pins.add(pin);
					}
				}
			}
			// With no matching PINs the list gets no adapter (a reload drops the old one), but the
			// swipe listener below is still attached.
			if (pins.size() > 0) {
				RecyclerView recList = (RecyclerView) findViewById(R.id.recycler_view_list);
				PinDataRecyclerAdapter adapter = new PinDataRecyclerAdapter(this, getWindow().getDecorView(), pins,"data");
				recList.setHasFixedSize(true);
				LinearLayoutManager llm = new LinearLayoutManager(getBaseContext());
				recList.setLayoutManager(llm);
				recList.setItemAnimator(new DefaultItemAnimator());
				recList.setAdapter(adapter);
			} else {
				((RecyclerView) findViewById(R.id.recycler_view_list)).setAdapter(null);
			}
		}
		SwipeRefreshLayout swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Clears the spinner the swipe started, since a finished reload comes back through this
		// method.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onTaskComplete(ArrayList<PIN> pins) {
		loadRecyclerView();
	}

	@Override
	public void onTaskComplete(Boolean success) {
		if(success){
			startActivity(new Intent(this, ConnectToInternetAction.class));

		}else{
			// reload pins
			new LoadPinsUserAsyncTask(this).execute();
		}
		// Runs on both branches; the failure branch's reload ends later in
		// onTaskComplete(ArrayList).
		Util.showProgress(false, getBaseContext(),getWindow().getDecorView());

	}
}
