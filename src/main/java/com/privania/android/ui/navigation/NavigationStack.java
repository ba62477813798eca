package com.privania.android.ui.navigation;

import java.util.ArrayList;

import com.privania.android.ui.content.ContentView;

/**
 * Pair component that pairs two content view references to one.
 * Operations will be done on both arrays at the same time.
 */
public class NavigationStack {

	final ArrayList primaryItems;
	final ArrayList secondaryItems;
    
    /**
     * Constructor.
     */
	public NavigationStack() {
		primaryItems = new ArrayList();
		secondaryItems = new ArrayList();
	}
	
	/**
	 * Push a new reference to the list.
	 * The secondary value can be null.
	 * 
	 * @param primary - The primary reference
	 * @param secondary - The secondary reference
	 * 
	 * @throws IllegalArgumentException - If primary content is null
	 */
	public void push(ContentView primary, ContentView secondary) {
		if(primary == null) {
			throw new IllegalArgumentException("Primary content nem lehet null");
		}
		
		primaryItems.add(primary.toContentReference());
		secondaryItems.add((secondary == null ? new NavigationEntry(null, null) : secondary.toContentReference()));
	}
	
	public void clear() {
		if(primaryItems != null) {
			primaryItems.clear();
		}
		
		if(secondaryItems != null) {
			secondaryItems.clear();
		}
	}
	
	/**
	 * Get the top history index number.
	 * 
	 * @return The top navigation been pushed previously
	 */
	public int getTopIndex() {
		return primaryItems.size() - 1;
	}
	
	/**
	 * Seek navigation history for a custom {@link ContentView}.
	 * If the history contains such then returns it's index. Otherwise it returns
	 * -1.
	 * 
	 * @param view - The content view reference to seek
	 * 
	 * @return The index of the entry or -1 if was not found
	 */
	public int indexOf(ContentView view) {
		for(int i = 0, size = primaryItems.size(); i < size; i++) {
			final NavigationEntry entry = (NavigationEntry)primaryItems.get(i);
			if(view.matchesArguments(entry.getContent(), entry.getArgs())) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Truncates the history to the position of index. It will delete
	 * navigations places above index.
	 * 
	 * @param index - The index to truncate to
	 */
	public void truncateTo(int index) {
		if(index < 0) {
			return;
		}
		
		for(int i = primaryItems.size() - 1; i > index; i--) {
			primaryItems.remove(i);
		}
		
		for(int i = secondaryItems.size() - 1; i > index; i--) {
			secondaryItems.remove(i);
		}
	}
	
	public NavigationEntry popPrimary() {
		if(primaryItems == null || primaryItems.size() <= 0) {
			return null;
		}
		
		return (NavigationEntry)primaryItems.remove(primaryItems.size() - 1);
	}
	
	public NavigationEntry popSecondary() {
		if(secondaryItems == null || secondaryItems.size() <= 0) {
			return null;
		}
		
		return (NavigationEntry)secondaryItems.remove(secondaryItems.size() - 1);
	}
	
}
