/*
 * Sends the login, token, push id and device language to the login endpoint and reports the User
 * or an error to a LoginRequestListener. The constructor fixes the form fields, run() enqueues the
 * call and keeps it, and cancel() stops it and drops the listener. Errors arrive either as server
 * text when success is not 1, or as a string resource id for HTTP and network failures.
 */
package group.bost.dietogether.api.login;

import group.bost.dietogether.R;
import group.bost.dietogether.api.ServerRequest;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginRequest {

    private String login;
    private String token;
    private String pushId;

    private Call<LoginModel> loginModelCall;
    private LoginRequestListener listener;

    /**
     * Login without a token: the token field is sent as an empty string.
     */
    public LoginRequest(String login, String pushId) {
        this.login = login;
        this.pushId = pushId;
        token = "";
    }

    public LoginRequest(String login, String token, String pushId) {
        this.login = login;
        this.token = token;
        this.pushId = pushId;
    }

    /**
     * The language is read at run time, so a locale change between construction and run() is
     * reflected in the request.
     */
    public void run() {
        loginModelCall = new Retrofit.Builder()
                .baseUrl(ServerRequest.BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerRequest.class)
                .postLogin(ServerRequest.KEY_LOGIN, login, token, pushId, Locale.getDefault().getLanguage());

        loginModelCall.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getSuccess() == 1) {
                        if (listener != null) {
                            listener.onSuccess(response.body().getUser());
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
            public void onFailure(Call<LoginModel> call, Throwable t) {
                // Cancellation reaches onFailure too, and it is skipped so that cancel() shows no
                // error. Unlike CountriesRequest, a network failure here reports
                // error_sending_data.
                if (!call.isCanceled()) {
                    if (listener != null) {
                        listener.onFailed(R.string.error_sending_data);
                    }
                }
            }
        });
    }

    /**
     * Cancels the stored call, if run() has set one, then clears the listener.
     */
    public void cancel() {
        if (loginModelCall != null) {
            loginModelCall.cancel();
        }
        setListener(null);
    }

    public void setListener(LoginRequestListener listener) {
        this.listener = listener;
    }
}
