package com.hs.fruits;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: opens the app in its host, Robolectric, from the manifest's launcher
 * intent, prints the quiz's four options and saves the screen to target/quiz.png. Run it with
 * mvn -B -q test -Dtest=QuizStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizStart {

	/** Starts the activity that the manifest's launcher intent names. */
	static ActivityController<? extends Activity> openFromLauncher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
	}

	@Test
	public void start() throws Exception {
		Activity activity = openFromLauncher().get();
		QuizActivity quiz = (QuizActivity) activity;
		for (int option : quiz.itemsInOptions) {
			System.out.println("option: " + quiz.allItems.get(option).getName()
					+ (option == quiz.correctItem ? " (the answer)" : ""));
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/quiz.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/quiz.png");
	}
}
