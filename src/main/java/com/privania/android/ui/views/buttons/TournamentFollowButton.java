/*
 * A follow button bound to a tournament id, stored as sp_tid. saveFollowStatus writes the user's
 * follow state for that tournament, records a popularity row when fromWizard is set, and hands
 * completion to TournamentFollowSaveCallback. It mirrors TeamFollowButton except that no team list
 * is refreshed afterwards.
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
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.DbQuery;
import com.privania.android.utils.AppUtils;

public class TournamentFollowButton extends BaseFollowButton
{
    private int tournamentId;
    private boolean fromWizard = false;

    public TournamentFollowButton(Context context) {
        super(context);
    }

    public TournamentFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the three-argument constructor reads attribute index 0; otherwise tournamentId stays 0
     * until setTournamentId, and both 0 and the -1 default fail hasValidId.
     */
    public TournamentFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttributes.TournamentFollowButton, defStyle, 0);
        try
        {
            setTournamentId(a.getInt(0, -1));
        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean hasValidId() { return getTournamentId() > 0; }

    @Override
    protected void saveFollowStatus()
    {
        ContentValues values = new ContentValues();
        
        int uid = SessionManager.getInstance().getUid();

        values.put("uid", uid);
        values.put("sp_tid", getTournamentId());
        // Unchecked after being followed gives -1, unchecked and never followed gives 0, checked
        // gives 1.
        values.put("following_status", isChecked() ? 1 : wasFollowed() ? -1 : 0);
        values.put("sync", 3);

        // The popularity insert is issued before the follow save and runs on every save while
        // fromWizard is true, unfollows included.
        if(fromWizard)
            recordTournamentFollow();

        DbQuery userScoreQuery = new DbQuery(Privania.getContentResolver2(), new TournamentFollowSaveCallback(this));
        userScoreQuery.save(UserFollowTournamentsTable.userTournamentsUri(String.valueOf(uid)), values);
    }

    public void setTournamentId(int tournamentId) {
        this.tournamentId = tournamentId;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public void setFromWizard(boolean fromWizard) { this.fromWizard = fromWizard; }

    private void recordTournamentFollow()
    {
        // The row inserted into the popular table holds the object type, its id, the country code
        // from AppUtils and a popular flag of 1.
        ContentValues values1 = new ContentValues();
        values1.put("object", "tournament");
        values1.put("object_id", getTournamentId());
        values1.put("country_code", AppUtils.getCountryCode(Privania.getAppContext()));
        values1.put("popular", 1);

        DbQuery questionQuery = new DbQuery(Privania.getContentResolver2(), null);
        questionQuery.insert(0, null, PopularContract.getPopularUri(), values1);
    }
}
