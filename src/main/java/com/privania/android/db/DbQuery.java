/*
 * One object serves two separate sides. On the provider side, table and where build up a table
 * name and an ANDed selection, which query, update and delete then run directly on a
 * SQLiteDatabase. On the client side, every call from every instance is queued on one shared
 * thread, so the calls run strictly in the order they were submitted. Each result is posted back
 * to the main looper and routed by its kind. Results whose callback type does not match are
 * dropped, except query cursors, which are closed.
 */
package com.privania.android.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two roles. Inside {@link DatabaseProvider} it builds a selection on one table (table, where) and
 * runs it on the database. Elsewhere it runs content resolver calls one after another on a worker
 * thread and hands each result on the main thread to the callback given, when it implements the
 * matching interface: {@link ContentCallback} (query), {@link DataCallback} (batch),
 * {@link OperationCallback} (insert), {@link DbResultListener} (update, delete) or
 * {@link DatabaseCallback} (execSql).
 */
public class DbQuery {

	/**
	 * With a single thread, one slow provider call delays every later DbQuery call in the app. As
	 * a daemon thread, it does not keep the process alive.
	 */
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "DbQuery");
		thread.setDaemon(true);
		return thread;
	});
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The kind decides which callback deliver uses. Update and delete share COUNT because both
	 * return a row count.
	 */
	private static final int QUERY = 0, BATCH = 1, INSERT = 2, COUNT = 3, CALL = 4;

	private final ContentResolver mResolver;
	/**
	 * Typed as Object and tested with instanceof when a result is delivered, so one listener may
	 * implement several callback interfaces, or none.
	 */
	private final Object mCallback;

	private String mTable;
	/**
	 * The selection and its arguments grow with each where call and are never cleared. Reusing an
	 * instance for a second request would therefore keep the first request's conditions.
	 */
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<>();

	/**
	 * A provider-side instance with no resolver or callback. A client call made on it only logs
	 * the exception thrown on the worker thread.
	 */
	public DbQuery() {
		this((ContentResolver) null, null);
	}

	public DbQuery(Context context, Object callback) {
		this(context.getContentResolver(), callback);
	}

	public DbQuery(ContentResolver resolver, Object callback) {
		mResolver = resolver;
		mCallback = callback;
	}

	// Provider side.

	public DbQuery table(String table) {
		mTable = table;
		return this;
	}

	/** ANDs the clause, in parentheses, to the selection; an empty clause is skipped. */
	public DbQuery where(String selection, String... selectionArgs) {
		// where("a=?", "1") followed by where("b=?", "2") gives (a=?) AND (b=?) with args [1, 2].
		// The parentheses stop an OR inside one clause from binding across the AND.
		if (!TextUtils.isEmpty(selection)) {
			if (mSelection.length() > 0) mSelection.append(" AND ");
			mSelection.append('(').append(selection).append(')');
			if (selectionArgs != null) Collections.addAll(mSelectionArgs, selectionArgs);
		}
		return this;
	}

	private String selection() {
		// Returns null rather than an empty string, so the database applies no WHERE clause and
		// matches every row.
		return mSelection.length() > 0 ? mSelection.toString() : null;
	}

	private String[] selectionArgs() {
		return mSelectionArgs.toArray(new String[0]);
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
		return db.query(mTable, projection, selection(), selectionArgs(), null, null, sortOrder);
	}

	public Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, selection(), selectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, selection(), selectionArgs());
	}

	public void execute(SQLiteDatabase db, String sql, String[] args) {
		if (args == null) db.execSQL(sql);
		else db.execSQL(sql, args);
	}

	// Client side.

	public void query(int token, final Uri uri, final String[] projection, final String selection, final String[] args, final String sortOrder) {
		run(QUERY, token, null, () -> {
			Cursor cursor = mResolver.query(uri, projection, selection, args, sortOrder);
			// Calling getCount on the worker fills the cursor's first window there. The main
			// thread then does not do that read when it first uses the cursor.
			if (cursor != null) cursor.getCount();
			return cursor;
		});
	}

	public void startQuery(int token, Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		query(token, uri, projection, selection, args, sortOrder);
	}

	public void applyBatch(int token, final String authority, final ArrayList<ContentProviderOperation> operations) {
		run(BATCH, token, null, () -> mResolver.applyBatch(authority, operations));
	}

	public void startBatch(int token, String authority, ArrayList<ContentProviderOperation> operations) {
		applyBatch(token, authority, operations);
	}

	public void request(int token, String authority, ArrayList<ContentProviderOperation> operations) {
		applyBatch(token, authority, operations);
	}

	public void batch(int token, String authority, ArrayList<ContentProviderOperation> operations) {
		applyBatch(token, authority, operations);
	}

	public void insert(int token, Object cookie, final Uri uri, final ContentValues values) {
		run(INSERT, token, cookie, () -> mResolver.insert(uri, values));
	}

	public void insert(Uri uri, ContentValues values) {
		insert(0, null, uri, values);
	}

	public void save(Uri uri, ContentValues values) {
		insert(0, null, uri, values);
	}

	public void update(int token, Object cookie, final Uri uri, final ContentValues values, final String selection, final String[] args) {
		run(COUNT, token, cookie, () -> mResolver.update(uri, values, selection, args));
	}

	public void update(Uri uri, ContentValues values) {
		update(0, null, uri, values, null, null);
	}

	public void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection, String[] args) {
		update(token, cookie, uri, values, selection, args);
	}

	public void updateWhere(int token, Object cookie, Uri uri, ContentValues values, String selection, String[] args) {
		update(token, cookie, uri, values, selection, args);
	}

	public void delete(int token, Object cookie, final Uri uri, final String selection, final String[] args) {
		run(COUNT, token, cookie, () -> mResolver.delete(uri, selection, args));
	}

	public void delete(Uri uri) {
		delete(0, null, uri, null, null);
	}

	public void startDelete(int token, Object cookie, Uri uri, String selection, String[] args) {
		delete(token, cookie, uri, selection, args);
	}

	public void executeQuery(int token, Object cookie, Uri uri, String selection, String[] args) {
		// Runs a delete, not a query: the matching rows are removed and the row count goes to
		// DbResultListener.
		delete(token, cookie, uri, selection, args);
	}

	/** Runs the SQL through the provider's "executeRawSql" call on the table of the uri. */
	public void execSql(int token, Object cookie, final Uri uri, final String sql, final String[] args) {
		// The SQL travels as the call's arg, with the uri and the args in extras. The provider's
		// answer Bundle is what DatabaseCallback receives.
		run(CALL, token, cookie, () -> {
			Bundle extras = new Bundle();
			extras.putString("uri", uri.toString());
			extras.putStringArray("args", args);
			return mResolver.call(uri, "executeRawSql", sql, extras);
		});
	}

	private void run(final int kind, final int token, final Object cookie, final Callable<Object> job) {
		sWorker.execute(() -> {
			Object result = null;
			try {
				// An exception from the job is logged and becomes a null result, which is still
				// delivered. DataCallback and DatabaseCallback then get null, and DbResultListener
				// gets 0.
				result = job.call();
			} catch (Exception e) {
				Log.e("PRIVANIA", "DbQuery " + token, e);
			}
			final Object r = result;
			// Posting to the main handler lets callbacks touch views. The result is copied into a
			// final local because the lambda can only capture effectively final values.
			sMainHandler.post(() -> deliver(kind, token, cookie, r));
		});
	}

	private void deliver(int kind, int token, Object cookie, Object result) {
		switch (kind) {
			case QUERY:
				if (mCallback instanceof ContentCallback) ((ContentCallback) mCallback).onQueryComplete(token, cookie, (Cursor) result);
				else if (result != null) ((Cursor) result).close();
				break;
			case BATCH:
				if (mCallback instanceof DataCallback) ((DataCallback) mCallback).onBatchComplete(token, (ContentProviderResult[]) result);
				break;
			case INSERT:
				if (mCallback instanceof OperationCallback) ((OperationCallback) mCallback).onComplete(token, cookie, (Uri) result);
				break;
			case COUNT:
				if (mCallback instanceof DbResultListener) ((DbResultListener) mCallback).onResult(token, cookie, result == null ? 0 : (Integer) result);
				break;
			default:
				if (mCallback instanceof DatabaseCallback) ((DatabaseCallback) mCallback).showUndoBar(token, cookie, (Bundle) result);
				break;
		}
	}
}
