package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.PinRecyclerAdapter;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.source.PIN;

import java.util.ArrayList;

/**
 * Fragment that lists the user's data and unlimited PINs.
 */
public class PinUserDataFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private View rootView;
	private Context mContext;

	/**
	 * Constructor.
	 */
	public PinUserDataFragment(){
	}
	
	/**
	 * Constructor that sets the context of this.
	 * @param context that will be used.
	 */
	@SuppressLint("ValidFragment")
	public PinUserDataFragment(Context context){
		mContext = context;
	}
	

	/**
	 * Function that is used to create the fragment.
	 * @param savedInstanceState that contains the data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	/**
	 * Function that returns the fragment.
	 * @param inflater that has a reference to the fragment.
	 * @param container that contains the fragment.
	 * @param savedInstanceState that contains the data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.recycler_view_adapter, container, false);		
	}
	
	/**
	 * After the creation of the fragment this function calls
	 * the function to instantiate the adapter.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         rootView = view;
         reloadPins();
    }
	
	/**
	 * Gets the PINS that are of type data or unlimited
	 * to add them to the list that will be used in the adapter.
	 */
	public void reloadPins(){
		ArrayList<PIN> pins = new ArrayList<PIN>();
        
        if(LoginAction.globalVariables.getPinInformationList() != null){
	        for(int i=0;i<LoginAction.globalVariables.getPinInformationList().size();i++){
		        	if(LoginAction.globalVariables.getPinInformationList().get(i).getType().toLowerCase().contains("data") || LoginAction.globalVariables.getPinInformationList().get(i).getType().toLowerCase().contains("unlimited")){
		        		pins.add(LoginAction.globalVariables.getPinInformationList().get(i));
		        	}
	        }  
	        if(pins.size() > 0){
	        	RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_list);

				PinRecyclerAdapter adapter = new PinRecyclerAdapter(mContext, pins);
				recyclerView.setHasFixedSize(true);
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
 
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				recyclerView.setAdapter(adapter);
	        } else {
	        	((RecyclerView) rootView.findViewById(R.id.recycler_view_list)).setAdapter(null);
	        }
	    }
        
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		pullToRefresh.setOnRefreshListener(this);        
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        pullToRefresh.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		new LoadPinsUserAsyncTask(mContext).execute();		
	}	
}
