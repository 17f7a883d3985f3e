/*
 * A chat screen that loads the message history for one user and country, shows newly pushed
 * messages at the top, and posts new text or sticker messages along with spam reports. onStart
 * reads the user, country and battery threshold from the arguments, builds the list and adapter,
 * registers a battery receiver and a new-message receiver, starts the history load and subscribes
 * to the Firebase topic named by the country. onStop cancels the latest post and the history load
 * and unregisters both receivers, so each onStart rebuilds this state. onDestroyView unbinds the
 * views and unsubscribes from the topic.
 */
package group.bost.dietogether.messager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.shashank.sony.fancydialoglib.Animation;
import com.shashank.sony.fancydialoglib.FancyAlertDialog;
import com.shashank.sony.fancydialoglib.Icon;
import com.vanniktech.emoji.EmojiPopup;

import group.bost.dietogether.R;
import group.bost.dietogether.api.ServerRequest;
import group.bost.dietogether.api.message.Message;
import group.bost.dietogether.api.message.MessageRequest;
import group.bost.dietogether.api.message.MessageRequestListener;
import group.bost.dietogether.messager.recyclerview.MessageListener;
import group.bost.dietogether.messager.recyclerview.MessagerAdapter;
import group.bost.dietogether.messager.service.MessageServerPost;
import group.bost.dietogether.messager.service.ServerResponse;
import group.bost.dietogether.models.User;
import group.bost.dietogether.services.MessagesUpdateReceiver;
import group.bost.dietogether.services.MessagesUpdateReceiverKt;
import group.bost.dietogether.services.PowerConnectionReceiver;
import group.bost.dietogether.utils.Constants;
import group.bost.dietogether.utils.views.EmojiStickersEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessagerFragment extends Fragment implements
        MessageListener
{

    /**
     * Bundle keys read in onStart; a missing country makes onStart throw at requireNonNull, and a
     * missing user makes it throw at me.getId().
     */
    public static final String ARG_USER = "ARG_USER";
    public static final String ARG_COUNTRY = "ARG_COUNTRY";
    public static final String ARG_ENTER_BATTERY_LEVEL = "ARG_ENTER_BATTERY_LEVEL";

    /**
     * Assigned by ButterKnife in onCreateView and set to null by unbind in onDestroyView, which is
     * why the async callbacks check these fields for null.
     */
    @BindView(R.id.message)
    EmojiStickersEditText esetMessage;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.sendMessage)
    ImageView sendMessage;
    @BindView(R.id.emodji)
    ImageView emodji;

    private User me;
    /**
     * Index 0 is the newest item, since pushed messages are inserted there. The list is passed to
     * the adapter, and each change here is followed by a notify call.
     */
    private List<Message> messages;
    private MessagerAdapter messagerAdapter;

    private PowerConnectionReceiver powerConnectionReceiver;
    private int enterBatteryLevel = Constants.ENTER_BATTERY_LEVEL;
    /**
     * Stays -1 until the battery listener reports a value, and is sent as it stands with every
     * message.
     */
    private int batteryLevel = -1;

    private Unbinder unbinder;
    private EmojiPopup emojiPopup;

    /**
     * Holds only the most recent send or report call, because each new call overwrites it.
     */
    private Call<ServerResponse> request;
    private MessageRequest messageRequest;
    private MessagesUpdateReceiver messagesUpdateReceiver;
    private String countryCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messager, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The view is inflated with attachToRoot false and has no parent yet, so getRootView
        // returns the inflated view itself.
        return view.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();

        // Setup runs in onStart, not onCreate, so it repeats each time the fragment is started
        // again after onStop.
        if (args == null) {
            throw new NullPointerException("No arguments (User info is null)");
        }

        me = (User) args.getSerializable(ARG_USER);
        final String country = args.getString(ARG_COUNTRY);
        enterBatteryLevel = args.getInt(ARG_ENTER_BATTERY_LEVEL, Constants.ENTER_BATTERY_LEVEL);

        // Enter is consumed rather than added to the text. It goes through performClick so the
        // bound, debounced click listener does the send.
        esetMessage.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendMessage.performClick();
                return true;
            }

            return false;
        });
        // A sticker is sent at once with null text, so the post carries only the sticker input.
        esetMessage.setOnInputStickerListener(input -> {
            hideKeyboard();
            sendMessage(null, input);
            return null;
        });

        // A fresh list on each start keeps a repeated history load from being appended to the
        // previous one.
        messages = new ArrayList<>();
        messagerAdapter = new MessagerAdapter(me, messages);
        messagerAdapter.setListener(this);
        recyclerView.setAdapter(messagerAdapter);

        setUpEmojiPopup();
        getBatteryLevel();

        // Kept for sendMessage and for the unsubscribe in onDestroyView.
        countryCode = Objects.requireNonNull(country);
        // Disables input and the send button until the history load reports success or failure.
        showLoading(true);
        loadMessages(me.getId(), country);
        setReceiverUpdateMessage();
        subscribeToTopic(country);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(esetMessage.getWindowToken(), 0);
        }
    }

    private void subscribeToTopic(String country) {
        FirebaseMessaging.getInstance().subscribeToTopic(country);
    }

    private void setReceiverUpdateMessage() {
        // Scrolls to position 0 so the new top item is visible. recyclerView can be null if a
        // broadcast arrives after the views are unbound.
        messagesUpdateReceiver = new MessagesUpdateReceiver(message -> {
            messages.add(0, message);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            messagerAdapter.notifyItemInserted(0);
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessagesUpdateReceiverKt.ACTION_UPDATE_MESSAGES);

        Activity activity = getActivity();
        if (activity != null) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            ContextCompat.registerReceiver(activity, messagesUpdateReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The listener is set before run() so no result is missed. An empty result only shows a toast
     * and leaves the list untouched.
     */
    private void loadMessages(Integer userId, String country) {
        messageRequest = new MessageRequest(userId, country);
        messageRequest.setListener(new MessageRequestListener() {
            @Override
            public void onSuccess(List<Message> received) {
                showLoading(false);

                if (received.isEmpty()) {
                    showMessage(getString(R.string.no_messages));
                } else {
                    // Appended after any messages the update receiver has already put at index 0.
                    messages.addAll(received);
                    messagerAdapter.notifyDataSetChanged();

                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        recyclerView.scheduleLayoutAnimation();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                showMessage(error);
                showLoading(false);
            }

            @Override
            public void onFailed(int error) {
                // The int is a string resource id, and getString needs an attached context.
                if (getContext() != null) {
                    showMessage(getString(error));
                }
                showLoading(false);
            }
        });
        messageRequest.run();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The request field holds only the latest call from sendMessage or postReport. A
        // cancelled call reaches onFailure with isCanceled() true and skips all UI work. The
        // history load is cancelled too, as onStart loads it again into a new list.
        if (request != null) {
            request.cancel();
        }
        if (messageRequest != null) {
            messageRequest.cancel();
        }
        if (powerConnectionReceiver != null) {
            // Without the listener, later battery broadcasts no longer change batteryLevel;
            // onStart registers a new receiver.
            powerConnectionReceiver.setListener(null);
            requireContext().unregisterReceiver(powerConnectionReceiver);
        }

        // Pairs with the registration on the same activity in setReceiverUpdateMessage.
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(messagesUpdateReceiver);
        }
    }

    /**
     * While visible, the input and the send button are disabled, so a second send can't start
     * before the first one answers. The null check covers callbacks that arrive after unbind.
     */
    private void showLoading(boolean visible) {
        if (loading != null) {
            if (visible) {
                loading.setVisibility(View.VISIBLE);

                esetMessage.setEnabled(false);
                sendMessage.setEnabled(false);
            } else {
                loading.setVisibility(View.INVISIBLE);

                esetMessage.setEnabled(true);
                sendMessage.setEnabled(true);
            }
        }
    }

    /**
     * Only the level is kept from each update; the connection flag is ignored. The receiver is
     * unregistered in onStop through requireContext.
     */
    private void getBatteryLevel() {
        if (getContext() != null) {
            powerConnectionReceiver = new PowerConnectionReceiver();
            powerConnectionReceiver.setListener((value, isConnected) -> batteryLevel = value);
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getContext().registerReceiver(powerConnectionReceiver, ifilter);
        }
    }

    @OnClick(R.id.emodji)
    void emodji(View view) {
        emojiPopup.toggle();
    }

    /**
     * The popup is attached to esetMessage. The button icon becomes a keyboard while the popup is
     * shown and a smile when it is dismissed, with null checks because a dismissal can come after
     * unbind.
     */
    private void setUpEmojiPopup() {
        if (getView() != null) {
            emojiPopup = EmojiPopup.Builder.fromRootView(getView())
                    .setOnEmojiPopupShownListener(() -> {
                        if (emodji != null) {
                            emodji.setImageResource(R.drawable.ic_keyboard);
                        }
                    })
                    .setOnEmojiPopupDismissListener(() -> {
                        if (emodji != null) {
                            emodji.setImageResource(R.drawable.ic_smile);
                        }
                    })
                    .build(esetMessage);
        }

    }

    /**
     * The button sends the typed text with no sticker.
     */
    @OnClick(R.id.sendMessage)
    void sendMessage(View view) {
        sendMessage(esetMessage.getText().toString(), null);
    }

    /**
     * Each caller passes exactly one of messageText and input, the other null. A new Retrofit
     * client is built on every call.
     */
    private void sendMessage(String messageText, String input) {

        showLoading(true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerRequest.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MessageServerPost httpService = retrofit.create(MessageServerPost.class);

        // Kept in request so onStop can cancel it.
        request = httpService.postMessage(
                MessageServerPost.KEY_MESSAGE,
                me.getId(),
                me.getName(),
                batteryLevel,
                messageText,
                countryCode,
                // This is the device locale's language, sent separately from the chat country.
                Locale.getDefault().getLanguage(), input);

        Callback<ServerResponse> callback = new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // For example, HTTP 200 with success 0 shows the server's error text and keeps the
                // typed text for another try. A non-2xx status or an empty body shows the generic
                // server error.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getSuccess() == 1) {
                        if (esetMessage != null) {
                            esetMessage.setText("");
                        }
                    } else {
                        showMessage(response.body().getError());
                    }
                } else {
                    showMessage(getString(R.string.error_on_a_server));
                }

                showLoading(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // onStop cancels this call while the fragment is stopping, so a cancelled call
                // leaves the loading state and the views alone.
                if (!call.isCanceled()) {
                    showMessage(getString(R.string.error_connecting));
                    showLoading(false);
                }
            }
        };

        request.enqueue(callback);
    }

    /**
     * Asks for confirmation first. On yes, the message at position is marked banned, its text
     * becomes the banned_message string wrapped in asterisks, that row is redrawn and a report
     * with the message id is posted.
     */
    @Override
    public void onClickSpam(int position) {
        if (getContext() != null) {
            new FancyAlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.ban_message))
                    .setBackgroundColor(Color.parseColor("#000000"))
                    .setMessage(getString(R.string.ban_message_description))
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnBackground(Color.parseColor("#000000"))
                    .setPositiveBtnText(getString(R.string.yes))
                    .setNegativeBtnBackground(Color.parseColor("#303030"))
                    .setAnimation(Animation.SLIDE)
                    .isCancellable(true)
                    .setIcon(R.drawable.ic_spam_white, Icon.Visible)
                    .OnPositiveClicked(() -> {
                        messages.get(position).setBannedMessage(true);
                        messages.get(position).setTextMessage(String.format("*%s*", getString(R.string.banned_message)));
                        messagerAdapter.notifyItemChanged(position);
                        postReport(messages.get(position).getId());
                    })
                    .OnNegativeClicked(() -> {

                    })
                    .build();
        }
    }

    /**
     * The result is ignored, since both callbacks are empty. Storing the call in request lets
     * onStop cancel it, and it replaces any send call held there.
     */
    private void postReport(int messageId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerRequest.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MessageServerPost httpService = retrofit.create(MessageServerPost.class);

        request = httpService.postReport(
                MessageServerPost.KEY_REPORT,
                me.getId(),
                messageId);

        Callback<ServerResponse> callback = new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        };

        request.enqueue(callback);
    }

    /**
     * Shows the toast only while the fragment is attached, so late callbacks don't crash.
     */
    private void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so they are null until the next onCreateView.
        unbinder.unbind();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(countryCode);
    }

}
