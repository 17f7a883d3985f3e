/*
 * Binds CountryFragment's recyclerView and loading fields to views in the inflated layout and
 * clears them on unbind. The constructor fails if either view is missing or of the wrong type.
 * unbind() may be called only once; a second call throws IllegalStateException.
 */
package group.bost.dietogether.country;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import group.bost.dietogether.R;

public class CountryFragment_ViewBinding implements Unbinder {
  private CountryFragment target;

  public CountryFragment_ViewBinding(CountryFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CountryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loading = null;
  }
}
