/*
 * Runs a picture quiz: four illustrations from the item list are shown, and the player must tap
 * the one whose name is spoken. showNewQuizItems picks one correct item and three others, and
 * records in correctAnswerIndex which slot (1 to 4) holds the answer. playSound then loads that
 * item's pronunciation or sound from assets on a Timer thread after a 100 ms delay. A tap is
 * scored by comparing the view's tag with correctAnswerIndex: a right answer plays applause and
 * starts the next question when it ends, while a wrong one plays a buzzer and leaves the question
 * open. Two MediaPlayers are kept: soundPlayer for item audio, released only under the activity's
 * monitor because the timer thread uses it, and rightWrongSoundPlayer for feedback, released and
 * nulled after each use.
 */
package com.hs.fruits;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuizActivity extends Activity {

	private ImageView firstItemImageView;
	private ImageView secondItemImageView;
	private ImageView thirdItemImageView;
	private ImageView fourthItemImageView;
	private ImageButton nameSoundBtn;
	private ImageButton soundBtn;
	private ImageButton nextBtn;
	private ImageView firstOptionImageView;
	private ImageView secondOptionImageView;
	private ImageView thirdOptionImageView;
	private ImageView fourthOptionImageView;
	private LinearLayout firstRowLinearLayout;
	private LinearLayout secondRowLinearLayout;

	/**
	 * Opened and closed inside the locked block of each sound task.
	 */
	private AssetFileDescriptor assetFileDescriptor = null;

	/**
	 * Loaded once and restarted on whichever option overlay is shown.
	 */
	Animation optionsIconsAnimation;
	AssetManager assetManager;
	/**
	 * Reset for every clip; set to null on back or destroy, which the sound task checks so a late
	 * task plays nothing.
	 */
	private MediaPlayer soundPlayer;
	/**
	 * Null whenever no feedback clip is held; each tap releases the previous one before creating
	 * applause or buzzer.
	 */
	private MediaPlayer rightWrongSoundPlayer;

	/**
	 * Used only by getBitmap.
	 */
	private BufferedInputStream buf;
	private Bitmap bitmap;

	/**
	 * Loaded once from the database; itemsTraversed, itemsInOptions and correctItem all hold
	 * indices into this list.
	 */
	ArrayList<Item> allItems;
	private Item selectedItem;

	/**
	 * Indices already used as the correct answer in the current round; cleared once its size
	 * reaches allItems.size().
	 */
	ArrayList<Integer> itemsTraversed;
	/**
	 * The four distinct indices shown in the current question, sorted so slot order follows list
	 * order.
	 */
	ArrayList<Integer> itemsInOptions;
	/**
	 * Stays at its default 0, so onCreate starts selectedItem at the first item.
	 */
	int position;

	Random generator;

	/**
	 * Index in allItems of the item whose name is played; written by showNewQuizItems and read by
	 * the sound task.
	 */
	Integer correctItem;
	/**
	 * 1-based slot holding correctItem, compared against the tapped view's tag.
	 */
	private int correctAnswerIndex;
	/**
	 * Timer of the latest playSound call; cancelled before a new one is made.
	 */
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz);
		assetManager = this.getAssets();

		// The ad layout is hidden in the ads-free build.
		if (Utility.isAdsFreeVersion(this)) {
			RelativeLayout adview = (RelativeLayout) findViewById(R.id.adwhirl_layout);
			adview.setVisibility(View.GONE);
		}

		firstItemImageView = (ImageView) findViewById(R.id.icon1);
		secondItemImageView = (ImageView) findViewById(R.id.icon2);
		thirdItemImageView = (ImageView) findViewById(R.id.icon3);
		fourthItemImageView = (ImageView) findViewById(R.id.icon4);
		nameSoundBtn = (ImageButton) findViewById(R.id.namesound_button);
		soundBtn = (ImageButton) findViewById(R.id.sound_button);
		nextBtn = (ImageButton) findViewById(R.id.nextitem_button);

		firstRowLinearLayout = (LinearLayout) findViewById(R.id.fistRowlayout);
		secondRowLinearLayout = (LinearLayout) findViewById(R.id.secondRowlayout);
		firstOptionImageView = (ImageView) findViewById(R.id.option1);
		secondOptionImageView = (ImageView) findViewById(R.id.option2);
		thirdOptionImageView = (ImageView) findViewById(R.id.option3);
		fourthOptionImageView = (ImageView) findViewById(R.id.option4);
		optionsIconsAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);

		// All four illustrations share one listener that tells them apart by view tag.
		firstItemImageView.setOnClickListener(chooseOptionClickListener);
		secondItemImageView.setOnClickListener(chooseOptionClickListener);
		thirdItemImageView.setOnClickListener(chooseOptionClickListener);
		fourthItemImageView.setOnClickListener(chooseOptionClickListener);

		nameSoundBtn.setOnClickListener(nameSoundItemClickListener);
		nextBtn.setOnClickListener(nextItemClickListener);
		soundBtn.setOnClickListener(soundItemClickListener);
		// Created before any sound can play; the click listeners call isPlaying on it without a
		// null check.
		soundPlayer = new MediaPlayer();

		setBackgroundTransparent();
		setSoundButtonVisibility();

		QuizQuestionDao quizQuestionDao = new QuizQuestionDao();
		// The list needs at least four items, because the loop in showNewQuizItems must find four
		// distinct indices.
		allItems = quizQuestionDao.getAllItems(QuizActivity.this);

		itemsTraversed = new ArrayList<Integer>();
		itemsInOptions = new ArrayList<Integer>();

		selectedItem = allItems.get(position);
		generator = new Random();
		// The first question is drawn here; its name plays once the window gains focus.
		showNewQuizItems();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus, at first display or on return from another window, replays the current
		// item's name.
		if (hasFocus) {
			playSound(Constants.fileTypeMp3);
		}
	}

	/**
	 * Opens the path relative to the assets root, decodes it and closes the stream, then returns
	 * the bitmap field.
	 */
	public Bitmap getBitmap(String imagePath) {
		try {
			buf = new BufferedInputStream(assetManager.open(imagePath));
			bitmap = BitmapFactory.decodeStream(buf);
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Stops the scale animation on all four overlays before another starts or the question
	 * changes.
	 */
	public void clearAnimation() {
		firstOptionImageView.clearAnimation();
		secondOptionImageView.clearAnimation();
		thirdOptionImageView.clearAnimation();
		fourthOptionImageView.clearAnimation();
	}

	public void setBackgroundTransparent() {
		firstRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		firstItemImageView.setBackgroundColor(Color.TRANSPARENT);
		secondItemImageView.setBackgroundColor(Color.TRANSPARENT);
		thirdItemImageView.setBackgroundColor(Color.TRANSPARENT);
		fourthItemImageView.setBackgroundColor(Color.TRANSPARENT);
		secondRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Hides the right/wrong overlays between questions.
	 */
	public void setVisibilityInvisible() {
		firstOptionImageView.setVisibility(View.INVISIBLE);
		secondOptionImageView.setVisibility(View.INVISIBLE);
		thirdOptionImageView.setVisibility(View.INVISIBLE);
		fourthOptionImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Constants.isSound decides whether the item-sound button shows; GONE also removes its space.
	 */
	public void setSoundButtonVisibility() {
		if (Constants.isSound)
			soundBtn.setVisibility(View.VISIBLE);
		else
			soundBtn.setVisibility(View.GONE);
	}

	/**
	 * Re-enables every input that a correct answer disabled, then draws a new question into the
	 * four slots.
	 */
	public void showNewQuizItems() {

		firstItemImageView.setClickable(true);
		secondItemImageView.setClickable(true);
		thirdItemImageView.setClickable(true);
		fourthItemImageView.setClickable(true);
		nextBtn.setClickable(true);
		soundBtn.setClickable(true);
		nameSoundBtn.setClickable(true);

		// removeAll with the list itself empties it.
		itemsInOptions.removeAll(itemsInOptions);

		// Start a new round once every item has been asked
		if (itemsTraversed.size() == allItems.size()) {
			itemsTraversed.removeAll(itemsTraversed);
		}

		// Pick a correct item not asked yet, then three other distinct items
		int randomNum = 0;
		// With 10 items, a draw whose absolute value is 23 gives 23 % 10 = 3; the draw repeats
		// while 3 is in itemsTraversed, so no item is the answer twice in one round.
		do {
			randomNum = Math.abs(generator.nextInt());
			correctItem = randomNum % allItems.size();
		} while (itemsTraversed.contains(correctItem));
		itemsInOptions.add(correctItem);
		itemsTraversed.add(correctItem);

		// Distractors may be items asked before; they need only differ from the indices already in
		// this question.
		for (int i = 0; i < 3; i++) {
			Integer num;

			do {
				randomNum = Math.abs(generator.nextInt());
				num = randomNum % allItems.size();
			} while (itemsInOptions.contains(num));
			itemsInOptions.add(num);
		}

		// Sorting decides the slots: options [6, 3, 8, 1] become [1, 3, 6, 8], so with correctItem
		// 3 the answer lands in slot 2.
		Collections.sort(itemsInOptions);

		// Slot n shows itemsInOptions.get(n - 1) and sets correctAnswerIndex to n when that index
		// is the correct item; selectedItem ends as the last option until the sound task resets
		// it.
		int itemAtRandomPosition = itemsInOptions.get(0);
		if (itemAtRandomPosition == correctItem) {
			correctAnswerIndex = 1;
		}
		selectedItem = allItems.get(itemAtRandomPosition);
		String imageName = selectedItem.getIllustration_path();
		String imagePath = "Illustrations/" + imageName;
		firstItemImageView.setImageBitmap(getBitmap(imagePath));

		itemAtRandomPosition = itemsInOptions.get(1);
		if (itemAtRandomPosition == correctItem) {
			correctAnswerIndex = 2;
		}
		selectedItem = allItems.get(itemAtRandomPosition);
		imageName = selectedItem.getIllustration_path();
		imagePath = "Illustrations/" + imageName;
		secondItemImageView.setImageBitmap(getBitmap(imagePath));

		itemAtRandomPosition = itemsInOptions.get(2);
		if (itemAtRandomPosition == correctItem) {
			correctAnswerIndex = 3;
		}
		selectedItem = allItems.get(itemAtRandomPosition);
		imageName = selectedItem.getIllustration_path();
		imagePath = "Illustrations/" + imageName;
		thirdItemImageView.setImageBitmap(getBitmap(imagePath));

		itemAtRandomPosition = itemsInOptions.get(3);
		if (itemAtRandomPosition == correctItem) {
			correctAnswerIndex = 4;
		}
		selectedItem = allItems.get(itemAtRandomPosition);
		imageName = selectedItem.getIllustration_path();
		imagePath = "Illustrations/" + imageName;
		fourthItemImageView.setImageBitmap(getBitmap(imagePath));
	}

	/**
	 * Cancelling the pending timer means only the latest request plays; the task runs 100 ms later
	 * on the Timer's own thread.
	 */
	public void playSound(final String fileType) {

		if (timer != null) {
			timer.cancel();
		}

		TimerTask mediaPlayerTask = new TimerTask() {
			@Override
			public void run() {
				// correctItem is read when the task runs, so the clip matches the question shown
				// at that moment.
				selectedItem = allItems.get(correctItem);
				final String soundPathInAssets;
				// fileTypeMp3 selects the spoken name. Any other value, such as fileTypeCaf,
				// selects the item's sound, and both paths end in fileTypeMp3.
				if (fileType.equals(Constants.fileTypeMp3)) {
					soundPathInAssets = "SoundsPronunciation/" + selectedItem.getName()
							+ Constants.fileTypeMp3;
				} else {
					soundPathInAssets = "Sounds/" + selectedItem.getName() + Constants.fileTypeMp3;
				}
				try {
					// Back and onDestroy release the player under this lock, never while it loads.
					synchronized (QuizActivity.this) {
						// Null means back or onDestroy has already released the player.
						if (soundPlayer == null) {
							return;
						}
						assetFileDescriptor = assetManager.openFd(soundPathInAssets);
						long start = assetFileDescriptor.getStartOffset();
						long end = assetFileDescriptor.getLength();

						// reset returns the player to its idle state, so a new data source can be
						// set whatever state the last clip left it in.
						soundPlayer.reset();
						soundPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), start,
								end);
						// The player keeps its own copy of the descriptor.
						assetFileDescriptor.close();
						// prepare is synchronous, so loading blocks the timer thread rather than
						// the UI thread.
						soundPlayer.prepare();
						soundPlayer.start();
						// Re-enables the next button, which nextItemClickListener disables until
						// the name clip ends.
						soundPlayer.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								nextBtn.setEnabled(true);

							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		timer = new Timer();
		timer.schedule(mediaPlayerTask, 100);
	}

	/**
	 * Stops the current clip and plays the item's own sound instead of its name.
	 */
	private OnClickListener soundItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			timer.cancel();
			if (soundPlayer.isPlaying()) {
				soundPlayer.stop();
			}
			playSound(Constants.fileTypeCaf);
		}
	};

	/**
	 * Stops the current clip and replays the item's name.
	 */
	private OnClickListener nameSoundItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			timer.cancel();
			if (soundPlayer.isPlaying()) {
				soundPlayer.stop();
			}
			playSound(Constants.fileTypeMp3);
		}
	};

	/**
	 * Silences both players, hides the overlays, draws a new question and plays its name; next
	 * stays disabled until that clip completes.
	 */
	private OnClickListener nextItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			timer.cancel();
			if (soundPlayer.isPlaying()) {
				soundPlayer.stop();
			}
			// The feedback player is released and nulled, so the next tap starts from no player.
			if (rightWrongSoundPlayer != null) {
				rightWrongSoundPlayer.stop();
				rightWrongSoundPlayer.release();
				rightWrongSoundPlayer = null;
			}
			clearAnimation();
			setVisibilityInvisible();
			showNewQuizItems();
			playSound(Constants.fileTypeMp3);
			nextBtn.setEnabled(false);
		}
	};

	/**
	 * Scores a tap, plays applause or buzzer, and marks the tapped slot right or wrong.
	 */
	private OnClickListener chooseOptionClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Frees a feedback clip still playing, so quick taps do not stack players.
			if (rightWrongSoundPlayer != null) {
				rightWrongSoundPlayer.release();
				rightWrongSoundPlayer = null;
			}

			// Each illustration's tag must hold its slot number as text, 1 to 4, to match
			// correctAnswerIndex.
			int tagOfViewTapped = Integer.parseInt(view.getTag().toString());
			if (correctAnswerIndex == tagOfViewTapped) {
				// The release above leaves the field null, so this check passes every time.
				if (rightWrongSoundPlayer == null) {
					rightWrongSoundPlayer = MediaPlayer.create(QuizActivity.this, R.raw.applause);
					rightWrongSoundPlayer.start();
					// When the applause ends, the next question is drawn and its name played
					// without pressing next.
					rightWrongSoundPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							rightWrongSoundPlayer.release();
							rightWrongSoundPlayer = null;
							clearAnimation();
							setVisibilityInvisible();
							showNewQuizItems();
							playSound(Constants.fileTypeMp3);
						}
					});
				}
			} else {
				if (rightWrongSoundPlayer == null) {
					rightWrongSoundPlayer = MediaPlayer.create(QuizActivity.this, R.raw.buzzer);
					rightWrongSoundPlayer.start();
					// After the buzzer only the player is freed; the question stays open for
					// another try.
					rightWrongSoundPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							rightWrongSoundPlayer.release();
							rightWrongSoundPlayer = null;
						}
					});
				}
			}

			// The overlay on the tapped slot shows right or wrong; earlier wrong marks lose their
			// animation but stay visible.
			switch (tagOfViewTapped) {
			case 1:
				if (correctAnswerIndex == 1) {
					clearAnimation();
					firstOptionImageView.startAnimation(optionsIconsAnimation);
					firstOptionImageView.setVisibility(View.VISIBLE);
					firstOptionImageView.setImageResource(R.drawable.right);
					// Inputs stay locked until the applause completes and showNewQuizItems
					// re-enables them.
					firstItemImageView.setClickable(false);
					secondItemImageView.setClickable(false);
					thirdItemImageView.setClickable(false);
					fourthItemImageView.setClickable(false);
					nameSoundBtn.setClickable(false);
					soundBtn.setClickable(false);
					nextBtn.setClickable(false);
				} else {
					clearAnimation();
					firstOptionImageView.startAnimation(optionsIconsAnimation);
					firstOptionImageView.setVisibility(View.VISIBLE);
					firstOptionImageView.setImageResource(R.drawable.wrong);
				}
				break;
			case 2:
				if (correctAnswerIndex == 2) {
					clearAnimation();
					secondOptionImageView.startAnimation(optionsIconsAnimation);
					secondOptionImageView.setVisibility(View.VISIBLE);
					secondOptionImageView.setImageResource(R.drawable.right);
					firstItemImageView.setClickable(false);
					secondItemImageView.setClickable(false);
					thirdItemImageView.setClickable(false);
					fourthItemImageView.setClickable(false);
					nameSoundBtn.setClickable(false);
					soundBtn.setClickable(false);
					nextBtn.setClickable(false);
				} else {
					clearAnimation();
					secondOptionImageView.startAnimation(optionsIconsAnimation);
					secondOptionImageView.setVisibility(View.VISIBLE);
					secondOptionImageView.setImageResource(R.drawable.wrong);
				}
				break;
			case 3:
				if (correctAnswerIndex == 3) {
					clearAnimation();
					thirdOptionImageView.startAnimation(optionsIconsAnimation);
					thirdOptionImageView.setVisibility(View.VISIBLE);
					thirdOptionImageView.setImageResource(R.drawable.right);
					secondItemImageView.setClickable(false);
					firstItemImageView.setClickable(false);
					thirdItemImageView.setClickable(false);
					fourthItemImageView.setClickable(false);
					nameSoundBtn.setClickable(false);
					soundBtn.setClickable(false);
					nextBtn.setClickable(false);
				} else {
					clearAnimation();
					thirdOptionImageView.startAnimation(optionsIconsAnimation);
					thirdOptionImageView.setVisibility(View.VISIBLE);
					thirdOptionImageView.setImageResource(R.drawable.wrong);
				}
				break;
			case 4:
				if (correctAnswerIndex == 4) {
					clearAnimation();
					fourthOptionImageView.startAnimation(optionsIconsAnimation);
					fourthOptionImageView.setVisibility(View.VISIBLE);
					fourthOptionImageView.setImageResource(R.drawable.right);
					secondItemImageView.setClickable(false);
					thirdItemImageView.setClickable(false);
					firstItemImageView.setClickable(false);
					fourthItemImageView.setClickable(false);
					nameSoundBtn.setClickable(false);
					soundBtn.setClickable(false);
					nextBtn.setClickable(false);
				} else {
					clearAnimation();
					fourthOptionImageView.startAnimation(optionsIconsAnimation);
					fourthOptionImageView.setVisibility(View.VISIBLE);
					fourthOptionImageView.setImageResource(R.drawable.wrong);
				}
				break;
			// A tag outside 1 to 4 still plays the buzzer but shows no overlay.
			default:
				break;
			}
		}
	};

	/**
	 * The timer is cancelled and soundPlayer released under the lock, so a running task cannot be
	 * loading it at the same time; then the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		timer.cancel();
		synchronized (this) {
			if (soundPlayer != null) {
				soundPlayer.stop();
				soundPlayer.release();
				soundPlayer = null;
			}
		}
		if (rightWrongSoundPlayer != null) {
			rightWrongSoundPlayer.stop();
			rightWrongSoundPlayer.release();
			rightWrongSoundPlayer = null;
		}

		QuizActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Rotation or a system finish skips onBackPressed, so the timer and players go here too.
		if (timer != null) {
			timer.cancel();
		}
		synchronized (this) {
			if (soundPlayer != null) {
				soundPlayer.release();
				soundPlayer = null;
			}
		}
		if (rightWrongSoundPlayer != null) {
			rightWrongSoundPlayer.release();
			rightWrongSoundPlayer = null;
		}
		// Walks the view tree from the root layout so drawables let go of their views.
		unbindDrawables(findViewById(R.id.parentLayout));
		System.gc();
	}

	/**
	 * Recursively detaches each background's callback, then removes the children of every
	 * ViewGroup.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
