package app.catalog;

import android.graphics.Point;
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

import collect.TrackBuilder;
import collect.TrackBuilders;
import collect.TrackOverride;
import crypto.PinHasher;
import media.TrackFormat;
import media.TrackGroupArray;
import selection.PlaybackParams;
import selection.TrackCallback;
import selection.TrackCandidate;
import util.AspectMath;

/**
 * Mode 2 acts as the track selector. run() handles mode 0 (rename and refresh) and every other
 * mode (PIN hashing).
 */
public final class TrackSelectionTask implements ThrowingTask, TrackCallback {
    public final int mode;
    public final Object target;
    public final String text;
    public final Object payload;
    public final Object extra;

        public TrackSelectionTask(PlaybackParams params, String language, int[] rendererIndices, Point resolution) {
            this.mode = 2;
            this.target = params;
            this.text = language;
            this.payload = rendererIndices;
            this.extra = resolution;
        }

        @Override
        public TrackOverride selectTracks(int rendererIndex, TrackGroupArray groups, int[] formatSupport) {
            // payload holds one track index per renderer, indexed by rendererIndex.
            int trackIndex = ((int[]) payload)[rendererIndex];
            PlaybackParams params = (PlaybackParams) target;
            Point resolution = (Point) extra;
            // Without a resolution, fall back to the limits in the parameters.
            int maxVideoWidth = resolution != null ? resolution.x : params.maxVideoWidth;
            int maxVideoHeight = resolution != null ? resolution.y : params.maxVideoHeight;
            boolean orientationMayChange = params.orientationMayChange;
            // Find the smallest track area that still covers 98% of the size fitted into the limits.
            int minimumViableArea = Integer.MAX_VALUE;
            // With either limit unbounded, minimumViableArea stays MAX_VALUE and every track
            // counts as within constraints.
            if (maxVideoWidth != Integer.MAX_VALUE && maxVideoHeight != Integer.MAX_VALUE) {
                for (int trackGroupIndex = 0; trackGroupIndex < groups.length; trackGroupIndex++) {
                    TrackFormat trackFormat = groups.formats[trackGroupIndex];


                    // Tracks with no known size cannot be fitted, so they are skipped.
                    if (trackFormat.width <= 0 || trackFormat.height <= 0) {
                        continue;
                    }
                    int orientationCorrectedWidth = maxVideoWidth;
                    int orientationCorrectedHeight = maxVideoHeight;
                    if (orientationMayChange) {
                        // Swaps the limits when track and limit orientations differ. A 1080x1920
                        // track against a 1920x1080 limit is fitted into 1080x1920.
                        boolean flipOrientation = trackFormat.width > trackFormat.height != maxVideoWidth > maxVideoHeight;
                        if (flipOrientation) {
                            orientationCorrectedWidth = maxVideoHeight;
                            orientationCorrectedHeight = maxVideoWidth;
                        }
                    }
                    // Fit the track's aspect ratio into the corrected limits.
                    int widthTimesMaxHeight = trackFormat.width * orientationCorrectedHeight;
                    int heightTimesMaxWidth = trackFormat.height * orientationCorrectedWidth;
                    // Example: track 1280x720, limit 1920x1080. 1280*1080 = 1,382,400 and 720*1920
                    // = 1,382,400, so the fit is 1920 x ceil(1,382,400/1280) = 1920x1080. The 98%
                    // bounds are 1881x1058, so 1280x720 falls short, while a 1920x1080 track
                    // qualifies with area 2,073,600.
                    Point gravitatedResolution = widthTimesMaxHeight >= heightTimesMaxWidth
                            ? new Point(orientationCorrectedWidth, AspectMath.divideRoundUp(heightTimesMaxWidth, trackFormat.width))
                            : new Point(AspectMath.divideRoundUp(widthTimesMaxHeight, trackFormat.height), orientationCorrectedHeight);
                    int currentTrackArea = trackFormat.width * trackFormat.height;
                    boolean greaterThanOrEqualTo98PctSolution = false;
                    if (trackFormat.width >= (int) (gravitatedResolution.x * 0.98f) && trackFormat.height >= (int) (gravitatedResolution.y * 0.98f)) {
                        greaterThanOrEqualTo98PctSolution = true;
                    }
                    boolean betterThanPreviouslyFound = currentTrackArea < minimumViableArea;
                    if (greaterThanOrEqualTo98PctSolution && betterThanPreviouslyFound) {
                        minimumViableArea = currentTrackArea;
                    }
                }
            }


            TrackBuilder trackOverrideBuilder = TrackBuilders.builder();

            for (int trackGroupIndex = 0; trackGroupIndex < groups.length; trackGroupIndex++) {
                TrackFormat trackFormat = groups.formats[trackGroupIndex];

                // The area is only known when both width and height are set; -1 otherwise.
                int area = (trackFormat.width != -1 && trackFormat.height != -1) ? (trackFormat.width * trackFormat.height) : -1;
                // Once a minimum is found, tracks of unknown size are excluded, as are tracks
                // larger than that area.
                boolean isWithinConstraints = (minimumViableArea == Integer.MAX_VALUE) || (area != -1 && area <= minimumViableArea);

                // formatSupport must hold one entry per group.
                trackOverrideBuilder.add(new TrackCandidate(rendererIndex, groups, trackGroupIndex, params, formatSupport[trackGroupIndex], text, trackIndex, isWithinConstraints));
            }

            return trackOverrideBuilder.build();
        }

    @Override
    public Runnable run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, NoSuchPaddingException {
        switch (mode) {
        default:
            // payload[0] is the PIN. A fresh 16-byte random salt is used on each call, so the same
            // PIN never stores the same value twice.
            final MainActivity a=(MainActivity)target;final String i=text;final Runnable onDone=(Runnable)extra;final String steps=((String[])payload)[0];
            byte[] salt = new byte[16];new SecureRandom().nextBytes(salt);
            String encodedSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
            String encodedHash = Base64.encodeToString(PinHasher.hash(steps, salt), Base64.NO_WRAP);
            // Stored as "salt:hash", both Base64 without line breaks.
            String pinHash = encodedSalt +":"+ encodedHash;
        return new UiTask(a,i,pinHash,onDone);
        case 0:
        final MainActivity a2=(MainActivity)target;final String name=text;final LibrarySource s=(LibrarySource)payload;
        // The new name is applied before the refresh. If the refresh fails, the previous name is
        // restored from extra and the exception is rethrown.
        s.name=name;try{a2.library.refresh();}catch(Exception exception){s.name=(String)extra;throw exception;}
        return new ActionRunnable(a2,1);
        }
    }

    public TrackSelectionTask(MainActivity activity, Object payload, String text, Object extra, int mode) { this.mode = mode; this.target = activity; this.payload = payload; this.text = text; this.extra = extra; }
}
