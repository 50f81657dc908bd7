/*
 * Shows a checkbox-group field as one CheckBox per option inside container, and keeps the field's
 * CheckBoxValue in the shared local values in step with the boxes. Binding rebuilds the boxes from
 * the stored value, or from an all-unchecked one, and tags each box with its option index. A
 * toggle maps back through that tag to setItemChecked, which writes the entry, creating and
 * storing a value on the first toggle, and then validates. Validation turns the checked count into
 * a required, minimum or maximum message for showError.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;

public class CheckBoxFieldViewHolder extends FieldViewHolder implements CompoundButton.OnCheckedChangeListener {

  @BindView(R.id.checkboxContainer)
  protected ViewGroup container;


  public CheckBoxFieldViewHolder(View itemView, LocalFieldValues localFieldValues) {
    super(itemView, localFieldValues);
  }

  @Override
  protected void bindRest(FormField field, TaskEntry task) {
    renderCheckBoxes((CheckBoxField) field, task);
  }

  @Override
  protected boolean isValueBindable(FieldValue value) {
    return isValueSizeMatching((CheckBoxValue) value);
  }

  /**
   * Without a stored value, an all-false value is built only for drawing, so nothing is written to
   * the local values until a box is toggled.
   */
  protected void renderCheckBoxes(CheckBoxField field, TaskEntry task) {
    CheckBoxValue value = ((CheckBoxValue) getValue());
    if (value == null) {
      value = new CheckBoxValue(field.group.size());
    }
    // Old boxes are removed first because the holder may be rebound to another field, whose boxes
    // would otherwise stack onto the previous ones.
    container.removeAllViews();
    int topMargin = (int) context.getResources().getDimension(R.dimen.small_horizontal_margin);
    int groupSize = field.group.size();
    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    mlp.setMargins(0, topMargin, 0, 0);
    for (int i = 0; i < groupSize; i++) {
      OptionItem option = field.group.get(i);
      CheckBox checkBox = new CheckBox(context);
      checkBox.setText(option.label);
      // The tag carries the option index that onCheckedChanged reads back to know which entry to
      // update.
      checkBox.setTag(i);
      // The checked state is restored before the listener is attached, so drawing does not fire
      // onCheckedChanged or mark the field as edited.
      checkBox.setChecked(value.values.get(i));
      checkBox.setOnCheckedChangeListener(this);

      container.addView(checkBox, mlp);
    }
  }

  /**
   * Rejects a stored value saved for a different number of options. For example, three booleans
   * for a four-option group do not match, and renderCheckBoxes would otherwise read past the list
   * for the fourth box.
   */
  protected boolean isValueSizeMatching(CheckBoxValue value) {
    int size = value.values.size();
    CheckBoxField field = (CheckBoxField) formField;
    return size == field.group.size();
  }

  private void setItemChecked(int index, boolean isChecked) {
    CheckBoxValue value = ((CheckBoxValue) getValue());
    if (value == null) {
      value = new CheckBoxValue(((CheckBoxField) formField).group.size());
      // Stored under the field id so later toggles and getValue work on this same object.
      localValues.values.put(formField.id, value);
    }
    value.values.set(index, isChecked);
    validate();
  }

  @Override
  protected void setEditable(boolean editable) {
    super.setEditable(editable);
    for (int i = 0; i < container.getChildCount(); i++) {
      container.getChildAt(i).setClickable(editable);
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    int index = (Integer) buttonView.getTag();
    setItemChecked(index, isChecked);
    formField.wasEdited = true;
  }

  @Override
  protected void validate() {
    CheckBoxValue value = ((CheckBoxValue) getValue());
    String error = "";
    if (formField.required && (value == null || value.getCheckedCount() == 0)) {
      error = context.getString(R.string.formErrorFieldRequired); // field is required!
    } else if (value != null && value.getCheckedCount() < ((CheckBoxField) formField).minChecked && (value.getCheckedCount() != 0 || formField.required)) {
      error = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMinChecked, ((CheckBoxField) formField).minChecked, ((CheckBoxField) formField).minChecked); // min checked
    } else if (value != null && value.getCheckedCount() > ((CheckBoxField) formField).maxChecked) {
      error = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMaxChecked, ((CheckBoxField) formField).maxChecked, ((CheckBoxField) formField).maxChecked); // max checked
    }

    showError(error);
  }

  @Override
  protected void clearValue() {
    // Returns early when no value is stored, leaving the boxes as they are.
    if (getValue() == null) {
      return;
    }

    for (int i = 0; i < container.getChildCount(); i++) {
      View childAt = container.getChildAt(i);
      // Each box that was checked fires onCheckedChanged when unchecked, so its entry is reset
      // through setItemChecked and the field is marked edited before the superclass clears the
      // value.
      if (childAt instanceof CheckBox) {
        ((CheckBox) childAt).setChecked(false);
      }
    }
    super.clearValue();
  }
}
