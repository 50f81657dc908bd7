/*
 * Binds a photo field row on top of the shared row bindings: two list layouts, a photo button, a
 * gallery button and addFileLayout. Each button's view is kept so that unbind can remove the
 * DebouncingOnClickListener. That listener calls the holder's onAddPhotoClick$app_lacakRelease or
 * onAddGalleryButton$app_lacakRelease.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class PhotoFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private PhotoFieldViewHolder target;

  /**
   * The button views are kept apart from the holder's fields so that unbind can still reach them
   * after nulling those fields.
   */
  private View viewaddPhotoButton;

  private View viewaddGalleryButton;

  public PhotoFieldViewHolder_ViewBinding(final PhotoFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.fileList = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'fileList'", LinearLayout.class);
    target.uploadsList = Utils.findRequiredViewAsType(source, R.id.uploadsList, "field 'uploadsList'", LinearLayout.class);
    // The message names both the field and the method, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.addPhotoButton, "field 'addPhotoButton' and method 'onAddPhotoClick$app_lacakRelease'");
    target.addPhotoButton = Utils.castView(view, R.id.addPhotoButton, "field 'addPhotoButton'", Button.class);
    viewaddPhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhotoClick$app_lacakRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.addGalleryButton, "field 'addGalleryButton' and method 'onAddGalleryButton$app_lacakRelease'");
    target.addGalleryButton = Utils.castView(view, R.id.addGalleryButton, "field 'addGalleryButton'", Button.class);
    viewaddGalleryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGalleryButton$app_lacakRelease();
      }
    });
    // addFileLayout has no listener, so unbind only needs to null it.
    target.addFileLayout = Utils.findRequiredView(source, R.id.addFileLayout, "field 'addFileLayout'");
  }

  @Override
  public void unbind() {
    PhotoFieldViewHolder target = this.target;
    // A repeated unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileList = null;
    target.uploadsList = null;
    target.addPhotoButton = null;
    target.addGalleryButton = null;
    target.addFileLayout = null;

    viewaddPhotoButton.setOnClickListener(null);
    viewaddPhotoButton = null;
    viewaddGalleryButton.setOnClickListener(null);
    viewaddGalleryButton = null;

    // The base fields are cleared last, through FieldViewHolder_ViewBinding.unbind.
    super.unbind();
  }
}
