/*
 * Lets the user apply one GPU image filter at a time to a local image file, tune it with a seek
 * bar, and save the result, set it as wallpaper or share it. onCreate decodes the path in the
 * "image" extra into a bitmap shown by a GPUImageView. The seek bar stays disabled and the action
 * buttons hidden until a filter is chosen. applyFilter maps the tapped button's id to a
 * FilterType, and switchFilterTo installs that filter together with a FilterAdjuster that the seek
 * bar drives. The saved flag links these steps: a filter tap or slider move clears it, save sets
 * it after writing the JPEG, and wallpaper and send save first when needed, then reuse outFile.
 */
package com.ixranix.utils.imageeffect;

import static com.ixranix.utils.imageeffect.GPUImageFilterTools.createFilterForType;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.ShareUtils;
import com.ixranix.utils.TourGuideUtils;
import com.ixranix.utils.ViewUtils;
import com.ixranix.utils.imageeffect.GPUImageFilterTools.FilterType;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageEffectActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

  private GPUImageView gpuImageView;
  /**
   * Null until the first filter is chosen; switchFilterTo compares its class with the new filter's
   * class.
   */
  private GPUImageFilter filter;
  private Bitmap bitmap;
  private TourGuideUtils tourGuide;
  /**
   * Rebuilt for each newly installed filter and null before the first one, which is why
   * onProgressChanged checks it.
   */
  private GPUImageFilterTools.FilterAdjuster filterAdjuster;
  private String fileName;
  private String imagePath;
  /**
   * The file last written by save. wallpaper and send read its path, and their buttons only appear
   * after a filter tap has cleared saved, so their first use writes this file.
   */
  private File outFile;
  /**
   * Starts true so that save writes nothing before any edit is made.
   */
  private boolean saved = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onCreate");
    super.onCreate(savedInstanceState);

    // The landscape and portrait layouts must both contain every view id used below.
    if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_LANDSCAPE) {
      setContentView(R.layout.activity_imageeffect_h);
    } else {
      setContentView(R.layout.activity_imageeffect);
    }

    gpuImageView = findViewById(R.id.gpuimage);
    ((SeekBar)findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
    // The slider, label and actions stay unusable until switchFilterTo enables or shows them.
    findViewById(R.id.seekBar).setEnabled(false);
    findViewById(R.id.tFilter).setEnabled(false);
    findViewById(R.id.bSave).setVisibility(View.INVISIBLE);
    findViewById(R.id.bWallpaper).setVisibility(View.INVISIBLE);
    findViewById(R.id.bSend).setVisibility(View.INVISIBLE);

    Intent i = getIntent();

    // Requires the launching intent to carry extras.
    imagePath = i.getExtras().getString("image");
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onCreate: imagePath: " + imagePath);

    if (imagePath == null) {
      Toast.makeText(this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
      this.finish();
    }

    try {
      // decodeFile returns null for an unreadable file. Catching Throwable also catches an
      // OutOfMemoryError from a large image, and in that case the activity also closes with the
      // memory message.
      bitmap = BitmapFactory.decodeFile(this.imagePath);
      
  	  gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
  	  gpuImageView.setImage(bitmap);
      if (bitmap == null) {
        Toast.makeText(this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
  		Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onCreate: src is null");
        this.finish();
      }
    } catch (Throwable e) {
      Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onCreate: exception: " + e.getMessage());
      Crashlytics.logException(e);
      Toast.makeText(this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
      this.finish();
    }

      // A first tooltip, anchored on the hue button, points the user to the filter list.
      tourGuide = new TourGuideUtils(this);
      View anchor = findViewById(R.id.fHue);
      tourGuide.showTooltip(anchor, this.getResources().getString(R.string.frameContentTitleImageEffect), this.getResources().getString(R.string.frameContentDetailImageEffect), Gravity.TOP|Gravity.RIGHT);

    start();
    new ActivityHelper(this);
  }

  /**
   * The filter is replaced only when none is set yet, or when the new one is non-null and of a
   * different class. Example: Sepia then Sepia keeps the current filter, its adjuster and the
   * slider state. Sepia then Hue installs Hue and a new adjuster.
   */
  private void switchFilterTo(final GPUImageFilter filter) {
    if (this.filter == null
        || (filter != null && !this.filter.getClass().equals(filter.getClass()))) {
      this.filter = filter;
      gpuImageView.setFilter(this.filter);
      filterAdjuster = new GPUImageFilterTools.FilterAdjuster(this.filter);
  	Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "switchFilterTo: " + filter.getClass().getSimpleName());
  	findViewById(R.id.bSave).setVisibility(View.VISIBLE);
	  findViewById(R.id.bWallpaper).setVisibility(View.VISIBLE);
	  findViewById(R.id.bSend).setVisibility(View.VISIBLE);

      // The slider and its label are enabled only for filters the adjuster can tune, and only
      // those filters get the slider tooltip.
      findViewById(R.id.seekBar).setEnabled(filterAdjuster.canAdjust());
      findViewById(R.id.tFilter).setEnabled(filterAdjuster.canAdjust());
      if (filterAdjuster.canAdjust()) {
          View anchor = findViewById(R.id.seekBar);
          tourGuide.showTooltip(anchor, this.getResources().getString(R.string.frameContentTitleSeekBar), this.getResources().getString(R.string.frameContentDetailSeekBar), Gravity.TOP);
      }
    }
  }

  /**
   * Takes the tapped button and picks a filter by its id. An id with no match leaves the filter
   * null, which switchFilterTo ignores once a filter is set. The image is re-rendered and marked
   * unsaved even when the filter does not change.
   */
  public void applyFilter(View v) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "applyFilter");
    tourGuide.hideTooltip();
    GPUImageFilter filter = null;
  	
    if (v.getId() == R.id.fHue) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.HUE);
    } else if (v.getId() == R.id.fSepia) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SEPIA);
    } else if (v.getId() == R.id.fGrayscale) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.GRAYSCALE);
    } else if (v.getId() == R.id.fContrast) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.CONTRAST);
    } else if (v.getId() == R.id.fInvert) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.INVERT);
    } else if (v.getId() == R.id.fPixelation) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.PIXELATION);
    } else if (v.getId() == R.id.fSketch) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SKETCH);
    } else if (v.getId() == R.id.fToon) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.TOON);
    } else if (v.getId() == R.id.fSmoothToon) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SMOOTH_TOON);
    } else if (v.getId() == R.id.fGroupedFilters) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.FILTER_GROUP);
    } else if (v.getId() == R.id.fVignette) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.VIGNETTE);
    } else if (v.getId() == R.id.fLookupAmatorka) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.LOOKUP_AMATORKA);
    } else if (v.getId() == R.id.fCGA) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.CGA_COLORSPACE);
    } else if (v.getId() == R.id.fEmboss) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.EMBOSS);
    } else if (v.getId() == R.id.fPosterize) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.POSTERIZE);
    } else if (v.getId() == R.id.fSwirl) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SWIRL);
    } else if (v.getId() == R.id.fKuhawara) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.KUWAHARA);
    } else if (v.getId() == R.id.fSobelEdge) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SOBEL_EDGE_DETECTION);
    } else if (v.getId() == R.id.f3x3) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.THREE_X_THREE_CONVOLUTION);
    } else if (v.getId() == R.id.fLaplacian) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.LAPLACIAN);
    } else if (v.getId() == R.id.fGamma) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.GAMMA);
    } else if (v.getId() == R.id.fBrightness) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.BRIGHTNESS);
    } else if (v.getId() == R.id.fSharpness) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SHARPEN);
    } else if (v.getId() == R.id.fSaturation) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SATURATION);
    } else if (v.getId() == R.id.fExposure) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.EXPOSURE);
    } else if (v.getId() == R.id.fHightlightShadow) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.HIGHLIGHT_SHADOW);
    } else if (v.getId() == R.id.fMonochrome) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.MONOCHROME);
    } else if (v.getId() == R.id.fWhiteBalance) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.WHITE_BALANCE);
    } else if (v.getId() == R.id.fGaussianBlur) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.GAUSSIAN_BLUR);
    } else if (v.getId() == R.id.fBulgeDistortion) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.BULGE_DISTORTION);
    } else if (v.getId() == R.id.fGlassSphere) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.GLASS_SPHERE);
    } else if (v.getId() == R.id.fSphereRefraction) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.SPHERE_REFRACTION);
    } else if (v.getId() == R.id.fFalseColor) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.FALSE_COLOR);
    } else if (v.getId() == R.id.fColorBalance) {
      filter = createFilterForType(ImageEffectActivity.this, FilterType.COLOR_BALANCE);
    } else if (v.getId() == R.id.fLevels) {
      // The levels button uses the LEVELS_FILTER_MIN filter type.
      filter = createFilterForType(ImageEffectActivity.this, FilterType.LEVELS_FILTER_MIN);
    }

    switchFilterTo(filter);
    gpuImageView.requestRender();
    saved = false;
  }
  
  public void imageEffect(View view) {
  }

  public void back(View v) {
    finish();
  }

  /**
   * Does nothing while saved is true. The output file comes from FileUtils in the tRoute folder.
   * The filtered bitmap is written as a JPEG at quality 90, and try-with-resources closes the
   * stream. The media scan broadcast makes the file visible to gallery apps. saved becomes true
   * only after every step succeeds, so on an exception it stays false and wallpaper and send skip
   * their action.
   */
  public void save(View view) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "save");
    if (!saved) {
    try {
      // Recuperar la ruta donde se guarda la imagen
      outFile = FileUtils.getOutputMediaFile(getResources().getString(R.string.tRoute), fileName);
      try (FileOutputStream out = new FileOutputStream(outFile)) {
        gpuImageView.getGPUImage().getBitmapWithFilterApplied().compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
      }
      Uri contentUri = Uri.fromFile(outFile);
      this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
      Toast.makeText(this, this.getResources().getString(R.string.tGuardar), Toast.LENGTH_SHORT).show();
      saved = true;
    } catch (Exception ex) {
      Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "save: exception: " + ex.getMessage());
      Crashlytics.logException(ex);
      Toast.makeText(this, this.getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
    }
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onCreateOptionsMenu");
    getMenuInflater().inflate(R.menu.menu_standard, menu);
    return true;
  }

  @Override protected void onDestroy() {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onDestroy");
    try {
      // Swapping in an empty view detaches the GPUImageView from the window. Any exception is
      // ignored so that onDestroy still reaches super.
      this.setContentView(new View(this));
    } catch (Exception ex) {
      // Ignoramos este Exception
    }
    bitmap = null;
    super.onDestroy();
  }

  public void wallpaper(View view) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "wallpaper");
    if (!saved) {
      save(view);
    }
    // Saves first when needed, then passes the path of that save; a failed save passes nothing.
    if (saved) {
      ImageUtils.alertWallpaper(this, outFile.getPath());
    }
  }

  public void send(View view) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "send");
    if (!saved) {
      save(view);
    }
    // Same order as wallpaper: save when unsaved, then share outFile if that save succeeded.
    if (saved) {
      ShareUtils.send(this, outFile.getPath());
    }
  }

  /**
   * The slider is only enabled when the filter can be adjusted, so the adjuster check covers any
   * call made before a filter exists. Every change re-renders the image and marks it unsaved.
   */
  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onProgressChanged");
    if (filterAdjuster != null) {
      filterAdjuster.adjust(progress);
    }
    gpuImageView.requestRender();
    saved = false;
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    // Dragging the slider means the user has found it, so its tooltip is dismissed.
    tourGuide.hideTooltip();
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override public void onBackPressed() {
    Crashlytics.log(Log.DEBUG, "ImageEffectActivity", "onBackPressed");
    super.onBackPressed();
  }
}
