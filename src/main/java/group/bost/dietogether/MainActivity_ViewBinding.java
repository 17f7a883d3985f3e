/*
 * Looks up MainActivity's snowing view and debug label by id, using the window's decor view when
 * no source is given, and nulls both fields on unbind.
 */
package group.bost.dietogether;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.hellovass.snowingview.widgets.SnowingView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Fails when a view is missing or has another type, naming the field in the message.
        target.snowing = Utils.findRequiredViewAsType(source, R.id.snowing, "field 'snowing'", SnowingView.class);
        target.tvDebugVersion = Utils.findRequiredViewAsType(source, R.id.tvDebugVersion, "field 'tvDebugVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is nulled on the first unbind, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.snowing = null;
        target.tvDebugVersion = null;
    }
}
