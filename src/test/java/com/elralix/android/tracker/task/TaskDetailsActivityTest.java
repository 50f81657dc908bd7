package com.elralix.android.tracker.task;

import android.content.Intent;
import android.widget.TextView;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.TrackingTestSupport;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.text.TextValue;
import com.lacak.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.tracker.JsonMapper;
import app.tracker.RateLimiter;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static com.elralix.android.tracker.task.TaskTestData.save;
import static com.elralix.android.tracker.task.TaskTestData.task;
import static com.elralix.android.tracker.task.entity.TaskStatus.assigned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Submitting a task's form from the details screen to the stub server, with the service connected.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {
	/**
	 * Form 30 of task 3 with a single text field "note". The %s becomes true or false for
	 * required.
	 */
	private static final String FORM = "{\"id\":30,\"task_id\":3,\"label\":\"Report\",\"description\":\"\",\"fields\":["
			+ "{\"type\":\"text\",\"id\":\"note\",\"label\":\"Note\",\"required\":%s}]}";

	private ServiceController<TrackingService> service;
	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		server = TrackingTestSupport.startServer();
		RateLimiter.record(TrackingService.FULL_TASK_SYNC_KEY);
		service = TrackingTestSupport.startConnected();
	}

	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	// a task with the form (the note required or not) and the note typed in so far
	private TaskDetailsActivity open(boolean required, String note) throws Exception {
		// A null note stores no value for the field at all, not an empty one.
		LocalFieldValues local = new LocalFieldValues();
		if (note != null) {
			TextValue value = new TextValue();
			value.value = note;
			local.values.put("note", value);
		}
		return open(String.format(FORM, required), local);
	}

	/**
	 * Saves task 3 with the form and the local values, then waits for the label, which the
	 * activity shows only once it has loaded the task.
	 */
	private TaskDetailsActivity open(String form, LocalFieldValues local) throws Exception {
		TaskEntry task = task(3, TaskType.task, null, "Inspect", assigned, 0);
		task.form = JsonMapper.mapper.readValue(form, Form.class);
		save(task);
		TrackerApplication.getTaskDao().saveLocalFields(3, local);
		final TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class,
				new Intent().putExtra("taskId", 3)).setup().get();
		await("task shown", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return "Inspect".equals(((TextView) activity.findViewById(R.id.taskLabel)).getText().toString());
			}
		});
		return activity;
	}

	@Test
	public void validFormIsSubmitted() throws Exception {
		// The server's copy of the form always requires the note. Only the local copy varies
		// between tests.
		server.addForm(String.format(FORM, true));
		open(true, "All fine").findViewById(R.id.taskSubmitButton).performClick();

		await("submission", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return server.getFormSubmissions().size() == 1;
			}
		});
		TrackingServer.Submission submission = server.getFormSubmissions().get(0);
		assertEquals(3, submission.taskId);
		assertEquals(30, submission.formId);
		assertEquals(0, submission.code);
		assertEquals("All fine", submission.values.path("note").path("value").asText());
		// The submitted date is set on the stored form only after the server has answered, so it
		// is awaited separately from the submission.
		await("submitted date", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return TrackerApplication.getTaskDao().observeTaskById(3).toBlocking().first().form.getSubmitted() != null;
			}
		});
	}

	@Test
	public void optionalFieldsLeftEmptyAreSubmitted() throws Exception {
		// None of these fields is required. Even the date, limited to today by disabling past and
		// future, may stay empty.
		String form = ("{'id':30,'task_id':3,'label':'Report','description':'','fields':["
				+ "{'type':'date','id':'day','label':'Day','disable_past':true,'disable_future':true},"
				+ "{'type':'rating','id':'stars','label':'Stars','max_stars':5},"
				+ "{'type':'dropdown','id':'drop','label':'Drop','options':[{'label':'P'}]},"
				+ "{'type':'radio_group','id':'radio','label':'Radio','options':[{'label':'X'}]}]}").replace('\'', '"');
		server.addForm(form);
		// Each local value holds only its type, with no value.
		String empty = ("{'values':{'day':{'type':'date'},'stars':{'type':'rating'},'drop':{'type':'dropdown'},"
				+ "'radio':{'type':'radio_group'}}}").replace('\'', '"');
		open(form, JsonMapper.mapper.readValue(empty, LocalFieldValues.class))
				.findViewById(R.id.taskSubmitButton).performClick();

		await("submission", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return server.getFormSubmissions().size() == 1;
			}
		});
	}

	@Test
	public void serversRefusalIsShown() throws Exception {
		server.addForm(String.format(FORM, true));
		open(false, null).findViewById(R.id.taskSubmitButton).performClick();

		final String refused = TrackerApplication.getInstance().getString(R.string.formSubmissionErrorInvalidValues, 242);
		await("refusal toast", new TrackingServer.Condition() {
			@Override public boolean holds() {
				return refused.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void invalidFormIsRefusedBeforeSending() throws Exception {
		server.addForm(String.format(FORM, true));
		open(true, " ").findViewById(R.id.taskSubmitButton).performClick();

		assertTrue(ShadowToast.getTextOfLatestToast().contains("Note"));
		// Waits 300 ms so a submission sent anyway would have time to reach the server before the
		// count.
		Thread.sleep(300);
		assertEquals(0, server.getFormSubmissions().size());
	}
}
