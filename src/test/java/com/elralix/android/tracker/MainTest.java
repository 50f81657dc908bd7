package com.elralix.android.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elralix.android.tracker.activity.ServiceWebActivity;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.network.packets.in.json.TaskChangedPacket;
import com.elralix.android.tracker.view.SectionsPagerAdapter;
import com.elralix.android.tracker.view.TosDialogFragment;
import com.lacak.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.tracker.NotificationHelper;
import app.tracker.TrackerSettings;
import stub.server.TrackingServer;

import static com.elralix.android.tracker.TrackingTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, tab chosen by a notification, terms dialog, Status tab, service bar. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final TrackerSettings settings = new TrackerSettings(app);
	private TrackingServer server;
	private ServiceController<TrackingService> service;

	@Before
	public void setUp() {
		TrackingTestSupport.setLocationPermission(true);
		TrackingTestSupport.setLocationEnabled(true, true);
	}

	@After
	public void tearDown() {
		TrackingTestSupport.tearDown(service, server);
	}

	/**
	 * Idling the main looper after setup lets posted work such as fragment transactions and
	 * dialogs finish before the test asserts.
	 */
	private ActivityController<Main> launch(Intent intent) {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static ViewPager pager(Main main) {
		return main.findViewById(R.id.container);
	}

	@Test
	public void startsWithFourTabs() {
		Main main = launch(null).get();
		SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager(main).getAdapter();
		TabLayout tabs = main.findViewById(R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		String[] titles = {"Map", "Status", "Chat", "Tasks"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
		}
		// The map fragment is looked up by the adapter's tag for page 0, so the map must be the
		// first page.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(adapter.getFragmentTag(0)) instanceof MapFragment);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletInLandscapeShowsTheMapBesideThreeTabs() {
		Main main = launch(null).get();
		// On a landscape tablet the map sits in its own pane, which leaves three pages in the
		// pager.
		assertEquals(3, pager(main).getAdapter().getCount());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mapPane) instanceof MapFragment);
	}

	@Test
	public void notificationIntentsOpenTheirTab() {
		NotificationHelper notifications = new NotificationHelper(app);
		notifications.showNewTasksNotification(2);
		notifications.showStatusChangeNotification("Busy");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 3 must open tab 1 and notification 4 tab 3, whichever launches Main or
		// arrives as a new intent.
		ActivityController<Main> controller = launch(shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent());
		assertEquals(1, pager(controller.get()).getCurrentItem());

		controller.newIntent(shadowOf(shadowOf(manager).getNotification(4).contentIntent).getSavedIntent());
		assertEquals(3, pager(controller.get()).getCurrentItem());

		service = Robolectric.buildService(TrackingService.class).create();
		// This posts under id 4 again and replaces the new-tasks notification; its intent must
		// still open tab 3.
		service.get().showNotification("Task deleted", "Deliver", 4, "event",
				TaskChangedPacket.createNotificationPendingIntent(app, TaskChangedPacket.ShowTarget.main, Main.class, 8));
		service.get().notifyNewMessage("Come back to the office");
		// The chat notification, id 2, opens tab 2.
		controller.newIntent(shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent());
		assertEquals(2, pager(controller.get()).getCurrentItem());
		controller.newIntent(shadowOf(shadowOf(manager).getNotification(4).contentIntent).getSavedIntent());
		assertEquals(3, pager(controller.get()).getCurrentItem());
	}

	@Test
	public void termsFromTheUiConfigShowOnTheFirstRunOnly() throws Exception {
		server = TrackingTestSupport.startServer();
		server.setUiConfig("https://tracking.example/privacy", "Drive safely.");
		service = TrackingTestSupport.startConnected();
		// Main reads the terms from the stored settings at launch, so the test waits until the UI
		// config has been stored.
		await("ui config", () -> "Drive safely.".equals(settings.getTermsOfUse()));

		Main first = launch(null).get();
		TosDialogFragment tos = (TosDialogFragment) first.getSupportFragmentManager().findFragmentByTag("tos");
		TextView terms = tos.getDialog().findViewById(R.id.tos_text);
		assertEquals("Drive safely.", terms.getText().toString());

		// A second launch with the same settings must not show the terms again.
		Main second = launch(null).get();
		assertNull(second.getSupportFragmentManager().findFragmentByTag("tos"));
	}

	@Test
	public void statusListingFromTheServerUpdatesTheStatusTabAndNotifies() throws Exception {
		server = TrackingTestSupport.startServer();
		service = TrackingTestSupport.startConnected();
		// selectedTabId is passed so the status list is created and can be observed.
		Main main = launch(new Intent(app, Main.class).putExtra("selectedTabId", 102L)).get();
		final ListView list = main.findViewById(R.id.statusList);

		// The first argument picks the current status: 1 checks row 0 and 2 checks row 1.
		server.pushStatusListing(1, "Free", "Busy");
		await("first status", () -> list.getCount() == 2 && list.getCheckedItemPosition() == 0);
		server.pushStatusListing(2, "Free", "Busy");
		await("status change", () -> list.getCheckedItemPosition() == 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The status change is notified under id 3, and its text names the new status.
		Notification notification = shadowOf(manager).getNotification(3);
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Busy"));
	}

	@Test
	public void serviceBarShowsWithAStoredConfigForThisPackageOnly() {
		// The bar shows only when the stored config lists this app's package.
		settings.setServiceConfig("{\"enabled\":true,\"packages\":[\"com.lacak.mobile\"],"
				+ "\"url\":\"https://service.example/page\",\"show_always\":false}");
		Main main = launch(null).get();
		View bar = main.findViewById(R.id.serviceBar);
		assertEquals(View.VISIBLE, bar.getVisibility());

		bar.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceWebActivity.class.getName(), web.getComponent().getClassName());
		ServiceWebActivity page = Robolectric.buildActivity(ServiceWebActivity.class, web).setup().get();
		assertEquals("https://service.example/page", shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl());

		// A config listing another package, or an empty stored config, keeps the bar hidden.
		settings.setServiceConfig("{\"enabled\":true,\"packages\":[\"com.other\"],\"url\":\"https://x/\",\"show_always\":false}");
		assertEquals(View.GONE, launch(null).get().findViewById(R.id.serviceBar).getVisibility());
		settings.setServiceConfig("");
		assertEquals(View.GONE, launch(null).get().findViewById(R.id.serviceBar).getVisibility());
	}
}
