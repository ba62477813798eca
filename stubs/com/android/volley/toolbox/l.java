/* Stand-in for the obfuscated Volley toolbox.HurlStack: the real HurlStack. */
package com.android.volley.toolbox;

import javax.net.ssl.SSLSocketFactory;

public class l extends HurlStack {

	public l(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
		super(urlRewriter, sslSocketFactory);
	}
}
