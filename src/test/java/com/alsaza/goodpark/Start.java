package com.alsaza.goodpark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alsaza.goodpark.stub.StubServer;
import com.seldedor.epark.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric against the server stand-in on this machine, as a member would.
 * The login asks for the phone number, then the main screen opens each page of the menu. Each screen is saved as a
 * PNG in target/screens. Run with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")// the screen that shot() draws: 720×1280 px
public class Start {
	private static final int[] MENU = { R.id.layout_menu1, R.id.layout_menu2, R.id.layout_menu3, R.id.layout_menu4,
			R.id.layout_menu5, R.id.layout_menu6, R.id.layout_menu7, R.id.user };

	@Test
	public void start() throws Exception {
		StubServer.start();
		AppTest.sandboxFlagOff();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shot(main, "00-login");
		((EditText) main.findViewById(R.id.et_login_tel)).setText(AppTest.TEL);
		main.findViewById(R.id.button_login).performClick();
		AppTest.settle(1500);
		shot(main, "01-home");
		MainActivity.showMenu(main);
		AppTest.settle(300);
		shot(main, "02-menu");
		for (int i = 0; i < MENU.length; i++) {
			main.findViewById(MENU[i]).performClick();
			AppTest.settle(1500);
			shot(main, String.format("%02d-page%d", i + 3, i + 1));
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = 720, height = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));// a first draw starts the sliding menu's scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
