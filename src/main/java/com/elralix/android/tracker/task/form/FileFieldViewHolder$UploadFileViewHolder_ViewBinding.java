/*
 * Binds the views of FileFieldViewHolder.UploadFileViewHolder: the thumbnail, the name, info and
 * status texts, the repeat and delete buttons, and the row itself. Each of the three clickable
 * views gets a DebouncingOnClickListener that calls the holder's matching method. The binding
 * keeps those views so that unbind can detach their listeners.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class FileFieldViewHolder$UploadFileViewHolder_ViewBinding implements Unbinder {
  private FileFieldViewHolder.UploadFileViewHolder target;

  /**
   * Kept only so that unbind can detach its listener, because the holder has no field for the row
   * view.
   */
  private View viewlist_item;

  private View viewdeleteButton;

  private View viewrepeatButton;

  public FileFieldViewHolder$UploadFileViewHolder_ViewBinding(final FileFieldViewHolder.UploadFileViewHolder target, View source) {
    this.target = target;

    View view;
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.fileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'fileName'", TextView.class);
    target.fileInfo = Utils.findRequiredViewAsType(source, R.id.fileInfo, "field 'fileInfo'", TextView.class);
    target.fileStatus = Utils.findRequiredViewAsType(source, R.id.fileStatus, "field 'fileStatus'", TextView.class);
    // One lookup serves two purposes. The plain view keeps the listener, and castView hands the
    // holder an ImageView, throwing if the view has another type.
    view = Utils.findRequiredView(source, R.id.repeatButton, "field 'repeatButton' and method 'onRepeatClicked$app_lacakRelease'");
    target.repeatButton = Utils.castView(view, R.id.repeatButton, "field 'repeatButton'", ImageView.class);
    viewrepeatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClicked$app_lacakRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'onDeleteClicked$app_lacakRelease'");
    // deleteButton is a plain View on the holder, so no cast is needed.
    target.deleteButton = view;
    viewdeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked$app_lacakRelease();
      }
    });
    // The row's root view handles clicks but is not stored on the holder.
    view = Utils.findRequiredView(source, R.id.list_item, "method 'onItemClicked$app_lacakRelease'");
    viewlist_item = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked$app_lacakRelease();
      }
    });
  }

  @Override
  public void unbind() {
    FileFieldViewHolder.UploadFileViewHolder target = this.target;
    // A repeated unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The holder fields are nulled first. Then each stored view loses its listener, so the views
    // no longer reference the holder.
    target.thumbnail = null;
    target.fileName = null;
    target.fileInfo = null;
    target.fileStatus = null;
    target.repeatButton = null;
    target.deleteButton = null;

    viewlist_item.setOnClickListener(null);
    viewlist_item = null;
    viewdeleteButton.setOnClickListener(null);
    viewdeleteButton = null;
    viewrepeatButton.setOnClickListener(null);
    viewrepeatButton = null;
  }
}
