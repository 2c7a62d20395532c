/*
 * Lets the user pick a background and reports it back to the caller. The choices are a built-in
 * drawable from a grid, no background, or an image from a content chooser. The choice is put as an
 * extra on the activity's own launching intent, which is then set as the result. Free grid entries
 * return at once; locked entries and the gallery button first show a trial dialog, whose unlock
 * button opens a rate dialog whose click listener finishes the pending action. Static fields carry
 * that pending action and the requested resource between the dialogs. Thumbnails are decoded,
 * scaled to a third of the display's shorter side, and locked ones get a shared lock drawable
 * layered on top.
 */
package com.dorridex.fireworkstouchfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundsActivity extends AppCompatActivity {

    private static final String LB_SECTION_ID = "YOUR_LB_SECTION_ID";
    private static final int AD_GALLERY = 0;
    private static final int AD_IMG = 1;
    /**
     * Keys of the result extras: BG_ID holds a drawable resource id or NO_BG, BG_PATH holds the
     * chosen image's URI string.
     */
    public static final String BG_ID = "BackgroundResourceId";
    public static final String BG_PATH = "BackgroundFilePath";
    /**
     * Sentinel put under BG_ID when the user picks no background.
     */
    public static final int NO_BG = -100;
    private Intent origIntent;
    /**
     * Which action waits for unlock: AD_GALLERY, AD_IMG, or -1 for none; it is read later inside
     * the rate dialog's listener.
     */
    private static int AD_SOURCE = -1;
    /**
     * Resource id of the locked background waiting for unlock, or -1 when none is pending.
     */
    private static int RequestedBg = -1;

    /**
     * Lock overlay, built by the first locked thumbnail and shared by all later ones; it is reset
     * to null whenever a background id is returned, so the next visit builds it again at the
     * current cell size.
     */
    private static Drawable lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgrounds);
        // Cancelled is the default result, so leaving with back reports RESULT_CANCELED along with
        // the unchanged launching intent.
        setResult(AppCompatActivity.RESULT_CANCELED, getIntent());

        Button btnGallery = (Button) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });

        Button btnNoBg = (Button) findViewById(R.id.btnNoBg);
        btnNoBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets the choice as an extra on the same intent object that launched
                // this activity.
                getIntent().putExtra(BG_ID, NO_BG);
                setResult(AppCompatActivity.RESULT_OK, getIntent());
                lock = null;
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridView1);

        final ImageAdapter adapter = new ImageAdapter();

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes both mThumbIds and freePics, so the two arrays must keep
                // the same length and order.
                int resId = adapter.getResourceID(position);
                if (adapter.isFree(position)) {
                    getIntent().putExtra(BG_ID, resId);
                    setResult(AppCompatActivity.RESULT_OK, getIntent());
                    lock = null;
                    finish();
                } else {
                    // Stored before the dialog opens, because the rate dialog's listener reads it
                    // only after the user confirms.
                    RequestedBg = resId;
                    showTrialDialog(AD_IMG);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openGallery() {
        origIntent = new Intent();
        origIntent.setType("image/*");
        origIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1; onActivityResult does not check it and takes any OK result as the picked
        // image.
        startActivityForResult(Intent.createChooser(origIntent, "Select Picture"), 1);
    }

    private void galleryClicked() {
        showTrialDialog(AD_GALLERY);
    }


    private void showTrialDialog(int actionId) {

        // Recorded here so the rate dialog's listener knows whether to open the gallery or return
        // RequestedBg.
        AD_SOURCE = actionId;
        View v = getLayoutInflater().inflate(R.layout.gallery_dialog, null);
        final AlertDialog dlg = TrialDialog.getTrialDialog(this, v);

        final AppCompatActivity instance = this;
        View unlock_btn = v.findViewById(R.id.btnUnlock);
        unlock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View messageView = inflater.inflate(R.layout.rate_five_star_message, null);
                RateDialog.show(instance, messageView, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the gallery, this only opens the chooser; the activity finishes
                        // later in onActivityResult.
                        if (AD_SOURCE == AD_GALLERY)
                            openGallery();
                        else if (AD_SOURCE == AD_IMG) {
                            getIntent().putExtra(BG_ID, RequestedBg);
                            setResult(AppCompatActivity.RESULT_OK, getIntent());
                            lock = null;
                            finish();
                            // Still runs after finish(), since finish() only schedules the close.
                            RequestedBg = -1;
                        }
                        AD_SOURCE = -1;
                    }
                });
                // The trial dialog is dismissed once the rate dialog has been asked to show.
                dlg.dismiss();
            }
        });

        dlg.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK go to super and the activity stays open for another choice.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            String path = null;

            try {
                // Prefers the URI in the returned data and falls back to origIntent's data; if the
                // lookup throws, path stays null and is still returned under BG_PATH.
                if (data != null)
                    path = getRealPathFromURI(data.getData());
                else if (origIntent != null)
                    path = getRealPathFromURI(origIntent.getData());
            } catch (Exception e) {
            }

            getIntent().putExtra(BG_PATH, path);
            setResult(AppCompatActivity.RESULT_OK, getIntent());
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getRealPathFromURI(Uri contentUri) {

        // No file-system lookup happens; the URI comes back as its string form.
        return contentUri.toString();
    }

    private class ImageAdapter extends BaseAdapter {

        /**
         * Array order is the grid's display order.
         */
        private int[] mThumbIds = {
                R.drawable.bg_citysky,
                R.drawable.bg_sunflower,
                R.drawable.bg_grass,
                R.drawable.bg_nightsky,
                R.drawable.bg_manhattan,
                R.drawable.bg_nebula,
                R.drawable.bg_ocean,
                R.drawable.bg_rainbow,
                R.drawable.bg_earth,
                R.drawable.bg_usa,
                R.drawable.bg_argentina,
                R.drawable.bg_australia,
                R.drawable.bg_brazil,
                R.drawable.bg_canada,
                R.drawable.bg_chile,
                R.drawable.bg_china,
                R.drawable.bg_denmark,
                R.drawable.bg_finland,
                R.drawable.bg_france,
                R.drawable.bg_germany,
                R.drawable.bg_india,
                R.drawable.bg_israel,
                R.drawable.bg_italy,
                R.drawable.bg_japan,
                R.drawable.bg_mexico,
                R.drawable.bg_new_zealand,
                R.drawable.bg_norway,
                R.drawable.bg_peru,
                R.drawable.bg_poland,
                R.drawable.bg_portugal,
                R.drawable.bg_russia,
                R.drawable.bg_southafrica,
                R.drawable.bg_spain,
                R.drawable.bg_sweden,
                R.drawable.bg_uk,
                R.drawable.bg_ukraine,};

        // one entry per thumbnail; false marks a locked background
        private boolean[] freePics = {
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,};

        @Override
        public int getCount() {
            // The count comes from mThumbIds, so freePics needs at least this many entries or
            // isFree will throw for the last positions.
            return mThumbIds.length;
        }

        public int getResourceID(int position) {
            return mThumbIds[position];
        }

        /**
         * Example: position 4 (bg_manhattan) gives false, so tapping it opens the trial dialog
         * instead of returning at once.
         */
        public boolean isFree(int position) {
            return freePics[position];
        }

        @Override
        public Object getItem(int position) {
            // The click handler reads the resource through getResourceID, so it does not use these
            // placeholder values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyImageView imageView;
            // Each cell is a square one third of the shorter display side; a 1080 by 1920 display
            // gives 360 px cells.
            int size = (Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()) / 3);

            // A recycled view already has its layout params, scale type and padding, so only its
            // image is replaced below.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new MyImageView(getApplicationContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        size,
                        size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (MyImageView) convertView;
            }

            // The image is rebound every time, so a recycled view shows the current position's
            // picture and lock state.
            imageView.setImageResource(mThumbIds[position], size, isFree(position));
            return imageView;
        }

    }

    private static class MyImageView extends AppCompatImageView {

        public MyImageView(Context context) {
            super(context);
        }

        /**
         * Decodes as RGB_565, which takes half the memory of ARGB_8888 and has no alpha. It then
         * scales to a size-by-size square regardless of aspect ratio, without filtering.
         */
        public void setImageResource(int resId, int size, boolean isFree) {
            Bitmap src;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Reads the drawable resource's raw bytes, which BitmapFactory decodes into a bitmap.
            InputStream is = getResources().openRawResource(resId);
            src = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(src, size, size, false);
            // Frees the full-size source's pixels once the scaled copy exists.
            src.recycle();
            if (!isFree) {// draw the "locked" image over the thumbnail
                Drawable drawables[];
                drawables = new Drawable[2];
                drawables[0] = new BitmapDrawable(getResources(), bitmap);
                // The shared lock is built at the first locked thumbnail's size.
                if (lock == null) initLockImg(size);
                drawables[1] = lock;
                // Layer 1, the lock, is drawn over layer 0, the thumbnail.
                LayerDrawable layer = new LayerDrawable(drawables);
                setImageDrawable(layer);
            } else {
                setImageBitmap(bitmap);
            }
        }

        private void initLockImg(int size) {
            lock = getResources().getDrawable(R.drawable.lock);
            ScaleDrawable s = new ScaleDrawable(lock, 0, size, size);
            lock = s.getDrawable();
        }
    }

}
