/*
 * Drives the country picker through the running app. Each test launches from the launcher intent
 * at a charge of 5, so the login form shows. It reaches CountryFragment either by logging in or by
 * tapping the saved flag, then taps a row found by its country text. The backend behind AppHost's
 * gateway supplies the list and the flag images. The assertions read back what DataBaseSaves
 * stored and which fragment now fills the content container.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import group.bost.dietogether.country.CountryFragment;
import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.login.LoginFragment;
import group.bost.dietogether.messager.MessagerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CountryTest extends AppHost {

    /**
     * Scans only the rows the RecyclerView has laid out as children, so a country that is not laid
     * out yields null. Callers therefore poll with waitUntil until the row appears.
     */
    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.country)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /**
     * Seeds a saved country code and flag link before launch, the state in which the login screen
     * shows the flag button; battery(5) keeps the charge under the default threshold of 10 so the
     * form panel is showing.
     */
    private LoginFragment loginWithSavedCountry() throws Exception {
        DataBaseSaves db = db();
        db.setKey(DataBaseSaves.KEY_COUNTRY_CODE, "de");
        db.setKey(DataBaseSaves.KEY_COUNTRY_LINK, backend.url() + "flags/de.png");
        db.close();
        battery(5);
        launch();
        // The cast fails the test at once if the launcher opened anything other than the login
        // screen.
        return (LoginFragment) screen();
    }

    @Test
    public void aTapSavesTheCountryAndOpensItsChat() throws Exception {
        battery(5);
        launch();
        activity.<TextView>findViewById(R.id.name).setText("Fay");
        activity.findViewById(R.id.enter).performClick();
        // Two waits: first the country list has to arrive from the backend, then the flag image
        // has to load into the row's ImageView, so the tap happens only once both are present.
        waitUntil(() -> screen() instanceof CountryFragment && row("Italy") != null);
        waitUntil(() -> ((ImageView) row("Italy").findViewById(R.id.flag)).getDrawable() != null);

        row("Italy").performClick();
        // The code and flag link are already stored before any idle; only the fragment swap needs
        // the main looper to run.
        assertEquals("it", db().getKey(DataBaseSaves.KEY_COUNTRY_CODE));
        assertEquals(backend.url() + "flags/it.png", db().getKey(DataBaseSaves.KEY_COUNTRY_LINK));
        idle();
        assertTrue(screen() instanceof MessagerFragment);
        // The chat fragment receives the chosen code through its arguments.
        assertEquals("it", screen().getArguments().getString(MessagerFragment.ARG_COUNTRY));
    }

    @Test
    public void theSavedFlagOpensThePickerAndAChoiceReturnsToANewLogin() throws Exception {
        LoginFragment login = loginWithSavedCountry();
        View flag = activity.findViewById(R.id.country);
        assertEquals(View.VISIBLE, flag.getVisibility());

        flag.performClick();
        waitUntil(() -> screen() instanceof CountryFragment && row("France") != null);
        row("France").performClick();
        idle();
        assertTrue(screen() instanceof LoginFragment);
        // assertNotSame shows the choice leads to a newly created LoginFragment, not to the
        // instance the picker was opened from.
        assertNotSame(login, screen());
        assertEquals("fr", db().getKey(DataBaseSaves.KEY_COUNTRY_CODE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.country).getVisibility());
    }

    @Test
    public void pickerErrorsShowAToast() throws Exception {
        loginWithSavedCountry();
        // DOWN makes the gateway close the connection without an answer, so the picker's request
        // gets no HTTP status at all.
        gateway = Gateway.DOWN;
        activity.findViewById(R.id.country).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_connecting), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // After the failure the container still holds a fragment rather than being left empty.
        assertNotNull(screen());
    }
}
