/*
 * Login response: the ServerResponse flags plus the User, which Gson reads from the "user" field.
 */
package group.bost.dietogether.api.login;

import group.bost.dietogether.api.ServerResponse;
import group.bost.dietogether.models.User;

public class LoginModel extends ServerResponse {

    private User user;

    public User getUser() {
        return user;
    }
}
