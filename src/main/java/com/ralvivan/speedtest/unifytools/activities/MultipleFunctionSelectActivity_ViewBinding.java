/*
 * View binder that looks up four buttons by id in a source view, checks their type and stores them
 * in the activity's package-visible fields. unbind clears those fields and the target, and a
 * second unbind fails.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.speedtest.unifytools.R;

public class MultipleFunctionSelectActivity_ViewBinding implements Unbinder {
  private MultipleFunctionSelectActivity target;

  public MultipleFunctionSelectActivity_ViewBinding(MultipleFunctionSelectActivity target) {
    // Uses the window's decor view, so it must run after setContentView has inflated the layout,
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public MultipleFunctionSelectActivity_ViewBinding(MultipleFunctionSelectActivity target,
      View source) {
    this.target = target;

    target.btn_update = Utils.findRequiredViewAsType(source, R.id.btn_update, "field 'btn_update'", Button.class);
    target.btn_check = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btn_check'", Button.class);
    target.btn_loggget = Utils.findRequiredViewAsType(source, R.id.btn_loggget, "field 'btn_loggget'", Button.class);
    // This field is bound to the btn_system_change id, not an id matching its name.
    target.btn_system_update = Utils.findRequiredViewAsType(source, R.id.btn_system_change, "field 'btn_system_update'", Button.class);
  }

  @Override
  public void unbind() {
    MultipleFunctionSelectActivity target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_update = null;
    target.btn_check = null;
    target.btn_loggget = null;
    target.btn_system_update = null;
  }
}
