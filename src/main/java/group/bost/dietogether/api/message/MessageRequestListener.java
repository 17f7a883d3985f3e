/*
 * Receives a MessageRequest result: the message list, the server's error text, or a string
 * resource id.
 */
package group.bost.dietogether.api.message;

import java.util.List;

public interface MessageRequestListener {
    void onSuccess(List<Message> messages);
    void onFailed(String error);
    void onFailed(int error);
}
