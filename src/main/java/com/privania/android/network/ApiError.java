/*
 * Volley error that carries an API status code, message and URL, each filled in through setters
 * after construction. getMessage returns only the stored message, never the cause's, so it stays
 * null until setMessage runs.
 */
package com.privania.android.network;

import com.android.volley.VolleyError;

/**
 * Privania API hibák leírására.
 */
public class ApiError extends VolleyError {

    private int statusCode;
    private String message;
    private String url;

    public ApiError(Throwable cause) {
        super(cause);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // A message "x" with code 10008 gives "x [10008]".
        return message + " [" + statusCode + "]";
    }

}
