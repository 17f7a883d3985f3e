/*
 * Fetches the country list asynchronously and reports the outcome to a CountriesRequestListener.
 * run() builds a Retrofit client, enqueues the call and keeps it so that cancel() can stop it. The
 * callback sends the list on success, the server's error text when success is not 1, or a string
 * resource id for HTTP or connection failures. With a null listener, results are silently dropped.
 */
package group.bost.dietogether.api.countries;

import group.bost.dietogether.R;
import group.bost.dietogether.api.ServerRequest;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CountriesRequest {

    private Call<CountriesModel> countriesModelCall;
    private CountriesRequestListener listener;

    /**
     * Each call builds a new Retrofit and OkHttpClient and overwrites the stored call, so cancel()
     * only reaches the latest run.
     */
    public void run() {
        countriesModelCall = new Retrofit.Builder()
                .baseUrl(ServerRequest.BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerRequest.class)
                .getCountries(ServerRequest.KEY_COUNTRIES);

        countriesModelCall.enqueue(new Callback<CountriesModel>() {
            @Override
            public void onResponse(Call<CountriesModel> call, Response<CountriesModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getSuccess() == 1) {
                        if (listener != null) {
                            listener.onSuccess(response.body().getCountries());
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
            public void onFailure(Call<CountriesModel> call, Throwable t) {
                // A cancelled call also lands in onFailure; skipping it keeps cancel() from
                // producing an error message.
                if (!call.isCanceled()) {
                    if (listener != null) {
                        listener.onFailed(R.string.error_connecting);
                    }
                }
            }
        });
    }

    /**
     * Clears the listener so nothing more is reported, then cancels the call. It works before
     * run() because the stored call is still null then.
     */
    public void cancel() {
        setListener(null);
        if (countriesModelCall != null) {
            countriesModelCall.cancel();
        }
    }

    public void setListener(CountriesRequestListener listener) {
        this.listener = listener;
    }
}
