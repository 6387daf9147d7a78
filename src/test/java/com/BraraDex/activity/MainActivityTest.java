/*
 * Drives MainActivity under Robolectric against a local web service that is started once for the
 * whole class. The tests cover permissions, the gallery, contact buttons, tabs, the weekly
 * feedback popup, push topics and resume. Each test starts a fresh screen with launch(), and
 * settle(), click() and clickInLatestDialog() flush background tasks and main-thread posts before
 * any assertion. setUp resets static state in Constants, Utils and MainActivity and the topic
 * subscriptions, because some tests point Constants at another server or change the default
 * locale.
 */
package com.BraraDex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.BraraDex.R;
import com.BraraDex.Utility.Constants;
import com.BraraDex.Utility.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The home coordinates the stub's answer is expected to carry; the distance test places the
     * guest relative to them.
     */
    private static final double HOME_LATITUDE = 45.4642, HOME_LONGITUDE = 9.19;
    private static WebServiceStub server;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 leaves the choice of port to the stub, and useServer reads back the port it got
        // through port().
        server = new WebServiceStub(0, new File("stubs/webservice"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // failureAnswerKeepsThePagerAsItWas points Constants at another server, so every test
        // points the URLs back at the shared one first.
        useServer(server);
        server.feedback.clear();
        // These static flags outlive a test, so a positive feedback in one test would otherwise
        // change what the next one sees.
        MainActivity.isPositiveFeed = false;
        Utils.isDirecOnTripadvisorClicked = false;
        // Unsubscribing from every topic the tests check makes each isSubscribed assertion depend
        // only on the current test.
        for (String topic : new String[]{"centro", "centro_nearby", "global"}) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    private static void useServer(WebServiceStub stub) {
        Constants.BASE_URL = "http://localhost:" + stub.port() + "/";
        // HOME_VIEW and SEND_FEEDBACK were built from BASE_URL when Constants loaded, so changing
        // BASE_URL alone would not move them.
        Constants.HOME_VIEW = Constants.BASE_URL + "HomeView";
        Constants.SEND_FEEDBACK = Constants.BASE_URL + "SendFeedback";
    }

    /** Starts the home screen as the launcher does, the guest granting every permission. */
    private MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        // buildActivity creates the instance without running onCreate, which gives access to
        // PERMISSIONS before setup starts the screen.
        shadowOf(app).grantPermissions(controller.get().PERMISSIONS);
        controller.setup();
        settle();
        return controller.get();
    }

    /** A launch a week after the first one, when the feedback popup is due. */
    private MainActivity launchWhenFeedbackDue() throws Exception {
        // With firstTime false this counts as a later launch, and a nextDate one second in the
        // past makes the feedback already due.
        app.getSharedPreferences("first_time", Context.MODE_PRIVATE).edit().putBoolean("firstTime", false).commit();
        app.getSharedPreferences("nextDate", Context.MODE_PRIVATE).edit().putLong("nextDate", System.currentTimeMillis() - 1000).commit();
        return launch();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    private static void settle() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task completes,
        // every task queued before it has finished. Tasks started on THREAD_POOL_EXECUTOR, such as
        // the gallery's image loads, are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // If a task is still blocked after 20 seconds, get throws TimeoutException and the test
        // fails.
        done.get(20, TimeUnit.SECONDS);
        // Runs the onPostExecute calls and any other messages those tasks posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity, and each call consumes one recorded
        // intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean feedbackPopupShown() {
        // Any shown dialog that contains the smiley view counts as the feedback popup.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(R.id.iv_smiley) != null);
    }

    private boolean feedbackCancelled() {
        // Only the key's presence counts, not its value: feedbackPopupComesWeeklyUntilCancelled
        // stores false there and still expects no popup.
        return app.getSharedPreferences("cancelNoti", Context.MODE_PRIVATE).contains("iscancelNoti");
    }

    @Test
    public void launchWithPermissionsGrantedSetsTheScreenUp() throws Exception {
        MainActivity activity = launch();
        // The subscription shows that the launch got past the permission step;
        // anyPermissionDeniedClosesTheScreen expects it to be missing.
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("centro"));
        assertTrue(activity.findViewById(R.id.tab_event).hasOnClickListeners());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anyPermissionDeniedClosesTheScreen() {
        // Built without granting permissions, so the screen has to ask for them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        int granted = 0, denied = -1;
        // 0 and -1 are the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so a
        // single denial among the results is enough to close the screen.
        activity.onRequestPermissionsResult(123, activity.PERMISSIONS, new int[]{granted, granted, granted, granted, denied});
        assertEquals("Some Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("centro"));
    }

    @Test
    public void galleryShowsOnePagePerPictureOfTheAnswer() throws Exception {
        ViewPager pager = launch().findViewById(R.id.pager);
        // The stub's answer carries three pictures, and the same answer also fills the phone
        // number and home latitude in Constants.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("+390200000000", Constants.MobileNomainAct);
        assertEquals(HOME_LATITUDE, Double.parseDouble(Constants.HomeLatitude), 0);
    }

    @Test
    public void failureAnswerKeepsThePagerAsItWas() throws Exception {
        File empty = Files.createTempDirectory("resorts").toFile();
        // A resorts.json that holds only {} leaves the stub nothing to answer with, and the screen
        // must treat that as a failure.
        Files.write(new File(empty, "resorts.json").toPath(), "{}".getBytes());
        WebServiceStub knowsNoResort = new WebServiceStub(0, empty);
        useServer(knowsNoResort);
        try {
            ViewPager pager = launch().findViewById(R.id.pager);
            assertNull(pager.getAdapter());
        } finally {
            knowsNoResort.stop();
        }
    }

    @Test
    public void callAndMailUseTheNumberAndAddressOfTheAnswer() throws Exception {
        MainActivity activity = launch();
        Intent call = click(activity.findViewById(R.id.btn_call_mainact));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+390200000000", call.getDataString());
        Intent mail = click(activity.findViewById(R.id.btn_mail_mainact));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart decodes the mailto URI back to the bare address.
        assertEquals("info@centro.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void bookingHelpAndDiscountOpenTheirPages() throws Exception {
        MainActivity activity = launch();
        Intent booking = click(activity.findViewById(R.id.btn_booking_mainact));
        // The lang value is whatever keyboard language the screen stored in Constants.INPUT_TYPE.
        assertEquals("https://centro.example/booking?lang=" + Constants.INPUT_TYPE, booking.getDataString());
        assertEquals(HelpActivity.class.getName(), click(activity.findViewById(R.id.btn_help)).getComponent().getClassName());
        assertEquals(activity.getString(R.string.discount_link), click(activity.findViewById(R.id.iv_dis)).getDataString());
    }

    @Test
    public void eachTabOpensItsScreenAndMovesTheMarker() throws Exception {
        MainActivity activity = launch();
        // Pairs of a tab and its marker view, in click order, and screens lists the activity each
        // tab opens.
        int[][] tabs = {{R.id.tab_event, R.id.view_event}, {R.id.tab_locate, R.id.view_location},
                {R.id.tab_place, R.id.view_place}, {R.id.tab_information, R.id.view_info}};
        Class<?>[] screens = {EventActivity.class, LocateActivity.class, PlaceMainActivity.class, TabInformationActivity.class};
        // The first click is checked against the information marker, and after that each step
        // checks that the previous step's marker went invisible.
        int before = R.id.view_info;
        for (int i = 0; i < tabs.length; i++) {
            Intent opened = click(activity.findViewById(tabs[i][0]));
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(View.VISIBLE, activity.findViewById(tabs[i][1]).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(before).getVisibility());
            before = tabs[i][1];
        }
    }

    @Test
    public void feedbackPopupComesWeeklyUntilCancelled() throws Exception {
        long start = System.currentTimeMillis();
        launch();
        SharedPreferences next = app.getSharedPreferences("nextDate", Context.MODE_PRIVATE);
        // Adding one minute before truncating to whole days allows a stored date slightly short of
        // a week: 7 days minus 5 s becomes 7 days 55 s, which still reads as 7.
        assertEquals(7, TimeUnit.MILLISECONDS.toDays(next.getLong("nextDate", 0) - start + 60000));
        assertFalse(feedbackPopupShown());

        launchWhenFeedbackDue();
        assertTrue(feedbackPopupShown());
        // The due launch set a new date a week from now, and that again reads as 7 days from
        // start.
        assertEquals(7, TimeUnit.MILLISECONDS.toDays(next.getLong("nextDate", 0) - start + 60000));

        ShadowDialog.reset();
        app.getSharedPreferences("cancelNoti", Context.MODE_PRIVATE).edit().putBoolean("iscancelNoti", false).commit();
        launchWhenFeedbackDue();
        assertFalse(feedbackPopupShown());
    }

    @Test
    public void positiveFeedbackTakesTheGuestToTripAdvisor() throws Exception {
        launchWhenFeedbackDue();
        clickInLatestDialog(R.id.iv_smiley);
        // After the smiley, bt_feedback submits right away and starts TabInformationActivity.
        clickInLatestDialog(R.id.bt_feedback);
        Intent information = shadowOf(app).getNextStartedActivity();
        assertEquals(TabInformationActivity.class.getName(), information.getComponent().getClassName());
        assertTrue(feedbackCancelled());

        // The screen is built with the intent the popup sent while
        // Utils.isDirecOnTripadvisorClicked is still set, so its onCreate opens the link resource.
        Robolectric.buildActivity(TabInformationActivity.class, information).setup();
        assertEquals(app.getString(R.string.tripadvisor_link), shadowOf(app).getNextStartedActivity().getDataString());

        // A plain tab click must clear that flag, so a second information screen then opens
        // nothing.
        click(controller.get().findViewById(R.id.tab_information));
        Robolectric.buildActivity(TabInformationActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void writtenFeedbackIsSentTrimmedOnlyWhenNotBlank() throws Exception {
        launchWhenFeedbackDue();
        // After the sad face, bt_feedback shows the text field instead of sending anything.
        clickInLatestDialog(R.id.iv_sad);
        clickInLatestDialog(R.id.bt_feedback);
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.et_feedback);

        // Text made only of spaces is blank once trimmed, so nothing is sent and a toast asks for
        // text.
        text.setText("   ");
        clickInLatestDialog(R.id.bt_feedback);
        settle();
        assertEquals("Please Write Feedback!!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());

        text.setText("  The pool was cold  ");
        clickInLatestDialog(R.id.bt_feedback);
        settle();
        // The stub records each SendFeedback form as a map, and the message arrives trimmed at
        // both ends next to the email and UserName fields.
        assertEquals(Map.of("message", "The pool was cold", "email", "guest@centro.example", "UserName", "centro"),
                server.feedback.get(0));
        Dialog thankYou = ShadowDialog.getLatestDialog();
        assertTrue(thankYou.isShowing());
        assertNull(thankYou.findViewById(R.id.bt_feedback));
        assertTrue(feedbackCancelled());
    }

    @Test
    public void answersComingAfterTheScreenIsGoneDoNotCrashIt() throws Exception {
        launchWhenFeedbackDue();
        clickInLatestDialog(R.id.iv_sad);
        clickInLatestDialog(R.id.bt_feedback);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_feedback)).setText("Noisy room");
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // Holds the serial executor until countDown, so any AsyncTask queued after it cannot
        // finish until both screens are gone.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        clickInLatestDialog(R.id.bt_feedback);
        // the guest turns the phone while sending, then closes the new screen while it loads the home view
        ActivityController<MainActivity> sending = controller;
        // A second screen, as after a rotation, starts its own load queued behind the blocked
        // task.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (ActivityController<MainActivity> screen : List.of(sending, controller)) {
            screen.pause().stop().destroy();
            // as the platform does, the destroyed screen's windows close, its progress dialog's among them
            WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), null, null);
        }
        // Releasing the executor lets the delayed tasks finish, and settle runs their main-thread
        // callbacks against destroyed screens; the test fails if any of them throws.
        slowNetwork.countDown();
        settle();
        assertEquals("Noisy room", server.feedback.get(0).get("message"));
    }

    @Test
    public void topic2FollowsTheDistanceFromHome() throws Exception {
        launch();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Locale locale = Locale.getDefault();
        // the guest moves over minutes; one degree of latitude is about 111.2 km
        for (double km : new double[]{25, 35, 20}) {
            // the last step on a phone that writes decimals with a comma
            Locale.setDefault(km == 20 ? Locale.ITALY : locale);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // km / 111.2 is the latitude step for that distance: 25 km gives about 0.2248°, which
            // Utils.distance maps back to about 25 km.
            location.setLatitude(HOME_LATITUDE + km / 111.2);
            location.setLongitude(HOME_LONGITUDE);
            // The current time and elapsed realtime make each location newer than the previous
            // one, so a tracker that keeps only newer locations accepts it.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Advancing the main looper's clock by two minutes puts each update past a one-minute
            // minimum interval such as GPSTracker requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            shadowOf(locations).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();
            // Within 30 km the guest must be subscribed to the nearby topic, so the 25, 35, 20
            // sequence subscribes, unsubscribes and subscribes again.
            assertEquals(km < 30, FirebaseMessaging.getInstance().isSubscribed("centro_nearby"));
        }
        Locale.setDefault(locale);
    }

    @Test
    public void pushRegistrationAndMessagesReachTheScreen() throws Exception {
        launch();
        // setupService creates the service and runs its onCreate before the test delivers any
        // events to it.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        // Local broadcasts are delivered on the main looper, so it is idled before their effects
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        // The screen is expected to subscribe to "global" once it hears registrationComplete.
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("global"));

        Bundle data = new Bundle();
        data.putString("message", "hello");
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeTakesTheKeyboardLanguageAndClearsNotifications() throws Exception {
        launch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        // Cleared first so that the assertion proves resume wrote the language rather than finding
        // a leftover value.
        Constants.INPUT_TYPE = "";
        controller.pause().resume();
        // The expected value is the device language, which GetKeyBoardLanuage falls back to when
        // no keyboard locale is reported.
        assertEquals(Locale.getDefault().getLanguage(), Constants.INPUT_TYPE);
        // Resume must cancel the notification posted just above.
        assertEquals(0, shadowOf(notifications).size());
    }
}
