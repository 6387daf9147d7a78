/*
 * Runs the whole app from start to finish and checks nothing. It serves the stubs/webservice files
 * on port 8080, finds the launcher activity in the manifest, grants every permission the package
 * requests, and starts that activity fully. It then polls the home gallery until its pictures have
 * loaded or 20 seconds have passed. Finally it prints the page count, the size of each loaded
 * picture and the text of every button on screen.
 */
package com.BraraDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStub;

/**
 * Starts the app as a guest would here: the web service's stand-in on localhost:8080, and the
 * manifest's launcher activity under Robolectric, the phone's stand-in, the guest granting every
 * permission that it asks for. Prints what the home screen then shows.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        WebServiceStub server = new WebServiceStub(8080, new File("stubs/webservice"));
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The permissions are granted before the activity is built, so any permission check it
        // makes finds them granted.
        shadowOf(app).grantPermissions(permissions);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launcher class by name makes the run follow whichever activity the
        // manifest names; the unchecked cast is what the method-level suppression covers.
        Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(home, launcher).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> pictures = new ArrayList<>();
        // Pictures load on real background threads, so each round sleeps 100 ms and then idles the
        // main looper, which runs the posts that set finished bitmaps.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            pictures.clear();
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable picture = ((ImageView) pager.getChildAt(i)).getDrawable();
                if (picture != null) pictures.add(picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
            }
            // The adapter check matters: with no adapter there are no children, and zero pictures
            // would match zero children at once. The children are only the pages the pager has
            // built, so they can be fewer than the adapter's count.
            if (pager.getAdapter() != null && pictures.size() == pager.getChildCount()) break;
        }
        System.out.println("Home screen of " + activity.getTitle() + ": gallery of "
                + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()) + " pages, pictures loaded " + pictures);
        List<String> buttons = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), buttons);
        System.out.println("Buttons: " + buttons);
        server.stop();
    }

    /**
     * Depth-first walk of the view tree, so buttons come out in layout order, and subclasses of
     * Button count as well.
     */
    private static void collectButtons(View view, List<String> buttons) {
        if (view instanceof Button) buttons.add(((Button) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectButtons(((ViewGroup) view).getChildAt(i), buttons);
        }
    }
}
