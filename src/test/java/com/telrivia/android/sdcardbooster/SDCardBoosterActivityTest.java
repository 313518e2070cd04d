/*
 * Robolectric tests of the settings screen, plus static helpers that the other test classes reuse.
 * store seeds integer preferences from alternating key and value strings. installDonate registers
 * the donate package with a given version and routes binds of the license action to an in-process
 * LicenseService binder. Each test seeds state, builds the activity, acts on its views or on BACK
 * and MENU, then checks checkboxes, texts, toasts, preferences and started services; backAndAnswer
 * bundles the BACK, dialog and idle sequence the save tests share.
 */
package com.telrivia.android.sdcardbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telrivia.android.sdcardbooster.donate.LicenseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDCardBoosterActivityTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Pairs are read as key then value. An odd trailing key is skipped by the i + 1 bound, and a
	 * single empty string, as Start passes when no prefs are given, stores nothing. A value that
	 * is not an integer throws NumberFormatException.
	 */
	static void store(String... theKeysAndValues) {
		final SharedPreferences.Editor theEdits = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i + 1 < theKeysAndValues.length; i += 2)
			theEdits.putInt(theKeysAndValues[i], Integer.parseInt(theKeysAndValues[i + 1]));
		// commit writes synchronously, so the values are visible before the code under test
		// starts.
		theEdits.commit();
	}

	/** Installs the donate package, whose license service is the stand-in of stubs/. */
	static void installDonate(int versionCode) {
		// Two registrations are needed: the package entry makes the package and its versionCode
		// visible to package lookups, and the bind mapping connects an intent with
		// LicenseService.ACTION aimed at that package to a fresh LicenseService binder.
		final Application theApp = RuntimeEnvironment.getApplication();
		final PackageInfo theInfo = new PackageInfo();
		theInfo.packageName = "com.telrivia.android.sdcardbooster.donate";
		theInfo.versionCode = versionCode;
		shadowOf(theApp.getPackageManager()).installPackage(theInfo);
		shadowOf(theApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(LicenseService.ACTION).setPackage(theInfo.packageName),
				new ComponentName(theInfo.packageName, LicenseService.class.getName()), new LicenseService().binder());
	}

	/** Presses BACK on the screen and answers the confirm dialog; returns the dialog's message. */
	static String backAndAnswer(SDCardBoosterActivity activity, int button) {
		// Only ACTION_DOWN is sent; the dialog is expected to be showing right after it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog theDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the click, so the return value is the text the user was asked.
		final String theMessage = shadowOf(theDialog).getMessage().toString();
		theDialog.getButton(button).performClick();
		// The button's listener runs through a posted message, so the looper is idled before the
		// caller checks isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		return theMessage;
	}

	@Test
	public void opensWithStoredSettingsAndDonateTexts() throws InterruptedException {
		// Checkboxes 1 to 4 follow activate, startup, notification and toastnotification in that
		// order, as the asserted states against these values show.
		store("activate", "1", "startup", "0", "notification", "1", "toastnotification", "0", "licensecode", "1");
		// licensecode 1 together with an installed donate package of version 300 produces the
		// donate texts.
		installDonate(300);
		final SDCardBoosterActivity theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		assertTrue(((CheckBox) theActivity.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) theActivity.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) theActivity.findViewById(R.id.checkBox3)).isChecked());
		assertFalse(((CheckBox) theActivity.findViewById(R.id.checkBox4)).isChecked());
		assertTrue(((TextView) theActivity.findViewById(R.id.donation)).getText().toString().startsWith("DONATE VERSION"));
		assertTrue(((TextView) theActivity.findViewById(R.id.donation2)).getText().toString().startsWith("DONATE VERSION"));
		// onStart started the license check; ActivityStartTask stops it again.
		assertEquals(SDCardBoosterLicenseServiceActivator.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// ActivityStartTask sleeps a real second on a background thread, so the test waits 1.5 s
		// in real time and then idles the main looper for onPostExecute.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SDCardBoosterLicenseServiceActivator.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void donateTextsNeedTheLicenseAndNoOverdueUpdate() {
		installDonate(300);
		// Each half breaks one condition: first the license is valid but pleaseupdate is 11, then
		// pleaseupdate is 0 but the license code is 0. Both show the free text.
		store("licensecode", "1", "pleaseupdate", "11");
		SDCardBoosterActivity theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		assertEquals("Free version", ((TextView) theActivity.findViewById(R.id.donation)).getText().toString());
		store("licensecode", "0", "pleaseupdate", "0");
		// A fresh instance, which reads the newly stored values.
		theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		assertEquals("Free version", ((TextView) theActivity.findViewById(R.id.donation2)).getText().toString());
	}

	@Test
	public void backYesSavesTheBoxesAndStartsTheActivator() {
		// The controller is kept so the test can run pause, stop and destroy itself after finish,
		// since Robolectric does not run them on finish.
		final ActivityController<SDCardBoosterActivity> theController = Robolectric.buildActivity(SDCardBoosterActivity.class).setup();
		final SDCardBoosterActivity theActivity = theController.get();
		// A click toggles the box from its default; with nothing stored, checkBox1 becomes
		// activate 1 and checkBox4 toastnotification 1 at save time.
		theActivity.findViewById(R.id.checkBox1).performClick();
		theActivity.findViewById(R.id.checkBox4).performClick();
		final String theMessage = backAndAnswer(theActivity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(theMessage.contains("Execute new setting after Save and Exit?"));
		// Without an activation since boot, the dialog does not mention a restart; the NO test
		// shows the other case.
		assertFalse(theMessage.contains("restart"));
		assertTrue(theActivity.isFinishing());
		// The assertions come after destroy, because the screen writes the settings only in its
		// teardown.
		theController.pause().stop().destroy();
		assertEquals(1, prefs.getInt("activate", 0));
		assertEquals(1, prefs.getInt("toastnotification", 0));
		assertEquals(0, prefs.getInt("startup", 1));
		assertEquals(SDCardBoosterActivator.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No reminder toast appears, since saved was already set when the screen stopped.
		assertFalse(ShadowToast.showedToast("Use BACK Button to Save\nand Execute new setting."));
	}

	@Test
	public void backNoSavesTheBoxesWithoutStartingTheActivator() {
		// hasactivated 1 marks an activation since boot, which adds the restart warning when
		// activate is switched off.
		store("activate", "1", "hasactivated", "1");
		final ActivityController<SDCardBoosterActivity> theController = Robolectric.buildActivity(SDCardBoosterActivity.class).setup();
		theController.get().findViewById(R.id.checkBox1).performClick();
		theController.get().findViewById(R.id.checkBox3).performClick();
		// Turning off after an activation since boot needs a restart.
		assertTrue(backAndAnswer(theController.get(), AlertDialog.BUTTON_NEGATIVE).contains("You need to restart the device"));
		theController.pause().stop().destroy();
		assertEquals(0, prefs.getInt("activate", 1));
		assertEquals(1, prefs.getInt("notification", 0));
		// NO leaves shouldStartService unset, so no service start is recorded.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void stoppingWithoutTheDialogAsksForBack() {
		// Pausing and stopping without BACK leaves saved unset, so the screen asks for BACK in a
		// toast.
		Robolectric.buildActivity(SDCardBoosterActivity.class).setup().pause().stop();
		assertEquals("Use BACK Button to Save\nand Execute new setting.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busyWhileAnActivationRuns() {
		// onprogress 1 is the flag ActivatorStartupTask holds during an activation, so the screen
		// refuses to open and finishes at once.
		store("onprogress", "1");
		final SDCardBoosterActivity theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		assertTrue(theActivity.isFinishing());
		assertTrue(ShadowToast.showedToast("SDCard Booster is busy.\nPlease try again later."));
	}

	@Test
	public void menuOpensThePleaseDonateScreen() {
		final SDCardBoosterActivity theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		// MENU starts an activity, and the recorded intent is then used to build the donate screen
		// so its content can be read.
		theActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		final Intent theIntent = shadowOf(theActivity).getNextStartedActivity();
		assertEquals(SDCardBoosterPleaseDonate.class.getName(), theIntent.getComponent().getClassName());
		final SDCardBoosterPleaseDonate theScreen = Robolectric.buildActivity(SDCardBoosterPleaseDonate.class, theIntent).setup().get();
		// The cast below relies on the layout's root view being a TextView itself.
		final ViewGroup theContent = theScreen.findViewById(android.R.id.content);
		assertTrue(((TextView) theContent.getChildAt(0)).getText().toString().startsWith("Please donate."));
	}
}
