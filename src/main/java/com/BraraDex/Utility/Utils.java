/*
 * Static helpers the screens share: a short toast, connectivity and keyboard-language checks, a
 * distance formula, and launchers for view, call, mail and booking intents. Two of them work
 * through static state: OnCallClicked dials whatever number is held in Constants.MobileNomainAct,
 * and isDirecOnTripadvisorClicked is a flag that TabInformationActivity.onCreate reads.
 */
package com.BraraDex.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.BraraDex.R;

import java.util.Locale;

public class Utils {

    /** Set when the positive feedback sends the guest on to the TripAdvisor page. */
    public static boolean isDirecOnTripadvisorClicked = false;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The language of the current keyboard, else the device's, such as "en". */
    public static String GetKeyBoardLanuage(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        // A subtype locale is a string such as "en_US", and only the part before the first
        // underscore is kept, which gives "en"; an empty locale falls through to the device
        // language.
        if (subtype != null && !subtype.getLocale().isEmpty()) {
            return subtype.getLocale().split("_")[0];
        }
        return Locale.getDefault().getLanguage();
    }

    /** The great-circle distance in km between two positions given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with a mean Earth radius of 6371 km. One degree of latitude is 6371 ×
        // π/180 ≈ 111.2 km, so distance(45, 9, 46, 9) returns about 111.2.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void OpenSocialNetworkWithURL(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Calls the resort's number of the home answer. */
    public static void OnCallClicked(Context context) {
        // ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
        // call permission.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.MobileNomainAct)));
    }

    public static void OnEmailClicked(Context context, String emailAddress) {
        // fromParts builds an opaque mailto URI from the raw address, and its scheme-specific part
        // reads back as exactly that address.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null)));
    }

    /** Opens the booking page in the given language. */
    public static void BookingUrl(String language, Context context) {
        // appendQueryParameter encodes the language and adds it after any query the link already
        // has, for example lang=en.
        Uri uri = Uri.parse(context.getString(R.string.booking_link)).buildUpon()
                .appendQueryParameter("lang", language).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
