/*
 * Checks the home screen against the Backend server. The update check must finish and hide the
 * progress layout, and then each tile must start the right screen. The member tile is pressed
 * twice, before and after a MemberPage is saved, to cover both routes.
 */
package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valletia.model.MemberPage;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// The server's version code is set before each test builds the activity, so the update
		// check started in onCreate sees it.
		Backend.start().setVerCode(1);
	}

	@Test
	public void homeChecksForUpdateAndTilesOpenTheirScreens() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> activity.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);

		activity.findViewById(R.id.chepiaoview).performClick();
		assertEquals(BuyTicketOne.class.getName(), nextStarted(activity));

		activity.findViewById(R.id.huiyuanview).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(activity));

		// An empty MemberPage is enough, because MainActivity only checks whether any row is
		// stored.
		FinalDb.create(activity, "haiqi", true).save(new MemberPage());
		activity.findViewById(R.id.huiyuanview).performClick();
		assertEquals(PersonActivity.class.getName(), nextStarted(activity));
	}

	private static String nextStarted(MainActivity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call sees only the start
		// caused by the click just before it.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
