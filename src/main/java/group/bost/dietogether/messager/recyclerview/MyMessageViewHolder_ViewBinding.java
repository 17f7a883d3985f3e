/*
 * Connects a MyMessageViewHolder's fields to the child views of its row, and later releases them.
 * The constructor looks up and assigns each view by id. Unbind clears the fields again and may run
 * only once per binding.
 */
package group.bost.dietogether.messager.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import group.bost.dietogether.R;

public class MyMessageViewHolder_ViewBinding implements Unbinder {
  private MyMessageViewHolder target;

  @UiThread
  public MyMessageViewHolder_ViewBinding(MyMessageViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so a layout
    // change that drops or retypes a view fails here, when the row is bound.
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EmojiTextView.class);
    target.battery = Utils.findRequiredViewAsType(source, R.id.battery, "field 'battery'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.spam = Utils.findRequiredViewAsType(source, R.id.spam, "field 'spam'", ImageView.class);
    target.ivIme = Utils.findRequiredViewAsType(source, R.id.ivIme, "field 'ivIme'", AppCompatImageView.class);
    target.vgMessageText = Utils.findRequiredViewAsType(source, R.id.vgMessageText, "field 'vgMessageText'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes a second unbind fail the check above with
    // IllegalStateException.
    this.target = null;

    target.info = null;
    target.message = null;
    target.battery = null;
    target.date = null;
    target.spam = null;
    target.ivIme = null;
    target.vgMessageText = null;
  }
}
