/*
 * Runs the app in Robolectric as a scripted session, playing the Android system by hand. It keeps
 * its own stack of screen controllers and map of running service controllers. After each step,
 * runSystem pumps the main looper and replays what the app asked for: it opens started activities,
 * creates and commands started services, destroys stopped ones and closes finishing screens. Every
 * change is printed, with the preferences after each close or stop, and each screen shown is
 * rendered to a PNG.
 */
package com.telrivia.android.sdcardbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): opens the settings screen as the launcher does, then does what
 * -Dsteps asks (a checkbox name, BACK, YES, NO, MENU, HOME or BOOT) while it plays the system's part:
 * it runs the services that are started, opens the screens, and prints what the user sees.
 * -Dprefs=activate=1,startup=1 stores settings first; -Ddonate=300 installs the donate package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name, so a second start of a running service only sends another startCommand
	 * instead of creating it again.
	 */
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The head is the visible screen; a screen below it is paused and stopped while covered, and
	 * is restarted when the head finishes.
	 */
	final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * Index into the shadow's list of shown toasts, so each toast is printed only once.
	 */
	int toasts = 0;

	@Test
	public void start() throws Exception {
		// Replacing = with , turns activate=1,startup=1 into alternating keys and values for
		// store; the -1 limit leaves an empty property as one empty string, which store skips.
		SDCardBoosterActivityTest.store(System.getProperty("prefs", "").replace('=', ',').split(",", -1));
		if (!System.getProperty("donate", "").isEmpty())
			SDCardBoosterActivityTest.installDonate(Integer.parseInt(System.getProperty("donate")));
		// The shadow application records the launch intent, so runSystem opens it like any other
		// started activity.
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		runSystem();
		// An empty property splits into one empty string, and doubled commas give empty steps; the
		// isEmpty check skips both.
		for (String theStep : System.getProperty("steps", "").split(",")) {
			if (theStep.isEmpty())
				continue;
			System.out.println("> " + theStep);
			if (theStep.equals("BOOT")) {
				app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			} else if (theStep.equals("YES") || theStep.equals("NO")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(theStep.equals("YES") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (theStep.startsWith("checkBox")) {
				// The step name is looked up as a resource id, so checkBox1 to checkBox4 match the
				// layout ids; the screen is then printed again to show its new state.
				screens.peek().get().findViewById(app.getResources().getIdentifier(theStep, "id", app.getPackageName())).performClick();
				show(screens.peek().get());
			} else if (theStep.equals("HOME")) {
				// HOME only pauses and stops the head screen, which stays on the stack as a
				// backgrounded activity does.
				screens.peek().pause().stop();
			} else {
				// Any other step is taken as a key name, so BACK and MENU become KEYCODE_BACK and
				// KEYCODE_MENU.
				final int theKey = KeyEvent.keyCodeFromString("KEYCODE_" + theStep);
				// DOWN and UP are both sent, as a real key press delivers them.
				screens.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, theKey));
				screens.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, theKey));
				// Only a dialog that is still showing is printed, so a dialog that was dismissed
				// earlier is not printed again.
				final AlertDialog theDialog = ShadowAlertDialog.getLatestAlertDialog();
				if (theDialog != null && theDialog.isShowing())
					System.out.println("Dialog: " + shadowOf(theDialog).getTitle() + "\n" + shadowOf(theDialog).getMessage());
			}
			runSystem();
		}
	}

	/** What the system does until all is still: start and stop services, open screens, show toasts. */
	void runSystem() throws Exception {
		// Each pass handles one kind of event and then continues, so finishing screens close
		// before new ones open, and activities are handled before services. The loop returns only
		// when nothing is queued and no service is running.
		while (true) {
			// Advancing the clock by 100 ms also fires due timers such as ServiceCountdownTimer.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			// The sublist from toasts to the current size holds only the toasts shown since the
			// last pass.
			for (Toast theToast : shadowOf(app).getShownToasts().subList(toasts, shadowOf(app).getShownToasts().size())) {
				System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(theToast), "text"));
				toasts++;
			}
			// A finishing head screen is destroyed here because Robolectric does not do it on
			// finish; the screen below is then restarted and resumed, as the system brings it
			// back.
			if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				System.out.println("Closed " + screens.peek().get().getClass().getSimpleName());
				screens.pop().pause().stop().destroy();
				System.out.println("Preferences: " + PreferenceManager.getDefaultSharedPreferences(app).getAll());
				if (!screens.isEmpty())
					show(screens.peek().restart().resume().get());
				continue;
			}
			// Each call takes the intent off the shadow's queue, so each start is handled once.
			Intent theIntent = shadowOf(app).getNextStartedActivity();
			if (theIntent != null) {
				if (!screens.isEmpty())
					screens.peek().pause().stop();
				// The class is loaded from the intent's component name and set up with that
				// intent, so its extras reach onCreate.
				screens.push(Robolectric.buildActivity(Class.forName(theIntent.getComponent().getClassName()).asSubclass(Activity.class), theIntent).setup());
				show(screens.peek().get());
				continue;
			}
			theIntent = shadowOf(app).getNextStartedService();
			if (theIntent != null && theIntent.getComponent() == null)
				continue; // a bind, which the donate stand-in answers
			if (theIntent != null) {
				final String theName = theIntent.getComponent().getClassName();
				if (!services.containsKey(theName)) {
					services.put(theName, Robolectric.buildService(Class.forName(theName).asSubclass(Service.class), theIntent).create());
					System.out.println("Service started: " + theIntent.getComponent().getShortClassName());
				}
				// Every start, first or repeated, calls onStartCommand with flags 0 and start id
				// 1.
				services.get(theName).startCommand(0, 1);
				continue;
			}
			// Stop requests, such as those from ActivityStartTask and ServiceCountdownTimer, are
			// handled only after the queued starts.
			theIntent = shadowOf(app).getNextStoppedService();
			if (theIntent != null) {
				stopService(theIntent.getComponent().getClassName());
				continue;
			}
			// Reached only when no screen is finishing and no start or stop is queued; a service
			// that is still running keeps the loop going until it stops itself.
			if (services.isEmpty())
				return;
			// The keys are copied to an array because stopService removes entries from the map
			// during this loop.
			for (String theName : services.keySet().toArray(new String[0])) {
				if (shadowOf(services.get(theName).get()).isStoppedBySelf())
					stopService(theName);
			}
			// A real sleep gives background tasks such as ActivatorStartupTask time to finish
			// between passes.
			Thread.sleep(100);
		}
	}

	void stopService(String name) {
		// Removing first makes a second stop of the same service do nothing.
		final ServiceController<? extends Service> theController = services.remove(name);
		if (theController == null)
			return;
		// Read before destroy, so the printout shows the notification as it was before onDestroy
		// ran.
		final Notification theNotification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
		theController.destroy();
		System.out.println("Service stopped: " + name.substring(name.lastIndexOf('.') + 1));
		// Only the activator's notification is printed; stopping any other service prints just the
		// preferences.
		if (theNotification != null && theController.get() instanceof SDCardBoosterActivator)
			System.out.println("Notification (" + app.getResources().getResourceEntryName(theNotification.icon) + "): "
					+ theNotification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n  "
					+ theNotification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\n  ticker: " + theNotification.tickerText);
		System.out.println("Preferences: " + PreferenceManager.getDefaultSharedPreferences(app).getAll());
	}

	/** Prints each checkbox and text of the screen, and writes target/NAME.png. */
	static void show(Activity activity) throws Exception {
		// The first child of android.R.id.content is the inflated layout root, which print walks.
		final View theRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(theRoot);
		final View theDecor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
		// produce real pixels.
		final Bitmap theBitmap = Bitmap.createBitmap(theDecor.getWidth(), theDecor.getHeight(), Bitmap.Config.ARGB_8888);
		theDecor.draw(new Canvas(theBitmap));
		// Named after the screen class, so a screen shown again overwrites its earlier image; the
		// target directory must already exist for FileOutputStream to open the file.
		try (FileOutputStream theFile = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
			theBitmap.compress(Bitmap.CompressFormat.PNG, 100, theFile);
		}
	}

	/**
	 * CheckBox is tested first because it is a TextView subclass; views that are neither text nor
	 * groups print nothing.
	 */
	static void print(View view) {
		if (view instanceof CheckBox)
			System.out.println("  [" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		else if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
