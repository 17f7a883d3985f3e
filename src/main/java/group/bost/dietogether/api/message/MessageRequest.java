/*
 * Fetches messages for a user and country code in the device language and reports them to a
 * MessageRequestListener. run() builds a client and enqueues the call. The callback maps success
 * == 1 to the message list and other outcomes to server text or a string resource id. cancel()
 * stops the stored call and clears the listener.
 */
package group.bost.dietogether.api.message;

import group.bost.dietogether.R;
import group.bost.dietogether.api.ServerRequest;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageRequest {

    /**
     * Kept as an Integer to match the user_id form field of getMessages.
     */
    private Integer userId;
    private String countryCode;

    private Call<MessageModel> messageModelCall;
    private MessageRequestListener listener;

    public MessageRequest(Integer userId, String countryCode) {
        this.userId = userId;
        this.countryCode = countryCode;
    }

    /**
     * Builds a fresh client on each call and replaces the stored call, so cancel() only affects
     * the latest run.
     */
    public void run() {
        messageModelCall = new Retrofit.Builder()
                .baseUrl(ServerRequest.BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerRequest.class)
                .getMessages(ServerRequest.KEY_MESSAGES, userId, countryCode, Locale.getDefault().getLanguage());

        messageModelCall.enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getSuccess() == 1) {
                        if (listener != null) {
                            listener.onSuccess(response.body().getMessages());
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(response.body().getError());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(R.string.error_on_a_server);
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                // Skips calls cancelled through cancel(), which also end in onFailure; other
                // failures report error_sending_data.
                if (!call.isCanceled()) {
                    if (listener != null) {
                        listener.onFailed(R.string.error_sending_data);
                    }
                }
            }
        });
    }

    public void cancel() {
        if (messageModelCall != null) {
            messageModelCall.cancel();
        }
        setListener(null);
    }

    public void setListener(MessageRequestListener listener) {
        this.listener = listener;
    }
}
