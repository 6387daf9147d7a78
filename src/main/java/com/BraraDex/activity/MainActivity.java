/*
 * Runs the app's home screen. Startup is gated on five runtime permissions: location, calendar,
 * phone call and phone state. Once they are granted, initAllData binds the views, reads the GPS
 * fix, subscribes to push topics, loads the home image pager from the server, and may show a
 * weekly feedback prompt. The prompt is a chain of static dialogs: feedback, then thanks or sorry,
 * then send feedback, then thank you. They reach the activity through the static context field,
 * which initAllData sets. onResume re-subscribes or unsubscribes a second push topic depending on
 * distance from the server-supplied home coordinates. It also registers one local broadcast
 * receiver for registration and push messages, which onPause unregisters.
 */
package com.BraraDex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.BraraDex.Model.HomeviewModel;
import com.BraraDex.R;
import com.BraraDex.Utility.Constants;
import com.BraraDex.Utility.JSONParser;
import com.BraraDex.Utility.Utils;
import com.BraraDex.adapter.ViewPagerAdapter;
import com.BraraDex.gps.GPSTracker;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {

    /**
     * Filled from the HomeViewAsyncTask response. EmailAddress goes to the mail button handler, so
     * it stays empty until that task succeeds.
     */
    private String mobileno = "", EmailAddress = "";

    private Button btncall, btnmail, btnbooking, tabinformation, tabevent, tablocate, tabplace, btnhelp;
    private GPSTracker gps;
    private ArrayList<HomeviewModel> arhomeviewlist;

    private PagerAdapter adapter;
    private ViewPager viewPager;

    private HomeViewAsyncTask homeViewasyncTask;
    /**
     * Static so the static tab methods can toggle them. SelectTabwhiteView holds the underline of
     * the currently selected tab, and init sets it to the information tab's view.
     */
    private static View SelectTabwhiteView, tabinfowhiteview, tabeventwhiteview, tablocatewhiteview,
            tabplaceswhiteview;
    /**
     * Set in initAllData and read by the static dialogs and FeedbackAsyncTask. It must be assigned
     * before any of them runs.
     */
    public static Context context;
    SharedPreferences sharedpreferences;
    /**
     * Set only by the smiley choice. dispThaksPopup reads it to decide what its feedback button
     * does.
     */
    static boolean isPositiveFeed = false;
    ImageView iv_dis;

    /**
     * Only has to match the case checked in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * The order matters: onRequestPermissionsResult checks grantResults positions 0 to 4 against
     * this array.
     */
    String[] PERMISSIONS =
            {
                    android.Manifest.permission.WRITE_CALENDAR,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.READ_CALENDAR,
                    android.Manifest.permission.READ_PHONE_STATE,
            };

    /**
     * Created in onCreate, registered for two actions in onResume and removed in onPause, so it
     * only receives broadcasts while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Below Marshmallow, permissions are granted at install time, so initialisation starts at
        // once. From Marshmallow up, it waits until every entry in PERMISSIONS is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(PERMISSIONS)) {
                //Do the stuff that requires permission...
                initAllData();
            } else {
                // initAllData is then deferred to onRequestPermissionsResult, which runs only
                // after the user answers the system prompt.
                requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            initAllData();
        }
        // Register the broad cast receiver for FireBase
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One receiver serves both filters, so the action string picks the branch.
                // Registration completing subscribes to the "global" topic; a push shows its
                // "message" extra in a long toast.
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG)
                            .show();
                }
            }
        };
        // Logs whatever id is already stored, or null on a fresh install before registration
        // completes.
        displayFirebaseRegId();
    }

    // Fetches reg id from shared preferences
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("ContentValues", "Firebase reg id: " + regId);
    }

    /**
     * Returns false at the first permission not granted. On older releases it always returns true,
     * since there is nothing to check at runtime.
     */
    public boolean hasPermissions(String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Every one of the five requests must be granted. A single denial takes the else
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    //Initialize All Method
                    initAllData();
                } else {
                    // Closing the activity here means the screen never runs with a partial set of
                    // permissions.
                    Utils.showToast(this, "Some Permission denied");
                    finish();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initAllData() {
        // init must come first: registrelistner and the pager setup in HomeViewAsyncTask use the
        // views it looks up.
        init();
        gps = new GPSTracker(MainActivity.this);
        // Stores the fix in shared Constants only when a location is available; otherwise the
        // previous values stay.
        if (gps.canGetLocation()) {
            Constants.CurrentLatitude = gps.getLatitude();
            Constants.CurrentLongitude = gps.getLongitude();
        }

        ParseRegister();

        // The home data is fetched only when online. Offline, the pager stays empty and
        // EmailAddress stays blank.
        if (Utils.isOnline(MainActivity.this)) {
            homeViewasyncTask = new HomeViewAsyncTask();
            homeViewasyncTask.execute();
        }
        registrelistner();

        // Assigned before dispFeedPopup, which builds its Dialog from this static context.
        context = MainActivity.this;

        // On the very first launch, the first prompt is scheduled seven days ahead, so it does not
        // appear on install day.
        if (isFirstTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            sharedpreferences = getSharedPreferences("nextDate", Context.MODE_PRIVATE);
            Editor editor = sharedpreferences.edit();
            editor.putLong("nextDate", calendar.getTimeInMillis());
            editor.commit();
        }


        // Read back for every launch. A missing value defaults to 0 (the epoch), which always
        // counts as due.
        sharedpreferences = getSharedPreferences("nextDate", Context.MODE_PRIVATE);
        long nextDate = sharedpreferences.getLong("nextDate", 0);

        Calendar calendarNext = Calendar.getInstance();
        calendarNext.setTimeInMillis(nextDate);

        Calendar calendarToday = Calendar.getInstance();

        // Due when now is at or past the stored time. Example: a first launch on day D stores D+7.
        // A launch on D+8 is due, so it stores D+15 and shows the prompt. A launch on D+3 shows
        // nothing.
        if (calendarToday.equals(calendarNext) || calendarToday.after(calendarNext)) {
            SharedPreferences pref_cancel_noti = getSharedPreferences("cancelNoti", Context.MODE_PRIVATE);
            // Only the presence of the key is tested. Once cancelNoti has written it, the weekly
            // prompt never appears again.
            if (!pref_cancel_noti.contains("iscancelNoti")) {

                // The next prompt is counted from today, not from the old due date, so missed
                // weeks are not caught up.
                calendarToday.add(Calendar.DAY_OF_YEAR, 7);
                Editor editor = sharedpreferences.edit();
                editor.putLong("nextDate", calendarToday.getTimeInMillis());
                editor.commit();

                dispFeedPopup();
            }
        }
    }

    /**
     * Builds the first dialog of the chain. Smiley leads to the thanks dialog; sad and cry lead to
     * the sorry dialog; close just dismisses. Requires context to be set.
     */
    public static void dispFeedPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.feed_popup);
        ImageView iv_smiley = (ImageView) dialog.findViewById(R.id.iv_smiley);
        ImageView iv_sad = (ImageView) dialog.findViewById(R.id.iv_sad);
        ImageView iv_cry = (ImageView) dialog.findViewById(R.id.iv_cry);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_smiley.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dispThaksPopup, whose button reads this flag.
                isPositiveFeed = true;
                dialog.dismiss();
                dispThaksPopup();
            }
        });
        iv_sad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dispSorryPopup();
            }
        });
        iv_cry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispSorryPopup();
                dialog.dismiss();
            }
        });
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shown after a positive answer. When isPositiveFeed is true, its button opens the information
     * screen and marks the prompt as finished via cancelNoti; otherwise it leads to the
     * send-feedback dialog.
     */
    private static void dispThaksPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.thank_popup);
        Button bt_feedback = (Button) dialog.findViewById(R.id.bt_feedback);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isPositiveFeed) {
                    OnTabInformationClicked();
                    // Set after OnTabInformationClicked has started the screen. Tapping the
                    // information tab directly clears this flag instead.
                    Utils.isDirecOnTripadvisorClicked = true;
                    cancelNoti();
                } else
                    dispSendFeedPopup();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shown after a negative answer. Its button opens the send-feedback dialog and does not call
     * cancelNoti, so the weekly prompt keeps recurring.
     */
    private static void dispSorryPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sorry_popup);
        Button bt_feedback = (Button) dialog.findViewById(R.id.bt_feedback);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispSendFeedPopup();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Collects free text and hands it to FeedbackAsyncTask. The dialog closes only once non-blank
     * text is entered.
     */
    private static void dispSendFeedPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.send_feed_popup);
        final EditText et_feedback = (EditText) dialog.findViewById(R.id.et_feedback);
        Button bt_feedback = (Button) dialog.findViewById(R.id.bt_feedback);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: the dialog stays open and a toast asks
                // for text.
                if (!et_feedback.getText().toString().trim().isEmpty()) {
                    dialog.dismiss();
                    new FeedbackAsyncTask(et_feedback.getText().toString().trim()).execute();
                } else
                    Toast.makeText(context, "Please Write Feedback!!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Final confirmation. FeedbackAsyncTask shows it only after the server reports success.
     */
    private static void dispThankyouPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.thankyou_popup);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Looks up every view used later. The list is created here so HomeViewAsyncTask can clear and
     * fill it.
     */
    private void init() {
        arhomeviewlist = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabinformation = (Button) findViewById(R.id.tab_information);
        tabevent = (Button) findViewById(R.id.tab_event);
        tablocate = (Button) findViewById(R.id.tab_locate);
        tabplace = (Button) findViewById(R.id.tab_place);

        btncall = (Button) findViewById(R.id.btn_call_mainact);
        btnmail = (Button) findViewById(R.id.btn_mail_mainact);
        btnbooking = (Button) findViewById(R.id.btn_booking_mainact);

        btnhelp = (Button) findViewById(R.id.btn_help);

        tabinfowhiteview = findViewById(R.id.view_info);
        tabeventwhiteview = findViewById(R.id.view_event);
        tablocatewhiteview = findViewById(R.id.view_location);
        tabplaceswhiteview = findViewById(R.id.view_place);

        iv_dis = (ImageView) findViewById(R.id.iv_dis);

        // The information tab starts as selected, so the first tab change hides its underline.
        SelectTabwhiteView = tabinfowhiteview;
    }

    /**
     * Subscribes to the first topic whenever online. Any exception is swallowed so that
     * initialisation carries on.
     */
    private void ParseRegister() {
        try {
            if (Utils.isOnline(this)) {
                FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.Topic1));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every button and the discount image route to onClick, which dispatches on the view id. This
     * must run after init has assigned the fields.
     */
    private void registrelistner() {
        tabinformation.setOnClickListener(this);
        tabevent.setOnClickListener(this);
        tablocate.setOnClickListener(this);
        tabplace.setOnClickListener(this);

        btncall.setOnClickListener(this);
        btnmail.setOnClickListener(this);
        btnbooking.setOnClickListener(this);
        btnhelp.setOnClickListener(this);

        iv_dis.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, so later requests use the current keyboard language.
        Constants.INPUT_TYPE = Utils.GetKeyBoardLanuage(this);

        // This block runs even when initAllData has not yet run, for example while permissions are
        // pending and gps is still null. Any exception here is logged, and the receiver
        // registration below still happens.
        try {
            if (gps.canGetLocation() && gps != null) {
                Constants.CurrentLatitude = gps.getLatitude();
                Constants.CurrentLongitude = gps.getLongitude();
                // Distance from the current fix to the home coordinates that HomeViewAsyncTask
                // stored as strings in Constants.
                double distancekm = Utils.distance(Constants.CurrentLatitude, Constants.CurrentLongitude, Double.parseDouble(Constants.HomeLatitude), Double.parseDouble(Constants.HomeLongitude));
                if (Utils.isOnline(MainActivity.this)) {
                    // US symbols force a '.' decimal separator, so parseDouble can read the
                    // formatted text back in any locale.
                    DecimalFormat df2 = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
                    // The value is rounded to two decimals before comparing. Example: 30.004
                    // formats as "30", which passes and subscribes to the second topic. 30.006
                    // formats as "30.01", which fails and unsubscribes.
                    if (Double.parseDouble(df2.format(distancekm)) <= 30) {
                        FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.Topic2));
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(getResources().getString(R.string.Topic2));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // A single unregister removes the receiver from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                Intent intentHelp = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intentHelp);
                break;
            case R.id.iv_dis:
                Utils.OpenSocialNetworkWithURL(getResources().getString(R.string.discount_link), MainActivity.this);
                break;
            case R.id.btn_call_mainact:
                Utils.OnCallClicked(MainActivity.this);
                break;
            case R.id.btn_mail_mainact:
                Utils.OnEmailClicked(MainActivity.this, EmailAddress);
                break;
            case R.id.btn_booking_mainact:
                // Builds whose package name contains one of the four listed prefixes open the
                // in-app booking screen. All others reset SHOW_TAB and open the booking URL for
                // the current input language.
                if (getPackageName().contains("com.sampleresorta") ||
                        getPackageName().contains("com.sampleresortb") ||
                        getPackageName().contains("com.sampleresortc") ||
                        getPackageName().contains("com.sampleresortd")) {
                    Intent intent = new Intent(this, BookingActivity.class);
                    startActivity(intent);
                } else {
                    Constants.SHOW_TAB = 0;
                    Utils.BookingUrl(Constants.INPUT_TYPE, MainActivity.this);
                }
                break;
            case R.id.tab_information:
                // Cleared on a direct tap, whereas the thanks dialog path sets it to true before
                // opening the same screen.
                Utils.isDirecOnTripadvisorClicked = false;
                OnTabInformationClicked();
                break;
            case R.id.tab_event:
                OnTabEventClicked();
                break;
            case R.id.tab_locate:
                OnTabLocateClicked();
                break;
            case R.id.tab_place:
                OnTabPlacesClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Static so the static thanks dialog can call it. It uses the static context and view fields,
     * so initAllData must have run.
     */
    private static void OnTabInformationClicked() {
        // Hides the previous tab's underline and shows this tab's. Example: with events selected,
        // this call hides the event underline, shows the info underline, and then records info as
        // selected.
        MainActivity.changetabimage(1, SelectTabwhiteView);
        SelectTabwhiteView = tabinfowhiteview;
        context.startActivity(new Intent(context, TabInformationActivity.class));
    }

    private void OnTabEventClicked() {
        MainActivity.changetabimage(2, SelectTabwhiteView);
        SelectTabwhiteView = tabeventwhiteview;
        startActivity(new Intent(this, EventActivity.class));
    }

    private void OnTabLocateClicked() {

        MainActivity.changetabimage(3, SelectTabwhiteView);
        SelectTabwhiteView = tablocatewhiteview;
        startActivity(new Intent(this, LocateActivity.class));
    }

    private void OnTabPlacesClicked() {
        MainActivity.changetabimage(4, SelectTabwhiteView);
        SelectTabwhiteView = tabplaceswhiteview;
        startActivity(new Intent(this, PlaceMainActivity.class));
    }

    /**
     * Loads the home pager content. A blocking progress dialog is shown, the POST runs off the UI
     * thread, and the adapter is attached on the UI thread only when at least one item was parsed.
     */
    private class HomeViewAsyncTask extends AsyncTask<Void, Void, Void> {

        String response = "";
        private ProgressDialog pd;
        /**
         * True only once a Data item has been added, so a success response with an empty array
         * leaves the pager untouched.
         */
        private boolean isavail = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Wait...!");
            // Non-cancelable, so the user waits for the request to finish.
            pd.setCancelable(false);
            pd.show();
        }

        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("UserName", getResources().getString(R.string.USER_NAME)));
            nameValuePairs.add(new BasicNameValuePair("language_type", Constants.INPUT_TYPE));
            nameValuePairs.add(new BasicNameValuePair("Topic1", getResources().getString(R.string.Topic1)));
            nameValuePairs.add(new BasicNameValuePair("Topic2", getResources().getString(R.string.Topic2)));

            Log.d("topic1111", getResources().getString(R.string.Topic1));
            Log.d("topic1111", getResources().getString(R.string.Topic2));

            // A null response skips parsing, which leaves every field and the list as they were.
            response = JSONParser.getJSONFromUrlByPost(Constants.HOME_VIEW, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    // Compared case-insensitively. Any other status leaves the list and Constants
                    // unchanged.
                    if (Status.equalsIgnoreCase("Success")) {
                        // Cleared first so a repeated load replaces the items instead of appending
                        // to them.
                        arhomeviewlist.clear();
                        // Kept as strings. onResume parses them for its distance check, and they
                        // are unset until this succeeds.
                        Constants.HomeLatitude = jsonObject.getString("HomeLatitude");
                        Constants.HomeLongitude = jsonObject.getString("HomeLongitude");
                        mobileno = jsonObject.getString("PhoneNo");
                        Constants.MobileNomainAct = jsonObject.getString("PhoneNo");
                        EmailAddress = jsonObject.getString("EmailAddress");
                        if (EmailAddress.length() > 0) {

                        }
                        // Each element must have all six keys. getString throws on a missing one,
                        // which ends the loop early.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                HomeviewModel homeviewmodel = new HomeviewModel();
                                homeviewmodel.setHomeid(js.getString("HomeID"));
                                homeviewmodel.setUserid(js.getString("UserID"));
                                homeviewmodel.setPhotoname(js.getString("PhotoName"));
                                homeviewmodel.setCreatedate(js.getString("CreatedAt"));
                                homeviewmodel.setDeletedate(js.getString("DeletedAt"));
                                homeviewmodel.setImagepath(js.getString("ImagePath"));
                                arhomeviewlist.add(homeviewmodel);
                                isavail = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure mid-array keeps the items added before it. isavail may already be
                    // true, so a partial list is still shown.
                    Log.e("Error in HomeViewAsyncTask", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A rotation or a close removes the screen's windows, this dialog's among them, and
            // dismissing it then would throw.
            if ((pd.isShowing() && pd != null) && pd.getWindow().getDecorView().isShown()) {
                pd.dismiss();
                // Both checks are needed: the list may hold items while isavail is false only if
                // it was filled elsewhere.
                if ((arhomeviewlist.size() > 0) && isavail) {
                    adapter = new ViewPagerAdapter(MainActivity.this, arhomeviewlist);
                    viewPager.setAdapter(adapter);
                    // The pager opens at the position stored in Constants rather than at the first
                    // page.
                    viewPager.setCurrentItem(Constants.SelectImagePosition);
                }
            }
        }
    }

    /**
     * Static, so it reaches resources and dialogs only through the static context. Sends the
     * trimmed feedback text together with the account name and an address from string resources.
     */
    private static class FeedbackAsyncTask extends AsyncTask<Void, Void, Void> {

        String response = "";
        private ProgressDialog pd;
        /**
         * Stays false on a null response or a parse error, so those cases show nothing after the
         * progress dialog closes.
         */
        Boolean isVal = false;
        String feedback;

        public FeedbackAsyncTask(String feedback) {
            this.feedback = feedback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Wait...!");
            pd.setCancelable(false);
            pd.show();
        }

        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("message", feedback));
            nameValuePairs.add(new BasicNameValuePair("email", context.getResources().getString(R.string.emailid)));
            nameValuePairs.add(new BasicNameValuePair("UserName", context.getResources().getString(R.string.USER_NAME)));

            response = JSONParser.getJSONFromUrlByPost(Constants.SEND_FEEDBACK, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    // Only a success status ends the weekly prompt and shows the thank-you dialog.
                    if (Status.equalsIgnoreCase("Success")) {
                        isVal = true;
                    } else {
                        isVal = false;
                    }
                } catch (Exception e) {
                    Log.e("Error in HomeViewAsyncTask", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A rotation or a close removes the screen's windows, this dialog's among them, and
            // dismissing it then would throw.
            if ((pd.isShowing() && pd != null) && pd.getWindow().getDecorView().isShown()) {
                pd.dismiss();
                // A failed send cancels nothing, so the prompt comes back at its next due date.
                if (isVal) {
                    cancelNoti();
                    dispThankyouPopup();
                }
            }
        }
    }

    /**
     * Dispatches the tab number 1 to 4 to its handler. Any other number changes nothing. viewwhite
     * is the underline of the tab selected before the click.
     */
    private static void changetabimage(int positionselecttab, View viewwhite) {
        if (positionselecttab == 1) {
            OnFirstTab(positionselecttab, viewwhite);
        } else if (positionselecttab == 2) {
            OnSecondTab(positionselecttab, viewwhite);
        } else if (positionselecttab == 3) {
            OnThirdTab(positionselecttab, viewwhite);
        } else if (positionselecttab == 4) {
            OnForthTab(positionselecttab, viewwhite);
        }
    }

    /**
     * Hides the old underline before showing the new one. If the old and new are the same view, it
     * ends up visible.
     */
    private static void OnFirstTab(int positionselecttab, View viewwhite) {
        if (positionselecttab == 1) {
            viewwhite.setVisibility(View.INVISIBLE);
            tabinfowhiteview.setVisibility(View.VISIBLE);
        } else {
            tabeventwhiteview.setVisibility(View.INVISIBLE);
            tablocatewhiteview.setVisibility(View.INVISIBLE);
            tabplaceswhiteview.setVisibility(View.INVISIBLE);
        }
    }

    private static void OnSecondTab(int positionselecttab, View viewwhite) {
        if (positionselecttab == 2) {
            viewwhite.setVisibility(View.INVISIBLE);
            tabeventwhiteview.setVisibility(View.VISIBLE);
        } else {
            tabinfowhiteview.setVisibility(View.INVISIBLE);
            tablocatewhiteview.setVisibility(View.INVISIBLE);
            tabplaceswhiteview.setVisibility(View.INVISIBLE);
        }
    }

    private static void OnThirdTab(int positionselecttab, View viewwhite) {
        if (positionselecttab == 3) {
            viewwhite.setVisibility(View.INVISIBLE);
            tablocatewhiteview.setVisibility(View.VISIBLE);
        } else {
            tabinfowhiteview.setVisibility(View.INVISIBLE);
            tabeventwhiteview.setVisibility(View.INVISIBLE);
            tabplaceswhiteview.setVisibility(View.INVISIBLE);
        }
    }

    private static void OnForthTab(int positionselecttab, View viewwhite) {
        if (positionselecttab == 4) {
            viewwhite.setVisibility(View.INVISIBLE);
            tabplaceswhiteview.setVisibility(View.VISIBLE);
        } else {
            tabinfowhiteview.setVisibility(View.INVISIBLE);
            tabeventwhiteview.setVisibility(View.INVISIBLE);
            tablocatewhiteview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the key that initAllData checks by presence, which permanently stops the weekly
     * feedback prompt.
     */
    private static void cancelNoti() {
        SharedPreferences pref_cancel_noti = context.getSharedPreferences("cancelNoti", Context.MODE_PRIVATE);
        Editor editor = pref_cancel_noti.edit();
        editor.putBoolean("iscancelNoti", true);
        editor.commit();
    }

    /**
     * Caches the first-launch answer for this activity instance. The stored flag is flipped as
     * soon as it is first read.
     */
    private Boolean firstTime = null;
    private SharedPreferences mPreferences;

    /**
     * Returns true only on the first call of the first launch. Later calls in the same instance
     * return the cached value, and later launches read false.
     */
    private boolean isFirstTime() {
        if (firstTime == null) {
            mPreferences = getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTime;
    }
}
