/*
 * Base class for one field of a task form. Jackson deserializes it into the subtype named by its
 * "type" property, or into UnknownField for an unrecognised tag. Each subclass reports its
 * FieldType and validates a value of its own FieldValue class, given the locally stored file list
 * and the upload credentials.
 */
package com.elralix.android.tracker.task.entity.form;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.file.FileField;
import com.elralix.android.tracker.task.entity.form.photo.PhotoField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;
import com.elralix.android.tracker.task.entity.form.signature.SignatureField;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

/**
 * The tag is read from an existing property, so each subclass's getType must serialize to the same
 * name it is registered under here, or a written field would not read back as the same class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = As.EXISTING_PROPERTY, visible = true, property = "type", defaultImpl = UnknownField.class)
@JsonSubTypes({
	@Type(value = TextField.class, name = "text"),
	@Type(value = CheckBoxField.class, name = "checkbox_group"),
	@Type(value = RadioGroupField.class, name = "radio_group"),
	@Type(value = DropdownField.class, name = "dropdown"),
	@Type(value = RatingBarField.class, name = "rating"),
	@Type(value = DateField.class, name = "date"),
	@Type(value = SeparatorField.class, name = "separator"),
	@Type(value = FileField.class, name = "file"),
	@Type(value = PhotoField.class, name = "photo"),
	@Type(value = SignatureField.class, name = "signature"),
})
public abstract class FormField<V extends FieldValue> {
	// Key that links this field to its entries in the value maps of LocalFieldValues and
	// FormSubmission.
	public String id;

	public String label;

	public String description;

	public boolean required;

	// Kept out of JSON, so it starts false after every deserialization and lives only in memory.
	@JsonIgnore
	public boolean wasEdited;

	public abstract FieldType getType();

	abstract public boolean isValid(V value,
		List<FileInfo> localFileInfoList,
		List<ExtendedUploadCredentials> extendedUploadCredentialsList);

	@Override
	public String toString() {
		return "FormField{"
			+ "id='" + id + '\''
			+ ", label='" + label + '\''
			+ ", description='" + description + '\''
			+ ", required=" + required
			+ '}';
	}
}
