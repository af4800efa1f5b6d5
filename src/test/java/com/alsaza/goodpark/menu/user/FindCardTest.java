/*
 * Tests of the plate appeal screen pick or take two photos, wait for their uploads, and then send
 * or refuse the appeal. open stores the plate under scarnum in loginInfo, the key the plate list
 * fills before starting this screen, and then builds the screen. pick goes through the photo box's
 * popup to the album and hands the picker's answer back. The test then waits for loadleftString or
 * loadrightString to be set for that box. Other tests cover a photo delivered to a recreated
 * screen and a photo that cannot be written.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MyApplication;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The plate appeal: two photos picked and uploaded, then the appeal sent. */
public class FindCardTest extends AppTest {
	private Activity_FindCard page;

	/** The appeal screen as the plate screens open it, for the plate they stored. */
	private void open() {
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("scarnum", "京D22222").commit();
		page = Robolectric.buildActivity(Activity_FindCard.class).setup().get();
	}

	/** Taps the photo box, chooses the album and answers the picker. */
	private void pick(int box, int resultCode, Intent result) {
		page.findViewById(box).performClick();
		// The popup has no accessor, so it is read from the private field pw; renaming that field
		// breaks these tests.
		PopupWindow chooser = ReflectionHelpers.getField(page, "pw");
		chooser.getContentView().findViewById(R.id.btn_pop1xiangce).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult matches the started pick intent to its request code, so the answer reaches
		// the same code path a real picker's answer would.
		shadowOf(page).receiveResult(pick, resultCode, result);
	}

	private int shownWidth(int box) {
		// This is the width of the bitmap actually shown in the box, not of the picked picture.
		return ((BitmapDrawable) ((ImageView) page.findViewById(box)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void appealSent() {
		open();
		assertEquals("京D22222", ((TextView) page.findViewById(R.id.chepaihao_ysd)).getText().toString());
		pick(R.id.iv_carcar0, Activity.RESULT_OK, UserInfoTest.picked(11, 1600, 1200));
		waitFor(() -> page.loadleftString != null);
		pick(R.id.iv_carcar1, Activity.RESULT_OK, UserInfoTest.picked(12, 800, 600));
		waitFor(() -> page.loadrightString != null);
		// uploaded at most 800 wide, shown smaller
		assertEquals(640, shownWidth(R.id.iv_carcar0));
		assertEquals(640, shownWidth(R.id.iv_carcar1));
		// Different strings show that the two boxes were uploaded separately.
		assertNotEquals(page.loadleftString, page.loadrightString);

		page.findViewById(R.id.btn_tijiao_bindfiled).performClick();
		waitFor(() -> page.isFinishing());
		assertEquals("已收到您的申诉，请等待工作人员处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoTakenWhileTheScreenWasRecreated() throws Exception {
		// The camera option needs mounted external storage to create its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Activity_FindCard> c = Robolectric.buildActivity(Activity_FindCard.class).setup();
		page = c.get();
		page.findViewById(R.id.iv_carcar1).performClick();
		PopupWindow chooser = ReflectionHelpers.getField(page, "pw");
		chooser.getContentView().findViewById(R.id.btn_poppaizhao).performClick();
		IntentForResult photo = shadowOf(page).getNextStartedActivityForResult();
		Uri out = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 400×300 picture at the output path, as a camera would.
		UserInfoTest.png(new File(out.getPath()), 400, 300);
		// recreate replaces the activity instance, so the result below reaches an instance that
		// never started the camera and must find the photo's path itself.
		page = c.recreate().get();
		// The camera result carries no data intent; the photo can be found only through the output
		// path.
		shadowOf(page).callOnActivityResult(photo.requestCode, Activity.RESULT_OK, null);
		waitFor(() -> page.loadrightString != null);
		assertNull(page.loadleftString);
	}

	@Test
	public void noAppealWithoutBothPhotos() {
		open();
		pick(R.id.iv_carcar0, Activity.RESULT_OK, UserInfoTest.picked(11, 400, 300));
		waitFor(() -> page.loadleftString != null);
		// A cancelled pick gives the failure toast and sets no upload.
		pick(R.id.iv_carcar1, Activity.RESULT_CANCELED, null);
		assertEquals("操作失败，请重新选择图片", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.btn_tijiao_bindfiled).performClick();
		assertEquals("请先选择文件", ShadowToast.getTextOfLatestToast());
		// After the refusal the screen stays open, and the submit button stays usable for another
		// try.
		settle(300);
		assertFalse(page.isFinishing());
		assertTrue(page.findViewById(R.id.btn_tijiao_bindfiled).isEnabled());
	}

	/** A photo that can't be written to the upload folder (a folder holds its name) leaves the app running. */
	@Test
	public void photoThatCannotBeWrittenDoesNotCrash() throws Exception {
		// An array, so the handler lambda can record the crash.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on a background thread goes to this handler instead of ending the run; the old
		// handler is put back in finally for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			// A folder named left.png, with a child in it, takes the place the photo would be
			// written to; mkdirs returning true proves the setup worked.
			assertTrue(new File(MyApplication.getImgFile("left.png"), "kept").mkdirs());
			open();
			pick(R.id.iv_carcar0, Activity.RESULT_OK, UserInfoTest.picked(11, 400, 300));
			settle(500);
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
