/*
 * Opens the about page, checks that its feedback row is shown, and expects the back button to
 * finish the activity.
 */
package com.alsaza.goodpark.menu.menu6;

import static org.junit.Assert.assertTrue;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The about us page. */
public class AboutUsTest extends AppTest {

	@Test
	public void opensAndBackCloses() {
		AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(page.findViewById(R.id.layout_menu6_feedback).isShown());
		page.findViewById(R.id.bt_about_us_back).performClick();
		assertTrue(page.isFinishing());
	}
}
