/*
 * Adds a file field's views to the shared row bindings: the restriction text, the file and upload
 * list layouts, and an add-file button whose clicks call onAddFileClick$app_lacakRelease.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class FileFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private FileFieldViewHolder target;

  private View viewaddFileButton;

  public FileFieldViewHolder_ViewBinding(final FileFieldViewHolder target, View source) {
    // super binds the label, clear button and error text before this class binds its own fields.
    super(target, source);

    this.target = target;

    View view;
    target.restrictionText = Utils.findRequiredViewAsType(source, R.id.restrictions, "field 'restrictionText'", TextView.class);
    target.fileList = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'fileList'", LinearLayout.class);
    target.uploadsList = Utils.findRequiredViewAsType(source, R.id.uploadsList, "field 'uploadsList'", LinearLayout.class);
    // One lookup serves both the typed Button field and the click listener. castView throws if the
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.addFileButton, "field 'addFileButton' and method 'onAddFileClick$app_lacakRelease'");
    target.addFileButton = Utils.castView(view, R.id.addFileButton, "field 'addFileButton'", Button.class);
    viewaddFileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFileClick$app_lacakRelease();
      }
    });
  }

  @Override
  public void unbind() {
    FileFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restrictionText = null;
    target.fileList = null;
    target.uploadsList = null;
    target.addFileButton = null;

    // Removing the listener drops its reference to the holder.
    viewaddFileButton.setOnClickListener(null);
    viewaddFileButton = null;

    // The base unbind runs last, after this class has nulled its own target and views.
    super.unbind();
  }
}
