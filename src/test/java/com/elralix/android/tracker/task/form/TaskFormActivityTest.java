package com.elralix.android.tracker.task.form;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.activity.ImageLookActivity;
import com.elralix.android.tracker.activity.SignActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue;
import com.elralix.android.tracker.upload.entity.FileInfo;
import com.elralix.android.tracker.upload.entity.FileType;
import com.elralix.android.tracker.upload.entity.UploadCredentials;
import com.elralix.android.tracker.upload.UploadHelper;
import com.elralix.android.tracker.upload.entity.UploadState;
import com.elralix.android.tracker.view.DatePickerFragment;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lacak.mobile.R;

import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.tracker.JsonMapper;
import app.tracker.RateLimiter;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen lets the list lay out all ten fields at once. Every position then has a
 * view holder, which open() and view() rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class TaskFormActivityTest {
	/**
	 * The same id appears inside the upload ids, as in "form:7:601".
	 */
	private static final int TASK = 7;
	// positions: 0 text, 1 checkboxes, 2 radio, 3 dropdown, 4 rating, 5 date, 6 photo, 7 file, 8 signature, 9 separator
	private static final String FORM = "{'id':70,'label':'Report','description':'','fields':["
			+ "{'type':'text','id':'name','label':'Name','required':true,'min_length':3,'max_length':10},"
			+ "{'type':'checkbox_group','id':'opts','label':'Opts','required':true,'min_checked':1,'max_checked':2,'group':[{'label':'A'},{'label':'B'},{'label':'C'}]},"
			+ "{'type':'radio_group','id':'radio','label':'Radio','options':[{'label':'X'},{'label':'Y'}]},"
			+ "{'type':'dropdown','id':'drop','label':'Drop','options':[{'label':'P'},{'label':'Q'}]},"
			+ "{'type':'rating','id':'stars','label':'Stars','max_stars':5},"
			+ "{'type':'date','id':'day','label':'Day'},"
			+ "{'type':'photo','id':'pics','label':'Photos','max_files':4},"
			+ "{'type':'file','id':'docs','label':'Docs','max_file_size':100000},"
			+ "{'type':'signature','id':'sign','label':'Sign'},{'type':'separator','id':'sep','label':'End'}]}";
	/**
	 * Stored values for the first six fields only. Dropdown value_index 0 shows as spinner
	 * position 1, and position 2 stores valueIndex 1, so the spinner has one entry ahead of the
	 * options.
	 */
	private static final String SHOWN = "{'values':{'name':{'type':'text','value':'Bob'},"
			+ "'opts':{'type':'checkbox_group','values':[true,false,false]},'radio':{'type':'radio_group','value_index':1},"
			+ "'drop':{'type':'dropdown','value_index':0},'stars':{'type':'rating','value':3},'day':{'type':'date','value':'2027-03-04'}}}";

	private ActivityController<TaskFormActivity> controller;
	private RecyclerView list;
	private TrackingServer server;
	private ServiceController<TrackingService> service;

	@After
	public void tearDown() {
		idle(); // lets ButterKnife's click debouncing enable clicks again
		TrackingTestSupport.tearDown(service, server);
	}

	private static String json(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * Saves task 7 with FORM, and optionally stored values and files, then waits for all ten rows.
	 * The status decides whether the form can be edited.
	 */
	private TaskFormActivity open(TaskStatus status, String localJson, String filesJson) throws Exception {
		TaskEntry task = new TaskEntry();
		task.id = TASK;
		task.type = TaskType.task;
		task.label = "Inspect";
		task.description = "";
		task.location = new TaskLocation();
		task.location.address = "Main street";
		task.from = DateTime.now();
		task.to = DateTime.now().plusHours(8);
		task.status = status;
		task.creationDate = DateTime.now();
		task.syncDate = DateTime.now();
		task.form = JsonMapper.mapper.readValue(json(FORM), Form.class);
		if (filesJson != null) {
			List<FileInfo> files = JsonMapper.mapper.readValue(json(filesJson), new TypeReference<List<FileInfo>>() {});
			task.files = new FilesHolder(files);
		}
		TrackerApplication.getTaskDao().saveTasks(Collections.singletonList(task), null, null);
		if (localJson != null) {
			TrackerApplication.getTaskDao().saveLocalFields(TASK, JsonMapper.mapper.readValue(json(localJson), LocalFieldValues.class));
		}
		controller = Robolectric.buildActivity(TaskFormActivity.class, new Intent().putExtra("taskId", TASK)).setup();
		list = controller.get().findViewById(R.id.fieldList);
		await("form shown", () -> list.getChildCount() == 10);
		return controller.get();
	}

	/**
	 * Works only for positions that have a view holder, which the tall screen provides for all
	 * ten.
	 */
	private <T extends View> T view(int position, int id) {
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	/**
	 * Reads the adapter's current in-memory values, not the stored ones. Returns null when the
	 * field has no value.
	 */
	private FieldValue value(String fieldId) {
		return ((FieldListAdapter) list.getAdapter()).localFieldValues.values.get(fieldId);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	@Test
	public void fieldsShowTheirValuesAndStoreInput() throws Exception {
		TaskFormActivity activity = open(TaskStatus.assigned, SHOWN, null);

		EditText text = view(0, R.id.fieldText);
		ViewGroup checks = view(1, R.id.checkboxContainer);
		RadioGroup radio = view(2, R.id.radioGroup);
		Spinner drop = view(3, R.id.fieldSpinner);
		RatingBar stars = view(4, R.id.fieldRatingBar);
		EditText day = view(5, R.id.dateEditText);
		assertEquals("Bob", text.getText().toString());
		assertTrue(((CheckBox) checks.getChildAt(0)).isChecked());
		assertTrue(((RadioButton) radio.getChildAt(1)).isChecked());
		assertEquals(1, drop.getSelectedItemPosition());
		assertEquals(3f, stars.getRating(), 0f);
		// Dates are shown in the medium format of the default locale.
		assertEquals(DateTimeFormat.mediumDate().print(new LocalDate(2027, 3, 4)), day.getText().toString());

		text.setText("Alice");
		checks.getChildAt(1).performClick();
		radio.getChildAt(0).performClick();
		drop.setSelection(2);
		// The listener is called by hand so the choice is stored at once. Position 2 ends up as
		// valueIndex 1.
		drop.getOnItemSelectedListener().onItemSelected(drop, null, 2, 2);
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
		day.performClick();
		idle();
		DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// DatePickerDialog counts months from 0, so month 4 is stored as month 5.
		dialog.updateDate(2027, 4, 6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("TextValue{value='Alice'}", value("name").toString());
		assertEquals("CheckBoxValue{values=[true, true, false]}", value("opts").toString());
		assertEquals("RadioGroupValue{valueIndex=0}", value("radio").toString());
		assertEquals("DropdownValue{valueIndex=1}", value("drop").toString());
		assertEquals("RatingBarValue{value=5}", value("stars").toString());
		assertEquals("DateValue{value=2027-05-06}", value("day").toString());
	}

	@Test
	public void validationMessagesFollowTheFieldLimits() throws Exception {
		open(TaskStatus.assigned, null, null);
		EditText text = view(0, R.id.fieldText);
		TextInputLayout layout = view(0, R.id.fieldTextInputLayout);

		// "Jo" is under min_length 3. Empty text removes the value and reports the required error,
		// and "Abcdef" fits within 3 to 10.
		text.setText("Jo");
		assertEquals(RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.formErrorTextMinChars, 3, 3), layout.getError());
		text.setText("");
		assertNull(value("name"));
		assertEquals(string(R.string.formErrorFieldRequired), layout.getError());
		text.setText("Abcdef");
		assertNull(layout.getError());

		ViewGroup checks = view(1, R.id.checkboxContainer);
		TextView checkError = view(1, R.id.fieldError);
		// Three checked boxes exceed max_checked 2. Unchecking them all brings the required error
		// instead.
		for (int i = 0; i < 3; i++) {
			checks.getChildAt(i).performClick();
		}
		assertEquals(RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.formErrorCheckboxMaxChecked, 2, 2), checkError.getText().toString());
		for (int i = 0; i < 3; i++) {
			((CheckBox) checks.getChildAt(i)).setChecked(false);
		}
		assertEquals(string(R.string.formErrorFieldRequired), checkError.getText().toString());

		// Confirming the picker unchanged still stores a date. The clear button then removes both
		// the value and the shown text.
		view(5, R.id.dateEditText).performClick();
		idle();
		DatePickerFragment picker = (DatePickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
		((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(value("day") != null);
		view(5, R.id.clearFieldButton).performClick();
		assertNull(value("day"));
		assertEquals("", ((EditText) view(5, R.id.dateEditText)).getText().toString());
	}

	@Test
	public void valuesSurviveLeavingAndReopeningTheForm() throws Exception {
		open(TaskStatus.assigned, null, null);
		((EditText) view(0, R.id.fieldText)).setText("Kept");
		RatingBar stars = view(4, R.id.fieldRatingBar);
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
		// The activity is fully destroyed with no saved instance state, so the reopened form gets
		// its values from storage.
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(TaskFormActivity.class, new Intent().putExtra("taskId", TASK)).setup();
		list = controller.get().findViewById(R.id.fieldList);
		await("form shown again", () -> list.getChildCount() == 10);
		assertEquals("Kept", ((EditText) view(0, R.id.fieldText)).getText().toString());
		assertEquals(2f, ((RatingBar) view(4, R.id.fieldRatingBar)).getRating(), 0f);
	}

	@Test
	public void lockedTasksFormIsReadOnly() throws Exception {
		// A done task's form shows its values, but every input is disabled, the add buttons are
		// hidden, and a snackbar says editing is not possible.
		TaskFormActivity activity = open(TaskStatus.done, SHOWN, null);

		assertFalse(((ViewGroup) view(1, R.id.checkboxContainer)).getChildAt(1).isClickable());
		assertFalse(((RadioGroup) view(2, R.id.radioGroup)).getChildAt(0).isClickable());
		assertFalse(view(3, R.id.fieldSpinner).isEnabled());
		assertFalse(view(4, R.id.fieldRatingBar).isEnabled());
		assertFalse(view(5, R.id.dateEditText).hasOnClickListeners());
		assertEquals(View.GONE, view(6, R.id.addFileLayout).getVisibility());
		assertEquals(View.GONE, view(7, R.id.addFileButton).getVisibility());
		assertFalse(view(8, R.id.addSignButton).isClickable());
		idle();
		assertEquals(string(R.string.formSnackUnableEditing),
				((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
	}

	/**
	 * Upload tests need the server, the connected service and write permission for external
	 * storage.
	 */
	private void connect() throws Exception {
		server = TrackingTestSupport.startServer();
		RateLimiter.record(TrackingService.FULL_TASK_SYNC_KEY);
		service = TrackingTestSupport.startConnected();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The first upload stored for task 7, or null when there is none.
	 */
	private ExtendedUploadCredentials upload() {
		TaskEntry task = TrackerApplication.getTaskDao().observeTask(TASK).toBlocking().first();
		return task.uploads.getList().isEmpty() ? null : task.uploads.getList().get(0);
	}

	/**
	 * Writes the same 8 bytes under the app's external files folder. Reusing a name overwrites the
	 * earlier file.
	 */
	private static File file(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9, 1, 2, 3, 4});
		}
		return file;
	}

	// announced to the server (task/form/file/create), the upload started by the app is run and stored as uploaded
	private void uploadsAndLists(int position, String fileName) throws Exception {
		// The most recent API request, not just any request, must be the announcement.
		await("announced", () -> server.getApiRequests().size() > 0
				&& "task/form/file/create".equals(server.getApiRequests().get(server.getApiRequests().size() - 1).path));
		await("upload stored", () -> upload() != null);
		assertEquals(UploadState.CREATED, upload().getState());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
		// Robolectric records a service start without running it, so UploadService is built and
		// started from the recorded intent.
		Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
		await("uploaded", () -> server.getUploads().size() == 1 && upload().getState() == UploadState.SUCCESS);
		assertEquals(fileName, server.getUploads().get(0).fileName);
		// The signature row (position 8) shows one status of its own. Other rows list their
		// uploads, and the wait holds until that list has a row. The status text is upper case.
		await("row shows uploaded", () -> {
			ViewGroup uploads = position == 8 ? null : view(position, R.id.uploadsList);
			if (uploads != null && uploads.getChildCount() == 0) {
				return false;
			}
			TextView status = uploads == null ? view(8, R.id.fileStatus) : uploads.getChildAt(0).findViewById(R.id.fileStatus);
			return string(R.string.formUploadStatusSuccess).toUpperCase().equals(status.getText().toString());
		});
	}

	@Test
	public void pickedPhotoIsAnnouncedUploadedAndListed() throws Exception {
		connect();
		TaskFormActivity activity = open(TaskStatus.assigned, null, null);
		view(6, R.id.addPhotoButton).performClick();
		idle();
		// Each button starts an activity for result. onActivityResult below must be called with
		// the same request code.
		assertEquals(4222, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		view(6, R.id.addGalleryButton).performClick();
		idle();
		assertEquals(3111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg");
		// A real 8x8 JPEG is written with the desktop JVM's ImageIO, which the tests run on.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		activity.onActivityResult(3111, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		uploadsAndLists(6, "beach.jpg");
	}

	@Test
	public void pickedFileIsAnnouncedUploadedAndListed() throws Exception {
		connect();
		TaskFormActivity activity = open(TaskStatus.assigned, null, null);
		view(7, R.id.addFileButton).performClick();
		idle();
		assertEquals(7555, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onActivityResult(7555, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("report.pdf"))));
		uploadsAndLists(7, "report.pdf");
	}

	@Test
	public void signatureIsAnnouncedUploadedAndShown() throws Exception {
		connect();
		TaskFormActivity activity = open(TaskStatus.assigned, null, null);
		view(8, R.id.addSignButton).performClick();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9991, request.requestCode);

		SignActivity sign = Robolectric.buildActivity(SignActivity.class, request.intent).setup().get();
		View pad = sign.findViewById(R.id.signaturePad);
		// A down, move, up stroke over 60 ms leaves a line on the pad, so there is something to
		// save.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 80, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 90, 0));
		// With a plain file where the Signature folder should be, saving fails: a toast appears
		// and the activity stays open.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Signature");
		album.delete();
		album.getParentFile().mkdirs();
		new FileOutputStream(album).close(); // a file where the folder should be: the signature cannot be written
		sign.findViewById(R.id.saveButton).performClick();
		assertEquals(string(R.string.signSaveError), ShadowToast.getTextOfLatestToast());
		assertFalse(sign.isFinishing());
		// Once the file is gone, the second save succeeds and returns the PNG's path under
		// SIGN_PATH.
		album.delete();
		idle();
		sign.findViewById(R.id.saveButton).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(sign).getResultCode());
		File png = new File(shadowOf(sign).getResultIntent().getStringExtra("SIGN_PATH"));
		assertTrue(png.length() > 0);

		activity.onActivityResult(9991, android.app.Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		uploadsAndLists(8, png.getName());
	}

	// a photo uploaded earlier (id 501) and two uploads of this device: 601 failed, 602 still running
	private TaskFormActivity openWithUploads() throws Exception {
		// Photo 501 is both in the field's stored file ids and in the task's files, bound to field
		// pics and already uploaded.
		TaskFormActivity activity = open(TaskStatus.assigned, "{'values':{'pics':{'type':'photo','file_ids':[501]}}}",
				"[{'id':501,'name':'old.jpg','size':2048,'type':'image','state':'uploaded','bindings':{'form_field':{'field_id':'pics'}},"
						+ "'download_url':'http://127.0.0.1/old.jpg','mime_type':'image/jpeg','previews':[]}]");
		// Each upload has an id of the form "form:7:<fileId>", a real file on disk, and
		// credentials valid for one hour.
		for (long fileId : new long[] {601, 602}) {
			UploadCredentials credentials = new UploadCredentials();
			credentials.setFileId(fileId);
			credentials.setUrl("http://127.0.0.1:9/upload");
			credentials.setExpires(DateTime.now().plusHours(1));
			credentials.setFileFieldName("file");
			credentials.setFields(Collections.<String, String>emptyMap());
			String name = "new" + fileId + ".jpg";
			TrackerApplication.getTaskDao().addUpload(TASK, new ExtendedUploadCredentials(credentials,
					new LocalFileData(TASK, "pics", name, 8, file(name).getAbsolutePath(), FileType.image, null), "form:7:" + fileId));
		}
		// 601 is marked as failed, while 602 keeps the state it was added with.
		TrackerApplication.getTaskDao().updateUploadState(TASK, "form:7:601", UploadState.ERROR);
		await("uploads listed", () -> ((ViewGroup) view(6, R.id.uploadsList)).getChildCount() == 2);
		return activity;
	}

	// two uploads at once: each one's notification cancels its own upload
	@Test
	public void uploadNotificationCancelsItsOwnUpload() throws Exception {
		openWithUploads();
		// actionIntent is private in UploadNotificationAction. It is read by reflection to take
		// each progress notification's first action as that upload's cancel.
		Field actionIntent = UploadNotificationAction.class.getDeclaredField("actionIntent");
		actionIntent.setAccessible(true);
		List<PendingIntent> cancels = new ArrayList<>();
		for (ExtendedUploadCredentials credentials : TrackerApplication.getTaskDao().observeTask(TASK).toBlocking().first().uploads.getList()) {
			UploadHelper.UploadLauncher.startFormUpload(RuntimeEnvironment.getApplication(), TASK,
					credentials.getLocalFileData().getFileName(), credentials.getLocalFileData().getFileUri(), credentials);
			// Each launch records one service start. Reading it right after the launch pairs it
			// with its own upload.
			UploadTaskParameters started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("taskParameters");
			cancels.add((PendingIntent) actionIntent.get(started.notificationConfig.getProgress().actions.get(0)));
		}
		// The first cancel must remove only its own upload, leaving 602.
		cancels.get(0).send();
		await("first upload cancelled", () -> TrackerApplication.getTaskDao().observeTask(TASK).toBlocking().first().uploads.getList().size() == 1);
		assertEquals("form:7:602", upload().getUploadId());
	}

	/**
	 * The delete button asks for confirmation in a MaterialDialog. Idling before lets the dialog
	 * show, and idling after runs the positive action.
	 */
	private void confirm() {
		idle();
		MaterialDialog dialog = (MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	@Test
	public void failedUploadIsRetriedPendingCancelledUploadedDeleted() throws Exception {
		openWithUploads();
		ViewGroup uploads = view(6, R.id.uploadsList);
		// Child 0 is failed upload 601, which offers retry. Retrying sets it back to CREATED and
		// starts UploadService.
		View failed = uploads.getChildAt(0);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.repeatButton).getVisibility());
		failed.findViewById(R.id.repeatButton).performClick();
		await("retried", () -> upload().getState() == UploadState.CREATED);
		assertEquals(UploadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		idle();
		((ViewGroup) view(6, R.id.uploadsList)).getChildAt(1).findViewById(R.id.deleteButton).performClick();
		confirm();
		await("cancelled", () -> TrackerApplication.getTaskDao().observeTask(TASK).toBlocking().first().uploads.getList().size() == 1);

		((ViewGroup) view(6, R.id.fileList)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
		confirm();
		await("deleted", () -> {
			LocalFieldValues stored = TrackerApplication.getTaskDao().observeTask(TASK).toBlocking().first().localFields;
			return !((PhotoValue) stored.values.get("pics")).getFileIds().contains(501L)
					&& ((ViewGroup) view(6, R.id.fileList)).getChildCount() == 0;
		});
		// Only 601 is left in the field: 501 was deleted and 602 cancelled.
		assertEquals(Arrays.asList(601L), ((PhotoValue) value("pics")).getFileIds());
	}

	@Test
	public void photoOpensInImageLookActivity() throws Exception {
		TaskFormActivity activity = openWithUploads();
		((ViewGroup) view(6, R.id.fileList)).getChildAt(0).performClick();
		Intent look = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageLookActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("http://127.0.0.1/old.jpg", look.getStringExtra("EXTRAS_URI"));
		assertEquals("image/jpeg", look.getStringExtra("EXTRAS_MIME_TYPE"));
	}
}
