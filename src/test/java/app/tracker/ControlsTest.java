package app.tracker;

import org.junit.Test;

import java.util.Collection;
import java.util.List;

import stub.server.TrackingServer.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The controls bytes of shared/PROTOCOL.md as ByteArrayList.parse and toFeatures read them. */
public class ControlsTest {

	@Test
	public void parseReadsEveryKindAndFeaturesKeepOnlyCheckinAndChat() {
		// Four controls of four kinds. parse keeps all of them in order; toFeatures keeps only
		// check-in and chat.
		byte[] bytes = new Controls().button("Start", 300).toggle("Door", 3).checkin().chat().toBytes();
		List<Control> controls = ByteArrayList.parse(bytes);
		assertEquals(4, controls.size());
		assertEquals(300, ((ButtonItem) controls.get(0)).getEventId());
		assertTrue(controls.get(1) instanceof ToggleButtonItem);
		// contains matches a fresh instance because CheckinControl equality is by class.
		assertTrue(controls.contains(new CheckinControl()));

		Collection<Control> features = ByteArrayListKt.toFeatures(bytes);
		assertEquals(2, features.size());
		assertTrue(features.contains(new FeatureBlockedPredicate()));
		// A packet without a chat control yields no chat feature.
		assertFalse(ByteArrayListKt.toFeatures(new Controls().button("Start", 300).toBytes()).contains(new FeatureBlockedPredicate()));
	}
}
