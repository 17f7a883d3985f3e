/*
 * Looks up each view that LoginFragment binds with @BindView, assigns it to the matching field,
 * and nulls all of them on unbind. LoginFragment triggers the unbind through its Unbinder in
 * onDestroyView. All lookups run in the constructor, so the fragment's layout must contain every
 * id, each with the listed view type.
 */
package group.bost.dietogether.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.angads25.toggle.widget.LabeledSwitch;

import de.hdodenhof.circleimageview.CircleImageView;

import group.bost.dietogether.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null so that a second unbind can be
   * detected.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing from source or the view is of
    // another class. A layout change that drops any of these fourteen ids therefore fails here, at
    // binding time.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.enter = Utils.findRequiredViewAsType(source, R.id.enter, "field 'enter'", Button.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.batteryLevel = Utils.findRequiredViewAsType(source, R.id.batteryLevel, "field 'batteryLevel'", TextView.class);
    target.batteryLevelLogin = Utils.findRequiredViewAsType(source, R.id.batteryLevelLogin, "field 'batteryLevelLogin'", TextView.class);
    target.progressBarMain = Utils.findRequiredViewAsType(source, R.id.progressBarMain, "field 'progressBarMain'", ProgressBar.class);
    target.progressBarLogin = Utils.findRequiredViewAsType(source, R.id.progressBarLogin, "field 'progressBarLogin'", ProgressBar.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", CircleImageView.class);
    target.showBG = Utils.findRequiredViewAsType(source, R.id.showBG, "field 'showBG'", LabeledSwitch.class);
    target.showBGPanel = Utils.findRequiredViewAsType(source, R.id.showBGPanel, "field 'showBGPanel'", LinearLayout.class);
    target.tvBatteryLevelHint = Utils.findRequiredViewAsType(source, R.id.tvBatteryLevelHint, "field 'tvBatteryLevelHint'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second call throws IllegalStateException instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every bound field is null, so fragment code that runs later, such as the battery
    // callback, must check a field before using it.
    target.name = null;
    target.enter = null;
    target.loading = null;
    target.batteryLevel = null;
    target.batteryLevelLogin = null;
    target.progressBarMain = null;
    target.progressBarLogin = null;
    target.viewFlipper = null;
    target.country = null;
    target.showBG = null;
    target.showBGPanel = null;
    target.tvBatteryLevelHint = null;
    target.tvTitle = null;
    target.message = null;
  }
}
