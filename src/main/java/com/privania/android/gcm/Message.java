/*
 * Turns a GCM push Bundle into a typed message and drives it through a chain of steps: load stored
 * data, compare it with the push, store changes, then create or update a notification row, count
 * all rows and post a system notification. Each step ends in one of the three query-handler
 * callbacks, which pick the next step by token, so default steps call those callbacks directly to
 * keep the chain moving. Subclasses fill in the hooks for ids, texts and data handling. Each stage
 * is reported to the listener through setMessageStatus, which skips repeats.
 */
package com.privania.android.gcm;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.Notifications;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.gcm.IMessageStatusListener.Status;
import com.privania.android.gcm.message.Event;
import com.privania.android.gcm.message.NewsMsg;
import com.privania.android.gcm.message.Video;
import com.privania.android.ui.NotificationsActivity;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.ui.phone.EventsByDateActivity;
import com.privania.android.util.NotificationHelper;

abstract public class Message implements NotifyingAsyncQueryHandler.AsyncQueryListener,
	NotifyingAsyncQueryHandler.AsyncUpdateListener, NotifyingAsyncQueryHandler.AsyncInsertListener {

	/**
	 * The first key found wins, in this order: news_id, video_id, eid; a Bundle with several of
	 * these becomes a NewsMsg. Returns null for a null Bundle or one with none of the keys.
	 */
	public static final Message create(Bundle msg, IMessageStatusListener messageStatusListener){
		Message message = null;
		
		if(msg != null){
			
			if(msg.getString("news_id") != null){
				
				message = new NewsMsg(msg, messageStatusListener);
			}else if(msg.getString("video_id") != null){
				
				message = new Video(msg, messageStatusListener);
				
			}else if(msg.getString("eid") != null){
				
				message = new Event(msg, messageStatusListener);
			}
		}

		return message;
	}
	

	/**
	 * Tokens route the async callbacks; TOKEN_NEW_DATA_STORED is shared by the update and insert
	 * paths, so either store method leads to the notification step.
	 */
	public static final int TOKEN_OLD_DATA_LOADING = 1;
	public static final int TOKEN_LOAD_NOTIFICATION_DATA = 3;
	public static final int TOKEN_NOTIFICATION_SAVED = 4;
	public static final int TOKEN_NOTIFICATIONS_COUNT = 5;
	public static final int TOKEN_EVENT_DATA_PRELOADING = 6;
	public static final int TOKEN_NEW_DATA_STORED = 2;

	public static final String OBJECT_TYPE_EVENT = "event";
	public static final String OBJECT_TYPE_NEWS = "news";

	/**
	 * Filled by subclasses from stored data and read by compareStrings and compareInt against
	 * mGcmData.
	 */
	protected final Bundle mOldData = new Bundle();
	/**
	 * Any entry here after checkUpdates sends the chain into the data-update step; an empty set
	 * ends processing with DONE.
	 */
	protected final ContentValues mUpdatedFields = new ContentValues();

	protected Bundle mGcmData;
	
	/**
	 * Created on first use and then reused, with this object as listener, so every async result
	 * returns to onQueryComplete or onInsertComplete.
	 */
	protected NotifyingAsyncQueryHandler mQueryHandler;

	private IMessageStatusListener mMessageStatusListener;
	private Status mMessageStatus;

	private boolean mNotify = false;
	
	/**
	 * Follow flags consulted by getNotifySetting; a subclass sets them.
	 */
	protected boolean mFollowTournament = false;
	protected boolean mFollowPid1 = false;
	protected boolean mFollowPid2 = false;
	protected boolean mFollowEvent = false;
	
	public Message(Bundle gcmData, IMessageStatusListener messageStatusListener) {
		setGcmData(gcmData);
		setMessageStatusListener(messageStatusListener);
	}
	
	/**
	 * Exceptions thrown while the first step starts are not passed to the caller.
	 */
	public final void startProcessing() {
		
		try{
			setMessageStatus(Status.STARTED);
			
			setMessageStatus(Status.OLD_DATA_LOADING);
			startOldDataQuery();
		}catch(Exception e){
		}
	}

	private final void startNotifyProcess() {
		setMessageStatus(Status.UPDATING_NOTIFICATION);

		loadNotificationFromDb();
	}

	abstract protected String getObjectId();

	abstract protected String getObject();

	abstract protected String getTitle();

	abstract protected String getText();

	abstract protected String getTargetActivity();

	abstract protected void checkNotification();

	/**
	 * Default skips the database and feeds an empty result straight into the old-data branch of
	 * onQueryComplete.
	 */
	protected void startOldDataQuery() {
		onQueryComplete(TOKEN_OLD_DATA_LOADING, null, null);
	}

	@Override
	public final void onQueryComplete(int token, Object cookie, Cursor data) {
		if(token == TOKEN_EVENT_DATA_PRELOADING){
			onEventDataPreloaded(data);
		}else if (token == TOKEN_OLD_DATA_LOADING) {
			setMessageStatus(Status.OLD_DATA_LOADED);
			onOldDataLoaded(data);

			setMessageStatus(Status.CHECKING_UPDATES);
			checkUpdates();

			if (mUpdatedFields.size() > 0) {
				setMessageStatus(Status.NEW_DATA_UPDATING);
				startDataUpdating();
			} else {
				setMessageStatus(Status.DONE);
			}
		} else if (token == TOKEN_LOAD_NOTIFICATION_DATA) {
			onNotificationLoaded(data);
			if (data != null) {
				data.close();
			}
		} else if (token == TOKEN_NOTIFICATIONS_COUNT) {
			setMessageStatus(Status.SEND_NOTIFICATION);
			sendNotification(data);
			if (data != null) {
				data.close();
			}
			setMessageStatus(Status.DONE);
		}else{
			setMessageStatus(Status.DONE);
		}
	}

	protected void onOldDataLoaded(Cursor data) {
		setMessageStatus(Status.DONE);
	}

	protected void onEventDataPreloaded(Cursor data){
		setMessageStatus(Status.DONE);
	}
	
	protected void checkUpdates() {

	}

	/**
	 * Default pretends an update of zero rows finished, so the chain goes on to the notification
	 * step.
	 */
	protected void startDataUpdating() {
		onUpdateComplete(TOKEN_NEW_DATA_STORED, null, 0);
	}

	@Override
	public final void onUpdateComplete(int token, Object cookie, int result) {

		if (token == TOKEN_NEW_DATA_STORED) {
			setMessageStatus(Status.NEW_DATA_UPDATED);
			onNewDataUpdated(result);
			startNotifyProcess();
		} else {
			setMessageStatus(Status.DONE);
		}
	}

	/**
	 * Passes the raw Bundle through prepareGcmData, so a subclass can reshape it before any step
	 * reads mGcmData.
	 */
	protected final void setGcmData(Bundle gcmData) {
		mGcmData = prepareGcmData(gcmData);
	}

	protected Bundle prepareGcmData(Bundle gcmData) {
		return gcmData;
	}

	protected void onNewDataUpdated(int result) {
		setMessageStatus(Status.DONE);
	}

	protected void onNewDataInserted(Uri uri) {
		setMessageStatus(Status.DONE);
	}

	protected final void setMessageStatusListener(
			IMessageStatusListener messageStatusListener) {
		mMessageStatusListener = messageStatusListener;
	}

	protected final IMessageStatusListener getMessageStatusListener() {
		return mMessageStatusListener;
	}

	@Override
	public final void onInsertComplete(int token, Object cookie, Uri result) {
		if (token == TOKEN_NEW_DATA_STORED) {
			setMessageStatus(Status.NEW_DATA_UPDATED);
			onNewDataInserted(result);
			startNotifyProcess();
		} else if (token == TOKEN_NOTIFICATION_SAVED) {
			getNotificationsCount();
		} else {
			setMessageStatus(Status.DONE);
		}
	}

	/**
	 * Returning false skips the insert but still reaches the count query and sendNotification.
	 */
	protected boolean saveNotificationToDb() {
		return true;
	}

	/**
	 * Looks up the stored row for this object type and id, newest ts first; the result comes back
	 * in onQueryComplete under TOKEN_LOAD_NOTIFICATION_DATA.
	 */
	protected void loadNotificationFromDb() {
		final Uri uri;
		final String where;
		final String[] params;
		final String sortOrder;

		String object = getObject();
		String objectId = getObjectId();

		uri = Notifications.CONTENT_URI;
		where = "object"
				+ "=? AND "
				+ "object_id" + "=?";
		params = new String[] { object, objectId };
		sortOrder = "ts DESC";
		final String[] projection = Notifications.NotificationsQuery.PROJECTION;

		if (mQueryHandler == null) {
			mQueryHandler = new NotifyingAsyncQueryHandler(
					Application.getPrivaniaContentResolver(), this);
		}
		mQueryHandler.startQuery(TOKEN_LOAD_NOTIFICATION_DATA, uri,
				projection, where, params, sortOrder);

	}

	/**
	 * Exactly one matching row is treated as an update of it; no row, a null cursor or several
	 * rows build a fresh one with count 1 for this message's kind. Existing values are read by
	 * column position in the notification projection.
	 */
	private final void onNotificationLoaded(Cursor cursor) {

		ContentValues newNotifyData = new ContentValues();

		if (cursor == null || cursor.getCount() != 1) {
			// New Notification
			newNotifyData.put("uid",
					PrivaniaSession.getInstance().getUserId());
			newNotifyData.put("object", getObject());
			newNotifyData.put("object_id", getObjectId());
			newNotifyData.put("target_activity",
					getTargetActivity());
			newNotifyData.put("extra_int1", getExtraInt());

			if (this instanceof Event) {
				newNotifyData.put("event_count", Integer.valueOf(1));
			} else if (this instanceof Video) {
				newNotifyData.put("video_count", Integer.valueOf(1));
			}

		} else {

			cursor.moveToFirst();

			newNotifyData.put("uid", cursor.getInt(1));
			newNotifyData.put("object", cursor.getString(2));
			newNotifyData.put("object_id", cursor.getString(3));
			newNotifyData.put("target_activity", cursor.getString(4));

			// Only the counter for this message's kind goes up: an Event with stored event_count 2
			// and video_count 5 writes 3 and 5. Other subclasses write neither counter.
			if (this instanceof Event) {
				newNotifyData.put("event_count",
						cursor.getInt(8) + 1);
				newNotifyData
						.put("video_count", cursor.getInt(9));
			} else if (this instanceof Video) {
				newNotifyData.put("event_count",
						cursor.getInt(8));
				newNotifyData.put("video_count",
						cursor.getInt(9) + 1);
			}
			
			newNotifyData.put("extra_int1", cursor.getInt(11));
		}

		newNotifyData.put("title", getTitle());
		newNotifyData.put("text", getText());
		// Stored as whole seconds, truncating: 5,500 ms becomes 5.
		newNotifyData.put("ts", (int) (System.currentTimeMillis() / 1000));

		if (saveNotificationToDb()) {

			if (mQueryHandler == null) {
				mQueryHandler = new NotifyingAsyncQueryHandler(
						Application.getPrivaniaContentResolver(), this);
			}
			
			mQueryHandler.startInsert(
					TOKEN_NOTIFICATION_SAVED, null, Notifications.CONTENT_URI,
					newNotifyData);
		}

		else {
			onInsertComplete(TOKEN_NOTIFICATION_SAVED, null, null);
		}

	}

	/**
	 * No filter, so the cursor holds every notification row and its row count becomes the number
	 * shown in the notification.
	 */
	private final void getNotificationsCount() {

		Uri contentUri = Notifications.CONTENT_URI;
		String where = null;
		String[] projection = Notifications.NotificationsQuery.PROJECTION;
		String[] params = null;
		String sortOrder = "ts DESC";

		if (mQueryHandler == null) {
			mQueryHandler = new NotifyingAsyncQueryHandler(
					Application.getPrivaniaContentResolver(), this);
		}
		mQueryHandler.startQuery(TOKEN_NOTIFICATIONS_COUNT, contentUri,
				projection, where, params, sortOrder);
	}

	protected int getExtraInt() {
		return 0;
	}

	protected String getExtraIntName() {
		return "extra_int1";
	}

	@SuppressWarnings("deprecation")
	protected void sendNotification(Cursor data) {

		// Runs before the isNotify check, so this hook's outcome can decide whether anything is
		// posted.
		checkNotification();

		if (data == null || data.getCount() == 0 || !isNotify()) {
			return;
		}

		Bundle notification = new Bundle();
		
		Context context = Application.getAppContext();
		Resources res = Application.getAppContext().getResources();

		notification.putString("ticker", getTitle());
		notification.putString("title", getTitle());
		notification.putString("text", getText());
		notification.putLong("timestamp", System.currentTimeMillis());

		final boolean dualPane = res.getBoolean(R.bool.has_two_panes);
		// One row gives the single-item targets below; two or more rows switch to list targets and
		// put the count in the notification's "number".
		final int notNumber = data.getCount();

		PendingIntent pendingIntent;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			//  On Honeycomb+ use new api for managing back stack with notifications
			pendingIntent = getPendingIntent(context, notification, data, dualPane, notNumber);
		}else{
			//  On pre honeycomb use old style notifications
			pendingIntent = getPendingIntentPreHoneycomb(context, notification, data, dualPane, notNumber);
		}
		
		NotificationHelper.create(notification, pendingIntent);
		
	}

	/**
	 * Builds a back stack: on phones the event list sits under the opened screen, so Back returns
	 * to it; on tablets only the event list opens. getObjectId must be a decimal integer string
	 * wherever it is passed through Integer.valueOf, or that call throws NumberFormatException.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final PendingIntent getPendingIntent(Context context,
			Bundle notification, Cursor data, boolean dualPane, int notNumber) {

		final Intent[] intents;

		if (!dualPane) {
			//  On phone
			if (notNumber == 1) {
				//  One message fast notification and back should lead to event list 
				intents = new Intent[2];
				intents[0] = new Intent();
				intents[0].setClass(context, EventsByDateActivity.class);
				intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intents[1] = new Intent();
				intents[1].setClass(context, EventActivity.class);	
				
				intents[1].putExtra("eid",
						Integer.valueOf(getObjectId()));
				intents[1].putExtra("from_notify", true);
				intents[1].putExtra("object", getObject());
				intents[1].putExtra("object_id", getObjectId());
				intents[1].putExtra(getExtraIntName(), getExtraInt());

			} else {

				//  Multiple message fast notification and back should lead to notification list 
				intents = new Intent[2];
				intents[0] = new Intent();
				intents[0].setClass(context, EventsByDateActivity.class);
				intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intents[1] = new Intent();
				intents[1].setClass(context, NotificationsActivity.class);
				notification.putInt("number", data.getCount());
			}
		} else {
			//  On tablet
			if (notNumber == 1) {
				//  One message fast notification and back should lead to event
				intents = new Intent[1];
				intents[0] = new Intent();
				intents[0].setClass(context, com.privania.android.ui.tablet.EventsByDateActivity.class);
				intents[0].putExtra("eid",
						Integer.valueOf(getObjectId()));
				intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			} else {
				//  Multiple message fast notification and back should lead to event list 
				intents = new Intent[1];
				intents[0] = new Intent();
				intents[0].setClass(context, com.privania.android.ui.tablet.EventsByDateActivity.class);
				intents[0].putExtra("eid",
						Integer.valueOf(getObjectId()));
				intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.putInt("number", data.getCount());
			}
		}

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this
		// kind, so only the newest notification's extras are used.
		return PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Single-activity variant for older platforms: one row opens the item (NotificationsActivity
	 * in dual-pane layouts, EventActivity otherwise); several rows open the notification list.
	 * Both paths set track_open.
	 */
	private final PendingIntent getPendingIntentPreHoneycomb(Context context, Bundle notification, Cursor data, boolean dualPane, int notNumber) {
		Intent notificationIntent = new Intent();

		if (data.getCount() == 1) {
			if (dualPane) {
				notificationIntent.setClass(context, NotificationsActivity.class);
			} else {
				notificationIntent.setClass(context, EventActivity.class);
			}
			notificationIntent.putExtra("eid",Integer.valueOf(getObjectId()));
			notificationIntent.putExtra("from_notify", true);
			notificationIntent.putExtra("object", getObject());
			notificationIntent.putExtra("object_id", getObjectId());
			notificationIntent.putExtra(getExtraIntName(), getExtraInt());
			notificationIntent.putExtra("track_open", true);
		} else {
			notification.putInt("number", data.getCount());
			notificationIntent.setClass(context, NotificationsActivity.class);
			notificationIntent.putExtra("track_open", true);
		}

		return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);  
	}
	
	/**
	 * Repeated calls with the current status do not notify the listener, so each status is
	 * reported once per change.
	 */
	protected final void setMessageStatus(Status status) {
		if (mMessageStatus != status) {
			mMessageStatus = status;

			if (this instanceof NewsMsg) {

			}
			if (mMessageStatusListener != null) {
				mMessageStatusListener.onMessageStatusChange(this, status);
			}
		}

	}

	protected final void setNotify(boolean notify) {
		mNotify = notify;
	}
	
	protected final boolean isNotify() {
		return mNotify;
	}
	
	/**
	 * Returns false when the stored value is missing, since the exception is swallowed, or when
	 * the pushed value is missing; case is ignored.
	 */
	protected final boolean compareStrings(String param) {
		boolean comparison = false;
		try {
			comparison = mOldData.getString(param).equalsIgnoreCase(
					mGcmData.getString(param));
		} catch (Exception e) {
		}

		return comparison;

	}

	/**
	 * A missing key reads as 0 in a Bundle, so a key absent from both sides compares equal.
	 */
	protected final boolean compareInt(String param) {
		boolean comparison = false;
		try {
			comparison = mOldData.getInt(param) == mGcmData.getInt(param);
		} catch (Exception e) {
		}

		return comparison;

	}

	/**
	 * Checks tournament, team and event follows in that order; each followed group whose master
	 * switch is on overrides the result so far with its own part setting. Example: following a
	 * tournament and an event, with notify_to_part off and notify_g_part on, gives true. No
	 * follow, or all master switches off, gives false.
	 */
	protected final boolean getNotifySetting(Context context, String part) {

		boolean setting = false;

		if (mFollowTournament
				&& PrivaniaPreferences.getBoolean(context,
						"notify_to", true)) {
			setting = PrivaniaPreferences.getBoolean(context,
					"notify_to_" + part, true);
		}

		if ((mFollowPid1 || mFollowPid2)
				&& PrivaniaPreferences.getBoolean(context,
						"notify_te", true)) {
			setting = PrivaniaPreferences.getBoolean(context,
					"notify_te_" + part, true);
		}

		if (mFollowEvent
				&& PrivaniaPreferences.getBoolean(context,
						"notify_g", true)) {
			setting = PrivaniaPreferences.getBoolean(context,
					"notify_g_" + part, true);
		}

		return setting;
	}
}
