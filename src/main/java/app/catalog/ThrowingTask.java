/*
 * Declares a unit of work that returns a Runnable as its result. Its run may throw the checked
 * exceptions of I/O, key store and cipher setup, and JSON and XML parsing.
 */
package app.catalog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Callers must catch or rethrow each listed checked exception, since implementations do not have
 * to wrap them.
 */
public interface ThrowingTask {
    Runnable run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, NoSuchPaddingException, ParserConfigurationException, JSONException, SAXException;
}
