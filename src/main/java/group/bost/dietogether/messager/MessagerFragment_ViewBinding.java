/*
 * Finds the fragment's five views by id, assigns them to its fields, and routes clicks on the send
 * and emoji buttons to the fragment's sendMessage(View) and emodji(View) methods. unbind undoes
 * this by clearing the fields and both click listeners.
 */
package group.bost.dietogether.messager;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import group.bost.dietogether.R;
import group.bost.dietogether.utils.views.EmojiStickersEditText;

public class MessagerFragment_ViewBinding implements Unbinder {
  private MessagerFragment target;

  private View sendMessageView;
  private View emodjiView;

  public MessagerFragment_ViewBinding(MessagerFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the layout lacks the id or the view is of another type.
    target.esetMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'esetMessage'", EmojiStickersEditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sendMessage, "field 'sendMessage' and method 'sendMessage'");
    target.sendMessage = Utils.castView(view, R.id.sendMessage, "field 'sendMessage'", ImageView.class);
    sendMessageView = view;
    // The debouncing listener ignores clicks that come in quick succession, which also covers the
    // Enter key path that calls performClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendMessage(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.emodji, "field 'emodji' and method 'emodji'");
    target.emodji = Utils.castView(view, R.id.emodji, "field 'emodji'", ImageView.class);
    emodjiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.emodji(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MessagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running again.
    this.target = null;

    target.esetMessage = null;
    target.recyclerView = null;
    target.loading = null;
    target.sendMessage = null;
    target.emodji = null;

    // Removing the listeners stops the views from keeping this binding, and through it the
    // fragment, reachable.
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    emodjiView.setOnClickListener(null);
    emodjiView = null;
  }
}
