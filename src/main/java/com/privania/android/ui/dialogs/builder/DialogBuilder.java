package com.privania.android.ui.dialogs.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

/**
 * Main builder class for custom dialogs.
 * Use the builder to create dialogs of application context.
 */
public class DialogBuilder {

	// Members
    private final Context context;
    private final DialogParams params;
    
    /**
     * Constructor
     * @param context - The context of dialog
     */
    public DialogBuilder(Context context) {
        this.context = context;
        this.params = new DialogParams();
    }

    /**
     * Sets dialog title by string resource id.
     * @param titleRes - The resource id of the title string
     * @return this builder
     */
    public DialogBuilder setTitleRes(int titleRes) {
        this.params.title = context.getString(titleRes);
        return this;
    }
    
    public DialogBuilder setSelectedIndex(int selectedIndex) {
    	this.params.selectedIndex = selectedIndex;
    	return this;
    }
    
    /**
     * Sets dialog message.
     * @param message - The text of dialog message
     * @return this builder
     */
    public DialogBuilder setMessage(CharSequence message) {
        this.params.message = message;
        return this;
    }
    
    /**
     * Sets dialog message by string resource id.
     * @param messageRes - The resource id of the message string
     * @return this builder
     */
    public DialogBuilder setMessageRes(int messageRes) {
        this.params.message = context.getString(messageRes);
        return this;
    }
    
    /**
     * Sets dialog icon resource id.
     * @param iconRes - The resource id of the icon
     * @return this builder
     */
    public DialogBuilder setIconRes(int iconRes) {
    	this.params.iconRes = iconRes;
    	return this;
    }
           
    public DialogBuilder setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.buttons.put(whichButton, new DialogButton(text, listener));
        return this;
    }
    
    public DialogBuilder setButtonRes(int whichButton, int textRes, DialogInterface.OnClickListener listener) {
        this.params.buttons.put(whichButton, new DialogButton(context.getString(textRes), listener));
        return this;
    }
    
    /**
     * Sets whether the dialog should dismiss after a selection is made.
     * @param dismissable - Flag of dismiss
     * @return this builder
     */
    public DialogBuilder setDismissable(boolean dismissable) {
    	this.params.dismissable = dismissable;
    	return this;
    }
    
    /**
     * Sets whether the dialog is cancelable or not.  Default is true.
     * @param cancelable - Flag of cancelable
     * @return this builder
     */
    public DialogBuilder setCancelable(boolean cancelable) {
    	this.params.cancelable = cancelable;
    	return this;
    }
    
    /**
     * Sets whether the dialog is canceled when touched outside the window's
     * bounds.
     * @param cancelTouchOutside - Flag of cancel on touch outside
     * @return this builder
     */
    public DialogBuilder setTouchOutside(boolean cancelTouchOutside) {
    	this.params.touchOutside = cancelTouchOutside;
    	return this;
    }
    
    /**
     * Sets the style of the dialog.
     * For example, material dark or light.
     * @param style - The style value of the dialog
     * @return this builder
     */
    public DialogBuilder setStyle(ThemeStyle style) {
    	this.params.style = style;
    	if(this.params.itemListener != null) {
    		this.params.getItemListener().onButtonAdded(style, params.selectedIndex);
    	}
    	return this;
    }
    
    /**
     * Returns the dialog parameters. If neither an item listener nor any
     * button was set, an OK button is added.
     */
    public DialogParams build() {
    	if(this.params.getItemListener() == null && this.params.getButtonCount() == 0) {
    		setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DismissClickListener(this));
    	}
    	return this.params;
    }
    
    public DialogParams show(FragmentManager fragmentManager, String tag) {
    	build();
    	this.params.show(fragmentManager, tag);
    	return params;
    }
    
    public DialogParams show(FragmentManager fragmentManager) {
    	return show(fragmentManager, null);
    }
    
}
