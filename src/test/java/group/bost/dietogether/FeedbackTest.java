/*
 * Walks the feedback dialogs that appear once a registered user opens a chat through a saved
 * country. answer checks the latest AlertDialog's title against a string resource before pressing
 * a button, so each step also proves which question is on screen. installApp registers a resolving
 * activity, so that Robolectric's package manager reports an app for the given intent. Which
 * activity the app started is read back from the shadow activity rather than by running it.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import group.bost.dietogether.country.CountryFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedbackTest extends AppHost {

    private static AlertDialog answer(int question, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(question), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    private void installApp(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "some.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void likingItLeadsToTheStorePage() throws Exception {
        register("Quinn");
        openChat("t16");
        // Agreeing twice, first to liking the app and then to rating it, starts a view intent for
        // the store page of this package.
        answer(R.string.like_dialog_question, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.rate_me_dialog_question, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=group.bost.dietogether"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutAStoreAppTheRatingOpensTheWebPage() throws Exception {
        register("Rosa");
        openChat("t16");
        // With checkActivities(true), Robolectric makes startActivity throw for an intent that
        // nothing resolves, so only the web page intent, which installApp makes resolvable, can be
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=group.bost.dietogether"));
        installApp(web);
        answer(R.string.like_dialog_question, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.rate_me_dialog_question, DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void notLikingItAsksForAnOpinionByMailWhereAMailAppExists() throws Exception {
        register("Sam");
        openChat("t16");
        answer(R.string.like_dialog_question, DialogInterface.BUTTON_NEGATIVE);
        answer(R.string.opinion_dialog_question, DialogInterface.BUTTON_POSITIVE);
        // With no mail app installed, agreeing to give an opinion starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        // The same opinion dialog is shown again instead of restarting the flow, so the second
        // answer runs while a mail handler now resolves.
        ShadowAlertDialog.getLatestAlertDialog().show();
        answer(R.string.opinion_dialog_question, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries the recipient as the first entry of the EXTRA_EMAIL array.
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theDialogsShowOnlyOnTheSavedCountryPath() throws Exception {
        register("Tom");
        battery(5);
        launch();
        activity.findViewById(R.id.enter).performClick();
        // Without a saved country the login leads to the picker, and on that path no dialog is
        // created at all.
        waitUntil(() -> screen() instanceof CountryFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
