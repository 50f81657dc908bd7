/*
 * Looks up the dateEditText view in the inflated item and assigns it to the holder's field, after
 * the base binding has run. On unbind it clears that field before releasing the base bindings.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class DateFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private DateFieldViewHolder target;

  public DateFieldViewHolder_ViewBinding(DateFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.dateEditText = Utils.findRequiredViewAsType(source, R.id.dateEditText, "field 'dateEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    DateFieldViewHolder target = this.target;
    if (target == null) {
      // A binding can be released only once; a second call throws because target was nulled by the
      // first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.dateEditText = null;

    super.unbind();
  }
}
