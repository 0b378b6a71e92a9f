// Stand-in for launching the app on a TV: starts its launcher activity under Robolectric, prints the visible texts
// (and the showing dialog) and writes PNG screenshots. Not matched by Surefire's default includes; run it with
//   mvn -q test -Dtest=stubs.Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dscreenshot=path/to/screen.png]
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-television-mdpi") // a 1280x720 px TV screen
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
    @Test
    public void start() throws Exception {
        DeviceKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null || intent.getComponent() == null)
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, "com.example.tvstream.MainActivity");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The wait is fixed at about five seconds (100 idles of the main looper with 50 ms
        // sleeps), whereas on a device the app keeps running. Work that finishes later is missing
        // from the printout and the screenshots.
        for (int i = 0; i < 100; i++) { // the app opens its library on a worker thread and posts back to the main looper
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        layout(screen, true);
        System.out.println("== Screen ==");
        dump(screen, new HashSet<>(), false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            layout(dialogView, false);
            System.out.println("== Dialog ==");
            Set<String> seen = new HashSet<>();
            print(seen, "title: ", shadowOf(dialog).getTitle());
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                print(seen, "message: ", alert.getMessage());
                CharSequence[] items = alert.getItems();
                if (items != null) for (CharSequence item : items) print(seen, "- ", item);
            }
            dump(dialogView, seen, true); // buttons, fields and custom views not printed above
        }

        String path = System.getProperty("screenshot", "target/screen.png");
        File file = save(screen, path);
        System.out.println("Screenshot: " + file);
        if (dialogView != null) {
            String dialogPath = System.getProperty("screenshot") == null ? "target/screen-dialog.png" : path.replaceFirst("(\\.png)?$", "-dialog.png");
            System.out.println("Screenshot: " + save(dialogView, dialogPath));
        }
    }

    /** Lays the view out if it has no size or has a pending layout: the whole 1280x720 screen, or wrapped within it. */
    private static void layout(View v, boolean fill) {
        // The size is fixed at 1280x720 whenever the view has none, rather than coming from a real
        // screen; the dialog is measured AT_MOST within that box.
        int w = v.getWidth() > 0 && fill ? v.getWidth() : 1280, h = v.getHeight() > 0 && fill ? v.getHeight() : 720;
        if (v.getWidth() > 0 && v.getHeight() > 0 && !v.isLayoutRequested()) return;
        int mode = fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        v.measure(MeasureSpec.makeMeasureSpec(w, mode), MeasureSpec.makeMeasureSpec(h, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void dump(View v, Set<String> seen, boolean skipSeen) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText() == null ? "" : t.getText().toString();
            String line = null;
            if (v instanceof EditText) line = "[field: " + (text.isEmpty() && t.getHint() != null ? t.getHint() : text) + "]";
            else if (v instanceof CompoundButton) line = "[button: " + text + (((CompoundButton) v).isChecked() ? " (on)" : " (off)") + "]";
            else if (v instanceof Button) { if (!text.isEmpty()) line = "[button: " + text + "]"; }
            else if (!text.isEmpty() && !(skipSeen && seen.contains(text))) line = text;
            if (line != null) System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), seen, skipSeen);
        }
    }

    private static void print(Set<String> seen, String label, CharSequence text) {
        if (text == null || text.length() == 0) return;
        seen.add(text.toString());
        System.out.println(label + text);
    }

    private static File save(View v, String path) throws Exception {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
