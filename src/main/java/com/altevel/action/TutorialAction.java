/*
 * Runs the app walkthrough as a material-intro IntroActivity. onCreate calls super first so that
 * the library's layout, which holds the mi_button_back and mi_button_next views, exists. It then
 * turns the back button into a button that opens HomeAction, hides the next button, and adds
 * fifteen SimpleSlide pages. Slides appear in the order of the addSlide calls and all share the
 * same two background colors; some carry an image and some only text.
 */
package com.altevel.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.altevel.R;

public class TutorialAction extends IntroActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These lookups depend on the layout IntroActivity sets in super.onCreate, so they must
		// stay after that call.
		ImageButton backbutton=(ImageButton) findViewById(R.id.mi_button_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started from the application context, which Android allows only with
				// FLAG_ACTIVITY_NEW_TASK; the tutorial itself is not finished here.
				Intent homeIntent=new Intent(getApplicationContext(), HomeAction.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(homeIntent);
			}
		});
		ImageButton nextbutton=(ImageButton) findViewById(R.id.mi_button_next);
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		nextbutton.setVisibility(View.INVISIBLE);
		// Both the background and the image are replaced, so the button's look comes entirely from
		// app drawables.
		backbutton.setBackgroundResource(R.drawable.cross2);
		backbutton.setImageResource(R.drawable.mytest);

		// Add slides
		addSlide(new SimpleSlide.Builder()
				.title("This is SIGMA Mobile's menu")
				.description("You can manage your PINs, create new ones, make calls, connect to the Internet and discover places nearby!")
				.image(R.drawable.menu2)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.scrollable(false)
				.build());

		// Text-only slide with no image set. Like the first slide, it turns off scrolling.
		addSlide(new SimpleSlide.Builder()
				.title("PIN Management")
				.description("To start managing your PINs, tap on \"PIN Management\"")
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.scrollable(false)
				.build());

		// From here on scrollable is not called, so the library's default applies.
		addSlide(new SimpleSlide.Builder()
				.title("View your PINS")
				.description("You PINs can be \"Voice Only\",\"Data And Voice\" or \"Data Only\". Phone translates to voice and Globe to data.")
				.image(R.drawable.viewpins)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());
		// Each image slide takes a drawable and both colors through R, so a missing resource fails
		// at build time.
		addSlide(new SimpleSlide.Builder()
				.title("View details of your PIN")
				.description("Tap on the \"Details\" button to view more information about your PIN.")
				.image(R.drawable.detailspin)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());
		addSlide(new SimpleSlide.Builder()
				.title("View your PIN status")
				.description("Tap on \"Default\" button to set this PIN as your default PIN for whenever you connect or \"Connect\" to connect instantly with this PIN.")
				.image(R.drawable.pinstatus)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());
		// Another text-only slide, as is the one for discovering places.
		addSlide(new SimpleSlide.Builder()
				.title("Browse through your contacts")
				.description("To view your contacts and call them tap on the \"Contacts\" option of the menu.")
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());
		addSlide(new SimpleSlide.Builder()
				.title("Make calls")
				.description("Tap on the Phone button to call one of your contacts and browse through the contacts you called recently as well as your favorites.")
				.image(R.drawable.contacts)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());
		addSlide(new SimpleSlide.Builder()
				.title("Discover new places nearby")
				.description("To view bars, restaurants and marine equipment stores near you tap on the \"Discover\" option of the menu.")
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		// The description holds a line break, so it shows on two lines.
		addSlide(new SimpleSlide.Builder()
				.title("Choose the types of places")
				.description("Tap on the \"Filter\" section to set the kind of places you want to explore. \n Tap on a place to find out more about it!")
				.image(R.drawable.tapplace)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());


		addSlide(new SimpleSlide.Builder()
				.title("Open a place in Google Maps")
				.description("Tap on \"View in Google Maps\" to view a particular place in Google Maps. You have to be connected to the Internet for this action.")
				.image(R.drawable.viewingoogle2)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		// The slides from here on describe the home page's PIN selection and dialing.
		addSlide(new SimpleSlide.Builder()
				.title("Quick Connect")
				.description("Select a PIN from the Home Page and connect to the Internet with just one click!")
				.image(R.drawable.selectpin)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		// Quote marks inside the descriptions are escaped in the Java strings and show as plain
		// quotes.
		addSlide(new SimpleSlide.Builder()
				.title("Select a PIN")
				.description("See your \"Voice Only\" or \"Data and Voice\" PINs and their remaining credits and select one by tapping on it.")
				.image(R.drawable.pincredits)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		addSlide(new SimpleSlide.Builder()
				.title("Call any number")
				.description("Dial the number you want to call but don't forget to dial the country's prefix first!")
				.image(R.drawable.call)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		addSlide(new SimpleSlide.Builder()
				.title("Make a call to one of your contacts")
				.description("Tapping on the above button will transport you to the \"Contacts\" page where you can call any of your contacts.")
				.image(R.drawable.callcontact)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

		// Closing slide with a title and image only, and no description.
		addSlide(new SimpleSlide.Builder()
				.title("Ready?")
				.image(R.drawable.sigmamobile)
				.background(R.color.colorSideMenuSelectedItem)
				.backgroundDark(R.color.colorToolbar)
				.build());

	}
}
