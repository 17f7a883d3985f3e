/*
 * Looks up the views for CountryViewHolder's annotated fields, and clears those fields again on
 * unbind.
 */
package group.bost.dietogether.country.rv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import group.bost.dietogether.R;

public class CountryViewHolder_ViewBinding implements Unbinder {
  private CountryViewHolder target;

  @UiThread
  public CountryViewHolder_ViewBinding(CountryViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // type.
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryViewHolder target = this.target;
    // Unbind works only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flag = null;
    target.country = null;
  }
}
