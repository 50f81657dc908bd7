/*
 * Looks up the checkboxContainer view in the inflated item and assigns it to the holder's
 * container field, after the base binding has run. On unbind it clears that field before the base
 * bindings are released.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class CheckBoxFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private CheckBoxFieldViewHolder target;

  public CheckBoxFieldViewHolder_ViewBinding(CheckBoxFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.checkboxContainer, "field 'container'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CheckBoxFieldViewHolder target = this.target;
    if (target == null) {
      // A binding can be released only once; a second call throws because target was nulled by the
      // first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.container = null;

    super.unbind();
  }
}
