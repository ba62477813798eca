/*
 * Turns the stored pref_theme_id into theme styles, dialog styles and primary colors, and supplies
 * fixed ARGB overlay colors. Every lookup reads the preference on each call with default -26624.
 * That default matches no case and so gets the Orange fallback, as does any unknown id. The four
 * switch methods share the same fourteen ids, so a new theme must be added to all of them. The
 * pref_night_mode flag read by isNightMode picks the dark style in getThemeStyle and the colors in
 * getSecondaryColor.
 */
package com.privania.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.privania.android.R;
import com.privania.android.utils.SettingsStore;

/**
 * Selects theme styles and colors based on the stored theme preference.
 * Theme ids are the ARGB values of the theme's primary color.
 */
public class ThemeHelper {

    /**
     * Returns a full-screen style resource: the id selects the color family and night mode chooses
     * the _Dark or plain variant. For example, -1762269 with night mode on yields
     * Theme_Privania_Red_Dark.
     */
    public static int getThemeStyle(Context context) {
        int themeId = SettingsStore.getInt(context, "pref_theme_id", -26624);
        boolean nightMode = isNightMode(context);
        
        // Ids are compared exactly. Every id written by AppUpgrader.migrateThemeId except -26624
        // has its own case here.
        switch (themeId) {
            case -1762269: {
                return (nightMode ? R.style.Theme_Privania_Red_Dark : R.style.Theme_Privania_Red);
            }
            case -1499549: 
            	return (nightMode ? R.style.Theme_Privania_Pink_Dark : R.style.Theme_Privania_Pink);
            case -6543440:
                return (nightMode ? R.style.Theme_Privania_Purple_Dark : R.style.Theme_Privania_Purple);
            case -10011977:
                return (nightMode ? R.style.Theme_Privania_DeepPurple_Dark : R.style.Theme_Privania_DeepPurple);
            case -12627531: 
            	return (nightMode ? R.style.Theme_Privania_Indigo_Dark : R.style.Theme_Privania_Indigo);
            case -11110404:
                return (nightMode ? R.style.Theme_Privania_Blue_Dark : R.style.Theme_Privania_Blue);
            case -16537100 :
            	return (nightMode ? R.style.Theme_Privania_LightBlue_Dark : R.style.Theme_Privania_LightBlue);
            case -16728876: 
            	return (nightMode ? R.style.Theme_Privania_Cyan_Dark : R.style.Theme_Privania_Cyan);
            case -16738680: 
            	return (nightMode ? R.style.Theme_Privania_Teal_Dark : R.style.Theme_Privania_Teal);
            case -14312668:
                return (nightMode ? R.style.Theme_Privania_Green_Dark : R.style.Theme_Privania_Green);
            case -7617718 :
            	return (nightMode ? R.style.Theme_Privania_LightGreen_Dark : R.style.Theme_Privania_LightGreen);
            case -3285959: 
            	return (nightMode ? R.style.Theme_Privania_Lime_Dark : R.style.Theme_Privania_Lime);
            case -19712:
            	return (nightMode ? R.style.Theme_Privania_Amber_Dark : R.style.Theme_Privania_Amber);
            case -43230:
                return (nightMode ? R.style.Theme_Privania_DeepOrange_Dark : R.style.Theme_Privania_DeepOrange);
            default: {
                return (nightMode ? R.style.Theme_Privania_Orange_Dark : R.style.Theme_Privania_Orange);
            }
        }
    }
    
    /**
     * Unlike getThemeStyle, dialogs have no night-mode variant, so the id alone picks the style.
     */
    public static int getDialogThemeStyle(Context context) {
    	int themeId = SettingsStore.getInt(context, "pref_theme_id", -26624);
    	switch(themeId) {
    		case -1762269:
    			return R.style.Theme_Privania_Dialog_Red;
    		case -1499549:
    			return R.style.Theme_Privania_Dialog_Pink;
    		case -6543440:
    			return R.style.Theme_Privania_Dialog_Purple;
    		case -10011977:
    			return R.style.Theme_Privania_Dialog_DeepPurple;
    		case -12627531:
    			return R.style.Theme_Privania_Dialog_Indigo;
    		case -11110404:
    			return R.style.Theme_Privania_Dialog_Blue;
    		case -16537100:
    			return R.style.Theme_Privania_Dialog_LightBlue;
    		case -16728876:
    			return R.style.Theme_Privania_Dialog_Cyan;
    		case -16738680:
    			return R.style.Theme_Privania_Dialog_Teal;
    		case -14312668:
    			return R.style.Theme_Privania_Dialog_Green;
    		case -7617718:
    			return R.style.Theme_Privania_Dialog_LightGreen;
    		case -3285959:
    			return R.style.Theme_Privania_Dialog_Lime;
    		case -19712:
    			return R.style.Theme_Privania_Dialog_Amber;
    		case -43230:
    			return R.style.Theme_Privania_Dialog_DeepOrange;
    		default:
    			return R.style.Theme_Privania_Dialog_Orange;
    	}
    }

    /**
     * The mask keeps the RGB bits and ANDs the alpha with 0x30, so an opaque color (alpha 0xFF)
     * comes out at alpha 0x30, about 19% opacity. For example, 0xFF123456 becomes 0x30123456.
     */
    public static int getPrimaryColorTranslucent(Context context) {
        int mask = 0x30ffffff;
        int themeId = SettingsStore.getInt(context, "pref_theme_id", -26624);
        Resources resources = context.getResources();
        switch (themeId) {
            case -1762269: {
                return resources.getColor(R.color.material_red_500) & mask;
            }
            case -1499549: {
            	return resources.getColor(R.color.material_pink_500) & mask;
            }
            case -11110404:
                return resources.getColor(R.color.material_blue_500) & mask;
            case -14312668:
                return resources.getColor(R.color.material_green_500) & mask;
            case -3285959: {
            	return resources.getColor(R.color.material_lime_500) & mask;
            }
            case -43230:
                return resources.getColor(R.color.material_deep_orange_500) & mask;
            case -6543440:
                return resources.getColor(R.color.material_purple_500) & mask;
            case -10011977:
                return resources.getColor(R.color.material_deep_purple_500) & mask;
            case -12627531: 
                return resources.getColor(R.color.material_indigo_500) & mask;
            case -16537100:
            	return resources.getColor(R.color.material_light_blue_500) & mask;
            case -16728876: 
            	return resources.getColor(R.color.material_cyan_500) & mask;
            case -7617718: 
            	return resources.getColor(R.color.material_light_green_500) & mask;
            case -16738680:
            	return resources.getColor(R.color.material_teal_500) & mask;
            case -19712:
            	return resources.getColor(R.color.material_amber_500) & mask;
            default:
            	return resources.getColor(R.color.material_orange_500) & mask;
        }
    }
    
    /**
     * Opaque counterpart of getPrimaryColorTranslucent with the same id-to-color table, returning
     * the 500-shade color resource unchanged.
     */
    public static int getPrimaryColor(Context context) {
        int themeId = SettingsStore.getInt(context, "pref_theme_id", -26624);
        Resources resources = context.getResources();
        switch (themeId) {
	        case -1762269: {
	            return resources.getColor(R.color.material_red_500);
	        }
	        case -1499549: {
	        	return resources.getColor(R.color.material_pink_500);
	        }
	        case -11110404:
	            return resources.getColor(R.color.material_blue_500);
	        case -14312668:
	            return resources.getColor(R.color.material_green_500);
	        case -3285959: {
	        	return resources.getColor(R.color.material_lime_500);
	        }
	        case -43230:
	            return resources.getColor(R.color.material_deep_orange_500);
	        case -6543440:
	            return resources.getColor(R.color.material_purple_500);
	        case -10011977:
	            return resources.getColor(R.color.material_deep_purple_500);
	        case -12627531: 
	            return resources.getColor(R.color.material_indigo_500);
	        case -16537100:
	        	return resources.getColor(R.color.material_light_blue_500);
	        case -16728876: 
	        	return resources.getColor(R.color.material_cyan_500);
	        case -7617718: 
	        	return resources.getColor(R.color.material_light_green_500);
	        case -16738680:
	        	return resources.getColor(R.color.material_teal_500);
	        case -19712:
	        	return resources.getColor(R.color.material_amber_500);
	        default:
	        	return resources.getColor(R.color.material_orange_500);
        }
    }
    
    /**
     * Defaults to day mode when the flag has never been saved.
     */
    public static boolean isNightMode(Context context) {
        return SettingsStore.getBoolean2(context, "pref_night_mode", false);
    }

    /**
     * Passes true, so the result is 0xB2ffffff.
     */
    public static int getForegroundColor(Context context) {
    	return ThemeHelper.getForegroundColorFor(context, true);
    }
    
    /**
     * Both results are white and only the alpha differs: 0xB2 (178 of 255, about 70%) when dark is
     * true, 0x50 (80 of 255, about 31%) otherwise.
     */
    public static int getForegroundColorFor(Context context, boolean dark) {   
    	if (dark)
    		return 0xB2ffffff;
        else
            return 0x50ffffff;
    }
    
    /**
     * Uses the primary variant, giving 0xB2ffffff at night and 0x89000000 by day.
     */
    public static int getDefaultSecondaryColor(Context context) {
        return ThemeHelper.getSecondaryColor(context, true);
    }

    /**
     * Picks one of four fixed colors. The primary variant uses white at alpha 0xB2 in night mode
     * or black at alpha 0x89 (137 of 255, about 54%) by day. The other variant uses white or black
     * at alpha 0x30, the same alpha the translucent primary-color mask gives an opaque color.
     */
    public static int getSecondaryColor(Context context, boolean primaryVariant) {
        if (primaryVariant) {
            if (isNightMode(context)) {
                return 0xB2ffffff;
            }
            else { // Day Mode
                return 0x89000000;
            }
        }
        else {
            if (isNightMode(context)) {
                return 0x30ffffff;
            }
            else { // Day Mode
                return 0x30000000;
            }
        }
    }
}
