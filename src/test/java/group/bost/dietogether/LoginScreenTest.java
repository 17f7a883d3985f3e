/*
 * Checks the login screen's battery gauges, the remote parameter document and the background
 * switch. battery(p) sends a sticky broadcast with level 2p on a scale of 200, which the receiver
 * turns back into p percent. The bars' fill colours are compared with three fixed ARGB values.
 * remoteParams writes JSON under the temporary firestore directory before launch. The
 * ViewFlipper's displayed child tells whether the login form (1) or the other panel (0) is
 * showing.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.angads25.toggle.widget.LabeledSwitch;

import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.login.LoginFragment;

import info.hellovass.snowingview.widgets.SnowingView;

import org.junit.Test;

public class LoginScreenTest extends AppHost {

    private static final int GREEN = 0xFF4CAF50, YELLOW = 0xFFFFC107, RED = 0xFFF44336;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reaches the fill colour through the progress layer of the bar's LayerDrawable to the
     * GradientDrawable it clips; any other drawable type there throws ClassCastException.
     */
    private int barColor(int id) {
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) activity.findViewById(id)).getProgressDrawable();
        ClipDrawable progress = (ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) progress.getDrawable()).getColor().getDefaultColor();
    }

    private int shownPanel() {
        return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    /**
     * Builds a document with a snow image served by the backend, a threshold of 30 and a remote
     * title; visible decides whether the background panel is shown.
     */
    private String params(boolean visible) {
        return "{\"img\": \"" + backend.url() + "snow.png\", \"visible\": " + visible
                + ", \"batteryPercent\": 30, \"title\": \"Remote title\"}";
    }

    @Test
    public void theLauncherOpensTheLoginScreenWithTheChargeOnBothGauges() throws Exception {
        // battery(60) sends level 120 on a scale of 200, and 120 * 100 / 200 gives the 60 shown on
        // both labels and on the main bar.
        battery(60);
        launch();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("60%", text(R.id.batteryLevel));
        assertEquals("60%", text(R.id.batteryLevelLogin));
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressBarMain)).getProgress());
        assertEquals(GREEN, barColor(R.id.progressBarMain));
        assertEquals(GREEN, barColor(R.id.progressBarLogin));
    }

    @Test
    public void gaugeColoursChangeAt59And10() throws Exception {
        launch();
        // Each pair is a charge and its expected colour; 60 and 59 lie on either side of the green
        // and yellow edge, 11 and 10 on either side of the yellow and red edge.
        int[][] bands = {{60, GREEN}, {59, YELLOW}, {11, YELLOW}, {10, RED}};
        for (int[] band : bands) {
            battery(band[0]);
            assertEquals("at " + band[0], band[1], barColor(R.id.progressBarMain));
            assertEquals("at " + band[0], band[1], barColor(R.id.progressBarLogin));
        }
    }

    @Test
    public void theRemoteDocumentSetsTitleThresholdAndSnow() throws Exception {
        remoteParams(params(true));
        // 25 is under the remote threshold of 30, so the form panel, index 1, ends up showing.
        battery(25);
        launch();
        waitUntil(() -> ((SnowingView) activity.findViewById(R.id.snowing)).isFalling());
        assertEquals("Remote title", text(R.id.tvTitle));
        assertTrue(text(R.id.tvBatteryLevelHint).contains("can be used if the charge is below 30"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showBGPanel).getVisibility());
        assertEquals(1, shownPanel());
    }

    @Test
    public void aMissingDocumentKeepsTheDefaults() throws Exception {
        battery(25);
        launch();
        // With no change to wait for, the test idles for half a second so that a late remote
        // answer would have time to land before the defaults are checked.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(activity.getString(R.string.app_name), text(R.id.tvTitle));
        // Without a document the threshold is 10, so a charge of 25 keeps the form hidden.
        assertTrue(text(R.id.tvBatteryLevelHint).contains("can be used if the charge is below 10"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showBGPanel).getVisibility());
        assertEquals(0, shownPanel());
    }

    @Test
    public void theLoginFormShowsOnlyAtOrBelowTheThresholdLive() throws Exception {
        battery(11);
        launch();
        assertEquals(0, shownPanel());
        // The activity and the screen listen once each, and not while paused.
        assertEquals(2, batteryListeners());
        controller.pause();
        assertEquals(0, batteryListeners());
        controller.stop().start().resume();
        assertEquals(2, batteryListeners());
        // 10 equals the threshold and already shows the form, and 11 hides it again without a
        // relaunch, through the receivers registered on resume.
        battery(10);
        assertEquals(1, shownPanel());
        battery(11);
        assertEquals(0, shownPanel());
    }

    @Test
    public void theBackgroundSwitchStopsTheSnowAndIsRestoredOnTheNextStart() throws Exception {
        remoteParams(params(true));
        battery(5);
        launch();
        SnowingView snow = activity.findViewById(R.id.snowing);
        waitUntil(snow::isFalling);
        LabeledSwitch showBG = activity.findViewById(R.id.showBG);
        assertTrue(showBG.isOn());

        // Switching off stops the snow at once and saves the choice as the text false.
        showBG.performClick();
        assertFalse(snow.isFalling());
        assertEquals("false", db().getKey(DataBaseSaves.KEY_SHOW_BG));

        // Destroying and relaunching builds a new activity that must read the saved switch state
        // back from the database; the wait lets the remote document make the panel visible first.
        controller.pause().stop().destroy();
        launch();
        waitUntil(() -> activity.findViewById(R.id.showBGPanel).getVisibility() == View.VISIBLE);
        assertFalse(((LabeledSwitch) activity.findViewById(R.id.showBG)).isOn());
        assertFalse(((SnowingView) activity.findViewById(R.id.snowing)).isFalling());
    }
}
