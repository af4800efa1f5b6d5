/*
 * Checks the WeChat download page. It loads a fixed search URL with JavaScript enabled and closes
 * from its button. The back key first steps back through the web view's history and closes the
 * page only once no earlier page is left.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.alsaza.goodpark.AppTest;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The WeChat download page in its web view (Robolectric's WebView fetches nothing). */
public class WXDownTest extends AppTest {

	@Test
	public void thePageOpensInTheWebViewAndBackCloses() {
		WXDownActivity page = Robolectric.buildActivity(WXDownActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_wxdown);
		assertEquals("http://www.baidu.com/s?wd=微信下载", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		page.findViewById(R.id.bt_close).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * Sends a down event and then an up event, as a real key press delivers both.
	 */
	private static void back(WXDownActivity page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyGoesBackInThePageThenCloses() {
		WXDownActivity page = Robolectric.buildActivity(WXDownActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_wxdown);
		// a tapped link opens in the same web view
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.baidu.com/link?n=2"));
		assertEquals("http://www.baidu.com/link?n=2", shadowOf(web).getLastLoadedUrl());
		// the web view's history of the two pages (this WebView loads nothing itself)
		shadowOf(web).pushEntryToHistory("http://www.baidu.com/s?wd=微信下载");
		shadowOf(web).pushEntryToHistory("http://www.baidu.com/link?n=2");
		back(page);
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		back(page);
		assertTrue(page.isFinishing());
	}
}
