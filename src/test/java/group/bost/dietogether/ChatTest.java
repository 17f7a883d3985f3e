/*
 * Drives the chat screen end to end against the backend behind AppHost's gateway. Each test seeds
 * users and messages through the app's own API declarations. It then opens a country's chat as a
 * saved user at 5% charge. After acting on the screen, it checks rows, toasts, the gateway's
 * record of posted form fields and what the backend stores. Rows come straight from the chat's
 * adapter, and onServer reads the backend's list, whose first entry the tests treat as the newest.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import group.bost.dietogether.api.ServerRequest;
import group.bost.dietogether.api.message.Message;
import group.bost.dietogether.country.CountryFragment;
import group.bost.dietogether.login.LoginFragment;
import group.bost.dietogether.messager.recyclerview.MessageViewHolder;
import group.bost.dietogether.messager.recyclerview.MyMessageViewHolder;
import group.bost.dietogether.messager.service.MessageServerPost;
import group.bost.dietogether.models.User;
import group.bost.dietogether.services.FirebaseCloudMessagingService;
import group.bost.dietogether.services.MessagesUpdateReceiverKt;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppHost {

    /**
     * The IOException is rethrown unchecked so that waitUntil's lambdas can call this.
     */
    private static List<Message> onServer(String country) {
        try {
            return api(ServerRequest.class).getMessages(ServerRequest.KEY_MESSAGES, null, country, "US").execute().body().getMessages();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row that the chat's own adapter makes for a position. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private RecyclerView.ViewHolder row(int position) {
        // Creates and binds a fresh holder through the adapter instead of reading laid-out
        // children, so any position can be checked.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    /**
     * Own messages bind to MyMessageViewHolder and the others to MessageViewHolder; both expose
     * the text view as message.
     */
    private static String text(RecyclerView.ViewHolder row) {
        return (row instanceof MyMessageViewHolder ? ((MyMessageViewHolder) row).message
                : ((MessageViewHolder) row).message).getText().toString();
    }

    private int rows() {
        // Counts the adapter's items, not the views on screen.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private EditText field() {
        return activity.findViewById(R.id.message);
    }

    @Test
    public void theChatShowsNewestFirstOwnOthersBannedAndImageRows() throws Exception {
        User me = register("Gil");
        // These are posted oldest to newest, and the chat lists the newest first, so the rows come
        // out as spam, image, mine, first.
        post("t8", 900, "first", null);
        post("t8", me.getId(), "mine", null);
        // This post has no text, only an image URL, so its row shows the image and hides the text
        // group.
        post("t8", 900, null, backend.url() + "snow.png");
        post("t8", 900, "spam", null);
        // get(0) is the newest post, spam, which this report marks as banned before the chat
        // opens.
        api(MessageServerPost.class).postReport(MessageServerPost.KEY_REPORT, me.getId(), onServer("t8").get(0).getId()).execute();
        openChat("t8");
        // The history request carries the device language as lang.
        assertEquals(Locale.getDefault().getLanguage(), sent("get_messages.php").get("lang"));
        // Leaving and coming back before the history arrives loads it once.
        controller.pause().stop().restart().resume().pause().stop().restart().resume();
        // Half a second of idling lets any second history load land, so a duplicate would show in
        // the row count below.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);

        assertEquals(4, rows());
        MessageViewHolder banned = (MessageViewHolder) row(0);
        assertEquals("*" + activity.getString(R.string.banned_message) + "*", text(banned));
        // Banned rows and own rows hide the report button; only another user's live message, row
        // 3, shows it.
        assertEquals(View.GONE, banned.spam.getVisibility());
        MessageViewHolder image = (MessageViewHolder) row(1);
        assertEquals(View.VISIBLE, image.ivIme.getVisibility());
        assertEquals(View.GONE, image.vgMessageText.getVisibility());
        MyMessageViewHolder mine = (MyMessageViewHolder) row(2);
        assertEquals("mine", text(mine));
        assertEquals(View.GONE, mine.spam.getVisibility());
        MessageViewHolder other = (MessageViewHolder) row(3);
        assertEquals("first", text(other));
        assertEquals(View.VISIBLE, other.spam.getVisibility());
        // info is built from the poster's name and id, and battery from the level 9 passed by
        // post.
        assertEquals("user900 #900", other.info.getText().toString());
        assertEquals("9%", other.battery.getText().toString());
    }

    @Test
    public void emojiSizesGrowForOnlyEmojisAndMostForOne() throws Exception {
        register("Ida");
        // Shown newest first: row 0 is the lone emoji, row 1 is emojis only and row 2 is text with
        // an emoji, matching the order of sizes below.
        post("t8e", 900, "hi \uD83D\uDD0B", null);
        post("t8e", 900, "\uD83D\uDD0B\uD83D\uDD25", null);
        post("t8e", 900, "\uD83D\uDD0B", null);
        openChat("t8e");
        int[] sizes = {R.dimen.emoji_size_single_emoji, R.dimen.emoji_size_only_emojis, R.dimen.emoji_size_default};
        for (int i = 0; i < sizes.length; i++) {
            float size = ((MessageViewHolder) row(i)).message.getEmojiSize();
            // Half a pixel allows for getDimensionPixelSize rounding to whole pixels.
            assertEquals(activity.getResources().getDimensionPixelSize(sizes[i]), size, 0.5f);
        }
    }

    @Test
    public void anEmptyChatShowsANoticeAndAFailedLoadAToast() throws Exception {
        register("Jan");
        openChat("t8n");
        assertEquals(0, rows());
        // An empty history shows this toast instead of rows.
        assertEquals(activity.getString(R.string.no_messages), ShadowToast.getTextOfLatestToast());

        // DOWN closes the connection without an answer, so the history load that follows stopping
        // and starting again fails with the error toast.
        gateway = Gateway.DOWN;
        controller.pause().stop().start().resume();
        waitUntil(() -> activity.getString(R.string.error_sending_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendingPostsTheTextAndClearsTheFieldARefusalShowsTheServersText() throws Exception {
        User me = register("Hal");
        openChat("t9");
        field().setText("hello");
        activity.findViewById(R.id.sendMessage).performClick();
        // The field stays disabled while the post is in flight, and it comes back empty and
        // enabled once the post succeeds.
        assertFalse(field().isEnabled());
        waitUntil(() -> field().getText().length() == 0 && field().isEnabled());
        Map<String, String> posted = sent("post_message.php");
        assertEquals(String.valueOf(me.getId()), posted.get("userid"));
        assertEquals("Hal", posted.get("username"));
        // 5 comes from the battery(5) broadcast that openChat sends before launching.
        assertEquals("5", posted.get("batterylevel"));
        assertEquals("hello", posted.get("text"));
        assertEquals("t9", posted.get("country_code"));
        assertEquals(Locale.getDefault().getLanguage(), posted.get("lang"));
        assertEquals("hello", onServer("t9").get(0).getTextMessage());

        // A blank text sent with Enter is refused on the device: the toast shows and the field
        // keeps its space.
        field().setText(" ");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> "The message is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(" ", field().getText().toString());
    }

    @Test
    public void aStickerFromTheKeyboardIsPostedAsImeUrl() throws Exception {
        register("Kai");
        openChat("t10");
        String sticker = backend.url() + "snow.png";
        // Commits keyboard content as an input method would, with the sticker's URL as the link
        // URI, which the chat posts instead of text.
        field().onCreateInputConnection(new EditorInfo()).commitContent(new InputContentInfo(
                Uri.parse("content://stickers/1"), new ClipDescription("sticker", new String[]{"image/png"}),
                Uri.parse(sticker)), 0, null);
        waitUntil(() -> !onServer("t10").isEmpty());
        assertEquals(sticker, onServer("t10").get(0).getImeUrl());
        // An image post leaves the text field out of the form entirely.
        assertFalse(sent("post_message.php").containsKey("text"));
    }

    @Test
    public void theSmileButtonTogglesTheEmojiPopupAndItsIcon() throws Exception {
        register("Lea");
        openChat("t11");
        ImageView smile = activity.findViewById(R.id.emodji);
        smile.performClick();
        // The soft keyboard opens, as the device's would when the popup asks for it.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 400)).build());
        idle();
        // The icon shows the keyboard while the emoji popup is up.
        assertEquals(R.drawable.ic_keyboard, shadowOf(smile.getDrawable()).getCreatedFromResId());
        // 300 ms pass, with the looper idled, before the second click toggles the popup back.
        long shown = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > shown);
        smile.performClick();
        idle();
        assertEquals(R.drawable.ic_smile, shadowOf(smile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reportingAsksFirstThenMarksTheMessageAndPostsTheReport() throws Exception {
        register("Max");
        post("t12", 900, "buy pills", null);
        openChat("t12");
        ((MessageViewHolder) row(0)).spam.performClick();
        // Cancelling leaves the row as it was and posts nothing, so the gateway has no record for
        // post_report.php.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("buy pills", text(row(0)));
        assertNull(sent("post_report.php"));

        ((MessageViewHolder) row(0)).spam.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ban_message), shadowOf(ask).getTitle().toString());
        // Confirming marks the row banned at once; the backend's flag is polled because the report
        // is posted in the background.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("*" + activity.getString(R.string.banned_message) + "*", text(row(0)));
        waitUntil(() -> onServer("t12").get(0).getBannedMessage());
    }

    @Test
    public void aPushedMessageIsInsertedAtTheTopAndTheTopicFollowsTheChat() throws Exception {
        register("Ned");
        post("t13", 900, "older", null);
        openChat("t13");
        SharedPreferences topics = activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // Waits until Firebase messaging's topic queue holds the S!t13 entry for this chat.
        waitUntil(() -> topics.getString("topic_operation_queue", "").contains("S!t13"));

        // Builds the messaging service and hands it a data message keyed with the constants the
        // update receiver reads.
        Robolectric.buildService(FirebaseCloudMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(Map.of(
                        MessagesUpdateReceiverKt.EXTRA_ID, "77", MessagesUpdateReceiverKt.EXTRA_USER_ID, "900",
                        MessagesUpdateReceiverKt.EXTRA_USER_NAME, "Pushy",
                        MessagesUpdateReceiverKt.EXTRA_TEXT_MESSAGE, "pushed")).build());
        idle();
        // The pushed message joins the one loaded message, at row 0.
        assertEquals(2, rows());
        assertEquals("pushed", text(row(0)));
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> MessagesUpdateReceiverKt.ACTION_UPDATE_MESSAGES.equals(intent.getAction())).findFirst().get();
        // The service's broadcast is limited to the app's own package.
        assertEquals(activity.getPackageName(), pushed.getPackage());

        // Leaving the chat queues the matching U!t13 entry.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> topics.getString("topic_operation_queue", "").contains("U!t13"));
    }

    @Test
    public void aRisingChargeSendsTheChatBackToLogin() throws Exception {
        register("Ola");
        openChat("t14");
        controller.pause().stop();
        // A stopped chat has no battery receiver registered.
        assertEquals(0, batteryListeners());
        controller.start().resume();
        // 11% is above the 5% the chat was opened at, and that rise brings back the login screen.
        battery(11);
        assertTrue(screen() instanceof LoginFragment);
    }

    private void pressBack() {
        // Both down and up are dispatched so that handlers acting on either edge see a full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backOpensANewLoginFromChatAndPickerAndIsDefaultOnLogin() throws Exception {
        register("Pia");
        openChat("t15");
        // Back from the chat replaces it with a login screen.
        pressBack();
        assertTrue(screen() instanceof LoginFragment);

        activity.findViewById(R.id.country).performClick();
        idle();
        assertTrue(screen() instanceof CountryFragment);
        pressBack();
        LoginFragment login = (LoginFragment) screen();
        // Back from the country picker opens a login without finishing the activity.
        assertFalse(activity.isFinishing());

        pressBack();
        // Back on the login finishes the activity and leaves the same fragment on screen.
        assertTrue(activity.isFinishing());
        assertTrue(login == screen());
    }
}
