/*
 * Loads the image file named by the "image" intent extra into an ImageView and lets the user tap
 * on it to make pixels of the tapped colour transparent. The seek bar sets the tolerance, and the
 * checkbox chooses between clearing only the contiguous region and clearing every matching pixel.
 * Each tap maps the touch point through the inverse of the view's image matrix to a bitmap pixel,
 * pushes a snapshot of the bitmap onto a 20-entry undo list and replaces the bitmap with the
 * result from ImageUtils. The fields bitmap, tolerance, adjacent and undoStack are shared by the
 * touch, seek bar, checkbox and undo handlers. ok writes the current bitmap as a PNG to the
 * EXTRA_OUTPUT Uri and returns that Uri, while cancel returns RESULT_CANCELED.
 */
package com.ixranix.utils.chroma;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.TourGuideUtils;
import com.ixranix.utils.ViewUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChromaActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String EDITOR_SER_KEY = "com.ixranix.utils.chroma.SER_KEY";
    /**
     * Holds snapshots taken before each edit, oldest at index 0 and newest at the end; onTouch
     * keeps at most 20.
     */
    ArrayList<Bitmap> undoStack = new ArrayList<>();
    /**
     * The image being edited. Each tap and each undo replaces it, and ok writes whatever it holds
     * at that moment.
     */
    private Bitmap bitmap;
    /**
     * The destination Uri taken from the MediaStore.EXTRA_OUTPUT extra of the starting intent.
     */
    private Uri outputUri;
    /**
     * Copied from the seek bar progress by onProgressChanged and passed unchanged to the
     * ImageUtils transparency methods.
     */
    private int tolerance;
    /**
     * When true, a tap clears only the region connected to the touched pixel; when false, it
     * clears all matching pixels.
     */
    private boolean adjacent;
    private ImageView imageView;
    private TourGuideUtils tourGuide;

    /**
     * On create method of application
     *
     * @param savedInstanceState last activity instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onCreate");
        // Landscape selects the alternate layout. Both layouts must define
        // every view id looked up below.
        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.activity_chroma_h);
        else setContentView(R.layout.activity_chroma);
        imageView = findViewById(R.id.image_main);
        imageView.setOnTouchListener(this);
        SeekBar seekBar = findViewById(R.id.seekBarTolerance);
        // The listener is registered before setProgress(25), so that call reports to
        // onProgressChanged whenever it changes the progress, and tolerance starts in line with
        // the bar.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(25);
        CheckBox adjacentcb = findViewById(R.id.cbAdjacent);
        // The checkbox and the field are both set to true so that the initial UI and the first tap
        // agree.
        adjacentcb.setChecked(true);
        adjacent = true;

        // The starting intent must carry extras holding an "image" file path and an EXTRA_OUTPUT
        // Uri.
        Bundle extras = getIntent().getExtras();
        String path = extras.getString("image");
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onCreate: imagePath: " + path);

        try {
            // The image is decoded with sampling into the view, and the bitmap is then read back
            // from the view's drawable, so bitmap and the displayed image start out as the same
            // object. Catching Throwable also catches OutOfMemoryError from decoding, which is
            // reported with the memory message.
            ImageUtils.applySampledFileToImageView(new File(path), imageView, true);
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity",
                    "onCreate: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(ChromaActivity.this, getResources().getString(R.string.eMemoria),
                    Toast.LENGTH_SHORT).show();
            cancel(null);
        }

        outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        if (bitmap == null) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onCreate: bitmap is null");
            cancel(null);
        }
        if (outputUri == null) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onCreate: saveUri is null");
            cancel(null);
        }

        // Setup tour guide
        tourGuide = new TourGuideUtils(this);
        start();

        View anchor = adjacentcb;
        // The tooltips are queued in this order, checkbox, tolerance bar and image, and played
        // together at the end.
        tourGuide.addTooltipToSequence(anchor,
                getResources().getString(R.string.helpTitleAdjacent),
                getResources().getString(R.string.helpDetailAdjacent), Gravity.TOP);

        anchor = seekBar;
        tourGuide.addTooltipToSequence(anchor,
                getResources().getString(R.string.helpTitleTolerance),
                getResources().getString(R.string.helpDetailTolerance), Gravity.TOP);

        anchor = imageView;
        tourGuide.addTooltipToSequence(anchor,
                getResources().getString(R.string.helpTitleImage),
                getResources().getString(R.string.helpDetailImage), Gravity.BOTTOM);

        tourGuide.playTooltipSequence(); // Shows the sequence of tooltips introduction
    }

    /**
     * Manages onClick button ok
     * <p/>
     * ok
     *
     * @param v clicked view
     */
    public void ok(View v) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "ok");
        if (bitmap == null) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "ok: bitmap is null");
            Toast.makeText(ChromaActivity.this, getResources().getString(R.string.eMemoria),
                    Toast.LENGTH_SHORT).show();
            cancel(null);
        }

        // The stream is closed, so the whole PNG is written, before the screen finishes.
        try (OutputStream outputStream = getContentResolver().openOutputStream(outputUri)) {
            // PNG keeps the alpha channel that the edits create; the quality argument has no
            // effect for this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
            // When the activity runs inside a parent, the result is set on the parent, the same
            // way cancel does it.
            if (getParent() == null)
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
            else getParent().setResult(RESULT_OK,
                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        } catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "ok: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(ChromaActivity.this, getResources().getString(R.string.eMemoria),
                    Toast.LENGTH_SHORT).show();
            cancel(v);
        }
        finish();
    }

    /**
     * Manages onClick button cancel
     * <p/>
     * cancel
     *
     * @param v clicked view
     */
    public void cancel(View v) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "cancel");
        if (getParent() == null) setResult(RESULT_CANCELED);
        else getParent().setResult(RESULT_CANCELED);
        finish();
    }

    public void cbAdjacent(View v) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "cbAdjacent");
        // Changing the mode affects only later taps, not edits already made.
        adjacent = ((CheckBox) v).isChecked();
    }

    public void undo(View v) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "undo");
        // Restores the newest snapshot and drops it from the list. For example, after three taps
        // the list holds 3 entries, and one undo brings back the image from before the third tap
        // and leaves 2.
        this.bitmap = undoStack.get(undoStack.size() - 1);
        undoStack.remove(undoStack.size() - 1);
        imageView.setImageBitmap(bitmap);
        // When the list is empty the undo button is hidden; onTouch shows it again after the next
        // edit.
        if (undoStack.size() == 0) {
            ImageView bUndo = findViewById(R.id.bUndo);
            bUndo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onDestroy");
        // Replaces the layout with a blank view before the base class is torn down.
        setContentView(new View(this));
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN edits the image, and the method returns true for every action, so a tap
        // followed by moves performs a single edit.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch");
            if (bitmap == null) {
                Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch: bitmap is null");
                Toast.makeText(ChromaActivity.this, getResources().getString(R.string.eMemoria),
                        Toast.LENGTH_SHORT).show();
                cancel(null);
            }

            tourGuide.hideTooltip();
            Matrix inverse = new Matrix();
            // The image matrix maps bitmap pixels to view coordinates, so its inverse maps a touch
            // point back to a pixel. For example, if the matrix scales by 2 and shifts x by 100, a
            // touch at (300, 80) maps to pixel (100, 40).
            this.imageView.getImageMatrix().invert(inverse);

            // Map the touch point from view coordinates to bitmap coordinates
            float[] pointMapped = {motionEvent.getX(), motionEvent.getY()};
            inverse.mapPoints(pointMapped);
            int xImage = Math.round(pointMapped[0]);
            int yImage = Math.round(pointMapped[1]);

            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch: X: " + xImage);
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch: Y: " + yImage);

            // Width and height start at 0, so if the bitmap is missing the bounds check below
            // fails and no edit is made.
            int width = 0;
            int height = 0;
            try {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } catch (NullPointerException e) {
                Crashlytics.log(Log.DEBUG, "ChromaActivity",
                        "makeContiguousTransparent: exception: " + e.getMessage());
                Crashlytics.logException(e);
                cancel(null);
            }

            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch: width: " + width);
            Crashlytics.log(Log.DEBUG, "ChromaActivity", "onTouch: height: " + height);
            // Touches on the part of the view outside the displayed image map to coordinates
            // outside the bitmap and are ignored.
            if (xImage >= 0 && xImage < width && yImage >= 0 && yImage < height) {
                undoStack.add(Bitmap.createBitmap(bitmap));
                // The 21st snapshot pushes out the oldest one, so at most 20 edits can be undone.
                if (undoStack.size() > 20) undoStack.remove(0);
                if (adjacent)
                    bitmap = ImageUtils.makeContiguousTransparent(bitmap, xImage, yImage, tolerance);
                else bitmap = ImageUtils.makeTransparent(bitmap, xImage, yImage, tolerance);
                if (bitmap == null) {
                    Toast.makeText(ChromaActivity.this, getResources().getString(R.string.eMemoria),
                            Toast.LENGTH_SHORT).show();
                    cancel(null);
                }
                // The new bitmap is shown and the undo button is made visible, because the list
                // now holds at least one snapshot.
                this.imageView.setImageBitmap(bitmap);
                ImageView bUndo = findViewById(R.id.bUndo);
                bUndo.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    /**
     * On create options menu in action bar
     *
     * @param menu given menu
     * @return result
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_standard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onProgressChanged: " + progress);
        // Tolerance takes the raw progress value, from 0 up to the seek bar's maximum.
        tolerance = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Crashlytics.log(Log.DEBUG, "ChromaActivity", "onStopTrackingTouch");
    }

}
