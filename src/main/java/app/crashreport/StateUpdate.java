/*
 * Defines one change to the report state. The implementation receives the report directory and the
 * current state object, edits the state in place and writes it back itself when needed.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/** Applies a change to the stored report state of a report directory. */
public interface StateUpdate {
	/**
	 * Implementations in this package return either null or a Boolean. The key and cipher
	 * exceptions are declared for updates that encrypt or decrypt the stored credential.
	 */
	Object update(File directory, JSONObject state) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableKeyException, CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException;
}
