/*
 * Runs the app's start path in an AppHost over the Robolectric application, with a local server
 * started for each test that answers the switch request from a properties file. Tests launch the
 * splash, agree in the consent dialog and wait for MainActivity. They then check the stored
 * consent flag, the request parameters, the download URL, the splash ad colour and the update
 * dialog. tearDown stops the server, closes the host and clears the standin.csj.fill property so
 * no setting carries into the next test.
 */
package com.selnotec.imageeditor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnotec.imageeditor.AppHost;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.activity.SplashActivity;
import com.selnotec.imageeditor.activity.YinsiActivity;
import com.selnotec.imageeditor.server.StandInServer;
import com.selnotec.imageeditor.util.AdConfigStore;
import com.selnotec.imageeditor.util.DownloadService;
import com.selnotec.imageeditor.widget.MyNumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The start path (issue 3): privacy consent, remote switches, splash ads, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Built fresh in setUp for each test. It launches activities, steps time, reports the top
     * activity and records intents that leave the app in outsideIntents.
     */
    private AppHost host;
    /**
     * Answers from switches.properties unless a test swaps the file with setSwitches before
     * launching.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(RuntimeEnvironment.getApplication(), true);
        server = StandInServer.start(host.app, new File(StandInServer.BASE, "switches.properties"));
    }

    @After
    public void tearDown() {
        server.stop();
        host.close();
        System.clearProperty("standin.csj.fill");
    }

    /**
     * Returns the latest dialog only while it is showing, so an earlier dismissed dialog reads as
     * null.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Launches the app, lets 50 ms pass so the consent dialog is up, then taps agree.
     */
    private void startAndAgree() {
        host.launchApp();
        host.step(50);
        shownDialog().findViewById(R.id.btn_agree).performClick();
    }

    /**
     * Fails unless MainActivity is on top within 20 000 ms of host time.
     */
    private void toMain() {
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20_000));
    }

    /**
     * Returns 0 while the container has no ad view. Otherwise it returns the colour of the first
     * child's background, which must be a ColorDrawable.
     */
    private int splashAdColor() {
        ViewGroup box = host.top().findViewById(R.id.splash_container);
        return box.getChildCount() == 0 ? 0 : ((ColorDrawable) box.getChildAt(0).getBackground()).getColor();
    }

    /**
     * links[1] is the second clickable span in the consent text. It opens YinsiActivity on the
     * webdir page, and back returns to the splash with the dialog still shown.
     */
    @Test
    public void firstRunShowsPrivacyLinksAgreeAndALaterStartSkipsIt() {
        Activity splash = host.launchApp();
        host.step(50);
        TextView text = shownDialog().findViewById(R.id.tv_see);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        host.step(50);
        YinsiActivity page = (YinsiActivity) host.top();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(host.app.getString(R.string.webdir) + "imageeditor/ystk.html",
                shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
        page.onBackPressed();
        host.step(50);
        assertTrue(host.top() instanceof SplashActivity);

        shownDialog().findViewById(R.id.btn_agree).performClick();
        assertFalse(AdConfigStore.getInstance(splash).isPrivacyAccepted()); // "yinsi" false = accepted
        toMain(); // default switches: no kaiping, no splash ad
        assertFalse(AdConfigStore.getInstance(splash).isAdShown());
        assertNull(shownDialog());

        // After main is finished, a second launch must show no dialog, because consent is now
        // stored.
        host.top().finish();
        host.step(50);
        host.launchApp();
        host.step(50);
        assertNull(shownDialog());
        toMain();
    }

    /**
     * Refusing finishes the splash, leaves no activity on top and stores the flag as true, the
     * refused value.
     */
    @Test
    public void disagreeClosesTheApp() {
        Activity splash = host.launchApp();
        host.step(50);
        shownDialog().findViewById(R.id.btn_notagree).performClick();
        host.step(50);
        assertTrue(splash.isFinishing());
        assertNull(host.top());
        assertTrue(AdConfigStore.getInstance(splash).isPrivacyAccepted());
    }

    /**
     * With the network off the splash shows an AlertDialog without the agree button. Retrying once
     * the network is back brings up the consent dialog, and the splash stays alive.
     */
    @Test
    public void withoutNetworkTheSplashOffersRetry() {
        host.setNetwork(false);
        Activity splash = host.launchApp();
        host.step(50);
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) shownDialog();
        assertNull(error.findViewById(R.id.btn_agree));
        host.setNetwork(true);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(50);
        assertNotNull(shownDialog().findViewById(R.id.btn_agree));
        assertFalse(splash.isFinishing());
    }

    /**
     * The server keeps the last query: version code 1, name 1.0.0 and an asn of 32 characters. The
     * stored config keeps the raw switch lines, and the download URL joins the server's update
     * path with updateFile.
     */
    @Test
    public void remoteSwitchesComeFromTheServerThroughTheRequest() {
        server.setSwitches(new File(StandInServer.BASE, "switches-update.properties"));
        startAndAgree();
        toMain();
        assertEquals("1", server.lastRequest.get("curVersionCode"));
        assertEquals("1.0.0", server.lastRequest.get("curVersionName"));
        assertEquals(32, server.lastRequest.get("asn").length());
        AdConfigStore store = AdConfigStore.getInstance(host.app);
        assertTrue(store.adConfigContains("canUpdate=Y") && store.adConfigContains("mustUpdate=Y"));
        assertEquals("http://127.0.0.1:47831/update/imageeditor-update.apk", store.getDownApkUrl());
    }

    /**
     * An updateFile that carries ?v=2 must reach the stored URL with its query intact.
     */
    @Test
    public void aDownloadUrlWithAQueryIsKeptWhole() throws Exception {
        File switches = File.createTempFile("switches", ".properties");
        Files.write(switches.toPath(), "updateFile=imageeditor-update.apk?v=2\n".getBytes());
        server.setSwitches(switches);
        startAndAgree();
        toMain();
        assertEquals("http://127.0.0.1:47831/update/imageeditor-update.apk?v=2",
                AdConfigStore.getInstance(host.app).getDownApkUrl());
        switches.delete();
    }

    /**
     * With the ads switches, the splash container gets a coloured ad view within 5 s of host time.
     * Main then shows a full-screen dialog after 100 ms.
     */
    @Test
    public void csjSplashAdThenMainThenHomeAd() {
        server.setSwitches(new File(StandInServer.BASE, "switches-ads.properties"));
        startAndAgree();
        assertTrue(host.runUntil(() -> splashAdColor() != 0, 5_000));
        assertEquals(0xFFEF6C00, splashAdColor()); // the CSJ placeholder
        toMain();
        host.step(100);
        assertNotNull(shownDialog()); // home: CSJ full-screen ad
    }

    /**
     * After the splash ad shows, a privacy page is opened over the splash and then closed. The
     * splash coming back to the front must send no new switch request for 1 s, checked by the
     * identity of lastRequest.
     */
    @Test
    public void aReturnToTheSplashDoesNotStartItsFlowAgain() {
        server.setSwitches(new File(StandInServer.BASE, "switches-ads.properties"));
        startAndAgree();
        assertTrue(host.runUntil(() -> splashAdColor() != 0, 5_000));
        Object request = server.lastRequest;
        YinsiActivity.start(host.top(), "隐私政策", host.app.getString(R.string.webdir) + "imageeditor/ystk.html");
        host.step(50);
        host.top().finish();
        host.step(50);
        assertFalse(host.runUntil(() -> server.lastRequest != request, 1_000));
        toMain();
    }

    /**
     * Setting standin.csj.fill to false leaves the first source without an ad, so the second
     * source's teal placeholder shows instead.
     */
    @Test
    public void gdtSplashAdWhenCsjHasNoAd() {
        System.setProperty("standin.csj.fill", "false");
        server.setSwitches(new File(StandInServer.BASE, "switches-ads.properties"));
        startAndAgree();
        assertTrue(host.runUntil(() -> splashAdColor() != 0, 5_000));
        assertEquals(0xFF00897B, splashAdColor()); // the GDT placeholder
        toMain();
        host.step(100);
        assertNotNull(shownDialog()); // home: GDT interstitial, CSJ having none
    }

    /**
     * With tipsUpdate=Y, mustUpdate=N and latest code 2 above the app's 1, the dialog shows cancel
     * and hides tv_guanwang. Tapping cancel dismisses it.
     */
    @Test
    public void anUpdateThatIsNotAMustCanBePutOff() throws Exception {
        File switches = File.createTempFile("switches", ".properties");
        Files.write(switches.toPath(), "tipsUpdate=Y\nmustUpdate=N\nlatestVersionCode=2\nupdateFile=x.apk\n".getBytes());
        server.setSwitches(switches);
        startAndAgree();
        toMain();
        host.step(100);
        Dialog update = shownDialog();
        View cancel = update.findViewById(R.id.tv_cancle);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.tv_guanwang).getVisibility());
        cancel.performClick();
        assertFalse(update.isShowing());
        switches.delete();
    }

    /**
     * mustUpdate hides cancel, and the sure button must ask for the install permission with
     * request code 1023.
     */
    @Test
    public void mustUpdateHidesCancelAndDownloadsThroughTheService() throws Exception {
        server.setSwitches(new File(StandInServer.BASE, "switches-update.properties"));
        startAndAgree();
        toMain();
        host.step(100);
        Dialog update = shownDialog();
        MainActivity main = (MainActivity) host.top();
        assertEquals(View.GONE, update.findViewById(R.id.tv_cancle).getVisibility());
        TextView sure = update.findViewById(R.id.tv_sure);
        sure.performClick();
        // the user allows installing from this app
        assertEquals(1023, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is simulated by allowing package installs on the shadow package manager and
        // calling the permission callback directly.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        main.onRequestPermissionsResult(1023, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The download runs until the button shows the install label and the bar reads 100.
        assertTrue(host.runUntil(() -> "点击安装".contentEquals(sure.getText()), 20_000));
        assertEquals(100, ((MyNumberProgressBar) update.findViewById(R.id.number_bar)).getProgress());
        // The saved apk must equal the served file byte for byte.
        File apk = new File(DownloadService.downloadDir + DownloadService.apkFileName);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(StandInServer.BASE, "update/imageeditor-update.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
        // The last intent that left the app must VIEW the apk through a content URI, with the
        // package-archive MIME type.
        Intent install = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }
}
