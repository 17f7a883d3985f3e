/*
 * Feeds a list of messages to a RecyclerView, with one row layout for the current user's messages
 * and another for everyone else. getItemViewType picks the kind for each position, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder fills that holder and wires
 * its spam icon to the listener. The list passed in is used directly, so later changes to it
 * appear only after the adapter is notified.
 */
package group.bost.dietogether.messager.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import group.bost.dietogether.api.message.Message;
import group.bost.dietogether.models.User;

import java.util.List;

public class MessagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Message> messages;

    /**
     * View-type codes: 0 for the current user's own messages, 1 for all others.
     */
    private final int MY_MESSAGE = 0;
    private final int MESSAGE = 1;

    private MessageListener listener;
    private User me;

    public MessagerAdapter(User me, List<Message> data) {
        this.me = me;
        this.messages = data;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        if (message.getUserId() == me.getId()) {
            return MY_MESSAGE;
        } else {
            return MESSAGE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MY_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(MyMessageViewHolder.layout, parent, false);
            return new MyMessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(MessageViewHolder.layout, parent, false);
            return new MessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The handler captures the bound position and reads listener only at click time, so
        // setListener works before or after binding; with no listener set a tap does nothing.
        View.OnClickListener clickListener = view -> {
            if (listener != null) {
                listener.onClickSpam(position);
            }
        };
        // The two holders share field names but are separate classes, so each branch casts to its
        // own type.
        if (holder instanceof MyMessageViewHolder) {
            ((MyMessageViewHolder)holder).OnBind(messages.get(position));
            ((MyMessageViewHolder)holder).spam.setOnClickListener(clickListener);
        } else {
            ((MessageViewHolder)holder).OnBind(messages.get(position));
            ((MessageViewHolder)holder).spam.setOnClickListener(clickListener);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
