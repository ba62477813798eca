/*
 * Base dialog that inflates the shared dialog_frame layout and fills its title and body from
 * fields set through the constructor or setters. onCreate picks a dialog style from the app's
 * current theme. onCreateView then decides which title and which kind of body to show, so the
 * fields must be set before the view is built. Subclasses override onCreateView, call this version
 * first, and add their own controls to the returned frame.
 */
package com.privania.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.privania.android.R;
import com.privania.android.util.ThemeHelper;

/**
 * The two-argument constructor stores values in fields, not in fragment arguments. An instance the
 * system re-creates through the no-argument constructor starts without them.
 */
@SuppressLint("ValidFragment")
public class DialogBaseFragment extends SherlockDialogFragment {

    protected Activity mHostActivity;

    /**
     * 0 means no resource. A set resource id takes priority over the string title in onCreateView.
     */
    private int mTitleResourceId = 0;
    private String mTitle;

    private int mContentLayoutResourceId = 0;
    private String mContentText;


    public DialogBaseFragment() {
        super();
    }


    public DialogBaseFragment(int titleResourceId, int contentLayoutResourceId) {
        super();

        mTitleResourceId = titleResourceId;
        mContentLayoutResourceId = contentLayoutResourceId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper themeHelper = new ThemeHelper(this.getActivity());
        int themeId = themeHelper.getCurrentTheme();

        int themeResId;

        // theme ids come either as a color value or as an index
        switch (themeId) {
            case -16737844:
            case 2:
                themeResId = R.style.Theme_Privania_Dialog_Blue;
                break;

            case -6736948:
            case 3:
                themeResId = R.style.Theme_Privania_Dialog_Purple;
                break;

            case -3407872:
            case 5:
                themeResId = R.style.Theme_Privania_Dialog_Red;
                break;

            case -10053376:
            case 4:
                themeResId = R.style.Theme_Privania_Dialog_Green;
                break;

            // Any id not listed above gets the orange dialog theme.
            default:
                themeResId = R.style.Theme_Privania_Dialog_Orange;
        }

        // No window title is drawn, because dialog_frame has its own title label.
        setStyle(STYLE_NO_TITLE, themeResId);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mHostActivity = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.mHostActivity = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_frame, container, false);

        TextView titleLabel = (TextView) rootView.findViewById(R.id.dialogTitle);

        // The title comes from the resource id first, then from a non-empty string. With neither,
        // the label is cleared and set to GONE so it takes no space.
        if (mTitleResourceId != 0) {
            titleLabel.setText(mTitleResourceId);
        } else if (!TextUtils.isEmpty(mTitle)) {
            titleLabel.setText(mTitle);
        } else {
            // no title property set
            titleLabel.setText("");
            titleLabel.setVisibility(View.GONE);
        }

        FrameLayout contentLayout = (FrameLayout) rootView.findViewById(R.id.dialogContent);
        TextView contentText = (TextView) rootView.findViewById(R.id.dialogText);

        // A custom layout wins over text, so with both set only the layout shows. With neither,
        // both areas are hidden and the dialog holds just the title.
        if (mContentLayoutResourceId != 0) {
            View contentView = inflater.inflate(mContentLayoutResourceId, null, false);
            contentLayout.addView(contentView);

            contentLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mContentText)) {
                contentText.setText(mContentText);

                contentText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        }

        return rootView;
    }


    /**
     * Read only in onCreateView, so it takes effect only if called before the view is created.
     */
    public final void setTitle(final int titleResourceId) {
        mTitleResourceId = titleResourceId;
    }


    public final void setTitle(final String title) {
        mTitle = title;
    }


    public final void setContentLayout(final int contentLayoutResourceId) {
        mContentLayoutResourceId = contentLayoutResourceId;
    }


    public final void setContent(final String text) {
        mContentText = text;
    }

}
