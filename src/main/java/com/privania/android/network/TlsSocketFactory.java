/*
 * SSL socket factory that passes every call to Android's SSLCertificateSocketFactory and, on each
 * socket it returns, enables every protocol version the socket supports. Instances come only from
 * create, which sets the delegate. The private constructor leaves the delegate null, so all the
 * cipher and socket methods rely on create having been used.
 */
package com.privania.android.network;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    private TlsSocketFactory() {
    }

    public static TlsSocketFactory create(Context context) {
        TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
        // The delegate gets a 10000 ms handshake timeout and an SSLSessionCache tied to the given
        // context, so SSL sessions can be resumed across connections.
        tlsSocketFactory.delegate = SSLCertificateSocketFactory.getDefault(10000, new SSLSessionCache(context));
        return tlsSocketFactory;
    }

    private void enableAllProtocols(Socket socket) {
        // Non-SSL sockets are returned unchanged. For SSL sockets the enabled list is replaced by
        // the full supported list, which can include versions the platform leaves disabled by
        // default.
        if (socket instanceof SSLSocket) {
            SSLSocket secureSocket = (SSLSocket) socket;
            secureSocket.setEnabledProtocols(secureSocket.getSupportedProtocols());
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket nativeSocket = delegate.createSocket();
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket nativeSocket = delegate.createSocket(host, port);
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket nativeSocket = delegate.createSocket(host, port, localAddress, localPort);
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket nativeSocket = delegate.createSocket(host, port);
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket nativeSocket = delegate.createSocket(address, port, localAddress, localPort);
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

    /**
     * Layers SSL over an already connected socket; autoClose decides whether closing the SSL
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket nativeSocket = delegate.createSocket(s, host, port, autoClose);
        enableAllProtocols(nativeSocket);
        return nativeSocket;
    }

}
