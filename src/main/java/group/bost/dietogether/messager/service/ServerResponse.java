/*
 * Body of a message server reply, read by Gson from the JSON keys success, text and error and
 * exposed through read-only getters.
 */
package group.bost.dietogether.messager.service;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("success")
    private int success;
    @SerializedName("text")
    private String text;
    @SerializedName("error")
    private String error;

    public int getSuccess() {
        return success;
    }

    public String getText() {
        return text;
    }

    public String getError() {
        return error;
    }
}
