/*
 * Builds the rows of the channel list directly from the owning MainActivity's visibleItems, which
 * the count, items and row contents are read from each time the list asks. Each row is a
 * horizontal layout holding a logo and a two-line text block. getView reuses a recycled row by
 * walking its children, then fills the title with pinned and favorite markers from profilePrefs
 * and the subtitle with the current programme in the Guide section or the group elsewhere. The
 * logo comes from imageCache or from a background LogoLoader. Row highlighting follows the list's
 * selected position and focus.
 */
package app.catalog;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tvstream.MainActivity;
import com.example.tvstream.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;

import app.util.Drawables;

public final class ChannelAdapter extends BaseAdapter {
    /**
     * Source of visibleItems, prefs, text helpers and the image cache. The adapter keeps no item
     * state of its own.
     */
    public final MainActivity activity;

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.activity.visibleItems.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.activity.visibleItems.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Ids are list positions, so an id does not stay with an item when visibleItems changes.
        return (long) i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;
        TextView textView2;
        // A recycled row must have the structure built in the else branch: the image at child 0,
        // and at child 1 a vertical layout with the title then the subtitle. Changing that build
        // order breaks these casts.
        if (view instanceof LinearLayout) {
            linearLayout = (LinearLayout) view;
            imageView = (ImageView) linearLayout.getChildAt(0);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout.getChildAt(1);
            textView = (TextView) linearLayout2.getChildAt(0);
            textView2 = (TextView) linearLayout2.getChildAt(1);
        } else {
            linearLayout = new LinearLayout(this.activity);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(this.activity.dp(12), this.activity.dp(8), this.activity.dp(12), this.activity.dp(8));
            linearLayout.setMinimumHeight(this.activity.dp(70));
            // Highlighted look while the row is activated, plain rounded look otherwise.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, Drawables.highlightBackground(this.activity, -13227175, -4152833));
            stateListDrawable.addState(new int[0], Drawables.roundedBackground(this.activity, -15394262, 12));
            linearLayout.setBackground(stateListDrawable);
            ImageView imageView2 = new ImageView(this.activity);
            imageView = imageView2;
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackground(Drawables.roundedBackground(this.activity, -14867400, 9));
            imageView.setPadding(this.activity.dp(4), this.activity.dp(4), this.activity.dp(4), this.activity.dp(4));
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(this.activity.dp(42), this.activity.dp(42)));
            LinearLayout linearLayout3 = new LinearLayout(this.activity);
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            linearLayout3.setPadding(this.activity.dp(10), 0, 0, 0);
            TextView textView3 = this.activity.makeTextView(17, "");
            // Style 1 is bold.
            textView3.setTypeface(null, 1);
            textView3.setSingleLine(true);
            textView3.setEllipsize(TextUtils.TruncateAt.END);
            textView = textView3;
            TextView makeDimText = this.activity.makeDimText(12, "");
            textView2 = makeDimText;
            makeDimText.setSingleLine(true);
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout3.addView(textView);
            linearLayout3.addView(textView2);
            // Zero width with weight 1 lets the text block take all the space left after the 42dp
            // logo, so long titles are ellipsized instead of widening the row.
            linearLayout.addView(linearLayout3, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        FeedSource feedSource = (FeedSource) this.activity.visibleItems.get(i);
        TextView textView4 = textView;
        SharedPreferences profilePrefs = this.activity.profilePrefs;
        Set set = Collections.EMPTY_SET;
        // Pins and favorites are read from profilePrefs on every bind, so a change in prefs shows
        // on the next getView without rebuilding visibleItems.
        Set<String> pinned = profilePrefs.getStringSet("pinned", set);
        StringBuilder append = new StringBuilder().append(pinned.contains(MainActivity.itemKey(feedSource)) ? "↑ " : "");
        MainActivity mainActivity = this.activity;
        // The title is the pin marker, then the favorite marker, then the title text; a pinned
        // favorite named News shows "↑ ★ News". Favorites are looked up in the set for the active
        // favoriteList.
        textView4.setText(append.append(mainActivity.profilePrefs.getStringSet("favorites." + mainActivity.favoriteList, set).contains(MainActivity.itemKey(feedSource)) ? "★ " : "").append(this.activity.titleOf(feedSource)).toString());
        textView2.setText(this.activity.currentSection.equals("Guide") ? this.activity.currentProgramText(feedSource) : this.activity.groupName(feedSource));
        // Activated, and so highlighted by the state drawable, only for the selected position
        // while the list holds focus. A recycled row's old state is overwritten here on each bind.
        linearLayout.setActivated(i == this.activity.listView.getSelectedItemPosition() && this.activity.listView.hasFocus());
        linearLayout.setContentDescription(this.activity.titleOf(feedSource) + ", " + this.activity.groupName(feedSource));
        ImageCache imageLoader = this.activity.imageCache;
        // A per-item logo override in prefs wins; otherwise the item's epgId is the key used for
        // the cache and the loader.
        String logo = this.activity.profilePrefs.getString("logo." + MainActivity.itemKey(feedSource), feedSource.epgId);
        // The tag records which logo the row shows or is loading. When it matches, the row is left
        // alone, so a rebind does not restart the load. A null logo always falls through, clearing
        // the tag and showing the placeholder.
        if (logo == null || !logo.equals(imageView.getTag())) {
            imageView.setTag(logo);
            // The placeholder goes in first so a recycled row never keeps the previous item's logo
            // while the new one loads.
            imageView.setImageResource(R.drawable.logo_placeholder);
            if (logo != null && !logo.isEmpty()) {
                Bitmap bitmap = (Bitmap) imageLoader.cache.get(logo);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return linearLayout;
                }
                // Once cancelled, no new loads are queued and the row keeps the placeholder.
                if (!imageLoader.cancelled) {
                    // The task gets only a weak reference, so a queued load does not keep the
                    // row's view reachable.
                    WeakReference reference = new WeakReference<>(imageView);
                    imageLoader.executor.execute(new LogoLoader(imageLoader, logo, reference));
                }
            }
        }
        return linearLayout;
    }

    public ChannelAdapter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
