package com.BraraDex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.BraraDex.R;
import com.BraraDex.Utility.Utils;

/** The information screen; opened after a positive feedback, it takes the guest to the TripAdvisor page. */
public class TabInformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isDirecOnTripadvisorClicked) {
            Utils.OpenSocialNetworkWithURL(getResources().getString(R.string.tripadvisor_link), this);
        }
    }
}
