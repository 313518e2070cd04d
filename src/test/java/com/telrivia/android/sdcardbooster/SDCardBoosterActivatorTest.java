/*
 * Robolectric tests of the activator service. Each test seeds integer preferences through
 * SDCardBoosterActivityTest.store, drives the service through a ServiceController, then checks
 * preferences, notification id 1, toasts and the intents the shadow application recorded. A
 * directory named by the SU_STATE environment variable is shared with the su program: it is
 * cleared before each test and read back afterwards. activate is the shared helper that starts the
 * service and polls until its background task has stopped it.
 */
package com.telrivia.android.sdcardbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDCardBoosterActivatorTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default shared preferences, the same store the service and the screens read.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	// The su stand-in's state folder: "lines" is what it got, "refuse" makes it refuse.
	final File suState = new File(System.getenv("SU_STATE"));

	@Before
	public void resetSu() {
		// Both files are removed before mkdirs, so each test starts with nothing recorded and su
		// accepting; delete on a missing file only returns false.
		new File(suState, "lines").delete();
		new File(suState, "refuse").delete();
		suState.mkdirs();
	}

	/**
	 * A missing lines file reads as the empty string, which is what the refused and inactive cases
	 * expect.
	 */
	String suLines() throws Exception {
		final File theLines = new File(suState, "lines");
		return theLines.exists() ? new String(Files.readAllBytes(theLines.toPath())) : "";
	}

	/** Starts the activator as the system does and waits until its task has run; returns the final notification. */
	Notification activate(ServiceController<SDCardBoosterActivator> controller) throws InterruptedException {
		// The assertion that follows shows onprogress is already 1 when startCommand returns,
		// before the background work is done.
		controller.create().startCommand(0, 1);
		assertEquals(1, prefs.getInt("onprogress", 0));
		// The 40 second limit bounds the wait if the service never stops itself. Each pass sleeps
		// 200 ms so the background thread can progress, then idles the main looper so the posted
		// onPostExecute can run.
		final long theEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
		while (!shadowOf(controller.get()).isStoppedBySelf() && System.nanoTime() < theEnd) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again after the loop, so a timeout fails here instead of in the later
		// assertions.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(0, prefs.getInt("onprogress", 1));
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * Joins title and text with " / ", the format the expected strings are written in.
	 */
	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void activationRunsTheRootCommands() throws Exception {
		// Seeded before the service is built, so its onCreate and its task both see the values.
		SDCardBoosterActivityTest.store("activate", "1", "notification", "1");
		final Notification theNotification = activate(Robolectric.buildService(SDCardBoosterActivator.class));
		// The recorded lines show su received an id first and exit last, with the tuning commands
		// in between.
		assertTrue(suLines().startsWith("id\n"));
		assertTrue(suLines().contains("echo 4 > /sys/devices/virtual/bdi/7:0/read_ahead_kb;"));
		assertTrue(suLines().endsWith("setprop ro.vold.umsdirtyratio 50\n\nexit\n"));
		// hasactivated is 1 only after a successful run, while activator is 1 after any run; the
		// refused case keeps the first at 0 but still sets the second.
		assertEquals(1, prefs.getInt("hasactivated", 0));
		assertEquals(1, prefs.getInt("activator", 0));
		assertEquals(R.drawable.icon, theNotification.icon);
		assertEquals("SDCard Booster (Free version). / SDCard Booster successfully activated.\nTouch to configure.", text(theNotification));
		// "notification" 1 with root keeps the ticker.
		assertEquals("SDCard Booster has started.\nSDCard Booster activated.\nFree version.\n", theNotification.tickerText.toString());
	}

	@Test
	public void refusedSuFailsTheActivation() throws Exception {
		SDCardBoosterActivityTest.store("activate", "1", "notification", "1");
		// With this file present, su refuses and records no lines, and the notification switches
		// to the disabled icon without a ticker.
		new File(suState, "refuse").createNewFile();
		final Notification theNotification = activate(Robolectric.buildService(SDCardBoosterActivator.class));
		assertEquals("", suLines());
		assertEquals(0, prefs.getInt("hasactivated", 0));
		assertEquals(1, prefs.getInt("activator", 0));
		assertEquals(R.drawable.icon_dis, theNotification.icon);
		assertTrue(text(theNotification).endsWith("Failed. Need Root SuperUser privilege.\nTouch to configure."));
		assertNull(theNotification.tickerText);
	}

	@Test
	public void onDestroyCountsAndOpensThePleaseDonateScreen() {
		// Only create and destroy run here, and onDestroy alone opens the please-donate screen
		// from a stored count of 6.
		SDCardBoosterActivityTest.store("pleasedonate", "6");
		Robolectric.buildService(SDCardBoosterActivator.class).create().destroy();
		assertEquals(SDCardBoosterPleaseDonate.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// No activation ran in this instance, so the count restarts without a step.
		assertEquals(6, prefs.getInt("pleasedonate", 0));
		// Without the donate package no license check is started, so nothing is bound.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void onDestroyAsksForAnUpdateAndStartsTheLicenseCheck() {
		// With version 267 and pleaseupdate 2, destroy raises the count to 3, shows the update
		// toast and starts the license check, but opens no please-donate screen.
		SDCardBoosterActivityTest.installDonate(267);
		SDCardBoosterActivityTest.store("pleaseupdate", "2", "licensecode", "1");
		Robolectric.buildService(SDCardBoosterActivator.class).create().destroy();
		assertEquals(3, prefs.getInt("pleaseupdate", 0));
		assertTrue(ShadowToast.showedToast("Please update your application\nof SDCardBooster Donate version"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(SDCardBoosterLicenseServiceActivator.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// ServiceCountdownTimer stops the license check after one second.
		assertNull(shadowOf(app).getNextStoppedService());
		// idleFor advances the main looper's clock by one second, so the CountDownTimer finishes
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(SDCardBoosterLicenseServiceActivator.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Past 10 the donate status is lost: the please-donate count goes on.
		SDCardBoosterActivityTest.store("pleaseupdate", "11", "pleasedonate", "2");
		Robolectric.buildService(SDCardBoosterActivator.class).create().destroy();
		assertEquals(20, prefs.getInt("pleaseupdate", 0));
		assertEquals(2, prefs.getInt("pleasedonate", 0));
		// Version 268 resets pleaseupdate to 0 on the next destroy.
		SDCardBoosterActivityTest.installDonate(268);
		Robolectric.buildService(SDCardBoosterActivator.class).create().destroy();
		assertEquals(0, prefs.getInt("pleaseupdate", 1));
	}

	@Test
	public void aClientThatBindsGetsTheActivatorBinder() {
		// bind() makes the controller call onBind; a second call with a bare Intent returns a
		// binder whose service field is this same instance.
		final ServiceController<SDCardBoosterActivator> theController = Robolectric.buildService(SDCardBoosterActivator.class).create().bind();
		assertSame(theController.get(), ((ActivatorBinder) theController.get().onBind(new Intent())).service);
	}

	@Test
	public void bootClearsTheFlagsAndStartsTheActivatorWhenAsked() {
		// All three flags start at 1, so the sum of 0 below proves the boot receiver cleared each
		// of them; startup 0 means it starts no service.
		SDCardBoosterActivityTest.store("activator", "1", "hasactivated", "1", "onprogress", "1", "startup", "0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues delivery, and idling the main looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.getInt("activator", 1) + prefs.getInt("hasactivated", 1) + prefs.getInt("onprogress", 1));
		assertNull(shadowOf(app).getNextStartedService());
		// With startup 1, the same broadcast now starts the activator.
		SDCardBoosterActivityTest.store("startup", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SDCardBoosterActivator.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
