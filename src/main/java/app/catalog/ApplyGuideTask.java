/*
 * Runnable that installs the given GuideCache as the activity's guideByKey, increments its
 * guideWindowDays counter and re-renders. Mode 0 also shows a "Guide saved and merged" message
 * before rendering.
 */
package app.catalog;

import com.example.tvstream.MainActivity;

public final class ApplyGuideTask implements Runnable {
    public final MainActivity activity; public final GuideCache guide; public final int mode;
    public ApplyGuideTask(MainActivity activity, GuideCache guide, int mode) { this.mode = mode; this.activity = activity; this.guide = guide; }
    
	@Override public final void run() {
        final MainActivity a=this.activity;final GuideCache guide=this.guide;
        switch (mode) {
        case 0: a.guideByKey=guide;a.guideWindowDays++;a.showMessage("Guide saved and merged");a.render();
        // Any mode other than 0 does the same work without the message.
        break; default: a.guideByKey=guide;a.guideWindowDays++;a.render();
        }
	}
}
