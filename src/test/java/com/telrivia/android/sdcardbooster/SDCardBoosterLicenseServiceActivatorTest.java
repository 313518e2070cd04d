/*
 * End-to-end test that an answer of 0 from the donate package downgrades the app. It runs the
 * license service until the donate binder has answered, then checks the stored code, the binding
 * lifecycle, the settings screen text and the activator's notification. It builds an
 * SDCardBoosterActivatorTest by hand to reuse its helpers, so resetSu is called explicitly,
 * because JUnit runs @Before only for instances it creates itself.
 */
package com.telrivia.android.sdcardbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SDCardBoosterLicenseServiceActivatorTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void theRefusedLicenseEndsTheDonateVersion() throws Exception {
		SDCardBoosterActivityTest.installDonate(300);
		// Starting from licensecode 1 means the later 0 can only come from the answer, and
		// activate 0 keeps the activator from asking su.
		prefs.edit().putInt("licensecode", 1).putInt("activate", 0).commit();

		final ServiceController<SDCardBoosterLicenseServiceActivator> theController =
				Robolectric.buildService(SDCardBoosterLicenseServiceActivator.class).create();
		// Idling delivers the connection callback, whose request the donate binder answers, and
		// then the handler's message; bound and licensecode are only checked after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(theController.get().bound);
		assertEquals(0, prefs.getInt("licensecode", 1));
		assertTrue(theController.get().onBind(new Intent()) instanceof LicenseServiceBinder);

		// destroy must unbind and leave bound false.
		theController.destroy();
		assertFalse(theController.get().bound);
		// The connection recorded as unbound is the very object the service holds.
		assertEquals(theController.get().connection, shadowOf(app).getUnboundServiceConnections().get(0));

		// The settings screen reads licensecode 0 and shows the free text even though the donate
		// package is installed.
		final SDCardBoosterActivity theActivity = Robolectric.setupActivity(SDCardBoosterActivity.class);
		assertEquals("Free version", ((TextView) theActivity.findViewById(R.id.donation)).getText().toString());
		// With "activate" 0 no su is asked, and the notification tells the free, deactivated state.
		final SDCardBoosterActivatorTest theActivatorTest = new SDCardBoosterActivatorTest();
		// Clears the su directory, which @Before would have done for a JUnit-run instance.
		theActivatorTest.resetSu();
		final Notification theNotification = theActivatorTest.activate(Robolectric.buildService(SDCardBoosterActivator.class));
		// An empty result shows su was never run.
		assertEquals("", theActivatorTest.suLines());
		assertEquals(R.drawable.icon_dis, theNotification.icon);
		assertEquals("SDCard Booster (Free version). / SDCard Booster not active/deactivated.\nTouch to configure.",
				SDCardBoosterActivatorTest.text(theNotification));
		// Without "notification" 1 the ticker is dropped.
		assertNull(theNotification.tickerText);
	}
}
