/*
 * Retrofit declarations of two form-encoded POST calls, one sending a new message and one
 * reporting a message, each answered with a parsed ServerResponse.
 */
package group.bost.dietogether.messager.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageServerPost {

    String KEY_MESSAGE = "YOUR_MESSAGE_KEY";
    String KEY_REPORT = "YOUR_REPORT_KEY";

    /**
     * Each parameter is sent as a form field under its annotation's name. The request goes to
     * post_message.php, resolved against the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("post_message.php")
    Call<ServerResponse> postMessage(
            @Field("key") String key,
            @Field("userid") Integer userid,
            @Field("username") String username,
            @Field("batterylevel") Integer batterylevel,
            @Field("text") String text,
            @Field("country_code") String country_code,
            @Field("lang") String lang,
            @Field("ime_url") String ime_url);

    @FormUrlEncoded
    @POST("post_report.php")
    Call<ServerResponse> postReport(
            @Field("key") String key,
            @Field("id_user") Integer idUser,
            @Field("id_message") Integer idMessage
    );

}
