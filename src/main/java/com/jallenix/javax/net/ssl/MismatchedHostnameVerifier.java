package com.jallenix.javax.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MismatchedHostnameVerifier implements HostnameVerifier {
	private boolean allowMismatch = false;
	private boolean isMismatched = false;
	
	public MismatchedHostnameVerifier(boolean allowMismatch) {
		this.allowMismatch = allowMismatch;
	}

    /**
     * Was there a mismatch between the hostname and the certificate subject?
     * Subsequent calls to verify() will reset this state.
     * @return true if the last call to verify() found a mismatch
     */
	public boolean isMismatched() {
		return isMismatched;
	}

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
        isMismatched = false;
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)) {
            isMismatched = true;
            if (allowMismatch) {
                return true;
            }
        } else {
            return true;
        }
        return false;
	}
}
