/*
 * ThrowingTask that does the work behind two dialogs and returns the UI follow-up instead of
 * running it. Mode 0 renames a LibrarySource, saves the library and returns a ReloadTask. Any
 * other mode salts and hashes a PIN and returns a UiTask holding the activity, the text and the
 * resulting "salt:hash" string. Exceptions from the save or the hashing propagate to the caller
 * through run's checked signature.
 */
package app.catalog;

import android.util.Base64;

import com.example.tvstream.MainActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import app.security.PinHasher;

/**
 * run() handles mode 0 (rename and save) and every other mode (PIN hashing).
 */
public final class TrackSelectionTask implements ThrowingTask {
    public final int mode;
    public final Object target;
    public final String text;
    public final Object payload;
    public final Object extra;

    @Override
    public Runnable run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, NoSuchPaddingException {
        switch (mode) {
        default:
            // The first element of the payload array is the PIN to hash. text passes unchanged to
            // UiTask, and extra is the Runnable it receives as onDone.
            final MainActivity a=(MainActivity)target;final String i=text;final Runnable onDone=(Runnable)extra;final String steps=((String[])payload)[0];
            // A fresh 16-byte random salt on each call means the same PIN yields a different
            // stored value each time.
            byte[] salt = new byte[16];new SecureRandom().nextBytes(salt);
            String encodedSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
            String encodedHash = Base64.encodeToString(PinHasher.hash(steps, salt), Base64.NO_WRAP);
            // The layout is Base64 salt, a colon, then the Base64 digest, which PinCheckTask
            // splits on that colon to verify.
            String pinHash = encodedSalt +":"+ encodedHash;
        return new UiTask(a,i,pinHash,onDone);
        case 0:
        final MainActivity a2=(MainActivity)target;final String name=text;final LibrarySource s=(LibrarySource)payload;
        // The new name is applied before the save. If the save fails, the previous name is
        // restored from extra and the exception is rethrown.
        s.name=name;try{a2.library.saveLibrary();}catch(Exception exception){s.name=(String)extra;throw exception;}
        // This ReloadTask is only reached after a successful save, because a failed save rethrows
        // first.
        return new ReloadTask(a2,1);
        }
    }

    public TrackSelectionTask(MainActivity activity, Object payload, String text, Object extra, int mode) { this.mode = mode; this.target = activity; this.payload = payload; this.text = text; this.extra = extra; }
}
