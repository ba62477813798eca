/*
 * Base wizard-page fragment that inflates the layout a subclass names, then, once the activity
 * exists, reads the user's country code and fills the page's title and help text from subclass
 * hooks. If the layout contains a wizardPageContent container, that container is handed to
 * generateContent so the subclass can add its own views. Subclasses supply the layout, title and
 * text; the views they name are all optional.
 */
package com.privania.android.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.privania.android.R;
import com.privania.android.util.Helpers;

abstract public class WizardPageAbstract extends SherlockFragment {
	protected String mUserCountryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		if (savedInstanceState == null) {
			@SuppressWarnings("unused")
			Bundle extras = getArguments();
		}	
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    // attachToRoot is false because the fragment manager attaches the returned view to the
	    // container itself.
	    View view = inflater.inflate(getWizardPageLayout(), container, false);

	    return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Main page text and title

		mUserCountryCode = Helpers.getCountryCode(this.getActivity());
		
		// The views are looked up here rather than in onCreateView, so the title and text hooks
		// run after the activity is attached and mUserCountryCode is already set.
		View rootView = getView();
		
		if(rootView != null){
		TextView titleTextView = (TextView) rootView
				.findViewById(R.id.title);
		TextView helpTextView = (TextView) rootView
				.findViewById(R.id.helpText);
		
			// Each text view is optional; a layout without a title or helpText view skips that
			// step.
			if(titleTextView != null)
				titleTextView.setText(getTitle());
			
			if(helpTextView != null)
				helpTextView.setText(getText());
		}
		
		ViewGroup contentRoot = (ViewGroup) rootView
				.findViewById(R.id.wizardPageContent);
		if (contentRoot != null)
			generateContent(contentRoot);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	abstract protected String getTitle();
		
	abstract protected String getText();	
	
	abstract protected int getWizardPageLayout();

	/**
	 * Default does nothing; it is called only when the layout has a view with id
	 * wizardPageContent, which arrives as the root to fill.
	 */
	protected void generateContent(ViewGroup contentRootView){
		//  Override if page has specific content for main page
	}
	
}
