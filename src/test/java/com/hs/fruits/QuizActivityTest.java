/*
 * Robolectric tests of the quiz started through the manifest's launcher intent: four distinct
 * pictures, the spoken answer, right and wrong taps, the name and next buttons, going back, and
 * the ad area. Sounds load on the quiz's own timer thread, so runSoundTimer waits for that thread
 * and then idles the main looper. Every shadow player reports a 500 ms sound, so finishSounds,
 * idling 600 ms, lets started sounds complete. Players are private fields read by reflection, and
 * they read as null once released.
 */
package com.hs.fruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashSet;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
	/**
	 * The three arrays are indexed together: PICTURES[i] and MARKERS[i] belong to option
	 * itemsInOptions.get(i).
	 */
	private static final int[] PICTURES = { R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4 };
	private static final int[] MARKERS = { R.id.option1, R.id.option2, R.id.option3, R.id.option4 };
	private static final int[] BUTTONS = { R.id.namesound_button, R.id.sound_button, R.id.nextitem_button };

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends Activity> controller;
	private QuizActivity quiz;

	@Before
	public void registerMedia() {
		// MediaInfo(500, 0) gives every source a 500 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// A player's data source reads as the offset of the packaged file that it was given.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
	}

	/** Starts the activity that the manifest's launcher intent names, and gives it focus. */
	private void launch() throws Exception {
		controller = QuizStart.openFromLauncher();
		quiz = (QuizActivity) controller.get();
		// Window focus is what starts the pronunciation of the answer.
		controller.windowFocusChanged(true);
	}

	/** Lets the quiz's sound timer run its pending task, then the main looper. */
	private void runSoundTimer() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// A Timer runs its tasks one after another on one thread, so this marker runs only after
		// the tasks due before it have finished.
		quiz.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				done.countDown();
			}
		}, 200);
		// The five-second bound makes a stuck timer fail the test instead of hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishSounds() {
		// 600 ms is past the 500 ms length that registerMedia gives every sound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private MediaPlayer player(String field) {
		return ReflectionHelpers.getField(quiz, field);
	}

	private void assertPlaysRaw(int sound) {
		MediaPlayer player = player("rightWrongSoundPlayer");
		assertEquals(State.STARTED, shadowOf(player).getState());
		// The applause and buzzer come from raw resources, so the source resource id tells which
		// one is playing.
		assertEquals(sound, shadowOf(player).getSourceResId());
	}

	private void assertPronouncesRightItem() throws Exception {
		String name = quiz.allItems.get(quiz.correctItem).getName();
		// The name keeps its stored case, so the first item's file would be
		// SoundsPronunciation/Orange.mp3.
		AssetFileDescriptor file = app.getAssets().openFd("SoundsPronunciation/" + name + ".mp3");
		MediaPlayer player = player("soundPlayer");
		assertEquals(State.STARTED, shadowOf(player).getState());
		// A file descriptor cannot be compared directly; the transform set in registerMedia turns
		// it into its start offset, and the offset identifies which packaged file was given.
		assertEquals(DataSource.toDataSource("offset " + file.getStartOffset()),
				shadowOf(player).getDataSource());
		file.close();
	}

	private int rightPicture() {
		// correctItem indexes allItems, so indexOf turns it into a picture position from 0 to 3.
		return quiz.itemsInOptions.indexOf(quiz.correctItem);
	}

	/** Each picture is the illustration of its option, decoded from assets, and the options differ. */
	private void assertFourDistinctPictures() throws Exception {
		// Four distinct values in a set prove that no item is offered twice.
		assertEquals(4, new HashSet<Integer>(quiz.itemsInOptions).size());
		for (int i = 0; i < 4; i++) {
			Item option = quiz.allItems.get(quiz.itemsInOptions.get(i));
			Bitmap expected = BitmapFactory.decodeStream(
					app.getAssets().open("Illustrations/" + option.getIllustration_path()));
			ImageView picture = (ImageView) quiz.findViewById(PICTURES[i]);
			assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(expected));
		}
	}

	private void assertControlsClickable(boolean clickable) {
		for (int id : PICTURES) {
			assertEquals(clickable, quiz.findViewById(id).isClickable());
		}
		for (int id : BUTTONS) {
			assertEquals(clickable, quiz.findViewById(id).isClickable());
		}
	}

	private void assertMarkersHidden() {
		for (int id : MARKERS) {
			assertEquals(View.INVISIBLE, quiz.findViewById(id).getVisibility());
		}
	}

	private void assertMarker(int picture, int drawable) {
		ImageView marker = (ImageView) quiz.findViewById(MARKERS[picture]);
		assertEquals(View.VISIBLE, marker.getVisibility());
		assertEquals(drawable, shadowOf(marker.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void launcherIntentOpensQuizWithFourDistinctPictures() throws Exception {
		launch();
		assertFourDistinctPictures();
	}

	@Test
	public void pronunciationOfRightItemPlaysWhenWindowGetsFocus() throws Exception {
		launch();
		runSoundTimer();
		assertPronouncesRightItem();
	}

	@Test
	public void rightPictureLocksControlsUntilApplauseEndsThenDrawsNewQuestion() throws Exception {
		launch();
		runSoundTimer();
		int right = rightPicture();
		quiz.findViewById(PICTURES[right]).performClick();
		assertMarker(right, R.drawable.right);
		assertPlaysRaw(R.raw.applause);
		// Controls stay locked while the applause plays, so a second tap cannot answer again.
		assertControlsClickable(false);

		finishSounds();
		assertMarkersHidden();
		assertControlsClickable(true);
		// itemsTraversed grows from 1 to 2 only when a new question is drawn.
		assertEquals(2, quiz.itemsTraversed.size());
		assertFourDistinctPictures();
		runSoundTimer();
		assertPronouncesRightItem();
	}

	@Test
	public void wrongPictureBuzzesAndLeavesControlsUsable() throws Exception {
		launch();
		// Adding 1 modulo 4 always picks another picture; a right picture of 3 gives 0.
		int wrong = (rightPicture() + 1) % 4;
		quiz.findViewById(PICTURES[wrong]).performClick();
		assertMarker(wrong, R.drawable.wrong);
		assertPlaysRaw(R.raw.buzzer);
		assertControlsClickable(true);
		// A wrong answer keeps the same question, so the count stays 1.
		assertEquals(1, quiz.itemsTraversed.size());
	}

	@Test
	public void nameSoundButtonReplaysPronunciation() throws Exception {
		launch();
		runSoundTimer();
		finishSounds();
		// Playback is first shown to be complete, so STARTED after the click can come only from
		// the button.
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(player("soundPlayer")).getState());
		quiz.findViewById(R.id.namesound_button).performClick();
		runSoundTimer();
		assertPronouncesRightItem();
	}

	@Test
	public void nextButtonStopsSoundsAndDrawsNewQuestion() throws Exception {
		launch();
		runSoundTimer();
		quiz.findViewById(PICTURES[(rightPicture() + 1) % 4]).performClick();
		// The buzzer player is kept before the next click so that its release can be checked
		// afterwards.
		MediaPlayer buzzer = player("rightWrongSoundPlayer");

		View next = quiz.findViewById(R.id.nextitem_button);
		next.performClick();
		assertEquals(State.STOPPED, shadowOf(player("soundPlayer")).getState());
		assertEquals(State.END, shadowOf(buzzer).getState());
		assertMarkersHidden();
		assertEquals(2, quiz.itemsTraversed.size());
		assertFourDistinctPictures();
		// Next stays disabled until the new question's pronunciation has finished playing.
		assertFalse(next.isEnabled());

		runSoundTimer();
		assertPronouncesRightItem();
		assertFalse(next.isEnabled());
		finishSounds();
		assertTrue(next.isEnabled());
	}

	@Test
	public void backReleasesPlayersAndFinishesThenDestroyUnbindsViews() throws Exception {
		launch();
		runSoundTimer();
		quiz.findViewById(PICTURES[rightPicture()]).performClick();
		MediaPlayer sound = player("soundPlayer");
		MediaPlayer applause = player("rightWrongSoundPlayer");

		// Both the down and the up events are sent, since back is handled when the key comes up.
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(State.END, shadowOf(sound).getState());
		assertEquals(State.END, shadowOf(applause).getState());
		assertNull(player("soundPlayer"));
		assertTrue(quiz.isFinishing());

		// The parent is held before destroy so that its children can still be counted afterwards.
		ViewGroup parent = (ViewGroup) quiz.findViewById(R.id.parentLayout);
		controller.pause().stop().destroy();
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void backWhileTimerLoadsSoundWaitsForItThenReleasesPlayer() throws Exception {
		// The provider runs on the timer thread while the sound loads; blocking it there lets back
		// be pressed in the middle of loading.
		CountDownLatch loading = new CountDownLatch(1);
		CountDownLatch backDone = new CountDownLatch(1);
		Throwable[] timerFailure = new Throwable[1];
		Thread[] timerThread = new Thread[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			timerThread[0] = Thread.currentThread();
			// An exception thrown on the timer thread is recorded here rather than lost, so the
			// test can require that none occurred.
			timerThread[0].setUncaughtExceptionHandler((thread, e) -> timerFailure[0] = e);
			loading.countDown();
			try {
				// The wait is capped at 500 ms, so loading resumes even if back never signals.
				backDone.await(500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		launch();
		MediaPlayer sound = player("soundPlayer");
		assertTrue(loading.await(5, TimeUnit.SECONDS));

		quiz.onBackPressed();
		backDone.countDown();
		// The thread is joined so that the loading task has ended before the player's state is
		// checked.
		timerThread[0].join(5000);
		assertNull(timerFailure[0]);
		assertEquals(State.END, shadowOf(sound).getState());
		assertNull(player("soundPlayer"));
	}

	@Test
	public void adAreaShowsWhileUnpaidAndSoundButtonStaysHidden() throws Exception {
		launch();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.adwhirl_layout).getVisibility());
		// Unpaid, the ad area shows and the sound button stays hidden.
		assertEquals(View.GONE, quiz.findViewById(R.id.sound_button).getVisibility());
	}

	@Test
	public void adAreaIsGoneOnceRemoveAdsPurchaseIsRecorded() throws Exception {
		// commit writes synchronously before launch, so the activity already sees the purchase
		// when it starts.
		app.getSharedPreferences(Constants.APP_PNAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.REMOVE_ADDS_SKU, true).commit();
		launch();
		assertEquals(View.GONE, quiz.findViewById(R.id.adwhirl_layout).getVisibility());
	}
}
