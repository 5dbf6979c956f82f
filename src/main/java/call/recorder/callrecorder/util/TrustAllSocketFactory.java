/*
 * Supplies TLS sockets to the cz.msebera HttpClient port. Layered sockets come from the parent
 * factory built on the given trust store, while new unconnected sockets come from a separate TLS
 * context set up with platform defaults.
 */
package call.recorder.callrecorder.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

public class TrustAllSocketFactory extends cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory {

	/**
	 * Created with the instance; its NoSuchAlgorithmException surfaces through the constructor's
	 * throws clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// null trust managers make the context use the platform's default certificate validation
		sslContext.init(null, null, null);
	}

	/**
	 * Wraps an existing socket using the parent factory's setup, not sslContext.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		return super.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Uses the context built in the constructor.
		return sslContext.getSocketFactory().createSocket();
	}
}
