/*
 * Exercises the login request end to end from the login form. The tests check what DataBaseSaves
 * keeps, which form fields reach post_login.php as AppHost's gateway records them, and where the
 * app goes next: the country picker without a saved country, the chat with one. They also check
 * which message the form shows for a refusal, an HTTP error or a dropped connection. loginScreen
 * launches at a charge of 5 so the form panel is showing before the name is typed.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import group.bost.dietogether.country.CountryFragment;
import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.login.LoginFragment;
import group.bost.dietogether.messager.MessagerFragment;

import java.util.Locale;

import org.junit.Test;

public class LoginTest extends AppHost {

    private void loginScreen(String name) throws Exception {
        battery(5);
        launch();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
    }

    /**
     * Reads the form's message label; while it is empty no answer has arrived yet, and the tests
     * poll on that.
     */
    private String message() {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void loginSavesTheUserAndOpensTheCountryPicker() throws Exception {
        loginScreen("Anna");
        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> screen() instanceof CountryFragment);

        DataBaseSaves db = db();
        assertEquals("Anna", db.getKey(DataBaseSaves.KEY_LOGIN));
        assertEquals("127.0.0.1", db.getKey(DataBaseSaves.KEY_IP));
        assertNotNull(db.getKey(DataBaseSaves.KEY_TOKEN));
        // parseInt throws NumberFormatException unless the saved id is a whole number, which fails
        // the test without an explicit assertion.
        Integer.parseInt(db.getKey(DataBaseSaves.KEY_ID));
        assertEquals("Anna", sent("post_login.php").get("login"));
        // The language sent is the default locale's, so the check holds under whatever locale the
        // test runs in.
        assertEquals(Locale.getDefault().getLanguage(), sent("post_login.php").get("lang"));
    }

    @Test
    public void keyboardEnterLogsInStraightToTheSavedCountrysChat() throws Exception {
        DataBaseSaves db = db();
        db.setKey(DataBaseSaves.KEY_COUNTRY_CODE, "it");
        db.close();
        loginScreen("Bruno");
        EditText name = activity.findViewById(R.id.name);
        // Both the down and the up event are dispatched, so the enter action fires whichever of
        // the two the field reacts to.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> screen() instanceof MessagerFragment);
        assertEquals("Bruno", sent("post_login.php").get("login"));
    }

    @Test
    public void waitingLocksTheFormAndARefusalShowsTheServersText() throws Exception {
        loginScreen("   ");
        activity.findViewById(R.id.enter).performClick();
        // Checked before any idle: while the request is pending the enter button is hidden, the
        // flag button is taken out of the layout and the name field is disabled.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.enter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.country).getVisibility());
        assertFalse(activity.findViewById(R.id.name).isEnabled());

        // Once the answer arrives the form unlocks and the app stays on the login screen.
        waitUntil(() -> !message().isEmpty());
        assertEquals("Enter a name", message());
        assertTrue(activity.findViewById(R.id.name).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter).getVisibility());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void noConnectionShowsErrorSendingDataAndAnHttpErrorTheServerError() throws Exception {
        loginScreen("Carla");
        // The same form serves both failures. DOWN closes the connection unanswered, while
        // HTTP_ERROR answers 500 with no body, and each leads to a different string resource.
        gateway = Gateway.DOWN;
        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> !message().isEmpty());
        assertEquals(activity.getString(R.string.error_sending_data), message());

        gateway = Gateway.HTTP_ERROR;
        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> !message().isEmpty());
        assertEquals(activity.getString(R.string.error_on_a_server), message());
    }

    @Test
    public void aReturningUserIsPrefilledAndSendsTheSavedToken() throws Exception {
        // Seeds a complete saved session, as a returning user would have it, with the id given as
        // an int.
        DataBaseSaves db = db();
        db.setKey(DataBaseSaves.KEY_ID, 41);
        db.setKey(DataBaseSaves.KEY_LOGIN, "Dora");
        db.setKey(DataBaseSaves.KEY_TOKEN, "token-of-dora");
        db.setKey(DataBaseSaves.KEY_IP, "127.0.0.1");
        db.close();
        battery(5);
        launch();
        assertEquals("Dora", ((EditText) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> screen() instanceof CountryFragment);
        // The saved token is what reaches the backend.
        assertEquals("token-of-dora", sent("post_login.php").get("token"));
    }

    @Test
    public void theLoginSendsNoPushIdWhileTheDeviceHasNone() throws Exception {
        loginScreen("Emil");
        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> screen() instanceof CountryFragment);
        assertTrue(sent("post_login.php").containsKey("token"));
        // get returns null only when the body held no push_id pair with an equals sign, because
        // the gateway records every such field, even one whose value is empty.
        assertNull(sent("post_login.php").get("push_id"));
    }
}
