/*
 * Receives any form field whose type tag matches no registered subtype, and reports
 * FieldType._unknown.
 */
package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.List;

public class UnknownField extends FormField<UnknownValue> {
	@Override
	public FieldType getType() {
		return FieldType._unknown;
	}

	@Override
	public boolean isValid(UnknownValue value,
		List<FileInfo> localFileInfoList,
		List<ExtendedUploadCredentials> extendedUploadCredentialsList) {
		// Returns false whatever value and lists are passed.
		return false;
	}
}
