package com.dorridex.fireworkstouchfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Android's part for Main under Robolectric, and no more: the game surface, the main looper moved
 * along with real time, the activities the app starts and their results, and the user's input.
 * Each action reports what the app did in answer.
 */
public class Host {
    private final PrintStream out;
    private ActivityController<Main> mainController;
    public Main main;
    public FrameHolder surface;
    private ActivityController<BackgroundsActivity> bgController;
    private ShadowActivity.IntentForResult bgRequest;
    private ShadowActivity.IntentForResult galleryRequest;
    private Menu menu;
    private Dialog lastDialog;
    private String lastMenuTitles;
    private int logIndex;
    private int soundIndex;

    public Host(PrintStream out) {
        this.out = out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SoundShadow.played.clear();
        start();
    }

    /** Starts Main and gives its game canvas a surface, as Android does once the view is laid out. */
    private void start() {
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        View view = main.findViewById(R.id.SurfaceView01);
        surface = ((GameSurfaceShadow) Shadow.extract(view)).getFrameHolder();
        surface.create(view.getWidth(), view.getHeight());
        menu = null;
        lastMenuTitles = null;
    }

    /** Lets the app run for ms of real time, moving the main looper's clock along with it. */
    public void waitMs(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the app until the condition holds or the time is up; tells which. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean())
                return true;
            if (now >= end)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Moves only the main looper's clock, for delayed posts. */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Whether the options menu may be shown now, as Android asks before opening it. The menu is the
     * one Android's window made for the action bar (and fills again when the app invalidates it).
     */
    public boolean menuAvailable() {
        Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        menu = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
        boolean shown = menu != null && main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        if (!shown)
            menu = null;
        return shown;
    }

    public Menu menu() {
        return menuAvailable() ? menu : null;
    }

    /** Waits for the fireworks screen, the point from which the options menu is allowed. */
    public boolean waitForFireworks() {
        return waitFor(this::menuAvailable, 15000);
    }

    /** The backgrounds screen while it is open, else null. */
    public BackgroundsActivity backgrounds() {
        return bgController == null ? null : bgController.get();
    }

    private Activity top() {
        return bgController != null ? bgController.get() : main;
    }

    /** One touch event on the game canvas. */
    public void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        main.findViewById(R.id.SurfaceView01).dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        waitMs(50);
    }

    /** A finger moved from one point to another in steps, a frame or two apart. */
    public void move(int x1, int y1, int x2, int y2) {
        int steps = 12;
        for (int i = 0; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            waitMs(40);
        }
    }

    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        move(x1, y1, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitMs(50);
    }

    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    public void trackball(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, dy, 0);
        e.setSource(InputDevice.SOURCE_TRACKBALL);
        top().dispatchTrackballEvent(e);
        e.recycle();
    }

    /** Picks an options-menu item by its id name, as the user does. */
    public void menu(String idName) {
        if (!menuAvailable()) {
            out.println("  options menu not available");
            return;
        }
        MenuItem item = menu.findItem(id(idName));
        if (item == null) {
            out.println("  no menu item " + idName);
            return;
        }
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    public void dialog(String which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which.equals("POSITIVE") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                .performClick();
    }

    /** Clicks a view by id name in the dialog on top, or else in the activity on top. */
    public void click(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id(idName)) : null;
        if (v == null)
            v = top().findViewById(id(idName));
        if (v == null)
            out.println("  no view " + idName);
        else
            v.performClick();
    }

    /** Picks cell n of the backgrounds grid. */
    public void pick(int n) {
        GridView grid = bgController.get().findViewById(R.id.gridView1);
        grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
    }

    /** The gallery chooser returns the given URI ("cancel" for none). */
    public void gallery(String uri) {
        if (galleryRequest == null) {
            out.println("  no gallery chooser open");
            return;
        }
        BackgroundsActivity bg = bgController.get();
        if (uri.equals("cancel"))
            shadowOf(bg).receiveResult(galleryRequest.intent, Activity.RESULT_CANCELED, null);
        else
            shadowOf(bg).receiveResult(galleryRequest.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(uri)));
        galleryRequest = null;
    }

    public void pause() {
        mainController.pause();
    }

    public void resume() {
        mainController.resume();
    }

    /** Ends Main and starts it again; saved settings stay. */
    public void restart() {
        close();
        start();
    }

    public void close() {
        if (bgController != null)
            bgController.pause().stop().destroy();
        bgController = null;
        if (!main.isDestroyed())
            mainController.pause().stop().destroy();
    }

    /** The screen as the user sees it: the game surface, the views over it and a dialog on top. */
    public Bitmap screen() {
        Bitmap shot;
        if (bgController != null) {
            View root = bgController.get().getWindow().getDecorView();
            shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
        } else {
            shot = surface.frame().copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(shot);
            ViewGroup layout = main.findViewById(R.id.RelativeLayout01);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child.getId() == R.id.SurfaceView01 || child.getVisibility() != View.VISIBLE)
                    continue;
                c.save();
                c.translate(child.getLeft(), child.getTop());
                child.draw(c);
                c.restore();
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View root = d.getWindow().getDecorView();
            Canvas c = new Canvas(shot);
            c.drawColor(Color.argb(128, 0, 0, 0));
            c.translate((shot.getWidth() - root.getWidth()) / 2f, (shot.getHeight() - root.getHeight()) / 2f);
            root.draw(c);
        }
        return shot;
    }

    public File shot(String name) throws IOException {
        File dir = new File("target/shots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    /** Runs one line of a script and reports what the app did in answer. */
    public void run(String line) throws IOException {
        String[] a = line.trim().split("\\s+");
        out.println("> " + line.trim());
        switch (a[0]) {
            case "wait": {
                int before = surface.frames();
                waitMs(Long.parseLong(a[1]));
                out.println("  " + (surface.frames() - before) + " frames drawn");
                break;
            }
            case "idle": idle(Long.parseLong(a[1])); break;
            case "tap": tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
            case "drag": drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                    Integer.parseInt(a[4])); break;
            case "key": key(a[1]); break;
            case "trackball": trackball(Float.parseFloat(a[1]), Float.parseFloat(a[2])); break;
            case "menu": menu(a[1]); break;
            case "dialog": dialog(a[1]); break;
            case "click": click(a[1]); break;
            case "pick": pick(Integer.parseInt(a[1])); break;
            case "gallery": gallery(a[1]); break;
            case "shot": out.println("  saved " + shot(a[1])); break;
            case "restart": restart(); break;
            case "pause": pause(); break;
            case "resume": resume(); break;
            default: out.println("  unknown action"); return;
        }
        settle();
        report();
    }

    /** Hands on what the app asked of Android during the last action: activities and results. */
    public void settle() {
        idle(0);
        ShadowActivity.IntentForResult r;
        // Robolectric keeps one list for all activities, plain startActivity calls included; each
        // started intent is reported below
        while ((r = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null
                    && BackgroundsActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                mainController.pause();
                bgRequest = r;
                bgController = Robolectric.buildActivity(BackgroundsActivity.class, r.intent).setup();
            } else if (r.requestCode >= 0 && bgController != null) {
                galleryRequest = r;
            }
        }
        if (bgController != null) {
            BackgroundsActivity bg = bgController.get();
            if (bg.isFinishing()) {
                ShadowActivity s = shadowOf(bg);
                out.println("  BackgroundsActivity finished: result " + s.getResultCode()
                        + (s.getResultIntent() != null ? " " + s.getResultIntent().getExtras() : ""));
                shadowOf(main).receiveResult(bgRequest.intent, s.getResultCode(), s.getResultIntent());
                bgController.pause().stop().destroy();
                bgController = null;
                mainController.resume();
            }
        }
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            out.println("  started: " + describe(i));
        idle(0);
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder();
        if (i.getAction() != null)
            sb.append(i.getAction());
        if (i.getData() != null)
            sb.append(' ').append(i.getData());
        if (i.getComponent() != null)
            sb.append(' ').append(i.getComponent().getShortClassName());
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null)
            sb.append(" [").append(describe(inner)).append(']');
        return sb.toString().trim();
    }

    /** Prints what changed: dialogs, stand-ins' messages, sounds, the menu, and Main's end. */
    public void report() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != lastDialog && d.isShowing()) {
            lastDialog = d;
            ShadowAlertDialog s = Shadow.extract(d);
            CharSequence message = s.getMessage();
            if (message == null || message.length() == 0)
                message = texts(d.findViewById(android.R.id.custom));
            out.println("  dialog: \"" + s.getTitle() + "\" " + message);
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem l = logs.get(logIndex);
            if (l.tag.equals("AdView") || l.tag.equals("OneSignal") || l.tag.equals("AppInviteDialog"))
                out.println("  " + l.tag + ": " + l.msg);
        }
        for (; soundIndex < SoundShadow.played.size(); soundIndex++)
            out.println("  sound: " + SoundShadow.played.get(soundIndex));
        if (main.isFinishing() || main.isDestroyed()) {
            out.println("  Main finished");
        } else if (menu != null) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < menu.size(); i++)
                titles.append(i > 0 ? " | " : "").append(menu.getItem(i).getTitle());
            if (!titles.toString().equals(lastMenuTitles))
                out.println("  menu: " + titles);
            lastMenuTitles = titles.toString();
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView)
            return "[" + ((TextView) v).getText() + "]";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
