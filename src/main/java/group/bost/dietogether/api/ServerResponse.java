/*
 * Gson-mapped base of the response models. Request classes treat success == 1 as success and
 * otherwise pass error to their listener.
 */
package group.bost.dietogether.api;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("error")
    private String error;

    public int getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
