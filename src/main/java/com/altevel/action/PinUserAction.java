/*
 * Hosts the PIN management screen as three tabs: data PINs, voice PINs and a new-PIN form, each
 * built with this activity. onCreate inflates pin_user into the base content frame, builds the
 * pager adapter and links the tab strip to it. As the PinsTaskComplete listener,
 * onTaskComplete(ArrayList) asks each data or voice fragment that the fragment manager holds to
 * reload, and leaves the assign fragment alone. onTaskComplete(Boolean) opens
 * ConnectToInternetAction on success and otherwise restarts the PIN load with this activity as
 * listener.
 */
package com.altevel.action;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.altevel.R;
import com.altevel.adapters.FragmentAdapter;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTaskComplete.ConnectToInternetTaskComplete;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.fragment.PinUserAssignFragment;
import com.altevel.fragment.PinUserDataFragment;
import com.altevel.fragment.PinUserVoiceFragment;
import com.altevel.source.PIN;
import com.altevel.util.Util;

import java.util.ArrayList;

public class PinUserAction extends BaseActivity implements  PinsTaskComplete,ConnectToInternetTaskComplete {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private PinUserDataFragment pinUserDataFragment;
	private PinUserVoiceFragment pinUserVoiceFragment;
	private PinUserAssignFragment pinUserAssignFragment;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		pageView = "pins";
		try {
			FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.pin_user, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created before setupViewPager and kept in fields for the adapter. After a recreation the
		// pager shows the fragments the system restored instead, so onTaskComplete reloads the
		// fragments the manager holds.
		pinUserDataFragment =new PinUserDataFragment(this);
		pinUserVoiceFragment =new PinUserVoiceFragment(this);
		pinUserAssignFragment= new PinUserAssignFragment(this);
		findViewById(R.id.tabsUp).setVisibility(View.VISIBLE);

		viewPager = (ViewPager) findViewById(R.id.contact_viewpager);
		setupViewPager(viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabsUp);
		// The same color is used for normal and selected text, so text color does not mark the
		// selected tab.
		tabLayout.setTabTextColors(Color.parseColor("#2098D1"),Color.parseColor("#2098D1"));
		tabLayout.setupWithViewPager(viewPager);


	}
	private void setupViewPager(ViewPager viewPager) {
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		// Tab order follows the addFragment calls: Data Pins, Voice Pins, New Pin.
		adapter.addFragment(pinUserDataFragment, "Data Pins");
		adapter.addFragment(pinUserVoiceFragment, "Voice Pins");
		adapter.addFragment(pinUserAssignFragment, "New Pin");

		viewPager.setAdapter(adapter);

	}

	@Override
	public void onTaskComplete(ArrayList<PIN> pins){
		// The pins argument is not passed on; each fragment reloads on its own, and only fragments
		// the manager currently holds are reached.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PinUserDataFragment) {
				((PinUserDataFragment) fragment).reloadPins();
			} else if (fragment instanceof PinUserVoiceFragment) {
				((PinUserVoiceFragment) fragment).reloadPins();
			}
		}

	}
	@Override
	public void onTaskComplete(Boolean success){

		if(success){
			startActivity(new Intent(this, ConnectToInternetAction.class));
		}else{
			new LoadPinsUserAsyncTask(this).execute();
		}
		// Runs right away on both branches, before a restarted load finishes.
		Util.showProgress(false, getBaseContext(), getWindow().getDecorView());


	}

}
