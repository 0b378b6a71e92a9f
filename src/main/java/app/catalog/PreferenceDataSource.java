package app.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import settings.Settings;
import u.a_2;
import u.d_2;
import u.h_2;
import u.k_2;
import u.l_2;
import u.o_2;
import u.r_2;
import u.v_2;
import u.y_2;
import u.z_2;

/**
 * Forwards every call to l_2 except u, which checks the URI scheme first.
 */
public final class PreferenceDataSource implements h_2 {
    public final l_2 delegate;
    public final SharedPreferences preferences;

    public PreferenceDataSource(Activity activity, Settings settings, SharedPreferences preferences) {
        this.preferences = preferences;
        Context context = activity.getApplicationContext();
        // The delegate is built once with the application context and the configured user agent.
        this.delegate = new l_2(context, settings.getUserAgent());
    }

    @Override
    public final void close() throws a_2, d_2, o_2, r_2, v_2 {
        this.delegate.close();
    }

    @Override
    public final Uri f() {
        return this.delegate.f();
    }

    @Override
    public final Map j() {
        return this.delegate.j();
    }

    @Override
    public final void k(y_2 listener) {
        this.delegate.k(listener);
    }

    @Override
    public final long u(k_2 dataSpec) throws IOException {
        String scheme = dataSpec.a.getScheme();
        // Plain HTTP is only allowed when enabled in the preferences
        if (!"https".equalsIgnoreCase(scheme)) {
            if (!this.preferences.getBoolean("http", false) || !"http".equalsIgnoreCase(scheme)) {
                throw new IOException("Enable HTTP in Settings if required by your source");
            }
        }

        return this.delegate.u(dataSpec);
    }

    @Override
    public final int v(byte[] buffer, int offset, int length) throws a_2, d_2, o_2, r_2, v_2, z_2 {
        return this.delegate.v(buffer, offset, length);
    }
}
