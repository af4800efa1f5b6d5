/*
 * Drives the help screens: the topic list, each topic's text, the feedback form and the problem
 * report for an order. start builds any screen from an intent, and next clicks a view and returns
 * the intent that click started, so each test walks from screen to screen as a user would. Topic
 * texts are compared with asset files decoded as GB2312. report picks a problem kind, enters text,
 * clears the toasts and submits. Server answers arrive later, so toast waits until the expected
 * text is the latest toast.
 */
package com.alsaza.goodpark.menu.menu6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** Help topics from assets, feedback, an order's problem report. */
public class HelpTest extends AppTest {
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity from, int clicked) {
		from.findViewById(clicked).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String asset(String name) throws Exception {
		InputStream in = context().getAssets().open(name);
		byte[] b = new byte[in.available()];
		in.read(b);
		in.close();
		// Decoding as GB2312 gives the string the topic screen is expected to show.
		return new String(b, "GB2312");
	}

	/** An order's problem report, opened as the parking records page opens it. */
	private static HelpActivity_problem report(String orderNo, int kind, String say) {
		HelpActivity_problem p = start(HelpActivity_problem.class,
				new Intent(context(), HelpActivity_problem.class).putExtra("orderId", orderNo));
		p.findViewById(kind).performClick();
		((EditText) p.findViewById(R.id.et_menu6_say)).setText(say);
		// Clearing the toasts first means a toast from an earlier report cannot end the wait for
		// this report's answer.
		ShadowToast.reset();
		p.findViewById(R.id.help_submit).performClick();
		return p;
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void topicsFeedbackAndProblemReport() throws Exception {
		HelpActivity_main help = start(HelpActivity_main.class, new Intent(context(), HelpActivity_main.class));
		assertEquals("帮助", text(help, R.id.tv_base_content_title));

		HelpActivity_use use = start(HelpActivity_use.class, next(help, R.id.help_use));
		// The three arrays run in parallel: topic row, expected title and asset prefix, with each
		// asset named prefix_pb.txt.
		int[] topics = { R.id.lin_duty, R.id.lin_user, R.id.lin_order, R.id.lin_pay, R.id.lin_findcar, R.id.lin_search,
				R.id.lin_other };
		String[] titles = { "免责声明", "账户问题", "订单问题", "支付问题", "车辆定位", "寻找车位", "其他问题" };
		String[] files = { "duty", "user", "order", "pay", "car", "search", "other" };
		for (int i = 0; i < topics.length; i++) {
			ProblemDetailsActivity topic = start(ProblemDetailsActivity.class, next(use, topics[i]));
			assertEquals(titles[i], text(topic, R.id.tv_title));
			assertEquals(asset(files[i] + "_pb.txt"), text(topic, R.id.tv_message));
		}

		FeedAndSuggestionActivity feed = start(FeedAndSuggestionActivity.class, next(help, R.id.help_problem));
		((EditText) feed.findViewById(R.id.et_menu6_message)).setText("希望增加更多停车场");
		feed.findViewById(R.id.et_menu6_submit).performClick();
		toast("提交成功");
		assertTrue(feed.isFinishing());

		HelpActivity_problem problem = report("GP0004", R.id.cb_help_pro3, "费用不对");
		assertTrue(((CheckBox) problem.findViewById(R.id.cb_help_pro3)).isChecked());
		// Only the kind that was tapped is checked; pro1 must stay unchecked.
		assertFalse(((CheckBox) problem.findViewById(R.id.cb_help_pro1)).isChecked());
		toast("提交成功");
		assertTrue(problem.isFinishing());
	}

	@Test
	public void emptyFeedbackRefusedBlankOneFails() {
		FeedAndSuggestionActivity feed = start(FeedAndSuggestionActivity.class,
				new Intent(context(), FeedAndSuggestionActivity.class));
		feed.findViewById(R.id.et_menu6_submit).performClick();
		// An empty message is refused at once, so no wait is needed here.
		assertEquals("请输入内容后再提交", ShadowToast.getTextOfLatestToast());
		((EditText) feed.findViewById(R.id.et_menu6_message)).setText("   ");
		feed.findViewById(R.id.et_menu6_submit).performClick();
		toast("提交失败");
		assertFalse(feed.isFinishing());
	}

	@Test
	public void problemReportRepeatedOrUnknownOrder() {
		report("GP0005", R.id.cb_help_pro2, "时间不对");
		toast("提交成功");
		// The same order and kind submitted again is answered as a duplicate, and the screen stays
		// open.
		HelpActivity_problem again = report("GP0005", R.id.cb_help_pro2, "时间不对");
		toast("您已经提交过了，请勿重复提交");
		assertFalse(again.isFinishing());
		// another kind for the same order is a new report
		report("GP0005", R.id.cb_help_pro4, "");
		toast("提交成功");
		// An unknown order gets the failure toast.
		report("GP9999", R.id.cb_help_pro1, "");
		toast("提交失败，请稍后再试");
	}
}
