/*
 * Drives the settings and about screens under Robolectric the way a user reaches them: each test
 * starts the shelf, clicks a row of its side menu and builds the screen from the intent the shelf
 * recorded. The settings tests change controls, then pause the activity and read back what was
 * stored through a StoreageData built on the same application context. The about test clicks its
 * update and rating rows and checks the dialogs, toasts and intents that follow. Main-thread work
 * the screens post runs only inside idle(), so asserts that depend on it come after that call.
 */
package com.calronix.spaceshelf;

import static com.calronix.spaceshelf.Support.idle;
import static com.calronix.spaceshelf.Support.startShelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calronix.activity.AboutActivity;
import com.calronix.activity.SettingActivity;
import com.calronix.util.StoreageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads back the values the screens store. JUnit makes a new test object for each test, so
     * each test gets its own instance.
     */
    private final StoreageData sd = new StoreageData(app);

    /** Opens the side menu's row as the shelf does and starts the screen it asks for. */
    private static Intent fromMenu(int row) {
        MainActivity shelf = startShelf();
        // The menu list is looked up under the standard list id inside menu_frame, not in the
        // whole window.
        ListView menu = (ListView) shelf.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // Both the position and the id passed are the row index, e.g. 5 for settings and 4 for
        // about in the tests below.
        menu.performItemClick(null, row, row);
        // Robolectric only records the intent and does not launch the activity, so the caller
        // builds the target screen from it.
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void speechSettingsAreSavedOnPause() {
        // setup() runs create, start, post-create, resume and visible, so the screen has loaded
        // its stored values before the first assert.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, fromMenu(5)).setup();
        SettingActivity settings = controller.get();
        // With nothing stored yet, the volume bar starts at 100.
        assertEquals(100, ((SeekBar) settings.findViewById(R.id.seekBar_yinliang)).getProgress());
        ((SeekBar) settings.findViewById(R.id.seekBar_yinliang)).setProgress(70);
        ((SeekBar) settings.findViewById(R.id.seekBar_yinsu)).setProgress(30);
        ((SeekBar) settings.findViewById(R.id.seekBar_yindiao)).setProgress(60);
        // The label beside the volume bar follows the bar as soon as its progress changes, before
        // anything is saved, e.g. progress 70 shows as "70%".
        assertEquals("70%", ((TextView) settings.findViewById(R.id.txt_yinliang)).getText().toString());
        settings.findViewById(R.id.setting_fayinren).performClick();
        // Item 1 of the speaker list is shown with text starting "[小宇" and is stored as "xiaoyu".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(((TextView) settings.findViewById(R.id.txt_fayinren)).getText().toString().startsWith("[小宇"));

        // The stored values are read only after onPause, which is where every value set above is
        // written.
        controller.pause();
        assertEquals(70, sd.getDataInt("tingshu_yinliang"));
        assertEquals(30, sd.getDataInt("tingshu_yinsu"));
        assertEquals(60, sd.getDataInt("tingshu_yindiao"));
        assertEquals("xiaoyu", sd.getDataString("tingshu_fayinren"));
        // tingshu_type is stored as true although this test never touched its switch.
        assertTrue(sd.getDataBoolean("tingshu_type"));
    }

    @Test
    public void goingOfflineNeedsTheSpeechServiceAndOffersItFromTheMarket() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, fromMenu(5)).setup();
        SettingActivity settings = controller.get();
        // With no speech service installed, the click brings up a dialog whose positive button
        // leads to the service's market page.
        settings.findViewById(R.id.tingshu_type).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the listener has not
        // run until the main looper is idled.
        idle();
        assertEquals("market://details?id=com.iflytek.speechcloud", shadowOf(settings).getNextStartedActivity().getDataString());

        PackageInfo service = new PackageInfo();
        service.packageName = "com.iflytek.speechcloud";
        shadowOf(app.getPackageManager()).installPackage(service);
        settings.findViewById(R.id.tingshu_type).performClick();
        // With the service present, the second click changes the type and empties the shown
        // speaker.
        assertEquals("", ((TextView) settings.findViewById(R.id.txt_fayinren)).getText().toString());
        controller.pause();
        // After pause the switch is stored as false and the speaker as an empty string.
        assertFalse(sd.getDataBoolean("tingshu_type"));
        assertEquals("", sd.getDataString("tingshu_fayinren"));
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndRates() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromMenu(4)).setup().get();
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.about_update_soft).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.about_score).performClick();
        assertEquals("market://details?id=com.calronix.spaceshelf", shadowOf(about).getNextStartedActivity().getDataString());
        // Rating stores 100 under "score" as well as opening the market page.
        assertEquals(100, sd.getDataInt("score"));
        // From here Robolectric's startActivity throws when no activity resolves the intent, as on
        // a device without a market app, so the second click ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.about_score).performClick();
        assertEquals("找不到应用市场,无法评分", ShadowToast.getTextOfLatestToast());
    }
}
