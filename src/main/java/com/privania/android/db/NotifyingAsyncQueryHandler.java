package com.privania.android.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * This is a helper extension of {@link AsyncQueryHandler} that calls a listener
 * after queries are finished. This makes it easier to perform background query
 * operations without creating your own subclass.
 */
/**
 * 
 * Used to run queries on Background Thread.
 * 
 * you need to implement @interface AsyncListener to use this
 * 
 * @see AsyncInsertListener, AsyncUpdateListener, AsyncDeleteListener, AsyncQueryListener
 * 
 * */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
	/**
	 * The handler holds the listener weakly so it does not keep an Activity alive. Once the
	 * listener is collected, results fall back to the default handling.
	 */
	private WeakReference<AsyncListener> mListener;

	/**
	 * Interface to listen for completed {@link ContentProvider} query events.
	 */
	public interface AsyncListener {
	}

	public interface AsyncInsertListener extends AsyncListener {
		abstract void onInsertComplete(int token, Object cookie, Uri uri);
	}

	public interface AsyncUpdateListener extends AsyncListener {
		abstract void onUpdateComplete(int token, Object cookie, int result);
	}

	public interface AsyncDeleteListener extends AsyncListener {
		abstract void onDeleteComplete(int token, Object cookie, int result);
	}

	public interface AsyncQueryListener extends AsyncListener {
		abstract void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	/**
	 * Constructor that takes a minimum-valid {@link AsyncListener} along with a
	 * specific {@link ContentResolver}.
	 *
	 * @param listener the listener.
	 */
	public NotifyingAsyncQueryHandler(ContentResolver cr, AsyncListener listener) {
		super(cr);
		setListener(listener);
	}

	/**
	 * Set {@link AsyncListener} to listen for {@link ContentProvider} events.
	 */
	private void setListener(AsyncListener listener) {
		mListener = new WeakReference<AsyncListener>(listener);
	}

	/**
	 * Clear any {@link AsyncListener} previously set through
	 * {@link #setListener(AsyncListener)}.
	 */
	public void clearQueryListener() {
		// After this call every completion goes to the default handling, and a query cursor is
		// closed.
		mListener = null;
	}

	/**
	 * Begin an asynchronous query with the given arguments. When finished, the
	 * results will be returned through the internally assigned
	 * {@link AsyncListener}, which was typically passed through a
	 * constructor.
	 *
	 * @param uri The URI, using the content:// scheme, for the content to
	 *        retrieve.
	 * @param projection A list of which columns to return. Passing null will
	 *        return all columns, which is discouraged to prevent reading data
	 *        from storage that isn't going to be used.
	 */
	public void startQuery(Uri uri, String[] projection) {
		// These overloads pass -1 as the token and a null cookie, so a listener cannot tell their
		// results apart by token.
		startQuery(-1, null, uri, projection, null, null, null);
	}

	public void startQuery(int token, Uri uri, String[] projection) {
		startQuery(token, null, uri, projection, null, null, null);
	}

	public void startQuery(Uri uri, String[] projection, String sortOrder) {
		startQuery(-1, null, uri, projection, null, null, sortOrder);
	}

	public void startQuery(int token, Uri uri, String[] projection,
			String sortOrder) {
		startQuery(token, null, uri, projection, null, null, sortOrder);
	}

	public void startQuery(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		startQuery(-1, null, uri, projection, selection, selectionArgs, orderBy);
	}

	public void startQuery(int token, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		startQuery(token, null, uri, projection, selection, selectionArgs,
				orderBy);
	}

	/**
	 * Begin an asynchronous update with the given arguments. When finished, the
	 * results will be returned through the internally assigned
	 * {@link AsyncListener} which was typically passed through a
	 * constructor.
	 */
	public void startUpdate(Uri uri, ContentValues values) {
		startUpdate(-1, null, uri, values, null, null);
	}

	/**
	 * Begin an asynchronous insert with the given arguments. When finished, the
	 * results will be returned through the internally assigned
	 * {@link AsyncListener} which was typically passed through a
	 * constructor.
	 */
	public void startInsert(Uri uri, ContentValues values) {
		startInsert(-1, null, uri, values);
	}

	/**
	 * Begin an asynchronous delete with the given arguments. When finished, the
	 * results will be returned through the internally assigned
	 * {@link AsyncListener} which was typically passed through a
	 * constructor.
	 */
	public void startDelete(Uri uri) {
		startDelete(-1, null, uri, null, null);
	}

	/** {@inheritDoc} */
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {

		AsyncListener listener = null;
		if (mListener != null) {
			listener = mListener.get();
		}

		// Listeners only receive the callback types whose interface they implement. Any other
		// result goes to the base class.
		if (listener != null && listener instanceof AsyncInsertListener) {
			((AsyncInsertListener) listener).onInsertComplete(token, cookie, uri);
		} else {
			super.onInsertComplete(token, cookie, uri);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {

		AsyncListener listener = null;
		if (mListener != null) {
			listener = mListener.get();
		}

		if (listener != null && listener instanceof AsyncUpdateListener) {
			((AsyncUpdateListener) listener).onUpdateComplete(token, cookie, result);
		} else {
			super.onUpdateComplete(token, cookie, result);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {

		AsyncListener listener = null;
		if (mListener != null) {
			listener = mListener.get();
		}

		if (listener != null && listener instanceof AsyncDeleteListener) {
			((AsyncDeleteListener) listener).onDeleteComplete(token, cookie, result);
		} else {
			super.onDeleteComplete(token, cookie, result);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

		AsyncListener listener = null;
		if (mListener != null) {
			listener = mListener.get();
		}

		if (listener != null && listener instanceof AsyncQueryListener) {
			((AsyncQueryListener) listener).onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
