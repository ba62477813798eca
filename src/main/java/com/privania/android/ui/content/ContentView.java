package com.privania.android.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.R;
import com.privania.android.ui.analysis.TournamentAnalysisFragment;
import com.privania.android.ui.navigation.NavigationEntry;

/**
 * A Privania tartalmi megjelenítőinek absztrakt alaposztálya.
 *
 * A {@link #load(android.os.Bundle)} sorrendben meghívja az {@link #onPrepare(android.os.Bundle)},
 * {@link #onInitViews()}, {@link #onRestore(android.os.Bundle)}, {@link #onCreate(android.os.Bundle)}
 * és {@link #onStart()} metódusokat; utóbbi alapértelmezetten megjeleníti a tartalmat.
 */
public abstract class ContentView {

    protected final Context context;
    protected final ImageLoader imageLoader;
    protected int viewId = -1;
    protected Bundle extras;
    protected ContentType contentType;
    protected View rootView;
    protected boolean detached = false;
    protected Toolbar secondaryToolbar;

    public ContentView(final Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Előkészíti a megjelenitő View-t.
     *
     * Alapértelmezés: a {@link #showProgress()} meghívása.
     *
     * @param args      Argumentum csomag
     */
    public void onPrepare(final Bundle args) {
        showProgress();
    }

    /**
     * Refreshelés.
     *
     * Meghívja a {@link #clearContent()} metódust.
     */
    public void refresh() {
        clearContent();
    }

    /**
     * A jelenlegi tartalom törlése.
     *
     * Betöltési állapotot mutat, levált állapotba kerül, és kiüríti a tartalom konténert.
     */
    public void clearContent() {
        showProgress();
        markDetached();
        View root = getRootView();
        if (root != null) {
            ViewGroup boxer = (ViewGroup) root.findViewById(R.id.block_content_container);
            removeChildViews(boxer);
        }
    }

    /**
     * Betöltés.
     *
     * Sorban meghívja az inicializáló lépéseket, majd az {@link #onStart()} metódust.
     *
     * @param args          Argumentum csomag
     */
    public final void load(final Bundle args) {
        onPrepare(args);
        onInitViews();
        onRestore(args);
        onCreate(args);
        onStart();
    }

    /**
     * Grafikus felületi változók inicializációja.
     */
    public void onInitViews() {}

    /**
     * Korai inicializáció.
     *
     * @param args          Az argumentum csomag
     */
    public void onRestore(final Bundle args) {}

    /**
     * Kései inicializáció, az {@link #onRestore(android.os.Bundle)} után.
     *
     * @param args          Az argumentum csomag
     */
    public void onCreate(final Bundle args) {}

    /**
     * Indítás.
     *
     * Ez történik a tartalom indításakor.
     * Az alapértelmezett metódus meghívja a {@link #showContent()} metódust, ami a megjelenítéshez szükséges beállításokat
     * megcsinálja.
     */
    public void onStart() {
        showContent();
    }

    /**
     * Leállítás.
     *
     * Ha valamilyen futó folyamatot érdemes leállítani, akkor használjuk ezt a metódust.
     */
    public void onStop() {}

    /**
     * Állapot mentése.
     *
     * Alapértelmezetten a {@link #getSavedPosition()} értékét menti "cur_item" kulccsal, ha az nem negatív.
     *
     * @param args          A cél csomag objektuma
     */
    public void saveState(final Bundle args){
        final int savedIndex = getSavedPosition();
        if (savedIndex >= 0) {
            args.putInt("cur_item", savedIndex);
        }
    }

    /**
     * Végelegesítő metódus.
     */
    public void onDestroy() {
    }

    /**
     * Hiba megjelenítése.
     *
     * Elrejti a betöltést jelző és a tartalom konténert, majd megjeleníti a hibaüzenetet.
     *
     * @param resId             A hibaüzenet string erőforrás azonosítója
     */
    protected void showError(final int resId) {
        if (!isDetached()) {
            View rootView = getRootView();
            rootView.findViewById(R.id.block_progress_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_content_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_nocontent_container).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.nocontent_text)).setText(resId);
        }
    }

    /**
     * Betöltési állapot megjelenítése.
     *
     * A tartalom és üres tartalom konténerek elrejtése, majd a betöltést jelző konténer megjelenítése.
     *
     */
    protected void showProgress() {
        if (!isDetached()) {
            View rootView = getRootView();
            rootView.findViewById(R.id.block_content_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_nocontent_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_progress_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tartalom megjelenítése.
     *
     * Eltűnteti a betöltést jelző és az üres tartalom konténert, és megjeleníti magát a tartalmat.
     *
     */
    protected void showContent() {
        if (!isDetached()) {
            View rootView = getRootView();
            rootView.findViewById(R.id.block_nocontent_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_progress_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.block_content_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A ContentView azonosító {@link #contentType} értékének beállítására szolgál.
     */
    protected final void setContentType(final ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * A tartlom típus
     * @return          A {@link com.privania.android.ui.content.ContentType} elem, amely a contentViewt azonosítja
     */
    public final ContentType getContentType() {
        return contentType;
    }

    /**
     * A tartalom egyedi int azonosítója.
     * @return          int érték, amely a tartalmat azonosítja
     */
    public final int getContentTypeId() {
        return contentType.getCode();
    }

    /**
     * Alapértelmezett tartalom cím erőforrás azonosítója; a {@link #getTitle()} ezt oldja fel.
     */
    public int getTitleResId() { return R.string.privania; }

    /**
     * A tartalom címe
     * @return          A cím, amit megjelenít
     */
    public String getTitle() {
        if (context == null) {
            return null;
        }

        final Resources res = context.getResources();
        return res.getString(getTitleResId());
    }

    protected int getSavedPosition() {
        return -1;
    }

    protected int getSavedItem() {
        return getIntExtra("cur_item", -1);
    }

    /**
     * Van-e másodlagos eszköztár panel.
     *
     * @return true ha rendelkezik vele, egyébként false
     */
    public boolean hasSecondaryPanel() {
        return getRootView() != null && getRootView().findViewById(R.id.toolbar_secondary_panel) != null;
    }

    /**
     * A kiegészítő panel View-ja, amennyiben van.
     */
    public Toolbar getSecondaryToolbar() {
        if (hasSecondaryPanel()) {
            if (secondaryToolbar == null) {
                secondaryToolbar = (Toolbar) getRootView().findViewById(R.id.toolbar_secondary_panel);
            }
        }
        return secondaryToolbar;
    }

    public int getRequestCode() {
        return -1;
    }

    public final NavigationEntry toContentReference() {
        final Bundle consArgs = new Bundle();
        saveState(consArgs);

        return new NavigationEntry(getContentType(), consArgs);
    }

    protected final View getRootView() {
        if (rootView == null) {
            rootView =((Activity)context).findViewById(viewId);
        }

        if (rootView == null) {
            throw new RuntimeException("Nincs meg a view root!");
        }

        return rootView;
    }

    public String getSubtitle() { return null; }

    public final void markDetached() {
        this.detached = true;
    }

    public final boolean isDetached() {
        return detached;
    }

    public final void setViewId(int viewId) {
        this.viewId = viewId;
        getRootView();
    }

    public final void setExtras(final Bundle extras) {
        this.extras = extras;
        if (this.extras == null) {
            this.extras = new Bundle();
        }
    }

    public final Bundle getExtras() {
        return extras;
    }

    protected int getIntExtra(final String key, final int def) {
        return extras.getInt(key, def);
    }

    protected String getStringExtra(final String key, final String def) {
        String retVal = extras.getString(key);
        return retVal  != null ? retVal : def;
    }

    protected void putIntExtra(final String name, final int value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(name, value);
    }

    protected void putBooleanExtra(final String name, final boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putBoolean(name, value);
    }

    protected void putStringExtra(final String name, final String value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(name, value);
    }

    public boolean matchesArguments(final ContentType type, final Bundle args) {
        return getContentTypeId() == type.getCode();
    }

    /**
     * ContentView létrehozása tartalom típus alapján, üres argumentum csomaggal.
     *
     * @param context          A kontextus
     * @param type            A tartalom típusa
     */
    public static ContentView createFromType(final Context context, final ContentType type) {
        final ContentView retVal;
        switch (type) {
            case UNKNOWN:
                retVal = new EmptyScreen(context);
                break;
            case EVENT:
                retVal = new EventContentView(context);
                break;
            case EVENTS:
                retVal = new EventsScreen(context);
                break;
            case EVENTS_TODAY:
                retVal = new TodayEventsScreen(context);
                break;
            case NEWS:
                retVal = new NewsScreen(context);
                break;
            case NEWS_ITEM:
                retVal = new ArticleScreen(context);
                break;
            case TEAM:
                retVal = new TeamScreen(context);
                break;
            case TOURNAMENT:
                retVal = new TournamentScreen(context);
                break;
            case LOADING:
                retVal = new LoadingScreen(context);
                break;
            case PRO_ANAL_TOURNAMENT:
                retVal = new TournamentAnalysisFragment(context);
                break;
            default:
                throw new IllegalArgumentException("Ismeretlen Content típus");
        }

		retVal.setExtras(new Bundle());

        return retVal;
    }


    /**
     * ContentView létrehozása tartalom azonosító alapján, a megadott argumentum csomaggal.
     *
     * @param context           A kontextus
     * @param id                A tartalom azonosítója
     * @param args              Argumentumcsomag
     */
    public static ContentView createFromId(final Context context, final int id, final Bundle args) {
        final ContentType type = ContentType.fromCode(id);
        final ContentView retVal = createFromType(context, type);
        retVal.setExtras(args);

        return retVal;
    }

    public static ContentView createFromReference(final Context context, final NavigationEntry reference) {
        if (reference.getContent() != null && reference.getArgs() != null) {
            return createFromId(context, reference.getContentId(), reference.getArgs());
        } else {
            return createFromType(context, ContentType.UNKNOWN);
        }
    }

    protected ViewGroup getContentContainer() {
        View root = getRootView();
        ViewGroup grouper = (ViewGroup) root.findViewById(R.id.block_content_container);
        if (grouper == null) {
            throw new Resources.NotFoundException("Hiányzik a content container [R.id.secondary_content_container]");
        }

        removeChildViews(grouper);

        return grouper;
    }

    private void removeChildViews(ViewGroup grouper) {
        if (grouper != null && grouper.getChildCount() > 0) {
            final int count = grouper.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = grouper.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.GONE);
                }
            }

            grouper.removeAllViews();
        }
    }
}
