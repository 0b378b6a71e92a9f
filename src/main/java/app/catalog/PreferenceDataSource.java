/*
 * Lets media playback open https sources, and plain http sources only while the stored "http"
 * preference is true; every other scheme is refused before any connection is made.
 */
package app.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.TransferListener;

import settings.Settings;

/**
 * Forwards every call to the DefaultDataSource except open, which checks the URI scheme first.
 */
public final class PreferenceDataSource implements DataSource {
    public final DefaultDataSource delegate;
    /**
     * Read on every open, so a change to the preference takes effect at the next open without
     * rebuilding this source.
     */
    public final SharedPreferences preferences;

    public PreferenceDataSource(Activity activity, Settings settings, SharedPreferences preferences) {
        this.preferences = preferences;
        Context context = activity.getApplicationContext();
        // The user agent is read from Settings once, here, and handed to the DefaultDataSource.
        this.delegate = new DefaultDataSource(context, settings.getUserAgent());
    }

    @Override
    public final void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public final Uri getUri() {
        return this.delegate.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.delegate.getResponseHeaders();
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        this.delegate.addTransferListener(listener);
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Plain HTTP is only allowed when enabled in the preferences
        if (!"https".equalsIgnoreCase(scheme)) {
            if (!this.preferences.getBoolean("http", false) || !"http".equalsIgnoreCase(scheme)) {
                throw new IOException("Enable HTTP in Settings if required by your source");
            }
        }

        // Only a URI that passed the check reaches the delegate, so a refused one opens nothing.
        return this.delegate.open(dataSpec);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return this.delegate.read(buffer, offset, length);
    }
}
