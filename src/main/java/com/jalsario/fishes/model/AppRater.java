/*
 * Decides on each app launch whether to ask the user for a rating, keeping a launch count, a
 * first-launch time and an opt-out flag in a private preferences file. app_launched stores the
 * preferences and their editor in static fields, then may open a chain of dialogs: Yes on the
 * like-us question leads to a rate-us dialog, and No leads to a feedback dialog. A Yes in either
 * second dialog sets the opt-out flag and opens the store page or an email chooser; a No resets
 * the count and the start time, so the wait begins again. Every click also sends an analytics
 * event.
 */
package com.jalsario.fishes.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.application.ui.RateDialog;
import com.jalsario.fishes.pro.wallpaper.R;

public class AppRater {
    private final static String APP_TITLE = "Aquarium 3D Live Wallpaper Pro";
    private final static String APP_PNAME = "com.jalsario.fishes.pro.wallpaper";

    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Both stay null until app_launched gets past the opt-out check, which is why every listener
     * tests editor for null before writing.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static class RateUsCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Rate us 'No' clicked").build());

            // Resetting the count to 0 and the start to now means the prompt can only return after
            // seven more launches and seven more days.
            if (editor != null) {
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    private static class RateUsYesListener implements View.OnClickListener {
        private Context context;

        public RateUsYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Rate us 'Yes' clicked").build());

            if (editor != null) {
                // The opt-out flag makes app_launched return at once on every later launch.
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        }
    }

    private static class LeaveFeedbackCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Leave feedback 'No' clicked").build());

            if (editor != null) {
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    private static class LeaveFeedbackYesListener implements View.OnClickListener {
        private Context context;

        public LeaveFeedbackYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Leave feedback 'Yes' clicked").build());

            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
            // The subject is percent-encoded so its spaces are valid inside the mailto URI.
            String uriText = "mailto:feedback@mail.example" +
                    "?subject=" + Uri.encode(APP_TITLE + " Feedback");

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            Uri data = Uri.parse(uriText);
            sendIntent.setData(data);
            // A chooser lets the user pick which mail app handles the SENDTO intent.
            context.startActivity(Intent.createChooser(sendIntent, "Send Feedback"));
        }
    }

    private static class LikeUsYesListener implements View.OnClickListener {
        private Context context;

        public LikeUsYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Like us 'Yes' clicked").build());

            // This listener only chains to the next dialog; preferences are written by that
            // dialog's listeners.
            RateDialog rateUsDialog = new RateDialog(context,
                    R.string.dialog_rate_title,
                    R.string.dialog_rate_us_yes,
                    R.string.dialog_rate_us_no,
                    new RateUsYesListener(context),
                    new RateUsCancelListener());

            rateUsDialog.show();
        }
    }

    private static class LikeUsNoListener implements View.OnClickListener {
        private Context context;

        public LikeUsNoListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker t = FishApplication.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Like us 'No' clicked").build());

            RateDialog leaveFeedbackDialog = new RateDialog(context,
                    R.string.dialog_feedback_title,
                    R.string.dialog_leave_feedback_yes,
                    R.string.dialog_leave_feedback_no,
                    new LeaveFeedbackYesListener(context),
                    new LeaveFeedbackCancelListener());

            leaveFeedbackDialog.show();
        }
    }

    public static void app_launched(Context mContext) {
        prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        editor = prefs.edit();

        // The current launch is counted before the threshold test, so a stored 6 becomes 7 and
        // already qualifies.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no start time yet; the first counted launch fills it with the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The wait is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int; with a start at
            // time T, the dialog shows only once the current time is at least T plus that and the
            // count has reached 7.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);

                Tracker t = FishApplication.getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("App Rater").setAction("Launch rate flow").build());
            }
        }
        // show does not block, so this commit saves the new count before any button listener can
        // overwrite or reset it.
        editor.commit();
    }

    /**
     * Only starts the dialog chain; it writes no preferences itself.
     */
    public static void showRateDialog(Context context, final SharedPreferences.Editor editor) {
        RateDialog likeUsDialog = new RateDialog(context,
                R.string.dialog_like_title,
                R.string.dialog_like_us_yes,
                R.string.dialog_like_us_no,
                new LikeUsYesListener(context),
                new LikeUsNoListener(context));

        likeUsDialog.show();
    }
}
