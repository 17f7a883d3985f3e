/*
 * Holds the views of one row showing the current user's own message and fills them from a Message.
 * The constructor binds every field by view id, so the fields are usable once it returns. The
 * adapter then calls OnBind each time this reused row is shown. Unlike the other-user row, the
 * spam icon is hidden for banned and normal messages alike, so an own message offers nothing to
 * tap for reporting.
 */
package group.bost.dietogether.messager.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiInformation;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiUtils;

import group.bost.dietogether.R;
import group.bost.dietogether.api.message.Message;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyMessageViewHolder extends RecyclerView.ViewHolder {

    public static int layout = R.layout.item_my_message;

    @BindView(R.id.info)
    public TextView info;
    @BindView(R.id.message)
    public EmojiTextView message;
    @BindView(R.id.battery)
    public TextView battery;
    @BindView(R.id.date)
    public TextView date;
    @BindView(R.id.spam)
    public ImageView spam;
    @BindView(R.id.ivIme)
    public AppCompatImageView ivIme;
    @BindView(R.id.vgMessageText)
    public LinearLayout vgMessageText;

    MyMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void OnBind(Message data) {
        String textMessage;
        // A banned message shows the localized banned notice wrapped in asterisks instead of its
        // own text.
        if (data.getBannedMessage()) {
            textMessage = String.format("*%s*", itemView.getContext().getString(R.string.banned_message));
            spam.setVisibility(View.GONE);
        } else {
            spam.setVisibility(View.GONE);
            textMessage = data.getTextMessage();
        }
        final EmojiInformation emojiInformation = EmojiUtils.emojiInformation(textMessage);
        // Emoji-only text is drawn larger. One emoji gets the single-emoji size, and two or more
        // with nothing else get the only-emojis size. Text with any other characters keeps the
        // default size.
        @DimenRes final int emojiSize = (emojiInformation.isOnlyEmojis && emojiInformation.emojis.size() == 1) ? R.dimen.emoji_size_single_emoji : (emojiInformation.isOnlyEmojis && emojiInformation.emojis.size() > 1) ? R.dimen.emoji_size_only_emojis : R.dimen.emoji_size_default;
        message.setEmojiSizeRes(emojiSize, false);
        message.setText(textMessage);
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        String strInfo = String.format("%s #%s", data.getUserName(), data.getUserId());
        info.setText(strInfo);
        // The doubled percent sign prints a literal %, so a level of 57 shows as 57%.
        battery.setText(String.format("%s%%", data.getBatteryLevel()));
        // Clearing first cancels any image load still running for the message this recycled view
        // showed before, so an old image cannot land on this row.
        Glide.with(ivIme).clear(ivIme);
        // A non-empty URL shows the image and hides the text block, and a null or empty one does
        // the reverse.
        if (data.getImeUrl() != null && !data.getImeUrl().isEmpty()) {
            ivIme.setVisibility(View.VISIBLE);
            vgMessageText.setVisibility(View.GONE);
            Glide.with(ivIme).load(data.getImeUrl()).into(ivIme);
        } else {
            ivIme.setVisibility(View.GONE);
            vgMessageText.setVisibility(View.VISIBLE);
        }
    }
}
