/*
 * Receives a LoginRequest result: the User, the server's error text, or a string resource id.
 */
package group.bost.dietogether.api.login;

import group.bost.dietogether.models.User;

public interface LoginRequestListener {
    void onSuccess(User user);
    void onFailed(String error);
    void onFailed(int error);
}
