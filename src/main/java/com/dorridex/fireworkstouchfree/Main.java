/*
 * Runs a touch fireworks display as an Android activity that draws on a FutureGameCanvas through a
 * Drawer loop. onCreate maps file-style resource names to Android ids for the resource loader and
 * the sound manager. After 1650 ms it starts startApp on a background thread, which waits for the
 * canvas, loads sounds and fonts, starts drawing and shows a splash. start then swaps in
 * TouchFireworksScreen, ads and the options menu once the splash has been up for 3000 ms. Key and
 * touch input go through the keyListener and touchListener fields, which point at the fireworks
 * screen or at the info popup while it is open. Trail, autoplay and background choices live in
 * activity preferences, and exitImp tears everything down once, guarded by gameExit.
 */
package com.dorridex.fireworkstouchfree;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.KeyListener;
import com.dorridex.utils.RMSParams;
import com.dorridex.utils.ScreenCloseListener;
import com.dorridex.utils.SoundManager;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Updateable;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.CanvasSizeChangedListener;
import com.dorridex.utils.graphics.Drawer;
import com.dorridex.utils.graphics.FutureGameCanvas;
import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.Paintable;
import com.dorridex.utils.ui.controls.MessageBox;
import com.dorridex.utils.ui.controls.NinePatchImageBG;
import com.dorridex.utils.ui.controls.TextArea;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class Main extends AppCompatActivity implements CanvasSizeChangedListener, KeyListener, View.OnTouchListener,
		ScreenCloseListener {
	private static final String ANALYTICS_ID = "UA-00000000-0";

	/* Game type and global parameters */
	public static final String COMPANY_NAME = "Sample Studio";
	public static final String GAME_NAME = "Fireworks Touch";

	/**
	 * Filled from the package versionName in onCreate. It stays empty if that lookup throws.
	 */
	public static String VERSION = "";

	public static final String DEFAULT_URL_HOMEPAGE = "www.sample-studio.example";

	public static final String DEFAULT_URL_MORE_GAMES = "http://store.ovi.mobi/publisher/sample+studio";

	/**
	 * Passed to the info TextArea as its text direction.
	 */
	public static final int TEXT_DIR = 0;

	/* Game variables */
	public static boolean isTouchScreen = true;

	/**
	 * Persistent counter of fireworks starts, stored as a decimal string in rms and read by
	 * showFireworks.
	 */
	private static final String RMS_STARTED_TIMES = "APP_STARTED_TIMES";
	/**
	 * Set to "1" once the rating dialog has been shown, which stops both counting and prompting.
	 */
	private static final String RMS_RATE_DIALOG_SHOWN = "RATE_DIALOG_SHOWN";
	/**
	 * With this value the rating dialog appears on the fourth start that reaches showFireworks.
	 */
	private static final int TIMES_WITHOUT_RATE = 4;

	private Dialog adDialog;

	/**
	 * Request codes checked in onActivityResult. A REQ_PATH result carries the file path where the
	 * pending screenshot is written.
	 */
	private static final int REQ_PATH = 1;
	private static final int REQUEST_INVITE = 3;

	/**
	 * Canvas size, read again in startApp and in the resume path because the canvas may not be
	 * laid out yet in onCreate.
	 */
	private int width;
	private int height;
	/**
	 * True when the canvas is taller than it is wide.
	 */
	private boolean portrait;

	/**
	 * Set only by exitImp. The delayed startup thread and the splash thread check it so they do
	 * nothing after exit.
	 */
	private boolean gameExit;
	/**
	 * Set by start(). From then on onKeyDown and onKeyUp return false for MENU, so the system
	 * handles the options menu.
	 */
	private boolean finishedLoadingFireworks;
	/**
	 * onPrepareOptionsMenu returns this on Honeycomb and later, so the menu stays hidden until
	 * showFireworks sets it.
	 */
	private boolean showOptionsMenu;

	private FutureGameCanvas canvas;
	private Drawer drawer;

	private Vector updateableCnt;
	private Vector drawableCnt;

	private RMSParams rms;
	private Bitmap splashImg;

	// fonts
	private BMFont fontMenu;
	private BMFont fontSmallButtons;

	private BMFont fontSmallText;

	// images

	private Bitmap scrollbarImg;

	private boolean showedSizeChangeMsg = false;
	/**
	 * Guards startApp so its setup runs a single time.
	 */
	private boolean started;

	/**
	 * Time the splash was added. start() uses it to keep the splash visible for at least 3000 ms.
	 */
	private long splash_started_time;

	private SharedPreferences prefs;

	/**
	 * Current key target. While it is null, keyPressed handles BACK itself through the big-ad and
	 * exit sequence.
	 */
	private KeyListener keyListener;

	/**
	 * Current touch target. The pointer methods forward to it, and it is repointed when the info
	 * popup opens or closes.
	 */
	private TouchListener touchListener;

	private KeyListener lastKeyListener;

	/**
	 * Receives raw MotionEvents from onTouch. It is chosen in onCreate by API level and built with
	 * this activity.
	 */
	private View.OnTouchListener nativeTouchListener;
	private TouchListener lastTouchListener;

	private AudioManager audio;
	/**
	 * Music stream volume saved in onPause.
	 */
	private int prevSound;

	private TouchFireworksScreen touchFireworksScreen;

	/**
	 * Info popup and its dimming layer, both built lazily by initPopup and added to and removed
	 * from the drawer together.
	 */
	private MessageBox popupMsgBox;
	private Paintable disableBg;
	private long launchTime;

	/**
	 * Background request code and preference keys. A background is either a resource id
	 * (PREF_BG_ID) or a content path (PREF_BG_PATH), and onActivityResult keeps at most one of the
	 * two.
	 */
	private static final int REQ_BACKGROUND = 2;
	private static final String PREF_BG_ID = "BackgroundID";
	private static final String PREF_BG_PATH = "BackgroundPath";
	private static final String PREF_TRAIL = "ShowTrail";
	private static final String PREF_AUTOPLAY = "AutoPlay";

	public static Hashtable<String, Integer> TOUCH_INDEXES = new Hashtable<String, Integer>();
	/**
	 * Kept so autoFireChanged can retitle the autoplay item after the menu has been created.
	 */
	private Menu optionsMenu;
	private TimerTask countDownAdTask;
	private boolean paused;
	/**
	 * The first BACK or close shows the big ad and sets this. The next one exits.
	 */
	private boolean shownBigAd;
	private boolean soundOn;
	/**
	 * adView is the bottom banner. adMobView1 is the medium rectangle that showBigAd shows full
	 * screen.
	 */
	private AdView adView;
	private AdView adMobView1;
	/**
	 * Set in the constructor and cleared in exitImp. showFireworks uses it to invalidate the menu.
	 */
	public static Main instance;
	private Handler handler;
	/**
	 * The pending invite prompt, kept so onDestroy can remove it from the handler.
	 */
	private Runnable inviteFriend;
	/**
	 * Scaled snapshot used by the invite flow and written to disk for a REQ_PATH result.
	 */
	private Bitmap screenshot;

	public Main() {
		instance = this;
	}

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Main-looper handler, used to post UI work such as dialogs from background threads.
		handler = new Handler(Looper.getMainLooper());
		// Devices below Froyo (API 8) get the single-touch handler. All other devices get the
		// multi-touch handler.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			nativeTouchListener = new SingleTouchHandler(this);
		else
			nativeTouchListener = new MultiTouchHandler(this);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		rms = new RMSParams("rms", getApplicationContext());
		launchTime = System.currentTimeMillis();
		prefs = getPreferences(Context.MODE_PRIVATE);
		finishedLoadingFireworks = false;
		showOptionsMenu = false;
		gameExit = false;
		started = false;
		paused = false;
		fontMenu = null;
		fontSmallButtons = null;
		soundOn = true;
		shownBigAd = false;
		// The loader needs a context before the mapping is set and before strings are loaded
		// through it.
		JarDynamicResourceLoader.setContext(this.getApplicationContext());
		// Maps the names the utils loader is asked for, such as "close_icon_up.png" in initPopup,
		// to R ids.
		Hashtable<String, Integer> contentMapping = new Hashtable<String, Integer>();
		contentMapping.put("border_screen_corner_bottom_left.png",
				new Integer(R.drawable.border_screen_corner_bottom_left));
		contentMapping.put("border_screen_corner_bottom_right.png",
				new Integer(R.drawable.border_screen_corner_bottom_right));
		contentMapping.put("border_screen_corner_top_left.png", new Integer(R.drawable.border_screen_corner_top_left));
		contentMapping.put("border_screen_corner_top_right.png", new Integer(R.drawable.border_screen_corner_top_right));
		contentMapping.put("border_screen_fill_bottom.png", new Integer(R.drawable.border_screen_fill_bottom));
		contentMapping.put("border_screen_fill_left.png", new Integer(R.drawable.border_screen_fill_left));
		contentMapping.put("border_screen_fill_right.png", new Integer(R.drawable.border_screen_fill_right));
		contentMapping.put("border_screen_fill_top.png", new Integer(R.drawable.border_screen_fill_top));
		contentMapping.put("close_icon_down.png", new Integer(R.drawable.close_icon_down));
		contentMapping.put("close_icon_up.png", new Integer(R.drawable.close_icon_up));
		contentMapping.put("info_icon_up.png", new Integer(R.drawable.info_icon_up));
		contentMapping.put("info_icon_down.png", new Integer(R.drawable.info_icon_down));
		contentMapping.put("soundon.png", new Integer(R.drawable.soundon));
		contentMapping.put("soundoff.png", new Integer(R.drawable.soundoff));

		contentMapping.put("disable_bg.png", new Integer(R.drawable.disable_bg));
		contentMapping.put("popup_bg.png", new Integer(R.drawable.popup_bg));
		contentMapping.put("scrollbar.png", new Integer(R.drawable.scrollbar));
		contentMapping.put("smallbuttons.png", new Integer(R.drawable.smallbuttons));
		contentMapping.put("smallbuttonsspt.spt", new Integer(R.raw.smallbuttonsspt));
		contentMapping.put("splash.jpg", new Integer(R.drawable.splash));
		contentMapping.put("strings.txt", new Integer(R.raw.strings));
		JarDynamicResourceLoader.setContentMapping(contentMapping);
		// Must come after setContentMapping because "strings.txt" is resolved through that
		// mapping.
		Strings.loadStrings("strings.txt");
		showedSizeChangeMsg = false;
		SoundManager sndmng = SoundManager.get();
		sndmng.setContext(this.getApplicationContext());
		Hashtable soundsMapping = new Hashtable();

		// Sound keys are 1-based and follow array order. EXPLOSIONS has four entries, so
		// explosion1..explosion4 map to the explosion1, 2, 3 and 7 resources. loadResources and
		// exitImp rebuild the same names with the same loops.
		for (int i = 0; i < EXPLOSIONS.length; i++) {
			soundsMapping.put("explosion" + (i + 1), new Integer(EXPLOSIONS[i]));
		}
		for (int i = 0; i < SEC_EXPLOSIONS.length; i++) {
			soundsMapping.put("explosion_secondary" + (i + 1), new Integer(SEC_EXPLOSIONS[i]));
		}

		for (int i = 0; i < LAUNCHES.length; i++) {
			soundsMapping.put("launch" + (i + 1), new Integer(LAUNCHES[i]));
		}
		sndmng.setSoundsMapping(soundsMapping);
		setContentView(R.layout.main);
		canvas = (FutureGameCanvas) findViewById(R.id.SurfaceView01);
		// The canvas may not be measured yet, so these values can be zero. startApp reads them
		// again after init.
		width = canvas.getWidth();
		height = canvas.getHeight();
		portrait = width < height;
		drawer = new Drawer(canvas);

		drawer.setSurfaceHolder(canvas.getHolder());
		// Drives the shared Timer on each drawer update. The task that removes the splash in
		// start() is scheduled on that timer, so it only fires while the drawer is running.
		drawer.addUpdateable(new Updateable() {
			public void update(float dt) {
				Timer.sharedTimer().checkTasks();
			}
		});
		// Starts startApp after 1650 ms on its own thread, which keeps startApp's polling wait off
		// the UI thread. It is skipped if exit already happened.
		new Thread() {
			public void run() {

				try {
					sleep(1650);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!gameExit)
					startApp();
			}
		}.start();
		// Initialises OneSignal push with a handler for opened notifications, then tags the device
		// with the locale's country code.
		OneSignal.init(this, "000000000000", "00000000-0000-0000-0000-000000000000",
				new MyNotificationOpenedHandler());
		OneSignal.sendTag("country", this.getResources().getConfiguration().locale.getCountry());
		// The invite prompt is posted one minute later. The seen flag is written only when the
		// prompt runs, so a prompt cancelled in onDestroy is scheduled again on the next launch.
		if (!prefs.getBoolean("invite_seen", false)) {
			handler.postDelayed(inviteFriend = new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(Main.this).setTitle("Invite your friends")
							.setMessage("Send an invite to your friends to join the fireworks celebration?")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									inviteFriends();

								}
							}).setNegativeButton("No thanks", null).create().show();
					prefs.edit().putBoolean("invite_seen", true).apply();
				}
			}, TimeUnit.MINUTES.toMillis(1));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After exit the drawer is gone, so there is nothing to pause.
		if (gameExit)
			return;
		prevSound = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Stops the draw loop. The paused flag is what lets onResume restart it.
		drawer.endDrawing();
		paused = true;
		AppEventsLogger.deactivateApp(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a resume that follows onPause does anything.
		if (paused) {
			if (canvas != null && canvas.getHolder() != null) {
				SoundManager.get().setSoundOn(soundOn);
				drawer.startDrawing();
				paused = false;
			} else {
				// Without a surface, the layout is inflated again and a thread polls up to 5 × 500
				// ms = 2.5 s for canvas init, then rebinds the drawer to the new holder.
				setContentView(R.layout.main);
				canvas = (FutureGameCanvas) findViewById(R.id.SurfaceView01);
				new Thread() {
					@Override
					public void run() {
						int count = 0;
						while (!canvas.isFinishedInit() && count < 5) {
							try {
								sleep(500);
								count++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						width = canvas.getWidth();
						height = canvas.getHeight();
						drawer.setSurfaceHolder(canvas.getHolder());
						SoundManager.get().setSoundOn(soundOn);
						drawer.startDrawing();
						paused = false;
					}
				}.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.options_menu, menu);
		// Items are addressed by position: index 1 is trails and index 2 is autoplay. Each title
		// names the action a tap will take, so a stored true reads "Off".
		MenuItem item = menu.getItem(1);
		boolean checked = prefs.getBoolean(PREF_TRAIL, false);
		item.setTitle("Turn Trails " + (checked ? "Off" : "On"));
		item = menu.getItem(2);
		checked = prefs.getBoolean(PREF_AUTOPLAY, false);
		item.setTitle("Turn Autoplay " + (!checked ? "On" : "Off"));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Before Honeycomb the menu is always allowed. From Honeycomb on it is hidden until
		// showFireworks enables it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return true;
		return showOptionsMenu;
	}

	public void autoFireChanged(final boolean on) {
		// Posts to the UI thread because menu items are changed there. It updates the title and
		// the preference only once the menu exists.
		runOnUiThread(new Runnable() {

			public void run() {
				if (optionsMenu != null) {
					MenuItem item = optionsMenu.findItem(R.id.btnAutoplay);
					if (item != null) {
						item.setTitle("Turn Autoplay " + (on ? "Off" : "On"));
						prefs.edit().putBoolean(PREF_AUTOPLAY, on).commit();
					}
				}
			}
		});
	}

	public boolean isApplicationIstalledByPackageName(String pPackageName) {
		// Linear scan over all installed packages. It returns false for a null name or list.
		List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
		if (packList == null || pPackageName == null)
			return false;

		for (PackageInfo pak : packList) {
			if (pPackageName.equals(pak.packageName)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Inserts a row into MediaStore's external images and streams the bitmap into it as JPEG at
	 * quality 85. It returns the row's Uri, or null when there is no bitmap or any step throws.
	 */
	public static final Uri insertImage(ContentResolver cr, Bitmap source, String title, String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

		Uri url = null;
		String stringUrl = null;

		try {
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// With a null bitmap the new row is deleted, so the gallery keeps no empty entry.
			if (source == null) {
				cr.delete(url, null, null);
				url = null;
			} else {
				OutputStream imageOut = cr.openOutputStream(url);
				try {
					source.compress(Bitmap.CompressFormat.JPEG, 85, imageOut);
				} finally {
					imageOut.close();
				}
			}
		} catch (Exception e) {
			// On failure the partly written row is deleted before returning null.
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}

		if (url != null) {
			stringUrl = url.toString();
		}
		return url;
	}

	private void onInviteClicked() {
		// The screen snapshot is scaled to 600×600 and put in the gallery, so the invitation can
		// carry it as a custom image.
		screenshot = Bitmap.createScaledBitmap(touchFireworksScreen.getSnapshot(), 600, 600, true);
		Uri uri = insertImage(this.getContentResolver(), screenshot, "firework_touch_temp.jpg",
				"An amazing screenshot of fireworks display");

		Intent intent = new AppInviteInvitation.IntentBuilder("Send invitation to the fireworks celebration")
				.setMessage("Celebrate your joy with fireworks!").setCustomImage(uri)
				.setCallToActionText("Download now").build();

		try {
			startActivityForResult(intent, REQUEST_INVITE);
		} catch (ActivityNotFoundException a) {
			Intent iBrowser = new Intent();
			iBrowser.setAction(android.content.Intent.ACTION_SEND);
			iBrowser.putExtra(Intent.EXTRA_TEXT,
					"http://play.google.com/store/apps/details?id=com.dorridex.fireworkstouchfree");
			iBrowser.setType("text/plain");
			startActivity(iBrowser);
		}
	}

	public void inviteFriends() {

		// Shows the Facebook app invite dialog only when the SDK reports it can. Otherwise the
		// call does nothing.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/000000000000000")
					.setPreviewImageUrl(
							"http://www.sample-studio.example/fireworks_touch_banner_samsung1200x627.jpg")
					.build();
			AppInviteDialog.show(this, content);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btnBackgrounds) {
			Intent backResIntent = new Intent(getApplicationContext(), BackgroundsActivity.class);
			startActivityForResult(backResIntent, REQ_BACKGROUND);
			return true;
		}
		if (item.getItemId() == R.id.btnTrail) {
			// Toggles the stored flag, retitles the item with the next action, persists the flag
			// and applies it to the screen. The autoplay branch below works the same way.
			boolean checked = !prefs.getBoolean(PREF_TRAIL, false);
			item.setTitle("Turn Trails " + (!checked ? "On" : "Off"));
			prefs.edit().putBoolean(PREF_TRAIL, checked).commit();
			touchFireworksScreen.setShowTrail(checked);
			return true;
		} else if (item.getItemId() == R.id.btnAutoplay) {
			boolean checked = !prefs.getBoolean(PREF_AUTOPLAY, false);
			item.setTitle("Turn Autoplay " + (!checked ? "On" : "Off"));
			prefs.edit().putBoolean(PREF_AUTOPLAY, checked).commit();
			touchFireworksScreen.setAutoFire(checked);
			return true;
		} else if (item.getItemId() == R.id.btnSound) {
			// Flips sound through setSoundOn. The title and icon are then chosen from the new
			// state.
			setSoundOn(!isSoundOn());
			item.setTitle("Turn sound " + (!soundOn ? "On" : "Off"));
			item.setIcon(soundOn ? android.R.drawable.ic_lock_silent_mode
					: android.R.drawable.ic_lock_silent_mode_off);

			return true;
		} else if (item.getItemId() == R.id.btnTakeScreenshot) {
			TrialDialog.show(this);
			return true;
		} else if (item.getItemId() == R.id.btnRateApp) {
			// Tries the market scheme first and falls back to the web store page if starting it
			// throws.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				intent.setData(Uri.parse("market://details?id=com.dorridex.fireworkstouchfree"));
				startActivity(intent);
			} catch (Exception e) {
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.dorridex.fireworkstouchfree"));
				startActivity(intent);
			}
			return true;
		} else if (item.getItemId() == R.id.btnSetWallpaper) {
			TrialDialog.show(this);
			return true;
		} else if (item.getItemId() == R.id.btnNewYears) {
			touchFireworksScreen.startNewYearsMode();
			return true;
		} else if (item.getItemId() == R.id.btnInfo) {
			showInfoPopup();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String path;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_PATH) {
				path = intent.getStringExtra("RESULT_PATH");
				// Save_to_SD writes PNG data, so a missing extension is added. For example, "shot"
				// becomes "shot.png".
				if (!path.endsWith(".png"))
					path += ".png";
				Save_to_SD(screenshot, path);
				// Save_to_SD holds its own reference, so the field can be released right away.
				screenshot = null;
				return;
			} else if (requestCode == REQ_BACKGROUND) {
				// A path result wins over an id. It is stored and any stored id is removed, so
				// start() restores exactly one source.
				path = intent.getStringExtra(BackgroundsActivity.BG_PATH);
				if (path != null) {
					setBackgroundFromPath(path);
					SharedPreferences.Editor edit = prefs.edit();
					edit.remove(PREF_BG_ID);
					edit.putString(PREF_BG_PATH, path);
					edit.commit();
					return;
				} else {
					// -1 means the extra is absent. NO_BG clears the background and both
					// preferences, and any other id replaces a stored path.
					int id = intent.getIntExtra(BackgroundsActivity.BG_ID, -1);
					if (id != -1) {
						// -100 means no background image
						if (id == BackgroundsActivity.NO_BG) {
							setBackground(null);
							SharedPreferences.Editor edit = prefs.edit();
							edit.remove(PREF_BG_ID);
							edit.remove(PREF_BG_PATH);
							edit.commit();
							return;
						} else {
							setBackgroundFromRes(id);
							SharedPreferences.Editor edit = prefs.edit();
							edit.remove(PREF_BG_PATH);
							edit.putInt(PREF_BG_ID, id);
							edit.commit();
							return;
						}
					}
				}
			}
		}
		// Results not handled above, including cancelled ones, go to the superclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void setBackgroundFromPath(String path) {
		Bitmap bmp = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			// MediaStore decodes the picture at full size. Any Throwable, including
			// OutOfMemoryError, is caught and reported.
			bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));
		} catch (Throwable t) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setTitle("Error loading picture")
					.setMessage(
							t instanceof OutOfMemoryError ? "Selected image is too big" : "Selected image not supported")
					.setPositiveButton("OK", null);
			// Shown through the main handler because this method also runs from start() on the
			// startup thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					alert.show();

				}
			});
		}
		if (bmp != null)
			setBackground(bmp);
	}

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second samples by
	 * floor(imageWidth / canvasWidth), at least 1. A 1920-wide image on a 720-wide canvas gives
	 * floor(2.67) = 2, which decodes about 960 wide. Any error leaves the current background
	 * unchanged.
	 */
	private void setBackgroundFromRes(int id) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), id, opts);
			opts.inSampleSize = (int) Math.max(1.0, Math.floor((float) opts.outWidth / width));
			opts.inJustDecodeBounds = false;
			Bitmap res = BitmapFactory.decodeResource(getResources(), id, opts);
			setBackground(res);
		} catch (Throwable t) {

		}
	}

	/**
	 * Ignored until the fireworks screen exists.
	 */
	private void setBackground(Bitmap bmp) {
		if (touchFireworksScreen != null)
			touchFireworksScreen.setBackground(bmp);
	}

	/**
	 * Writes the bitmap as PNG at quality 100 on a new thread, replacing any existing file. Errors
	 * are only printed.
	 */
	private static void Save_to_SD(final Bitmap bm, final String path) {
		new Thread() {
			public void run() {
				File f = new File(path);
				FileOutputStream out;
				try {
					out = new FileOutputStream(f, false);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);

					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();
	}

	private void initAds() {
		// Once MobileAds has initialised, the views are built on the UI thread. The banner is
		// docked at the bottom of RelativeLayout01. The medium rectangle is loaded now but
		// attached only by showBigAd.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(final InitializationStatus initializationStatus) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adView = new AdView(getApplicationContext());
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						adView.setBackgroundColor(0x00000000);
						adView.setId(2002);
						adView.setAdSize(AdSize.SMART_BANNER);
						adMobView1 = new AdView(getApplicationContext());
						adMobView1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						adMobView1.setId(2003);
						adMobView1.setBackgroundColor(0x00000000);
						adMobView1.setAdSize(AdSize.MEDIUM_RECTANGLE);

						RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rl.addView(adView, lp);
						adView.loadAd(new AdRequest.Builder().build());
						adMobView1.loadAd(new AdRequest.Builder().build());
						adMobView1.setKeepScreenOn(true);
						adMobView1.setVisibility(View.VISIBLE);

					}
				});

			}
		});
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Turning sound on also raises the music stream to its maximum and shows the volume UI.
	 * Turning it off only mutes SoundManager and leaves the system volume alone.
	 */
	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
		if (soundOn)
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_SHOW_UI);
		SoundManager.get().setSoundOn(soundOn);
	}

	protected void startApp() {
		if (!started) {
			synchronized (this) {
				started = true;
				// Polls in 100 ms waits until the canvas reports its init is done, so the sizes
				// read next are real.
				while (!canvas.isFinishedInit()) {
					synchronized (this) {
						try {
							wait(100);
						} catch (InterruptedException inte) {
						}
					}
				}
				JarDynamicResourceLoader.setDimension(canvas.getWidth(), canvas.getHeight());
				width = canvas.getWidth();
				height = canvas.getHeight();
				portrait = width < height;
				drawer.setDimension(width, height);
				// Must run before showSplash, because the splash paint measures and draws with
				// fontSmallButtons.
				loadResources();
				canvas.setSizeChangedListener(this);
				canvas.setOnTouchListener(this);

				try {
					// Preloads the close icon, ignoring any failure.
					JarDynamicResourceLoader.getImage("close_icon_down.png");
				} catch (Exception e) {
				}
				drawer.setSurfaceHolder(canvas.getHolder());
				drawer.startDrawing();
				showSplash();
			}

		}
	}

	public void showInfoPopup() {
		// The popup is built on first use. Both keys and touches then go to it until screenClosed
		// hands them back.
		if (popupMsgBox == null)
			initPopup();
		keyListener = touchListener = popupMsgBox;
		// The dimming layer is added before the box, and screenClosed removes both.
		drawer.addPaintable(disableBg);
		drawer.addPaintable(popupMsgBox);
	}

	private void initPopup() {
		try {
			final Bitmap disableBgImg = JarDynamicResourceLoader.getImage("disable_bg.png");
			disableBg = new Paintable() {

				public void paint(Canvas g) {
					GFX.fillGraphicsWithImageTiled(g, disableBgImg, 0, 0, width, height);
				}
			};

			Bitmap closeIconDown = JarDynamicResourceLoader.getImage("close_icon_down.png");
			Bitmap pintTopLeftImg = JarDynamicResourceLoader.getImage("border_screen_corner_top_left.png");
			Bitmap pintTopImg = JarDynamicResourceLoader.getImage("border_screen_fill_top.png");
			Bitmap pintTopRightImg = JarDynamicResourceLoader.getImage("border_screen_corner_top_right.png");
			Bitmap pintLeftImg = JarDynamicResourceLoader.getImage("border_screen_fill_left.png");
			Bitmap pintCenterImg = JarDynamicResourceLoader.getImage("popup_bg.png");
			Bitmap pintRightImg = JarDynamicResourceLoader.getImage("border_screen_fill_right.png");
			Bitmap pintBottomLeftImg = JarDynamicResourceLoader.getImage("border_screen_corner_bottom_left.png");
			Bitmap pintBottomImg = JarDynamicResourceLoader.getImage("border_screen_fill_bottom.png");
			Bitmap pintBottomRightImg = JarDynamicResourceLoader.getImage("border_screen_corner_bottom_right.png");
			popupMsgBox = new MessageBox();
			popupMsgBox.setTextHeader(Strings.INFO);

			// Padding equals the left border width, so content sits inside the nine-patch frame.
			popupMsgBox.setPadding(pintLeftImg.getWidth());
			popupMsgBox.setBackground(new NinePatchImageBG(pintTopLeftImg, pintTopImg, pintTopRightImg, pintLeftImg,
					pintCenterImg, pintRightImg, pintBottomLeftImg, pintBottomImg, pintBottomRightImg));
			popupMsgBox.setCloseImgPressed(closeIconDown);
			popupMsgBox.setCloseImgUp(JarDynamicResourceLoader.getImage("close_icon_up.png"));

			popupMsgBox.setShowCloseButton(true);
			popupMsgBox.setCloseBtnPos(MessageBox.CLOSE_BUTTON_IN);

			popupMsgBox.setFontBig(fontSmallButtons);

			// 90% of the width and 75% of the height, centred. Integer division runs first, so a
			// 720×1280 canvas gives 648×960 at (36, 160).
			popupMsgBox.setDimension(width / 10 * 9, height / 4 * 3);
			popupMsgBox.setPos(width / 2 - popupMsgBox.getWidth() / 2, height / 2 - popupMsgBox.getHeight() / 2);
			TextArea txtArea = new TextArea();
			txtArea.setColorText(0xffffffff);
			txtArea.setColorFrame(0xffff0000);
			txtArea.setHasColorBackground(false);
			txtArea.setDrawFrame(false);
			txtArea.setTextDirection(TEXT_DIR);
			txtArea.setAnchor(Utils.HCENTER);
			txtArea.setFont(fontSmallText);
			txtArea.setScrollbarImg(scrollbarImg);
			// The text area fits inside both side borders and below the header font, with both
			// top-border heights and 20 more pixels removed.
			txtArea.setDimension(popupMsgBox.getWidth() - pintLeftImg.getWidth() * 2, popupMsgBox.getHeight()
					- fontSmallText.fontHeight() - pintTopImg.getHeight() * 2 - 20);
			txtArea.setText(GAME_NAME + " " + Strings.VERSION + " " + VERSION + "\n" + Strings.MADE_BY + ": "
					+ COMPANY_NAME + " " + "\ufffd" + "\n"
					+ "www.sample-studio.example" + "\n" + Strings.TOS);

			popupMsgBox.setTextArea(txtArea);

			popupMsgBox.setShowCloseButton(true);
			// Lets the popup report its close through screenClosed.
			popupMsgBox.setScreenClosedListener(this);
		} catch (Exception e) {
			Log.e("popupException", "" + e.getMessage());
		}

	}

	/**
	 * Size changes are not acted on. The dimensions stay those read in startApp.
	 */
	public synchronized void sizeChanged(int width, int height) {
	}

	private synchronized void loadResources() {

		SoundManager sndmng = SoundManager.get();
		sndmng.setSoundOn(soundOn);

		// Loads the same 1-based sound names that onCreate mapped.
		for (int i = 0; i < EXPLOSIONS.length; i++) {
			sndmng.loadSound("explosion" + (i + 1));
		}
		for (int i = 0; i < SEC_EXPLOSIONS.length; i++) {
			sndmng.loadSound("explosion_secondary" + (i + 1));
		}

		for (int i = 0; i < LAUNCHES.length; i++) {
			sndmng.loadSound("launch" + (i + 1));
		}
		fontSmallButtons = BMFont.getFont("smallbuttons");
		// Small text shares the small-buttons font.
		fontSmallText = fontSmallButtons;

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			// The splash is decoded as RGB_565 and stretched to the exact canvas size when they
			// differ. Its aspect ratio is not kept. Errors leave splashImg as it is, and the
			// splash paint checks for null.
			splashImg = BitmapFactory.decodeResource(getResources(), R.drawable.splash, option);

			scrollbarImg = JarDynamicResourceLoader.getImage("scrollbar.png");
			if (splashImg.getWidth() != canvas.getWidth() || splashImg.getHeight() != canvas.getHeight()) {
				if (canvas.getHeight() > 0)
					splashImg = Bitmap.createScaledBitmap(splashImg, canvas.getWidth(), canvas.getHeight(), false);
			}

		} catch (Exception E) {
		}

	}

	private void showSplash() {
		splash_started_time = System.currentTimeMillis();
		// The box behind the text is sized by "Loading..." rather than the current text, so it
		// does not resize as the dots change.
		drawer.addPaintable(new Paintable() {
			String points = "";
			long time;
			{
				time = System.currentTimeMillis();
			}

			public void paint(Canvas g) {
				if (splashImg != null)
					GFX.drawImageCenterScreen(g, splashImg, canvas.getWidth(), canvas.getHeight(), 0);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				g.drawRect(new Rect(width / 2 - fontSmallButtons.stringWidth("Loading...") / 2 - 10,
										   height
												   - 50 - 5, width / 2 + fontSmallButtons.stringWidth("Loading...") / 2
										   + 10, height
										   - 50 + fontSmallButtons.fontHeight() + 5), paint);
				fontSmallButtons.drawString(g, "Loading" + points, width / 2
								- fontSmallButtons.stringWidth("Loading...") / 2, height - 50, Color.WHITE,
										   BMFont.LTR);

				// Every 200 ms a dot is added, cycling "", ".", "..", "...". The fourth addition
				// gives length 4, which resets to "".
				if (System.currentTimeMillis() - time > 200) {
					points += ".";
					if (points.length() > 3)
						points = "";
					time = System.currentTimeMillis();
				}
			}
		});
		// Runs straight away on the same thread while the splash is being drawn.
		initFireworks();
	}

	public void initFireworks() {
		touchFireworksScreen = new TouchFireworksScreen(fontSmallButtons, getAssets());
		touchFireworksScreen.setDimension(width, height);
		touchFireworksScreen.setPos(0, 0);
		start();
	}

	public void start() {
		touchFireworksScreen.init();
		boolean showTrail = prefs.getBoolean(PREF_TRAIL, false);
		boolean autoFire = prefs.getBoolean(PREF_AUTOPLAY, false);
		touchFireworksScreen.setShowTrail(showTrail);
		touchFireworksScreen.setAutoFire(autoFire);
		// A stored resource id takes precedence over a stored path.
		int BackId = prefs.getInt(PREF_BG_ID, -1);
		if (BackId != -1)
			setBackgroundFromRes(BackId);
		else {
			String path = prefs.getString(PREF_BG_PATH, null);
			if (path != null)
				setBackgroundFromPath(path);

		}
		synchronized (this) {
			finishedLoadingFireworks = true;
			new Thread() {

				@Override
				public void run() {
					try {
						// Sleeps whatever remains of 3000 ms since the splash appeared. If loading
						// took 1200 ms, it sleeps 1800 ms. Past 3000 ms it does not sleep.
						sleep(Math.max(0, 3000 - (System.currentTimeMillis() - splash_started_time)));
					} catch (InterruptedException e) {
					}
					if (gameExit)
						return;
					// Scheduled with delay 0 on the shared timer, so the swap runs from the
					// drawer's update rather than on this thread.
					Timer.sharedTimer().scheduleTask(new com.dorridex.utils.TimerTask(0) {

						@Override
						public void run() {
							drawer.removeAll();
							// The splash bitmap is recycled and dropped before the fireworks are
							// shown.
							if (splashImg != null)
								splashImg.recycle();
							splashImg = null;
							System.gc();
							showFireworks();
						}
					});

				}
			}.start();
		}
	}

	private void showFireworks() {
		initAds();

		// Counts starts only until the rating dialog has been shown. Counts 1 to 3 just store the
		// number, and on 4 the flag is set before the dialog is posted, so it appears once.
		if (rms.get(RMS_RATE_DIALOG_SHOWN, "0").equals("0")) {
			int starts = Integer.parseInt(rms.get(RMS_STARTED_TIMES, "0")) + 1;
			rms.put(RMS_STARTED_TIMES, starts + "", true);
			if (starts >= TIMES_WITHOUT_RATE) {
				rms.put(RMS_RATE_DIALOG_SHOWN, "1", true);
				runOnUiThread(new Runnable() {
					public void run() {
						RateDialog.show(Main.this);
					}
				});
			}
		}

		// Input now goes to the fireworks screen, which replaces everything the drawer was
		// painting.
		keyListener = touchListener = touchFireworksScreen;

		touchFireworksScreen.show();
		drawer.removeAll();
		drawer.addPaintable(touchFireworksScreen);
		showOptionsMenu = true;
		runOnUiThread(new Runnable() {

			public void run() {
				// From Honeycomb on the menu must be invalidated so that onPrepareOptionsMenu sees
				// showOptionsMenu.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					if (instance != null)
						HelperClass.invalidateOptionsMenu(instance);
			}
		});
	}

	/**
	 * Runs once: the gameExit check makes later calls from exit or onDestroy return at once. It
	 * stops the drawer, releases sounds by the same names they were loaded with, cancels the
	 * shared timer, clears the loader and drops listeners and ads.
	 */
	private synchronized void exitImp() {
		if (gameExit) {
			return;
		}
		gameExit = true;

		if (drawer != null) {
			drawer.exit();
		}

		try {
			int i;
			SoundManager sndmng = SoundManager.get();
			sndmng.setSoundOn(soundOn);

			for (i = 0; i < EXPLOSIONS.length; i++) {
				sndmng.releaseSound("explosion" + (i + 1));
			}

			for (i = 0; i < SEC_EXPLOSIONS.length; i++) {
				sndmng.releaseSound("explosion_secondary" + (i + 1));
			}

			for (i = 0; i < LAUNCHES.length; i++) {
				sndmng.releaseSound("launch" + (i + 1));
			}
		} catch (Exception e) {
		}
		Timer.sharedTimer().cancel();
		JarDynamicResourceLoader.clear();
		canvas.setSizeChangedListener(null);
		canvas.setOnTouchListener(null);
		drawer = null;
		keyListener = null;
		touchListener = null;
		nativeTouchListener = null;
		touchFireworksScreen = null;
		instance = null;
		if (adView != null)
			adView.destroy();
		if (adMobView1 != null)
			adMobView1.destroy();
		adView = null;
		adMobView1 = null;

	}

	public void showBigAd() {

		runOnUiThread(new Runnable() {

			public void run() {
				// If the ads were never built, there is nothing to show and the app exits instead.
				if (adView == null || adMobView1 == null) {
					exit();
					return;
				}
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
				// The banner is removed, and the rectangle fills the layout.
				if (adView.getParent() != null)
					rl.removeView(adView);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				rl.addView(adMobView1, lp);
				adMobView1.loadAd(new AdRequest.Builder().build());

				shownBigAd = true;
			}
		});
	}

	private void exit() {
		exitImp();
		try {
			finish();
		} catch (Throwable t) {
		}
	}

	public void keyPressed(int keyCode, int key) {
		// Keys go to the current listener. BACK reaches the ad and exit path only while no
		// listener is set.
		if (keyListener != null)
			keyListener.keyPressed(keyCode, key);
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shownBigAd)
				exit();
			else
				showBigAd();
		}
	}

	public void keyReleased(int keyCode, int key) {
		if (keyListener != null)
			keyListener.keyReleased(keyCode, key);
	}

	public void keyRepeated(int keyCode, int key) {
		if (keyListener != null)
			keyListener.keyRepeated(keyCode, key);
	}

	public void pointerDragged(int x, int y) {
		if (touchListener != null)
			touchListener.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y) {
		if (touchListener != null)
			touchListener.pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y) {
		if (touchListener != null)
			touchListener.pointerReleased(x, y);
	}

	public void screenClosed(Object screen) {
		// Closing the info popup hands input back to the fireworks screen and removes both
		// paintables. Any other screen closing goes to the show-ad-then-exit sequence.
		if (popupMsgBox == screen) {
			touchListener = touchFireworksScreen;
			keyListener = touchFireworksScreen;
			drawer.removePaintable(popupMsgBox);
			drawer.removePaintable(disableBg);
			return;
		}
		if (shownBigAd)
			exit();
		else
			showBigAd();
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	public void onDestroy() {
		exitImp();
		// Removes a pending invite prompt so it cannot run after destruction.
		if (inviteFriend != null)
			handler.removeCallbacks(inviteFriend);
		if (adView != null)
			adView.destroy();
		adView = null;
		super.onDestroy();
	}

	// handle trackball events
	private static final float TRACKBALL_THRESHOLD = 0.4f;
	/**
	 * Trackball motion carried across events, reset whenever the direction flips.
	 */
	private float accumulatedTrackballX = 0f;
	private float accumulatedTrackballY = 0f;

	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			if (((x > 0) && (accumulatedTrackballX < 0)) || ((x < 0) && (accumulatedTrackballX > 0)))
				accumulatedTrackballX = 0;
			if (((y > 0) && (accumulatedTrackballY < 0)) || ((y < 0) && (accumulatedTrackballY > 0)))
				accumulatedTrackballY = 0;

			// Once the carried value plus the new motion passes 0.4, one press and release is sent
			// and 0.4 is taken off, at most one per axis per event. With 0.3 carried and x = 0.2,
			// the total is 0.5, so RIGHT fires and the carried value becomes 0.3 − 0.4 + 0.2 =
			// 0.1.
			if (accumulatedTrackballX + x > TRACKBALL_THRESHOLD) {
				accumulatedTrackballX -= TRACKBALL_THRESHOLD;
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT).dispatch(this);
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT).dispatch(this);

			} else if (accumulatedTrackballX + x < -TRACKBALL_THRESHOLD) {
				accumulatedTrackballX += TRACKBALL_THRESHOLD;
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT).dispatch(this);
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT).dispatch(this);
			}
			if (accumulatedTrackballY + y > TRACKBALL_THRESHOLD) {
				accumulatedTrackballY -= TRACKBALL_THRESHOLD;
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN).dispatch(this);
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN).dispatch(this);

			} else if (accumulatedTrackballY + y < -TRACKBALL_THRESHOLD) {
				accumulatedTrackballY += TRACKBALL_THRESHOLD;
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP).dispatch(this);
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP).dispatch(this);
			}
			accumulatedTrackballX += x;
			accumulatedTrackballY += y;
			return true;
		}
		return super.onTrackballEvent(event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returns false after exitImp has cleared the handler.
		if (nativeTouchListener != null)
			return nativeTouchListener.onTouch(v, event);
		else
			return false;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Array order defines the 1-based sound names built in onCreate, loadResources and exitImp.
	 */
	public static final int[] EXPLOSIONS = { R.raw.explosion1, R.raw.explosion2, R.raw.explosion3, R.raw.explosion7 };
	public static final int[] SEC_EXPLOSIONS = { R.raw.explosion_secondary2 };

	public static final int[] LAUNCHES = { R.raw.launch1, R.raw.launch2 };
	private static final int FIRST_DRAG_SENSITIVITY_X = 5;
	private static final int FIRST_DRAG_SENSITIVITY_Y = 5;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After loading, MENU is left unconsumed so the system opens the options menu. Volume and
		// zoom keys also go to the system, and every other key goes to keyPressed with keyCode
		// passed as both arguments and is consumed.
		if (finishedLoadingFireworks && keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)
			// zoom keys are left to the system
			return super.onKeyDown(keyCode, event);

		keyPressed(keyCode, keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (finishedLoadingFireworks && keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return super.onKeyUp(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)
			// zoom keys are left to the system
			return super.onKeyUp(keyCode, event);

		keyReleased(keyCode, keyCode);
		return true;

	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Forwards one repeat whatever repeatCount is. The event counts as consumed only when a
		// key listener is set.
		keyRepeated(keyCode, keyCode);
		return keyListener != null;
	}

}
