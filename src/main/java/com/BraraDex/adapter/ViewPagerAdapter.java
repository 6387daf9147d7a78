/*
 * Turns a list of gallery entries into pager pages, one ImageView for each entry. Each page is
 * added to the container empty, and a background task then downloads and decodes its picture and
 * sets it on the main thread. A picture therefore shows up later, or not at all if loading fails.
 * The page view is itself the key object, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.BraraDex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BraraDex.Model.HomeviewModel;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The home gallery: one page per picture, each loaded from its image path off the main thread. */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<HomeviewModel> list;

    public ViewPagerAdapter(Context context, ArrayList<HomeviewModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // THREAD_POOL_EXECUTOR lets several pages load in parallel instead of queueing behind
        // other AsyncTasks on the serial executor.
        new ImageLoader(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list.get(position).getImagepath());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The class is static, so it holds no reference to the adapter, only to the one view it fills.
     */
    private static class ImageLoader extends AsyncTask<String, Void, Bitmap> {

        private final ImageView imageView;

        ImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            try (InputStream in = new URL(paths[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("ViewPagerAdapter", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download leaves the page without a picture rather than clearing one it
            // already had.
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        }
    }
}
