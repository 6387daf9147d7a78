package com.BraraDex.activity;

import android.app.Activity;

/** A plain screen; its title is its label in the manifest. */
public class EventActivity extends Activity {
}
