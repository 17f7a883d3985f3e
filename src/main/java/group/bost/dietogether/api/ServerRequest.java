/*
 * Declares the Retrofit endpoint interface the request classes build against. Each method is a
 * form-encoded POST to a path relative to BASE_URL, and each sends its own key constant as the
 * "key" field.
 */
package group.bost.dietogether.api;

import group.bost.dietogether.api.countries.CountriesModel;
import group.bost.dietogether.api.login.LoginModel;
import group.bost.dietogether.api.message.MessageModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerRequest {

    /**
     * Must end with "/" so that relative paths like "get_countries.php" resolve under it. The
     * system property dietogether.base_url points the app at another server.
     */
    String BASE_URL = System.getProperty("dietogether.base_url", "https://api.example/dietogether/");

    /**
     * Each endpoint gets its own key, and a request class passes the matching constant as the
     * first argument.
     */
    String KEY_COUNTRIES   = "YOUR_COUNTRIES_KEY";
    String KEY_LOGIN       = "YOUR_LOGIN_KEY";
    String KEY_MESSAGES    = "YOUR_MESSAGES_KEY";

    @FormUrlEncoded
    @POST("get_countries.php")
    Call<CountriesModel> getCountries(
            @Field("key") String key
    );

    /**
     * token may be empty, as with the two-argument LoginRequest constructor. lang is the device's
     * language code, such as "en".
     */
    @FormUrlEncoded
    @POST("post_login.php")
    Call<LoginModel> postLogin(
            @Field("key")     String key,
            @Field("login")   String login,
            @Field("token")   String token,
            @Field("push_id") String push_id,
            @Field("lang")    String lang
    );

    @FormUrlEncoded
    @POST("get_messages.php")
    Call<MessageModel> getMessages(
            @Field("key")          String key,
            @Field("user_id")      Integer user_id,
            @Field("country_code") String country_code,
            @Field("lang")         String lang
    );
}
