package com.privania.android.ui.navigation;

import android.os.Bundle;

import com.privania.android.ui.content.ContentType;

/**
 * Data container for individual navigation entry.
 * A navigation entry respresents a {@link com.privania.android.ui.content.ContentView} that has been
 * navigated to and has been pushed to history.
 */
public class NavigationEntry {

	private final ContentType content;
	private final Bundle args;
	
	/**
	 * Constructor.
	 * 
	 * @param content - The content type
	 * @param args - The arguments to open content with
	 */
	public NavigationEntry(ContentType content, Bundle args) {
		this.content = content;
		this.args = args;
	}
	
	public ContentType getContent() {
		return content;
	}
	
	public int getContentId() {
		return content.getCode();
	}
	
	public Bundle getArgs() {
		return this.args;
	}
	
}
