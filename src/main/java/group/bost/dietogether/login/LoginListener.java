/*
 * Callbacks from LoginFragment for a successful login, the background switch state, a country tap
 * and the battery threshold.
 */
package group.bost.dietogether.login;

import group.bost.dietogether.models.User;

public interface LoginListener {
    void OnEnter(User user);

    void OnShowBackground(Boolean visible);

    void OnSelectCountry();

    void onBatteryLevel(int level);
}
