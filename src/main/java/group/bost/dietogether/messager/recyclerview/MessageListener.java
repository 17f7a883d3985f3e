/*
 * Receives the list position of a message whose spam icon was tapped.
 */
package group.bost.dietogether.messager.recyclerview;

public interface MessageListener {
    void onClickSpam(int position);
}
