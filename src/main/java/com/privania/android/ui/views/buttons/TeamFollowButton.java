/*
 * A follow button bound to a team id, kept through setPid and getPid. saveFollowStatus stores the
 * user's follow state for that team, and when fromWizard is set it also inserts a popularity row.
 * TeamFollowSaveCallback reads tournamentId after the save to refresh that tournament's team list,
 * so setTournamentId must be called before saving for the refresh to happen.
 */
package com.privania.android.ui.views.buttons;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.StyleableAttributes;
import com.privania.android.database.tables.PopularContract;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.db.DbQuery;
import com.privania.android.utils.AppUtils;

public class TeamFollowButton extends BaseFollowButton
{
    private int teamId;
    private boolean fromWizard = false;
    /**
     * Package-private so TeamFollowSaveCallback can read it; at 0 or below no refresh is sent.
     */
    int tournamentId;


    public TeamFollowButton(Context context) {
        super(context);
    }

    public TeamFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor reads the team id; a missing attribute gives -1, which hasValidId
     * treats as no team.
     */
    public TeamFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttributes.TeamFollowButton, defStyle, 0);
        try
        {
            setPid(a.getInt(0, -1));

        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean hasValidId() { return getPid() > 0; }

    public void setPid(int pid)
    {
        teamId = pid;
    }

    public int getPid()
    {
        return teamId;
    }

    public void setTournamentId(int tid)
    {
        tournamentId = tid;
    }

    public void setFromWizard(boolean fromWizard) {this.fromWizard = fromWizard;}

    @Override
    protected void saveFollowStatus()
    {
        ContentValues values = new ContentValues();

        int uid = SessionManager.getInstance().getUid();

        values.put("uid", uid);
        values.put("pid", getPid());
        // Three states: 1 when checked, -1 when unchecked but wasFollowed is true, else 0.
        values.put("following_status", isChecked() ? 1 : wasFollowed() ? -1 : 0);
        values.put("sync", 3);

        if(fromWizard)
            recordTeamFollow();

        DbQuery userScoreQuery = new DbQuery(Privania.getContentResolver2(), new TeamFollowSaveCallback(this));
        userScoreQuery.save(UserFollowTeamsTable.userTeamsUri(String.valueOf(uid)), values);
    }

    private void recordTeamFollow()
    {
        // Marks the team as popular for the device's country code; no callback is passed, so
        // nothing reacts when this insert finishes.
        ContentValues values1 = new ContentValues();
        values1.put("object", "team");
        values1.put("object_id", getPid());
        values1.put("country_code", AppUtils.getCountryCode(Privania.getAppContext()));
        values1.put("popular", 1);

        DbQuery questionQuery = new DbQuery(Privania.getContentResolver2(), null);
        questionQuery.insert(0, null, PopularContract.getPopularUri(), values1);
    }
}
