/*
 * Stand-in for the TV and its remote control. Robolectric is the Android host: main() starts the
 * API server stand-in (unless something answers on 127.0.0.1:80), then runs this class through
 * JUnit; its one test launches the manifest's launcher activity (or the activity class given as the
 * argument, as adb's "am start -n" does) and reads remote commands from standard input, one a line,
 * answering each:
 *   key NAME (DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, DPAD_CENTER, ENTER, MENU, BACK, ...),
 *   click ID, text ID WORDS, location LAT LNG, wait MS, screen, shot FILE.png, quit.
 * As the window system does, the front window (a showing dialog, else the front activity's) has the
 * window focus, and a shot draws the windows at the device's clock.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {

	public static void main(String[] args) throws Exception {
		if (args.length > 0) // the test runs in Robolectric's class loader: a property reaches it
			System.setProperty("stubs.device.start", args[0]);
		if (System.getProperty("jdk.net.hosts.file") == null)
			System.setProperty("jdk.net.hosts.file", "stubs/hosts");
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
		} catch (Exception e) {
			stubs.server.Server.ensureStarted();
		}
		Result r = new JUnitCore().run(Device.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** One activity on the device's back stack. */
	static class Screen {
		ActivityController<? extends Activity> c;
		Activity a;
		Intent in;
		int req;
		Activity from;
	}

	final List<Screen> stack = new ArrayList<Screen>();
	final PrintStream out = System.out;
	Application app;
	/** The window that has the window focus. */
	Window focused;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a TV has no touch screen: windows start out of touch mode and the first focusable takes the focus
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		String start = System.getProperty("stubs.device.start");
		Intent launch = start != null ? new Intent().setClassName(app, start)
				: app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch, -1, null);
		settle();
		done();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		boolean echo = System.console() == null;
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (echo)
				out.println("> " + line);
			try {
				settle();
				if (!command(line.split("\\s+", 3)))
					break;
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				out.println("error: " + (e instanceof IndexOutOfBoundsException ? "missing argument" : e.getMessage()));
			} catch (Throwable e) {
				e.printStackTrace();
				out.println("error: the app threw " + e);
			}
			out.flush();
		}
		out.flush();
	}

	boolean command(String[] w) throws Exception {
		switch (w[0]) {
		case "key":
			key(w[1]);
			break;
		case "click":
			// A click goes straight to the view's performClick, with no focus move or key press,
			// so it also reaches views that are disabled or not focusable, which a real remote
			// could not reach.
			find(w[1]).performClick();
			break;
		case "text":
			TextView tv = (TextView) find(w[1]);
			// The words arrive as a single setText, not key by key as a keyboard or remote would
			// send them, so key listeners on the view see nothing of the typing.
			tv.setText(w.length > 2 ? w[2] : "");
			if (tv instanceof EditText)
				((EditText) tv).setSelection(tv.length()); // the cursor after the typed words
			break;
		case "location":
			fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
			break;
		case "wait":
			pass(Long.parseLong(w[1]));
			break;
		case "screen":
			screen();
			break;
		case "shot":
			shot(w[1]);
			break;
		case "quit":
			out.println("bye");
			return false;
		default:
			out.println("error: unknown command " + w[0]
					+ " (key NAME, click ID, text ID WORDS, location LAT LNG, wait MS, screen, shot FILE.png, quit)");
			return true;
		}
		settle();
		done();
		return true;
	}

	/** The answer's last line: what is in front now. */
	void done() {
		Screen t = top();
		out.println(t == null ? "ok (the app has closed)"
				: "ok " + t.a.getClass().getSimpleName() + (dialog() != null ? " + dialog" : ""));
	}

	Screen top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	Activity front() {
		if (stack.isEmpty())
			throw new IllegalArgumentException("the app has closed");
		return top().a;
	}

	/** Runs what is due on the main thread, opens the activities the app started, closes the finished ones. */
	void settle() {
		// At most 50 rounds, unlike the real system, which has no such bound; an app that keeps
		// starting or finishing activities past that is left as it stands until the next command.
		for (int n = 0; n < 50; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (stack.isEmpty())
				return;
			focus(window());
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			for (IntentForResult r; (r = shadowOf(stack.get(0).a).getNextStartedActivityForResult()) != null;)
				started.add(0, r);
			for (IntentForResult r : started)
				open(r.intent, r.requestCode, top().a);
			Screen f = null;
			for (Screen s : stack)
				if (s.a.isFinishing())
					f = s;
			if (f != null)
				close(f);
			else if (started.isEmpty())
				return;
		}
	}

	void open(Intent i, int req, Activity from) {
		ComponentName cn = i.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
			if (ri != null)
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<? extends Activity> k;
		try {
			k = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			out.println("(an activity outside the app: " + i + ")");
			return;
		}
		Screen t = top(), s = new Screen();
		if (t != null) {
			focus(null);
			t.c.pause();
		}
		s.c = Robolectric.buildActivity(k, i);
		s.a = s.c.get();
		s.in = i;
		s.req = req;
		s.from = from;
		stack.add(s);
		s.c.setup();
		focus(window());
		if (t != null)
			t.c.stop();
	}

	/** A finished activity goes; the one below gets its result and comes to the front. */
	void close(Screen f) {
		boolean front = f == top();
		if (front) {
			focus(null);
			f.c.pause();
		}
		stack.remove(f);
		Screen t = top();
		if (front && t != null)
			t.c.restart();
		if (f.req >= 0 && f.from != null)
			for (Screen s : stack)
				if (s.a == f.from)
					shadowOf(f.from).receiveResult(f.in, shadowOf(f.a).getResultCode(), shadowOf(f.a).getResultIntent());
		if (front && t != null) {
			t.c.resume();
			focus(window());
		}
		if (front)
			f.c.stop();
		f.c.destroy();
	}

	/** The showing dialog of the front activity, if any. */
	Dialog dialog() {
		Screen t = top();
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int k = l.size() - 1; t != null && k >= 0; k--) {
			Dialog d = l.get(k);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && (c == t.a || !(c instanceof Activity)))
				return d;
		}
		return null;
	}

	Window window() {
		Dialog d = dialog();
		return d != null ? d.getWindow() : front().getWindow();
	}

	/** Gives the window focus to w (null: to none), taking it from the window that had it. */
	void focus(Window w) {
		if (w == focused)
			return;
		for (Window x : new Window[] { focused, w }) {
			View v = x == null ? null : x.peekDecorView();
			ViewRootImpl r = v == null ? null : v.getViewRootImpl();
			if (r != null) {
				((ShadowViewRootImpl) Shadow.extract(r)).callWindowFocusChanged(x == w);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		focused = w;
	}

	/** A press and release of a remote key; an arrow nobody takes moves the focus, as the window system does. */
	void key(String name) {
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("unknown key " + name);
		Dialog d = dialog();
		Window.Callback cb = d != null ? d : front();
		View root = window().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int act : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			// A window that lost the focus to a dialog while the key was down gets its release cancelled, as the window system does.
			int cancel = act == KeyEvent.ACTION_UP && dialog() != d ? KeyEvent.FLAG_CANCELED : 0;
			KeyEvent e = new KeyEvent(t, SystemClock.uptimeMillis(), act, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
					KeyEvent.FLAG_FROM_SYSTEM | cancel, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD);
			if (!cb.dispatchKeyEvent(e) && act == KeyEvent.ACTION_DOWN)
				move(root, code);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void move(View root, int code) {
		int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_TAB ? View.FOCUS_FORWARD : 0;
		if (dir == 0)
			return;
		View f = root.findFocus();
		if (f == null) {
			root.restoreDefaultFocus();
			return;
		}
		View n = f.focusSearch(dir);
		if (n != null && n != f) {
			Rect r = new Rect();
			f.getFocusedRect(r);
			((ViewGroup) root).offsetDescendantRectToMyCoords(f, r);
			((ViewGroup) root).offsetRectIntoDescendantCoords(n, r);
			if (n.requestFocus(dir, r))
				return;
		}
		root.dispatchUnhandledMove(f, dir);
	}

	/** The shown views of a window, in tree order. */
	static void shown(View v, List<View> into) {
		if (!v.isShown())
			return;
		into.add(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				shown(((ViewGroup) v).getChildAt(k), into);
	}

	View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0 && name.startsWith("android:"))
			id = app.getResources().getIdentifier(name.substring(8), "id", "android");
		List<View> l = new ArrayList<View>();
		shown(window().getDecorView(), l);
		for (View v : l)
			if (id != 0 && v.getId() == id)
				return v;
		throw new IllegalArgumentException("no shown view " + name + " in the front window");
	}

	String name(View v) {
		if (v.getId() == View.NO_ID)
			return null;
		try {
			String p = app.getResources().getResourcePackageName(v.getId());
			String n = app.getResources().getResourceEntryName(v.getId());
			return p.equals(app.getPackageName()) ? n : "android:" + n;
		} catch (Exception e) {
			return null;
		}
	}

	void screen() {
		Screen t = top();
		if (t == null)
			return;
		out.println("activity " + t.a.getClass().getName());
		list(t.a.getWindow().getDecorView());
		Dialog d = dialog();
		if (d != null) {
			out.println("dialog " + d.getClass().getName());
			list(d.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			out.println("toast " + ShadowToast.shownToastCount() + ": " + ShadowToast.getTextOfLatestToast());
	}

	void list(View root) {
		List<View> l = new ArrayList<View>();
		shown(root, l);
		for (View v : l) {
			String id = name(v);
			CharSequence tx = v instanceof TextView ? ((TextView) v).getText() : null, hint = null;
			if (tx != null && tx.length() == 0) {
				hint = ((TextView) v).getHint();
				tx = null;
			}
			if (tx == null && hint == null && !v.isFocused() && (id == null || id.startsWith("android:") && !v.isFocusable()))
				continue;
			out.println("  " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
					+ (tx != null ? " \"" + tx.toString().replace("\n", "\\n") + "\"" : "")
					+ (hint != null ? " hint \"" + hint + "\"" : "") + (v.isFocused() ? " focused" : "")
					+ (v.isSelected() ? " selected" : "")
					+ (v instanceof Checkable && ((Checkable) v).isChecked() ? " checked" : "")
					+ (!v.isEnabled() ? " disabled" : "")
					+ (v instanceof WebView ? " url \"" + shadowOf((WebView) v).getLastLoadedUrl() + "\"" : ""));
		}
	}

	/** A picture of the front window at the device's clock: the activity, a showing dialog over it. */
	void shot(String file) throws Exception {
		View a = front().getWindow().getDecorView();
		now(a);
		Bitmap b = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		a.draw(c);
		Dialog d = dialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			now(v);
			WindowManager.LayoutParams p = d.getWindow().getAttributes();
			if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				c.drawColor((int) (p.dimAmount * 255) << 24);
			// The dialog is always centred here, whereas the window manager places a dialog window
			// by its layout gravity, which is centred only by default.
			c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
		}
		try (OutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		out.println("wrote " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
	}

	/** A window draws its view animations at its drawing time: the device's clock now. */
	static void now(View root) {
		Object info = ReflectionHelpers.getField(root, "mAttachInfo");
		if (info != null)
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
	}

	/** A location fix given to the device (network and GPS providers). */
	void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location l = new Location(p);
			l.setLatitude(lat);
			l.setLongitude(lng);
			// Each fix has a fixed 30 m accuracy and gives both providers the same point, where a
			// real device reports what each provider measured.
			l.setAccuracy(30);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** Lets time pass: the main looper's clock in small steps, the app's threads in real time. */
	void pass(long ms) throws InterruptedException {
		for (long left = ms; left > 0; left -= 50) {
			long s = Math.min(50, left);
			Thread.sleep(s);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s));
			settle();
		}
	}
}
