/*
 * Tests the member info screen under Robolectric. The first test walks from the main menu through
 * the user centre into the info page, picks an album picture and fakes the crop's output file. It
 * then checks that a 150-pixel avatar is on disk and in three views, saves a new name and sex, and
 * reads them back from the server. The other two tests save without an avatar and refuse an empty
 * name. The png helpers write solid-colour PNGs that are used as the album and crop pictures.
 */
package com.alsaza.goodpark.menu.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaza.goodpark.AppTest;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.SpTools;
import com.seldedor.epark.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The member's avatar (picked, cropped, saved, shown), name and sex saved with it. */
public class UserInfoTest extends AppTest {

	/**
	 * Encodes a solid-colour w x h bitmap as PNG bytes; PNG is lossless, so the quality 100 has no
	 * effect.
	 */
	private static byte[] png(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Writes a w x h PNG to the file. */
	public static void png(File f, int w, int h) throws Exception {
		// The folders are created first, because FileOutputStream throws FileNotFoundException
		// when the parent folder is missing.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(png(w, h));
		out.close();
	}

	/** The result of the image picker: a media item with a w x h picture. */
	static Intent picked(int id, int w, int h) {
		// The bytes are encoded once, and each open of the URI gets a fresh stream over them, so
		// the page can read the picture more than once.
		final byte[] data = png(w, h);
		// The media URI with the id appended, so id 1 gives the images media URI ending in /1.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
		return new Intent().setData(uri);
	}

	/**
	 * Throws ClassCastException if the view's drawable is not a BitmapDrawable.
	 */
	private static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void avatarNameAndSexSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user).performClick();
		// The user centre runs inside MainActivity's LocalActivityManager, so it is taken from
		// there rather than started separately.
		Activity user = main.getLocalActivityManager().getCurrentActivity();
		// Waits until tv_user_overage shows text before its avatar is tapped.
		waitFor(() -> ((TextView) user.findViewById(R.id.tv_user_overage)).length() > 0);
		user.findViewById(R.id.iv_userInfo).performClick();
		Intent in = shadowOf(main).getNextStartedActivity();
		// The info page is built from the intent that the user centre started, so it gets the same
		// extras.
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, in).setup().get();
		EditText name = (EditText) page.findViewById(R.id.et_userName);
		assertEquals("张伟", name.getText().toString());
		assertEquals(TEL, ((TextView) page.findViewById(R.id.et_userTel)).getText().toString());

		// the album, then the crop writing its picture where it was asked to
		page.findViewById(R.id.layout_userImg).performClick();
		// Item 0 of the dialog is the album choice; the next activity started must be an
		// ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, picked(1, 600, 400));
		Intent crop = shadowOf(page).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 300 x 300 PNG at the crop's EXTRA_OUTPUT path, then reports success with no
		// data intent.
		png(new File(out.getPath()), 300, 300);
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
		// Runs the queued main-looper work, so the avatar is saved and the views are updated
		// before the checks.
		shadowOf(page.getMainLooper()).idle();

		// saved at its size for the avatar and shown here, in the user centre and in the menu
		File avatar = MyApplication.getImgFile(TEL + ".png");
		// The 300-pixel crop ends up 150 wide on disk, in the page, in the user centre and in the
		// main menu.
		assertEquals(150, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
		assertEquals(150, shown(page, R.id.iv_userImg).getWidth());
		assertEquals(150, shown(user, R.id.iv_userInfo).getWidth());
		assertEquals(150, shown(main, R.id.userimage).getWidth());

		name.setText("张小伟");
		page.findViewById(R.id.layout_female).performClick();
		page.findViewById(R.id.btn_changeuserinfo).performClick();
		// The page finishes only after the save completes, so the test waits for isFinishing.
		waitFor(() -> page.isFinishing());
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		String info = CarNumTest.server("/api/leaguer/queryLeagureAllInfo.do?leagureId=" + TEL);
		assertTrue(info, info.contains("\"leaguerName\":\"张小伟\",\"leaguerSex\":\"女\""));
		// The stored image path must end in upload_ followed by digits and .png.
		assertTrue(info, info.matches(".*\"leaguerImg\":\"[^\"]*upload_\\d+\\.png\".*"));
		// the card holder's name offered by the credit card screen
		assertEquals("张小伟", SpTools.getString(context(), "name", ""));
	}

	@Test
	public void nameAndSexSavedWithoutAnAvatar() throws Exception {
		// With no local avatar, the save sends no picture, and the server's image entry is
		// expected to still name avatar_ plus TEL.
		MyApplication.getImgFile(TEL + ".png").delete();
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		((EditText) page.findViewById(R.id.et_userName)).setText("张小伟");
		page.findViewById(R.id.layout_male).performClick();
		page.findViewById(R.id.btn_changeuserinfo).performClick();
		waitFor(() -> page.isFinishing());
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		String info = CarNumTest.server("/api/leaguer/queryLeagureAllInfo.do?leagureId=" + TEL);
		assertTrue(info, info.contains("\"leaguerName\":\"张小伟\",\"leaguerSex\":\"男\""));
		assertTrue(info, info.contains("avatar_" + TEL));
	}

	@Test
	public void emptyNameRefused() throws Exception {
		// An avatar is present, so the only thing the save can refuse is the empty name.
		png(MyApplication.getImgFile(TEL + ".png"), 150, 150);
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		((EditText) page.findViewById(R.id.et_userName)).setText("");
		page.findViewById(R.id.btn_changeuserinfo).performClick();
		// Gives any request time to run; the page must stay open with the name prompt, and the
		// server's image must be unchanged.
		settle(300);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertTrue(CarNumTest.server("/api/leaguer/queryLeagureAllInfo.do?leagureId=" + TEL).contains("avatar_" + TEL));
	}
}
