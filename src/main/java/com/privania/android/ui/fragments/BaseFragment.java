/*
 * Base class for list and detail fragments that show one of three panes (progress, empty, content)
 * and keep them in step with a RefreshStateHolder. On activity creation it can start a loader, and
 * its cursor result may trigger a fetch. A fetch first looks up a cache row keyed by the MD5 of
 * getRequestUri(). Only when that row is missing, expired or skipped does it send a signed Volley
 * GET, whose JSON reply is cached and handed to onDataReceived. Pull-to-refresh reruns the fetch
 * with the cache skipped, and the same class also handles option and secondary toolbar menus,
 * screen-view and request timing analytics, and header padding for pager layouts.
 */
package com.privania.android.ui.fragments;

import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.signing.SignatureType;
import com.privania.android.database.tables.CacheContract;
import com.privania.android.database.tables.CacheProjection;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.ApiError;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.services.TasksService;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.activities.OptionsActivity;
import com.privania.android.ui.views.pager.PagerScrollCallback;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.analytics.ElapsedTimer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Absztrakt alaposztály a tartalom-fragmentekhez.
 * Kezeli a töltés, az üres és a tartalom állapot nézeteit,
 * a lehúzással frissítést (<i>SwipeRefreshLayout.OnRefreshListener</i>),
 * a gyorstárazott API lekérdezéseket és a másodlagos toolbar menüjét.
 * <h5>Adatgyűjtés az API hálózatról</h5>
 * A lekérdezéshez a <i>getRequestUri()</i> metódust kell felülírni.
 */
public abstract class BaseFragment extends Fragment implements
		LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener, Response.ErrorListener, Response.Listener,
        DataCallback, ContentCallback, StateListener, PagerScrollCallback {

	/**
	 * Guard for addHeaderPadding, so the fake header and spacer height are applied only once per
	 * instance.
	 */
	private boolean headerAdded;
	/**
	 * The three panes switched by showProgress, showContent and showEmpty; bindViews sets them and
	 * onDestroy clears them.
	 */
	private View progressContainer;
	private ViewGroup contentContainer;
	private ViewGroup emptyContainer;
	/**
	 * Package-private so ContentRefreshRunnable and SecondaryRefreshRunnable can read them when
	 * their posted work runs.
	 */
	SwipeRefreshLayout emptySwipeRefresh;
	SwipeRefreshLayout contentSwipeRefresh;
	/**
	 * Holds the loaded, busy and pending flags; every state change calls back into onStateChanged
	 * while this fragment is attached as its listener.
	 */
	private RefreshStateHolder stateHelper;
	/**
	 * Fragment arguments merged with saved instance state, read by getIntPref, getBoolPref and
	 * getStringPref.
	 */
	private Bundle arguments;
	/**
	 * A fragment által elindított loaderek azonosítói.
	 * Segítségével elkerülhetővé válik, hogy a fragment számtalan
	 * cursorLoader objektuma maradjon észrevétlenül a háttérben.
	 */
	private final Map activeLoaders = new ConcurrentHashMap();
	/**
	 * Measures how long the fragment stays visible to the user; created on first visibility and
	 * restarted on later ones.
	 */
	private ElapsedTimer visibleAnalytics;
	/**
	 * Timing for the current API request; set to null once its timing is sent, so each request
	 * reports at most once.
	 */
	private ElapsedTimer requestAnalytics;

	/**
	 * Implementálja a {@link com.android.volley.Response.Listener} metódust.
	 * <b>Ne implementáld! Helyette használj {@link #onJsonResponse}!</b>
	 * @see #onJsonResponse(org.json.JSONObject)
	 */
    @Override
    public void onResponse(Object response) {
        // Any response object that is not a JSONObject fails here with a ClassCastException.
        onJsonResponse((JSONObject) response);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Loader results are expected to be Cursors; the cast fails for any other data type.
        this.onCursorLoaded(loader, (Cursor) data);
    }

    /**
	 * A fragment létrehozása.
	 * Beállítja az $arguments prop. értékét: a példány argumentumait (vagy egy üres Bundle-t),
	 * amelyekben a $savedInstanceState értékei felülírják a régieket.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When getArguments() is not null, the same Bundle object is used, so the putAll below
		// also writes the saved values into the fragment's own arguments.
		arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		// Saved values go in last, so a key present in both bundles keeps the saved value.
		if (savedInstanceState != null) {
			arguments.putAll(savedInstanceState);
		}
        // Only a positive menu resource enables the options menu; 0 or a negative value leaves it
        // off.
        if(getMenuRes() > 0) {
            this.setHasOptionsMenu(true);
        }
		// Created here so it exists before onActivityCreated attaches the listener and starts the
		// loader.
		stateHelper = new RefreshStateHolder(this);
	}

	/**
     * A {@link com.privania.android.ui.fragments.StateListener StateListener} kötelező metódusa.
     * Belső use-case ennek a {@link com.privania.android.ui.fragments.RefreshStateHolder RefreshStateHolder} helper class által.
     * Bármikor szüksége lehet a fragmentnek arra, hogy értesüljön az állapotváltozásokról,
     * ilyenkor a RefreshStateHolder connectálható a fragmenthez.
	 */
	@Override
    public void onStateChanged() {
		// Maps the two flags to panes: loaded and busy shows content with the spinner on, loaded
		// and idle shows content with it off, not loaded and busy shows the progress pane, and not
		// loaded and idle shows the empty pane. In both not-loaded cases the swipe spinner is
		// stopped.
		if (stateHelper.isLoaded()) {
			showContent();
			if (stateHelper.isBusy()) {
				setRefreshing(true);
			} else {
                setRefreshing(false);
            }
		} else {
			if (stateHelper.isBusy()) {
				showProgress();
			} else {
                showEmpty();
			}
            setRefreshing(false);
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses supply the layout through getLayoutRes; it must contain the container ids
		// that bindViews looks up.
		return inflater.inflate(getLayoutRes(), container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here because bindViews reads getView(), which is only set once onCreateView
        // has returned.
        bindViews();
    }

	/**
	 * Keresi a szükséges containerjeket.
	 */
	protected void bindViews() {
		// Each required container is checked in turn, so a layout without the expected ids fails
		// at once with a message instead of a later NullPointerException.
		View root = getView();
		if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
		progressContainer = root.findViewById(R.id.progress_container);
		if (progressContainer == null) {
            throw new IllegalStateException("Progress container view not found!");
        }

		// The content container id is also the id of a SwipeRefreshLayout, so this one view serves
		// as both the content pane and the content swipe layout.
		View v = root.findViewById(R.id.swipe_refresh_content_container);
		if (!(v instanceof ViewGroup)) {
            throw new RuntimeException(
					"Layout has view with id attribute 'android.R.id.content_container' " +
                            "that is not a ViewGroup class");
        }
		contentContainer = (ViewGroup) v;

		v = root.findViewById(R.id.swipe_refresh_empty_container);
		if (!(v instanceof ViewGroup)) {
            throw new RuntimeException(
					"Layout has view with id attribute 'android.R.id.swipe_refresh_empty_container' " +
                            "that is not a ViewGroup class");
        }
		emptyContainer = (ViewGroup) v;

		// A custom empty view replaces all children of empty_content_container; without one, only
		// the text of the emptyText view is set, and a layout without that view is skipped.
		View emptyView = createEmptyView();
		if (emptyView != null) {
			ViewGroup emptyContentContainer = (ViewGroup) emptyContainer
					.findViewById(R.id.empty_content_container);
			emptyContentContainer.removeAllViews();
			emptyContentContainer.addView(emptyView);
		} else {
			TextView emptyText = (TextView) emptyContainer.findViewById(R.id.emptyText);
			if (emptyText != null) {
                emptyText.setText(getEmptyText());
            }
		}

		int color1Progress;
		int color2Progress;
		int color3Progress;
		int color4Progress;
		// One TypedValue is reused, so each resource id is copied out right after its
		// resolveAttribute call, before the next call overwrites it.
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getActivity().getTheme();
		theme.resolveAttribute(R.attr.colorAnim1, typedValue, true);
		color1Progress = typedValue.resourceId;
		theme.resolveAttribute(R.attr.colorAnim2, typedValue, true);
		color2Progress = typedValue.resourceId;
		theme.resolveAttribute(R.attr.colorAnim3, typedValue, true);
		color3Progress = typedValue.resourceId;
		theme.resolveAttribute(R.attr.colorAnim4, typedValue, true);
		color4Progress = typedValue.resourceId;

		// View.findViewById also matches the view it is called on, so this returns
		// contentContainer itself, now typed as a SwipeRefreshLayout.
		contentSwipeRefresh = (SwipeRefreshLayout) contentContainer.findViewById(R.id.swipe_refresh_content_container);
		contentSwipeRefresh.setOnRefreshListener(this);
		// Both swipe layouts get the same four theme colors in the order 1, 4, 2, 3.
		contentSwipeRefresh.setColorScheme(color1Progress, color4Progress, color2Progress, color3Progress);

		// v still holds the empty container view, so the empty pane is its own SwipeRefreshLayout
		// too.
		emptySwipeRefresh = (SwipeRefreshLayout) v;
		emptySwipeRefresh.setOnRefreshListener(this);
		emptySwipeRefresh.setColorScheme(color1Progress, color4Progress, color2Progress, color3Progress);
	}

    protected SwipeRefreshLayout getContentSwipeRefresh()
    {
        return contentSwipeRefresh;
    }

    protected SwipeRefreshLayout getEmptySwipeRefresh()
    {
        return emptySwipeRefresh;
    }
	/**
	 * A megjelenő views beállítása üres állapotra.
	 * @return View példány| null
	 */
    protected View createEmptyView() {
		return null;
	}

	/**
	 * Üres állapotban megjelenő szöveg.
	 * @return string
	 */
    protected String getEmptyText() {
		// Default empty message, used only when createEmptyView returns null.
		return getResources().getString(R.string.nodata_noinfo);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached before the loader starts, so state changes made while the
		// loader is set up already reach onStateChanged.
		stateHelper.attachListener(this);
		startLoader();
	}

	protected final void startLoader() {
		// Without a data URI, no loader is started and the state holder is not marked active.
		if(usesLoader()) {
            int loaderId = getLoaderId();
            // The id is recorded so destroyLoaders can release it later; a repeated start with the
            // same id keeps one entry.
            if (!activeLoaders.containsKey(loaderId)) {
                activeLoaders.put(loaderId, true);
            }
            stateHelper.setActive(true);
            // initLoader reuses an existing loader with this id rather than creating a new one, so
            // a later startLoader call does not stack loaders.
            getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
        }
	}

    protected boolean usesLoader() {
        // the loader manager refuses the null loader onCreateLoader gives without a data uri
        return getDataUri() != null;
    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		int menuRes = getMenuRes();
		// Zero is accepted here, unlike in onCreate, but setupToolbarMenu still inflates only a
		// positive resource.
		if (menuRes >= 0) {
			// The secondary toolbar is used only when the host has a toolbar and the
			// secondary_toolbar argument is true; otherwise the menu goes into the activity's
			// options menu.
			boolean useSecondaryToolbar =
					getToolbar() != null &&
					getBoolPref("secondary_toolbar", false);
			if (useSecondaryToolbar) {
				setupSecondaryToolbar();
			} else {
				// An OptionsActivity host may suppress the menu; any other host always gets it
				// inflated.
				boolean menusuppressed = getActivity() instanceof OptionsActivity ?
                        ((OptionsActivity) getActivity()).isMenuSuppressed() : false;
                if (!menusuppressed) {
                    menuInflater.inflate(menuRes, menu);
                }
			}
		}
	}
    /**
     * Lekérdezési id-t (uri) kér vissza.
     * Ez leírja az adatbázishoz tartozó azonosítást.
     * @return Uri
     */
    protected abstract Uri getDataUri();

    /**
     * A lekérdezett elem json értékű leírásában meghatározza
     * hogy az elemeket tartalmazó részre mutat a JSONArray.
     * @return stringként szerepleno tömb elemének kulcsa
     */
    protected abstract String getJsonArrayKey();

	public Loader onCreateLoader(int id, Bundle args) {
		// The state holder is reset to nothing loaded and nothing busy before a loader is created;
		// this default returns no loader at all.
		stateHelper.update(false, false, false);
		return null;
	}

    /**
     * A loader eredményének feldolgozása.
     * @param loader A lekérdezést használó loader példány
     * @param cursor A lekérdezett adathalmaz
     */
	public void onCursorLoaded(Loader loader, Cursor cursor) {
        // True only for an open cursor with at least one row; it decides whether the state holder
        // treats local data as loaded.
        boolean return_status = (cursor != null && ! cursor.isClosed() && cursor.getCount() > 0);
		if (AppUtils.isNetworkAvailable(Privania.getContext())) {
			// A network fetch starts at most once per cycle; it is skipped while one is pending or
			// after the holder reports the cycle finished.
			if (!stateHelper.isPending() && !stateHelper.isFinished()) {
				stateHelper.setPending(true);
				requestData();
			}
		} else {
            // Offline, nothing can be fetched, so the pending flag is cleared and the panes follow
            // only the local cursor.
            stateHelper.setPending(false);
        }
        // Runs after any fetch has been started, so the holder sees both the pending flag and
        // whether local rows exist.
        stateHelper.update(return_status, false);
	}

	@Override
    public void onLoaderReset(Loader loader) {
    }

    private void requestData() {
        // A normal fetch, which may be answered from the cache.
        requestDataRefresh(false);
	}

    /**
     * Lekérdezi a kérés URI-jához tartozó gyorstár bejegyzést.
     * @param forceRefresh boolean Kérjen-e új adatokat a szervertől?
     */
    private void requestDataRefresh(boolean forceRefresh) {
        Uri uri = this.getRequestUri();
        if(uri != null) {
            // This fragment is passed as the callback, so the cache lookup result comes back
            // through onQueryComplete.
            DbQuery q = new DbQuery(Privania.getResolver(), this);
            // The token carries the refresh mode across the async query: 100002 marks a forced
            // refresh that ignores a valid cache row, and 100001 marks a normal lookup.
            q.query(
                forceRefresh ? 100002 : 100001,
                CacheContract.getCacheUriById(AppUtils.md5(uri)),
				CacheProjection.PROJECTION, null, null, null
			);
		} else {
			// With no request URI, the response path is entered directly with null, which clears
			// the pending flag.
			Log.w("PRIVANIA", "Nem lehet lekredezni gyorstarbol az adatokat, nincs URL megadva! [" + toString() + "]");
			onJsonResponse((JSONObject) null);
		}
    }

	/**
	 * Az API kérés címe. Ha null, nem történik lekérdezés.
	 * Jellemzően a következőkben szerepel:
	 * <ul>
	 *     <li>{@link com.privania.android.ui.fragments.BaseFragment#requestData() BaseFragment#requestData()}</li>
	 * </ul>
	 * @return A kérés Uri-ja
	 * @see com.privania.android.ui.fragments.BaseFragment#requestData()
	 */
	protected Uri getRequestUri() {
		return null;
	}

	@Override
	public void onQueryComplete(int id, Object cookie, Cursor cursor) {
        // Results with other tokens are ignored here.
        if(id == 100001 || id == 100002) {
            handleCache(cursor, id == 100002);
        }
	}

	/**
	 * Feladata a gyorsítótár érvényesítése.
	 * @param cursor  A {@link com.privania.android.db.DbQuery DbQuery példány}
	 * cursor adatszerkezete, mely a lekérdezés adathalmaza.
     * @param skip_cache
	 */
	private void handleCache(Cursor cursor, boolean skip_cache) {
		boolean cache_available = false;
		int msut = -1;
		// With no usable row, cache_available stays false and msut stays -1, so a full request
		// without the msut parameter is sent.
		if (cursor != null && ! cursor.isClosed() && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Column 2 holds the expiry time in seconds; for example, an expiry of 1000 at a
			// current time of 900 counts as a hit, while 900 at 1000 counts as a miss.
			int expiration = cursor.getInt(2);
			if (expiration > AppUtils.currentTimeSeconds()) {
                cache_available = true;
            }
			// The stored msut is kept even from an expired row, so the next request can pass it to
			// the server.
			msut = cursor.getInt(5);
			Log.i("PRIVANIA", "cache cut: " + msut + " " + this.toString());
		}
		// On a hit without a forced refresh, no request is sent and only the pending flag is
		// cleared; the loader's local data stays on screen.
		if (!cache_available || skip_cache) {
			Log.i("PRIVANIA", "!hit");
			sendRequest(msut);
		} else {
            stateHelper.setPending(false);
        }
	}

    /**
     * PrivaniaApiRequest példányosítása és elküldése.
     * A kérések konfigurálása a {@link #configureRequest configureRequest()} metoduson keresztül
     * történik.
     * @param msut
     */
    private void sendRequest(final int msut) {
        Uri uri = this.getRequestUri();
        if(uri == null) {
            onJsonResponse((JSONObject) null);
        } else {
            // Only a positive value is appended; for example, a cached msut of 1500 adds msut=1500
            // to the query, while 0 or -1 leaves the URI unchanged.
            if(msut > 0) {
                uri = uri.buildUpon().appendQueryParameter("msut", String.valueOf(msut)).build();
            }
            Log.v("PRIVANIA", "URL: " + uri.toString());
            // A GET signed with the basic signature type; this fragment receives both the success
            // and the error callbacks.
            PrivaniaApiRequest request = new PrivaniaApiRequest(SignatureType.BASIC, Request.Method.GET, uri, this, this);
            this.configureRequest(request);
            // elinditja az elapsedTime makrot
            if(requestAnalytics == null) {
                requestAnalytics = new ElapsedTimer();
            } else {
                requestAnalytics.restart();
            }
            requestAnalytics.setCategory("API request");
            requestAnalytics.setVariable(getAnalyticsLabel());
            // Requests are queued before the timer's category and label are used, and the timer is
            // finished in handleResponse or handleError.
            Privania.getRequestQueue().add(request);
        }
    }
    /**
     * HTTP kérést konfiguráló metódus.
     * Az implementációnál ajánlott a super() meghívása. Jelen alkalmazásban ennek
     * nincs hatása.
     * @param request A kérésre váró példány.
     */
    protected void configureRequest(PrivaniaApiRequest request) {
    }

	/* volley response */
    public final void onJsonResponse(JSONObject response) {
        this.handleResponse(response);
    }

	/* leképezi az api szerver hibakódját volley függő névkonverzión keresztül */
	@Override
    public final void onErrorResponse(VolleyError volleyError) {
		if(volleyError instanceof ApiError) {
		}
        // All errors, from the API or the transport, go through handleError.
        this.handleError(volleyError);
	}

	/**
	 * A szerver válaszának feldolgozása.
	 * Ha a válaszban van adat, elmenti a gyorstár bejegyzést és meghívja az
	 * {@link #onDataReceived(JSONObject)} metódust, majd elküldi a kérés időmérését.
	 *
	 * @param response A szerver válasza
	 */
    private void handleResponse(JSONObject response) {
		// A reply without a non-empty array under getJsonArrayKey() counts as no data: nothing is
		// cached or delivered, and only the pending flag is cleared.
		if (response == null || !hasData(response)) {
			stateHelper.setPending(false);
			if(requestAnalytics != null) {
				// The timing label tells apart a reply that has the array but empty ("Empty") from
				// any other reply without data ("Failure").
				requestAnalytics.setLabel(hasEmptyArray(response) ? "Empty" : "Failure");
				Privania.getAnalytics().sendTiming(getActivity(), requestAnalytics.buildTiming());
				requestAnalytics = null;
			}
		} else {
			// A missing or non-numeric msut gives 0, which is still stored in the cache row.
			int msut = getMsut(response);
			// The cache is written before onDataReceived runs, so a JSONException during parsing
			// still leaves a fresh cache row behind.
			saveCache(msut);
			try {
				// The default onDataReceived ends the cycle through onBatchComplete; an override
				// that throws JSONException gets a Failure timing and a cleared pending flag
				// instead.
				onDataReceived(response);
				if(requestAnalytics != null) {
					requestAnalytics.setLabel("Success");
					Privania.getAnalytics().sendTiming(getActivity(), requestAnalytics.buildTiming());
					requestAnalytics = null;
				}
			} catch (JSONException e) {
				if(requestAnalytics != null) {
					requestAnalytics.setLabel("Failure");
					Privania.getAnalytics().sendTiming(getActivity(), requestAnalytics.buildTiming());
					requestAnalytics = null;
				}
				stateHelper.setPending(false);
			}
		}
    }

    private int getMsut(JSONObject response) {
        // optInt returns 0 when the value is not a number, for example a non-numeric string.
        return (response.has("msut")) ? response.optInt("msut", 0) : 0;
    }

    private void handleError(VolleyError volleyError) {
        // The result code comes from the ApiError status when present, else from the HTTP status,
        // and is -1 when neither is available, for example on a timeout without a response.
        int resultCode = -1;
        if (volleyError instanceof ApiError) {
            resultCode = ((ApiError) volleyError).getStatusCode();
        } else if (volleyError.networkResponse != null) {
            resultCode = volleyError.networkResponse.statusCode;
        }
		if(requestAnalytics != null) {
			requestAnalytics.setLabel("Failure [" + resultCode + "]");
			Privania.getAnalytics().sendTiming(getActivity(), requestAnalytics.buildTiming());
			requestAnalytics = null;
		}
        // A 401 or an API code of 10004 clears the session and relaunches the app's launch
        // activity with CLEAR_TOP; in this branch the pending flag is left unchanged.
        if (resultCode == 401 || resultCode == 10004) {
            Log.w("PRIVANIA", "Nincs bejelentkezve! Átirányítás a login oldalra...");
            SessionManager.getInstance().clearSession();
            try {
                // Any exception while building or starting the relaunch intent, such as a detached
                // fragment or a missing launch intent, is swallowed.
                Context context = getActivity().getBaseContext();
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            Log.d("PRIVANIA", "API szerver válasz hiba; statusCode: " + resultCode);
            Log.d("PRIVANIA", "volley hibaüzi: " + volleyError.getMessage());
            // The error text is shown only when the host is a HostActivity and the message is not
            // empty.
            if (getActivity() instanceof HostActivity &&
                    ! TextUtils.isEmpty(volleyError.getMessage())) {
                ((HostActivity) getActivity()).showMessage(volleyError.getMessage());
            }
            stateHelper.setPending(false);
        }
    }

    private boolean hasData(JSONObject response) {
        String jsonArrayKeyName = getJsonArrayKey();
        // An empty or null key means hasData is always false for this fragment, so no reply is
        // ever cached or delivered.
        if(!TextUtils.isEmpty(jsonArrayKeyName)) {
            try {
                // A value under the key that is not a JSONArray throws JSONException and is
                // treated as no data.
                return (response.has(jsonArrayKeyName) &&
                        response.getJSONArray(jsonArrayKeyName).length() > 0);
            } catch (JSONException ex) {}
        }
        return false;
	}
    private boolean hasEmptyArray(JSONObject response) {
        String jsonArrayKeyName = getJsonArrayKey();
		if(!TextUtils.isEmpty(jsonArrayKeyName)) {
			try {
				return (response.has(jsonArrayKeyName) &&
						response.getJSONArray(jsonArrayKeyName).length() == 0);
			} catch (JSONException ignored) {}
		}
		return false;
    }
	/**
	 * Elmenti a kérés gyorstár bejegyzését, ha a {@link #getCacheTtl()} nagyobb nullánál.
	 * @param msut
	 *            A szerver által küldött msut érték.
	 */
	private void saveCache(int msut) {
		int cacheTtl = getCacheTtl();
		// A TTL of 0 or less, the default, turns cache writes off, though cache lookups still
		// happen on each fetch.
		if(cacheTtl > 0) {
			ContentValues values = new ContentValues();
			values.put("hash", AppUtils.md5(getRequestUri()));
			// Stored as an absolute time in seconds; for example, a TTL of 300 at a current time
			// of 10000 stores 10300, which handleCache compares against the clock.
			values.put("expiration", cacheTtl + AppUtils.currentTimeSeconds()); // int
			values.put("created", AppUtils.currentTimeSeconds());
			values.put("label", getCacheLabel());
            values.put("c_ut", msut);
			// An insert with no callback; nothing waits for it before onDataReceived runs.
			DbQuery insertQuery = new DbQuery(Privania.getResolver(), null);
			insertQuery.insert(CacheContract.getCacheUri(), values);
		}
	}

	/**
	 * A gyorstár érvényességi ideje.
	 * Az itt visszadott ideig nem kérdez a szervertől.
	 * @return másodperc; 0 esetén nem történik gyorstárazás.
	 */
	protected int getCacheTtl() {
        return 0;
    }

	/**
	 * A gyorstár bejegyzés címkéje.
	 * @see com.privania.android.ui.fragments.BaseFragment#getCacheTtl()
	 * @see com.privania.android.ui.fragments.BaseFragment#saveCache(int)
	 */
	protected String getCacheLabel() {
        return "";
    }
    /**
     * A szerver adatot tartalmazó válaszának feldolgozása.
     * @param response jsonDecoded object
     * @throws JSONException
     */
    protected void onDataReceived(JSONObject response) throws JSONException {
        // The default handling reports a batch as complete at once, with token -1 and no results.
        onBatchComplete(-1, null);
    }

	@Override
	public void onBatchComplete(int token, ContentProviderResult[] results) {
		// Every completed batch resets the state holder with true, which ends the current refresh
		// cycle.
		stateHelper.reset(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Analytics are off unless a subclass enables usesAnalytics.
		if (usesAnalytics()) {
			if (isVisibleToUser) {
				// The visibility timer starts each time the fragment becomes visible.
				if (visibleAnalytics == null) {
                    visibleAnalytics = new ElapsedTimer();
                } else {
                    visibleAnalytics.restart();
                }
			} else {
				// A screen view is sent only for visits longer than 500 ms; for example, a 300 ms
				// glimpse while swiping pages sends nothing.
				if (visibleAnalytics != null && visibleAnalytics.elapsedMillis() > 500) {
					sendAnalytics();
				}
			}
		}
	}

	protected boolean usesAnalytics() {
        return false;
    }

	protected String getAnalyticsLabel() {
		return "Fragment: " + this.getClass().getName();
	}

	protected void sendAnalytics() {
		Context context = getActivity();
		// Falls back to the application context when the fragment has no activity, so the screen
		// view can still be sent after detachment.
		Privania.getAnalytics().sendScreenView(context == null ? Privania.getContext() : context, getAnalyticsLabel());
	}

	/**
	 * A töltésérzékelő sáv megjelenítése.
	 * Az $emptyContainer és a $contentContainer elrejtése.
	 */
	public void showProgress() {
		// Any exception is swallowed, so a call before bindViews or after onDestroy, when the
		// containers are null, does nothing.
		try {
			emptyContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
		} catch(Exception ignored) {}
	}

	public void setRefreshing(boolean refresh) {
		// Changes are posted to each view's queue instead of applied directly; each runnable
		// checks its field again because onDestroy may null it before the post runs.
		if (emptySwipeRefresh != null) {
			//noinspection Convert2Lambda
			emptySwipeRefresh.post(new SecondaryRefreshRunnable(this, refresh));
		}
		if (contentSwipeRefresh != null) {
			//noinspection Convert2Lambda
            contentSwipeRefresh.post(new ContentRefreshRunnable(this, refresh));
		}
	}

	public void showContent() {
		try {
			progressContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		} catch(Exception ignored) {}
	}

	public void showEmpty() {
		try {
			contentContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
		} catch(Exception ignored) {}
	}

	protected ViewGroup getEmptyContainer() {
		return emptyContainer;
	}

	/**
	 * True only when the content pane exists, has children and is on screen.
	 */
	protected boolean hasContent() {
		return contentContainer != null
                && contentContainer.getChildCount() > 0
                && contentContainer.isShown();
	}

	@Override
	public void onRefresh() {
		// A pull is honoured only when no fetch is pending and the network is up; otherwise the
		// spinner is stopped at once.
		if(stateHelper != null && !stateHelper.isPending() && AppUtils.isNetworkAvailable(Privania.getContext())) {
			// Flags are cleared first, so the holder treats the refresh as a new cycle.
			stateHelper.clearFlags();
			stateHelper.setPending(true);
            // true forces a server request even when the cache row is still valid.
            requestDataRefresh(true);
        } else {
            setRefreshing(false);
        }
	}

	protected void setupToolbarMenu(@NonNull Toolbar toolbar) {
		int menuRes = getMenuRes();
		if(menuRes > 0) {
			// After inflating, onPrepareOptionsMenu is called so toolbar menus get the same item
			// setup as the options menu.
			toolbar.inflateMenu(menuRes);
			onPrepareOptionsMenu(toolbar.getMenu());
		}
	}

	public void setupSecondaryToolbar() {
		Toolbar toolbar = getToolbar();
		if(toolbar != null) {
			// Clearing first keeps repeated calls, for example through refreshMenu, from adding
			// the menu items twice.
			toolbar.getMenu().clear();
			toolbar.setOnMenuItemClickListener(this);
			setupToolbarMenu(toolbar);
		}
	}
	/**
	 * Az options menü erőforrása.
	 * @return Resource id
	 */
	protected abstract int getMenuRes();

	/**
	 * A fragment által indított loader azonosítója.
	 * @return loader id
	 */
	protected abstract int getLoaderId();

	public void refreshMenu() {
		if(getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
		setupSecondaryToolbar();
	}

	protected int getIntPref(String key, int defaultValue) {
		// All three getters read only the merged arguments bundle, which exists only after
		// onCreate.
		return arguments.getInt(key, defaultValue);
	}
	protected boolean getBoolPref(String key, boolean defaultValue) {
		return arguments.getBoolean(key, defaultValue);
	}
	protected String getStringPref(String key, String defaultValue) {
        // A missing key and a key stored with a null value both return the default.
        String out = arguments.getString(key);
        return out != null ? out : defaultValue;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	protected void tintMenuIcons(Menu menu) {
		// The loop has no end condition: it stops at the first exception, normally when getItem
		// runs past the last item, but also on any earlier item whose icon cannot be tinted.
		for (int i = 0; ; ++i) {
			int primaryColor;
            try {
                MenuItem item = menu.getItem(i);
                primaryColor = ThemeHelper.getForegroundColor(getActivity());
                Drawable tinted = AppUtils.tintDrawable(item.getIcon(), primaryColor);
                item.setIcon(tinted);
            }catch(Exception e) {
                break;
            }
		}
	}
	/**
	 * A tartalom container; a {@link #bindViews()} előtt kivételt dob.
	 * @return a tartalom container
	 */
	protected ViewGroup getContentContainer() {
        // Null before bindViews and again after onDestroy.
        if(contentContainer == null) {
			throw new Resources.NotFoundException("A contentContainer még nem áll rendelkezésre. Először futtatni kell a BaseFragment#setupLayout()-ot");
		}
		return contentContainer;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the secondary toolbar flag is saved; onCreate merges it back into the arguments
		// after recreation.
		boolean useSecondaryToolbar = getBoolPref("secondary_toolbar", false);
		if(useSecondaryToolbar) {
			outState.putBoolean("secondary_toolbar", true);
		}
	}

	protected synchronized final void destroyLoaders() {
		if(activeLoaders != null && activeLoaders.size() > 0) {
			LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();
			// The ConcurrentHashMap key-set iterator allows removal while looping, so entries can
			// be dropped as each loader is destroyed.
			for(Object key : activeLoaders.keySet()) {
				int intKey = (Integer)key;
				supportLoaderManager.destroyLoader(intKey);
				// A key is boxed by the map, so the int is boxed again here to match and remove
				// the entry.
				activeLoaders.remove(intKey);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Detaching first means later state changes no longer reach onStateChanged while the views
		// are being released.
		if(stateHelper != null) {
			stateHelper.detachListener();
		}
		if(emptySwipeRefresh != null) {
			emptySwipeRefresh.setOnRefreshListener(null);
			emptySwipeRefresh = null;
		}
		if(contentSwipeRefresh != null) {
			contentSwipeRefresh.setOnRefreshListener(null);
			contentSwipeRefresh = null;
		}
		// Dropping view references ties the panes to this view hierarchy; the show methods then do
		// nothing.
		progressContainer = contentContainer = emptyContainer = null;
		// Loaders are destroyed before super.onDestroy(), while getActivity() still returns the
		// host.
		destroyLoaders();
		super.onDestroy();
	}

	protected abstract int getLayoutRes();

    protected String getSelection() {
        return null;
	}

    protected String[] getSelectionArgs() {
        return null;
	}

    protected String getSortOrder() {
        return null;
	}

	public boolean isScrollable() {
		return false;
	}

	protected void reload() {
		// Views are bound again before the listener is attached, so the first onStateChanged call
		// can already switch the panes.
		bindViews();
		if(stateHelper != null) {
			stateHelper.attachListener(this);
        } else {
            stateHelper = new RefreshStateHolder(this);
        }
		// With the same loader id, initLoader reuses the existing loader.
		startLoader();
	}

    protected boolean usesSecondaryToolbar() {
        return getActivity() instanceof HostActivity &&
                ((HostActivity) getActivity()).hasSecondaryToolbar();
    }

	protected ActionBar getActionBarCompat() {
        FragmentActivity activity = getActivity();
		// Returns null for any host other than a HostActivity.
		return activity != null && activity instanceof HostActivity
				? ((HostActivity) activity).getSupportActionBar() : null;
	}

	protected void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBarCompat();
        if(actionBar != null) {
            // A null or empty title falls back to the R.string.privania string.
            if(TextUtils.isEmpty(title)) {
				title = getResources().getString(R.string.privania);
			}
			actionBar.setTitle(title);
		}
	}

    protected boolean hasToolbar() {
        return getActivity() instanceof HostActivity &&
            ((HostActivity) getActivity()).hasToolbar();
    }

    protected Toolbar getToolbar() {
        // Returns null unless the host is a HostActivity that reports a toolbar.
        return hasToolbar() ? ((HostActivity) getActivity()).getToolbar() : null;
    }

    public void startTask(int type) {
        Context activity = this.getActivity();
        // The application context is used when detached, so the service still starts after the
        // fragment leaves its activity.
        if(activity == null) {
            activity = Privania.getContext();
        }
        Intent intent = new Intent(activity, TasksService.class);
        intent.putExtra("type", type);
        activity.startService(intent);
    }

	protected ObservableScrollView getScrollView() {
		View emptyContainer = this.getEmptyContainer();
		if(emptyContainer != null) {
			// The empty pane's content container must be an ObservableScrollView in the layout, or
			// this cast fails.
			return (ObservableScrollView) emptyContainer.findViewById(R.id.empty_content_container);
		}
		return null;
	}

	public void addHeaderPadding() {
		// biztonsági zár, mely megakadályozza a fejléc dupla betöltését
		if(headerAdded) {
            return;
        }
		// The flag is set before any measuring, so even a call that throws part way through is not
		// repeated.
		headerAdded = true;

		// Dimensions are cast to whole pixels, dropping any fraction.
		int tabsize = (int) getResources().getDimension(R.dimen.viewpager_indicator_height);
		int spacerSize = (int) getResources().getDimension(R.dimen.event_empty_container_height);
		int actionbarHeight = (int) getResources().getDimension(R.dimen.action_bar_default_height_material);
        int emptyPaddingTop = (int) getResources().getDimension(R.dimen.empty_content_padding_top);
		int eventContainerHeight = 0;
		if(getActivity() != null && getActivity().findViewById(R.id.event_container) != null) {
            eventContainerHeight = getActivity().findViewById(R.id.event_container).getHeight();
        }

		// ha az event container magassága nem ismert, a képernyő magasságából számol
		if(eventContainerHeight == 0) {
			// When event_container is missing or not yet laid out (height 0), the height is
			// estimated from the screen instead.
			int statusBarHeight = 0;
		    try {
			    Rect rectangle = new Rect();
			    Window window= getActivity().getWindow();
			    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                // The status bar height is the gap between the top of the visible window frame and
                // the top of the content view; on failure it stays 0.
                statusBarHeight = Math.abs(rectangle.top - window.findViewById(android.R.id.content).getTop());
            } catch(Exception ignored) {
            }

            WindowManager windowManager = (WindowManager) Privania.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // For example, a 1920 px display with a 72 px status bar gives 1848, and a 150 px ad
            // container below lowers that to 1698.
            int screenHeight = size.y - statusBarHeight;

			// a hirdetés container magasságát levonja
			if(getActivity() != null && getActivity().findViewById(R.id.adsContainer) != null) {
				// Ad space is subtracted only on this fallback path, not when the real event
				// container height is known.
				screenHeight -= getActivity().findViewById(R.id.adsContainer).getHeight();
			}
			eventContainerHeight = screenHeight;

		}

		// The empty pane's layout must contain a LinearLayout with this id for any header to be
		// added.
		View firstOfWrapper = getEmptyContainer().findViewById(R.id.single_child_for_empty_srollview);
		if(firstOfWrapper != null) {
			LinearLayout festivalHeader = (LinearLayout) firstOfWrapper;
			// The fake header goes in at index 0, above any existing children.
			View header = getLayoutInflater(null).inflate(R.layout.event_header_fake, null, false);
			festivalHeader.addView(header, 0);

			View fakeForLayoutHeight = firstOfWrapper.findViewById(R.id.fake_view_for_minimal_scrolling_height);
			LinearLayout.LayoutParams heightLp = (LinearLayout.LayoutParams) fakeForLayoutHeight.getLayoutParams();
			// The spacer fills what is left after the bars and paddings; for example, 1698 − 112 −
			// 96 − 48 − 24 gives a height of 1418 px, which keeps the empty pane scrollable.
			heightLp.height = (eventContainerHeight - actionbarHeight - tabsize - spacerSize - emptyPaddingTop);
			firstOfWrapper.requestLayout();
		}

	}

	@Override
	public void setScrollCallbacks(ObservableScrollViewCallbacks scrollCallback) {
		// Fragments that are not scrollable, the default, ignore scroll callbacks entirely.
		if(isScrollable()) {
			ObservableScrollView scrollView = getScrollView();

			// A callback that is itself an Activity is used to find the event container; otherwise
			// the fragment's own activity is used.
			Activity activity = scrollCallback instanceof Activity ?
                    (Activity) scrollCallback : getActivity();

            // hozzácsatolni a pager esetleges elmozgásának érzékelését
			if (activity != null) {
				if (scrollCallback != null) {
					// With a callback, touches are shared with event_container so the pager can
					// move the header; null removes this link along with the callback.
					scrollView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.event_container));
				} else {
					scrollView.setTouchInterceptionViewGroup(null);
                }
				scrollView.setScrollViewCallbacks(scrollCallback);
			}
		}
	}

	@Override
	public void scrollToOffset(float dstOffset) {
		if(isScrollable()) {
			ObservableScrollView scrollView = getScrollView();
			// The float offset is truncated toward zero, and only vertical scrolling is changed.
			scrollView.scrollTo(0, (int) dstOffset);
		}
	}
}
