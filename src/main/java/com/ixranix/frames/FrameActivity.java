/*
 * Runs a five-step photo-framing flow: pick a frame, load a photo, add accessories or text, rotate
 * and save, then share. A stateless4j state machine holds the current step, and its entry actions
 * swap the button bars and tooltips. Each button handler first checks the step and the
 * navigationEnabled flag. It then either opens another activity, whose result returns through
 * onActivityResult, or drives the built-in camera through the autofocus, shutter and picture
 * callbacks. Loaded images stack as zoomable layers, and ok3 flattens the framed layout into
 * currentBitmap, which later steps rotate and save. On recreation, onSaveInstanceState writes the
 * step, the file paths and a cached JPEG, and onCreate and start read them back.
 */
package com.ixranix.frames;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SerialBitmap;
import android.widget.Toast;
import android.widget.ZoomableImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.camera.CameraPreview;
import com.ixranix.utils.ApiUtils;
import com.ixranix.utils.CameraUtils;
import com.ixranix.utils.ColorUtils;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.ShareUtils;
import com.ixranix.utils.ThemeUtils;
import com.ixranix.utils.TourGuideUtils;
import com.ixranix.utils.ViewUtils;
import com.ixranix.utils.accessories.AccessoriesActivity;
import com.ixranix.utils.chroma.ChromaActivity;
import com.ixranix.utils.editor.EditorActivity;
import com.ixranix.utils.gallery.Constants;
import com.ixranix.utils.gallery.GalleryActivity;
import com.ixranix.utils.gallery.ImageGridFragment;
import com.ixranix.utils.imageeffect.ImageEffectActivity;
import com.ixranix.utils.images.FotoActivity;
import com.facebook.share.widget.LikeView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity que gestiona el estado Frame o de marcos
 */
@SuppressLint("Registered")
public class FrameActivity extends FotoActivity implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ShutterCallback {
    /**
     * Holds the current EditStep. onCreate builds it through configureStateMachine before any
     * handler can run, and every handler reads it first to decide whether a tap applies to the
     * current step.
     */
    private StateMachine<EditStep, StepEvent> stateMachine;
    /**
     * Open only between initCamera and releaseCamera; null otherwise. photo() calls autoFocus on
     * it inside a try, so a tap with no open camera ends in the catch, which shows a toast and
     * re-enables navigation.
     */
    private Camera camera;
    /**
     * Surface view showing the live camera image. releaseCamera detaches its holder callback and
     * sets it back to null.
     */
    private CameraPreview cameraPreview;
    /**
     * Parent view of cameraPreview. initCamera resizes it to the picture's aspect ratio, and
     * releaseCamera empties it.
     */
    private FrameLayout cameraContainer;
    /**
     * Target file for the external camera app's capture; request code 100 crops it, and it goes
     * into the saved bundle so it survives recreation. accesoryImages, declared on the same line,
     * keeps accessory and text layers in stacking order; undo removes the last one and
     * enableRotate freezes it.
     */
    private File externalPhotoFile;    private ArrayList<ZoomableImageView> accesoryImages = new ArrayList<>();
    /**
     * Photo layers stacked over the frame in Photo mode, in the order they were added. undoGallery
     * removes the last one, and enableAccessories freezes only that last layer.
     */
    private ArrayList<ZoomableImageView> galleryImages = new ArrayList<>();
    /**
     * Camera index passed to CameraUtils.getCameraInstance and isCameraFront. selectCamera sets 2,
     * rotateCamera sets 1, and initCamera forces 0 when CameraUtils.variasCamaras() is false.
     */
    private int selectedCamera = 2;
    /**
     * JPEG written by savePicture. The Share-step actions (imageEffect, wallpaper, send) pass its
     * path on, and onCreate decodes it back into currentBitmap when restoring the Share step.
     */
    private File pictureFile;
    /**
     * Set by the first onAutoFocus call after each photo() so a second callback for the same tap
     * does not take a second picture; photo() resets it to false.
     */
    private boolean autoFocusHandled = false;
    /**
     * Gate against double taps while an action or another activity is pending. Handlers that check
     * it ignore taps while it is false. enableNavigation, called at the end of each entry action,
     * onActivityResult and onResume, sets it back to true.
     */
    private boolean navigationEnabled = true;
    // 1: imagen de galería o cámara externa, 2: cámara interna
    private int sourceMode = 1;
    /**
     * The composed picture shared across steps. preparePictureBitmap builds it, rotateLeft and
     * rotateRight replace it, savePicture and onSaveInstanceState write it out, and onCreate
     * reloads it after recreation.
     */
    private Bitmap currentBitmap;
    /**
     * Cached by getFrameImageLayout and read by initCamera, preparePictureBitmap and
     * onSaveInstanceState. Those methods rely on getFrameImageLayout having run for the current
     * screen, which enableFrame, enablePhoto and initCamera each do.
     */
    private int orientation = ViewUtils.ORIENTATION_PORTRAIT;
    /**
     * Read from the saved bundle only. It is true when onSaveInstanceState managed to write the
     * cached tmpfile, and onCreate and start then show that image again.
     */
    private boolean imageLoaded = false;
    /**
     * Display rotation cached with orientation. onSaveInstanceState turns the cached landscape
     * snapshot by it, and start undoes that turn with the negative of ViewUtils.getRotation.
     */
    private int rotation = 0;

    /**
     * Tooltip helper created at the end of onCreate. Entry actions queue and play tooltips on it,
     * and handlers call hideTooltip before acting.
     */
    TourGuideUtils tourGuide;

    /**
     * Runs on every Reset transition back to Frame, from any other step. The initial Frame screen
     * is drawn by start() calling enableFrame directly, not by this action.
     */
    private Action frameEntryAction = new Action() {
        @Override
        public void doIt() {
            enableFrame();
        }
    };

    /**
     * Runs when ok1 fires FrameReady from Frame, the only way into Photo.
     */
    private Action photoEntryAction = new Action() {
        @Override
        public void doIt() {
            enablePhoto();
        }
    };
  
    /**
     * Runs on PhotoReady, fired either by ok2 or by onPictureTaken after a built-in camera shot.
     */
    private Action accessoriesEntryAction = new Action() {
        @Override
        public void doIt() {
            enableAccessories();
        }
    };

    /**
     * Runs on AccessoriesReady, which ok3 fires only after preparePictureBitmap has flattened the
     * layout into currentBitmap.
     */
    private Action rotateEntryAction = new Action() {
        @Override
        public void doIt() {
             enableRotate();
        }
    };

    /**
     * Runs on RotateReady, which save fires only after savePicture has written pictureFile.
     */
    private Action shareEntryAction = new Action() {
        @Override
        public void doIt() {
            enableShare();
        }
    };

    /**
     * Steps in flow order. The current value is stored in the bundle under "photoStatus" as a
     * Serializable and cast back in onCreate.
     */
    private enum EditStep {
        Frame, Photo, Accessories, Rotate, Share
    }

    /**
     * Each Ready event moves one step forward. Reset returns to Frame from every step except Frame
     * itself.
     */
    private enum StepEvent {
        FrameReady, PhotoReady, AccessoriesReady, RotateReady, Reset
    }

    /**
     * Builds the transition table and starts the machine at the given state without running that
     * state's entry action. An event the current state does not permit makes fire() throw
     * IllegalStateException, which ok1, ok2, ok3, save and start(View) catch. For example, Reset
     * fired while in Frame throws because Frame permits only FrameReady.
     */
    private void configureStateMachine(EditStep state) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "configureFSM");

        StateMachineConfig<EditStep, StepEvent> stateConfig = new StateMachineConfig<>();
        stateConfig.configure(EditStep.Frame)
                .onEntry(frameEntryAction)
                .permit(StepEvent.FrameReady, EditStep.Photo);
        stateConfig.configure(EditStep.Photo)
                .onEntry(photoEntryAction)
                .permit(StepEvent.PhotoReady, EditStep.Accessories)
                .permit(StepEvent.Reset, EditStep.Frame);
        stateConfig.configure(EditStep.Accessories)
                .onEntry(accessoriesEntryAction)
                .permit(StepEvent.AccessoriesReady, EditStep.Rotate)
                .permit(StepEvent.Reset, EditStep.Frame);
        stateConfig.configure(EditStep.Rotate)
                .onEntry(rotateEntryAction)
                .permit(StepEvent.RotateReady, EditStep.Share)
                .permit(StepEvent.Reset, EditStep.Frame);
        stateConfig.configure(EditStep.Share)
                .onEntry(shareEntryAction)
                .permit(StepEvent.Reset, EditStep.Frame);

        // The state passed in is the fresh Frame or the step restored from the bundle; start()
        // then draws the matching screen itself.
        stateMachine = new StateMachine<>(state, stateConfig);
    }

    /**
     * Frame-step screen. It shows the frame bar b0 and hides the others, empties all layers,
     * closes any camera and sizes gallery_layout to the frame. The gallery shortcut appears only
     * if a picture was saved before. It ends by playing the frame tooltips and re-enabling
     * navigation.
     */
    private void enableFrame() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "enableFrame");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Si hay fotos guardadas muestra la opción de galería
        ImageView gallery = findViewById(R.id.bShowGallery);
        // "bImageSaved" is set to true by savePicture, and nothing in this class sets it back to
        // false.
        if ( prefs.getBoolean("bImageSaved", false)) {
            gallery.setVisibility(View.VISIBLE);
            // This tooltip is shown straight away, while the ones below are queued and played in
            // order by playTooltipSequence.
            tourGuide.showTooltip(gallery,
                    getResources().getString(R.string.frameContentTitle3),
                    getResources().getString(R.string.frameContentDetail3),
                    Gravity.TOP | Gravity.RIGHT);
        }
        else {
            gallery.setVisibility(View.INVISIBLE);
        }

        // Si la barra de marcos no está visible se desliza desde la barra visible actualmente
        LinearLayout bFrame = findViewById(R.id.b0);
        // Animates b0 in from whichever bar is showing, checking b1, then b2, then b3, and using
        // b4 if those three are hidden. The directions (RightLeft, DownUp) are the reverse of
        // those used by the forward steps (LeftRight, UpDown).
        if ( bFrame.getVisibility() == View.INVISIBLE) {
            LinearLayout bCurrent = findViewById(R.id.b1);
            if ( bCurrent.getVisibility() == View.INVISIBLE) {
                bCurrent = findViewById(R.id.b2);
                if (bCurrent.getVisibility() == View.INVISIBLE) {
                    bCurrent = findViewById(R.id.b3);
                    if (bCurrent.getVisibility() == View.INVISIBLE) {
                        bCurrent = findViewById(R.id.b4);
                    }
                }
            }

            if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT)
            {
                ViewUtils.changeButtonBar(this, bCurrent, bFrame, ViewUtils.HideDirection.RightLeft);
            }
            else
            {
                ViewUtils.changeButtonBar(this, bCurrent, bFrame, ViewUtils.HideDirection.DownUp);
            }
        }

        // Sets the final visibilities directly, so the end state is the same whichever branch of
        // the animation ran.
        bFrame.setVisibility(View.VISIBLE);
        findViewById(R.id.b1).setVisibility(View.INVISIBLE);
        findViewById(R.id.b2).setVisibility(View.INVISIBLE);
        findViewById(R.id.b3).setVisibility(View.INVISIBLE);
        findViewById(R.id.b4).setVisibility(View.INVISIBLE);
        // Drops every gallery and accessory layer and empties the photo image views, so a new
        // round starts with nothing stacked.
        cleanPreviews();
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);

        // The like button is only touched on API 15 and later. It is shown only in the Share step
        // and hidden again here.
        if (ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            LikeView likeView = findViewById(R.id.likeView);
            likeView.setVisibility(View.INVISIBLE);
        }

        // Does nothing when no camera is open, so a Reset from any step can call it.
        releaseCamera();

        actualizaImagen();

        RelativeLayout galleryLayout = findViewById(R.id.gallery_layout);
        // Refills pEffectiveScreenSize for the current screen just before getFrameImageLayout
        // reads it.
        resetEffectiveScreenSize();
        getEffectiveScreenSize();
        RelativeLayout.LayoutParams rp = getFrameImageLayout();
        galleryLayout.setLayoutParams(rp);
        // The transparentBackground resource flag selects a drawable background for the Frame step
        // only; enablePhoto replaces it with the theme colour.
        if ( getResources().getBoolean(R.bool.transparentBackground) ) {
            galleryLayout.setBackgroundResource(R.drawable.background_transparent);
        }

        // Transparent in the Frame step. frameColor can later give it a picked colour, and
        // enablePhoto replaces it with the theme colour.
        RelativeLayout galleryLayout2 = findViewById(R.id.gallery_layout_2);
        galleryLayout2.setBackgroundColor(Color.TRANSPARENT);

        ImageButton bForward = findViewById(R.id.bForward);
        tourGuide.addTooltipToSequence(
                bForward,
                getResources().getString(R.string.frameContentTitle2),
                getResources().getString(R.string.frameContentDetail2),
                Gravity.TOP);

        ImageButton bOK1 = findViewById(R.id.bOK1);
        tourGuide.addTooltipToSequence(
                bOK1,
                getResources().getString(R.string.frameContentTitle4),
                getResources().getString(R.string.frameContentDetail4),
                Gravity.TOP | Gravity.LEFT);

        // Plays the tooltips added above in the order they were queued.
        tourGuide.playTooltipSequence();

        // Called last so the buttons come back only after the screen is rebuilt; start(View)
        // disables navigation before firing Reset and relies on this.
        enableNavigation();
    }

    /**
     * Photo-step screen, entered from ok1 and also called directly by initCamera and
     * onPictureTaken on failure to restore the controls. It always resets to gallery mode:
     * sourceMode 1, OK shown, shutter and undo hidden. It then sizes and colours both gallery
     * layouts and queues the source tooltips.
     */
    private void enablePhoto() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "enablePhoto");

        LinearLayout bFrame = findViewById(R.id.b0);
        LinearLayout bCurrent = findViewById(R.id.b1);

        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
            // Slides b0 out and b1 in. Portrait slides sideways and landscape vertically, which
            // matches every forward step.
            ViewUtils.changeButtonBar(this, bFrame, bCurrent, ViewUtils.HideDirection.LeftRight);
        }
        else
        {
            ViewUtils.changeButtonBar(this, bFrame, bCurrent, ViewUtils.HideDirection.UpDown);
        }

        findViewById(R.id.b2).setVisibility(View.INVISIBLE);
        findViewById(R.id.b3).setVisibility(View.INVISIBLE);
        findViewById(R.id.b4).setVisibility(View.INVISIBLE);
        findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
        findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
        findViewById(R.id.bUndoGallery).setVisibility(View.GONE);
        findViewById(R.id.bOK2).setVisibility(View.VISIBLE);
        findViewById(R.id.bPhoto).setVisibility(View.GONE);
        // With sourceMode 1, onPause and onResume leave the camera alone until selectCamera sets 2
        // again.
        sourceMode = 1;
        // The toolbar is visible only in the Frame step; every other entry action hides it.
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        RelativeLayout galleryLayout = findViewById(R.id.gallery_layout);
        resetEffectiveScreenSize();
        getEffectiveScreenSize();
        RelativeLayout.LayoutParams rp = getFrameImageLayout();
        galleryLayout.setLayoutParams(rp);
        // Both layouts take the theme's colorPrimaryMedium, which also replaces any colour
        // frameColor set in the Frame step.
        galleryLayout.setBackgroundColor(ColorUtils.fetchColor(this,R.attr.colorPrimaryMedium));

        RelativeLayout galleryLayout2 = findViewById(R.id.gallery_layout_2);
        galleryLayout2.setBackgroundColor(ColorUtils.fetchColor(this,R.attr.colorPrimaryMedium));

        ImageButton bSelectExternalCamera = findViewById(R.id.bSelectExternalCamera);
        tourGuide.addTooltipToSequence(
                bSelectExternalCamera,
                getResources().getString(R.string.frameContentTitle12),
                getResources().getString(R.string.frameContentDetail12),
                Gravity.TOP);

        ImageButton bSelectGallery = findViewById(R.id.bSelectGallery);
        tourGuide.addTooltipToSequence(
                bSelectGallery,
                getResources().getString(R.string.frameContentTitle13),
                getResources().getString(R.string.frameContentDetail13),
                Gravity.TOP);

        ImageButton bOK2 = findViewById(R.id.bOK2);
        tourGuide.addTooltipToSequence(
                bOK2,
                getResources().getString(R.string.frameContentTitle14),
                getResources().getString(R.string.frameContentDetail14),
                Gravity.TOP | Gravity.LEFT);

        tourGuide.playTooltipSequence();

        enableNavigation();
    }

    /**
     * Accessories-step screen, reached by PhotoReady. It hides b0, slides b1 out and b2 in, and
     * freezes the top gallery layer before any accessory is stacked on it. It then queues the
     * accessory, text and OK tooltips.
     */
    private void enableAccessories() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "enableAccessories");

        // b0 is hidden directly because only b1 takes part in the animation.
        findViewById(R.id.b0).setVisibility(View.INVISIBLE);
        LinearLayout bCurrent = findViewById(R.id.b1);
        LinearLayout bAccessories = findViewById(R.id.b2);

        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
            ViewUtils.changeButtonBar(this, bCurrent, bAccessories, ViewUtils.HideDirection.LeftRight);
        }
        else
        {
            ViewUtils.changeButtonBar(this, bCurrent, bAccessories, ViewUtils.HideDirection.UpDown);
        }

        findViewById(R.id.b3).setVisibility(View.INVISIBLE);
        findViewById(R.id.b4).setVisibility(View.INVISIBLE);
        // Only the last gallery layer is frozen; an empty list is skipped, for example when the
        // picture came from the built-in camera into imagenCamera.
        if (galleryImages.size() > 0) {
            galleryImages.get(galleryImages.size() - 1).freeze();
        }
        findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        ImageButton bAccessoriesButton = findViewById(R.id.bAccessories);
        tourGuide.addTooltipToSequence(
                bAccessoriesButton,
                getResources().getString(R.string.frameContentTitle22),
                getResources().getString(R.string.frameContentDetail22),
                Gravity.TOP);

        ImageButton bTextEditor = findViewById(R.id.bTextEditor);
        tourGuide.addTooltipToSequence(
                bTextEditor,
                getResources().getString(R.string.frameContentTitle21),
                getResources().getString(R.string.frameContentDetail21),
                Gravity.TOP);

        ImageButton bOK3 = findViewById(R.id.bOK3);
        tourGuide.addTooltipToSequence(
                bOK3,
                getResources().getString(R.string.frameContentTitle23),
                getResources().getString(R.string.frameContentDetail23),
                Gravity.TOP | Gravity.LEFT);

        tourGuide.playTooltipSequence();

        enableNavigation();
    }

    /**
     * Rotate-step screen, reached by AccessoriesReady after ok3. It hides b0 and b1, slides b2 out
     * and b3 in, freezes the top accessory layer, and queues the rotate and save tooltips.
     */
    private void enableRotate() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "enableRotate");

        findViewById(R.id.b0).setVisibility(View.INVISIBLE);
        findViewById(R.id.b1).setVisibility(View.INVISIBLE);
        LinearLayout bAccessories = findViewById(R.id.b2);
        LinearLayout bRotate = findViewById(R.id.b3);

        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
            ViewUtils.changeButtonBar(this, bAccessories, bRotate, ViewUtils.HideDirection.LeftRight);
        }
        else
        {
            ViewUtils.changeButtonBar(this, bAccessories, bRotate, ViewUtils.HideDirection.UpDown);
        }

        findViewById(R.id.b4).setVisibility(View.INVISIBLE);
        // As in enableAccessories, only the most recently added layer is frozen, and nothing
        // happens when no accessory was added.
        if (accesoryImages.size() > 0) {
            accesoryImages.get(accesoryImages.size() - 1).freeze();
        }
        findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        ImageButton bRotateLeft = findViewById(R.id.bRotateLeft);
        tourGuide.addTooltipToSequence(
                bRotateLeft,
                getResources().getString(R.string.frameContentTitle31),
                getResources().getString(R.string.frameContentDetail31),
                Gravity.TOP);

        ImageButton bRotateRight = findViewById(R.id.bRotateRight);
        tourGuide.addTooltipToSequence(
                bRotateRight,
                getResources().getString(R.string.frameContentTitle32),
                getResources().getString(R.string.frameContentDetail32),
                Gravity.TOP);

        ImageButton bSave = findViewById(R.id.bSave);
        tourGuide.addTooltipToSequence(
                bSave,
                getResources().getString(R.string.frameContentTitle33),
                getResources().getString(R.string.frameContentDetail33),
                Gravity.TOP | Gravity.LEFT);

        tourGuide.playTooltipSequence();

        enableNavigation();
    }

    /**
     * Share-step screen, reached by RotateReady after a successful save. It hides b0 to b2, slides
     * b3 out and b4 in, shows the like button on API 15 and later, and queues the effect, send and
     * publish tooltips.
     */
    private void enableShare() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "enableShare");

        findViewById(R.id.b0).setVisibility(View.INVISIBLE);
        findViewById(R.id.b1).setVisibility(View.INVISIBLE);
        findViewById(R.id.b2).setVisibility(View.INVISIBLE);
        LinearLayout bRotate = findViewById(R.id.b3);
        LinearLayout bShare = findViewById(R.id.b4);

        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
            ViewUtils.changeButtonBar(this, bRotate, bShare, ViewUtils.HideDirection.LeftRight);
        }
        else
        {
            ViewUtils.changeButtonBar(this, bRotate, bShare, ViewUtils.HideDirection.UpDown);
        }

        findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);

        if (ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            LikeView likeView = findViewById(R.id.likeView);
            likeView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.toolbar).setVisibility(View.GONE);

        ImageButton bImageEffect = findViewById(R.id.bImageEffect);
        tourGuide.addTooltipToSequence(
                bImageEffect,
                getResources().getString(R.string.frameContentTitle41),
                getResources().getString(R.string.frameContentDetail41),
                Gravity.TOP);

        ImageButton bSend = findViewById(R.id.bSend);
        tourGuide.addTooltipToSequence(
                bSend,
                getResources().getString(R.string.frameContentTitle43),
                getResources().getString(R.string.frameContentDetail43),
                Gravity.TOP);

        ImageButton bFacebook = findViewById(R.id.bFacebook);
        tourGuide.addTooltipToSequence(
                bFacebook,
                getResources().getString(R.string.frameContentTitle44),
                getResources().getString(R.string.frameContentDetail44),
                Gravity.TOP | Gravity.LEFT);

        tourGuide.playTooltipSequence();

        enableNavigation();
    }

    /**
     * Returns layout params that fit the current frame drawable into pEffectiveScreenSize at the
     * drawable's aspect ratio. Only the drawable's bounds are read, never its pixels. It also
     * refreshes the orientation and rotation fields, which other methods read later.
     */
    private RelativeLayout.LayoutParams getFrameImageLayout() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "getFrameImageLayout");

        int width;
        int height;

        // Obtiene cuál es el tamaño que debe tener imagen de los marcos
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The frame drawable is looked up by name: the prefijo_foto string followed by
        // getCuentaImagen(). preparePictureBitmap and onPictureTaken find it the same way.
        String nombre = getResources().getString(R.string.prefijo_foto) + getCuentaImagen();
        int id = getResources().getIdentifier(nombre, "drawable", getPackageName());
        BitmapFactory.decodeResource(getResources(), id, options);

        // Side effect: these fields are read later by initCamera, preparePictureBitmap and
        // onSaveInstanceState.
        orientation = ViewUtils.getOrientation(FrameActivity.this);
        rotation = ViewUtils.getRotation(FrameActivity.this);

        // Si tenemos la cámara en modo rotado intercambia height y width
        if (orientation == ViewUtils.ORIENTATION_LANDSCAPE) {
            height = options.outHeight;
            width = options.outWidth;
        } else {
            height = options.outWidth;
            width = options.outHeight;
        }

        // Calcula el tamaño del layout para que el marco mantenga su aspect ratio
        if ((float) pEffectiveScreenSize.y / width > (float) pEffectiveScreenSize.x / height) {
            // Se ajusta el ancho a la pantalla y se recalcula la altura, dejando si fuera necesario parte de la pantalla vacía por abajo y por arriba
            height = (width * pEffectiveScreenSize.x) / height;
            // Screen width is the tighter limit here, so the layout spans it fully and the height
            // follows the ratio.
            width = pEffectiveScreenSize.x;
        } else {
            // Se ajusta la altura a la pantalla y se recalcula el ancho, dejando si fuera necesario parte de la pantalla vacía por la izquierta y por la derecha
            width = (height * pEffectiveScreenSize.y) / width;
            // Else-branch example: a 1200×800 frame in landscape keeps height 800 and width 1200.
            // On a 1920×1080 screen, 1080/1200 = 0.9 is not greater than 1920/800 = 2.4, so the
            // width becomes 800·1080/1200 = 720 and the height becomes 1080.
            height = pEffectiveScreenSize.y;
        }

        // Worked example: frame bounds 800×1200 in portrait give width 1200 and height 800.
        // On an effective screen of 1080×1920, 1920/1200 = 1.6 is greater than 1080/800 = 1.35, so
        // the height becomes 1200·1080/800 = 1620 and the width becomes 1080. The result is a
        // layout of 1080×1620. Integer division truncates any remainder.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, height);
        // The same params are applied to gallery_layout by both enableFrame and enablePhoto, and
        // initCamera reads their width and height for its size choice.
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "getFrameImageLayout: width: " + width);
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "getFrameImageLayout: height: " + height);

        return rp;
    }

    /**
     * Screen setup hook. It may first open the tutorial, then calls super.start() and redraws the
     * screen for the current step. The enable methods are called directly because building the
     * state machine runs no entry action. When a restored image exists it is put back into the
     * right image view. It then sets up the like button, the about and tutorial entries, and the
     * drawer.
     */
    @Override
    protected void start() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start");

        // Tutorial si está habilitado y la versión de Android lo soporta
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The tutorial opens on every run until something clears "tutorialEnabled", which defaults
        // to true; it also needs API 11.
        if ( prefs.getBoolean("tutorialEnabled", true) &&
             ApiUtils.isCompatWith(Build.VERSION_CODES.HONEYCOMB)) {

            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }

        super.start();

        // Each branch logs the step as an "AppInit" analytics event, then draws that step's
        // screen.
        if ( stateMachine.getState() == EditStep.Frame ) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start: State.Frame");

            Answers.getInstance().logCustom(new CustomEvent("AppInit")
                    .putCustomAttribute("State", "Frame"));

            enableFrame();
        }
        else if ( stateMachine.getState() == EditStep.Photo ) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start: State.Photo");

            Answers.getInstance().logCustom(new CustomEvent("AppInit")
                    .putCustomAttribute("State", "Photo"));

            enablePhoto();

            if ( imageLoaded ) {
                // The restored Photo snapshot goes into the plain imagenGalleries view, not into a
                // zoomable layer, so galleryImages stays empty and undoGallery has nothing to
                // remove.
                ImageView iv = findViewById(R.id.imagenGalleries);
                ImageUtils.freeImageView(iv);

                if (ViewUtils.getOrientation(FrameActivity.this) == ViewUtils.ORIENTATION_LANDSCAPE) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-ViewUtils.getRotation(FrameActivity.this));
                    // currentBitmap itself is replaced by the turned copy, undoing the turn
                    // onSaveInstanceState applied to the landscape file.
                    currentBitmap = Bitmap.createBitmap(currentBitmap,0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                }

                iv.setImageBitmap(currentBitmap);
            }
        }
        else if ( stateMachine.getState() == EditStep.Accessories ) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start: State.Accessories");

            Answers.getInstance().logCustom(new CustomEvent("AppInit")
                    .putCustomAttribute("State", "Accessories"));

            enableAccessories();

            if ( imageLoaded ) {
                // Accessories restore: imagen gets the transparent placeholder and the flattened
                // snapshot goes into imagenAccesories. It is a single view, so the accessories
                // from before recreation cannot be undone one by one.
                ImageView iv = findViewById(R.id.imagen);
                ImageUtils.freeImageView(iv);
                iv.setImageResource(R.drawable.custom_background_transparent);
                iv = findViewById(R.id.imagenAccesories);
                ImageUtils.freeImageView(iv);
                iv.setImageBitmap(currentBitmap);
            }
        }
        else if ( stateMachine.getState() == EditStep.Rotate) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start: State.Rotate");

            Answers.getInstance().logCustom(new CustomEvent("AppInit")
                    .putCustomAttribute("State", "Rotate"));

            enableRotate();

            if ( imageLoaded ) {
                // Rotate restore uses the same views as Accessories. rotateLeft and rotateRight
                // later draw into imagen, and their cleanPreviews call empties imagenAccesories.
                ImageView iv = findViewById(R.id.imagen);
                ImageUtils.freeImageView(iv);
                iv.setImageResource(R.drawable.custom_background_transparent);
                iv = findViewById(R.id.imagenAccesories);
                ImageUtils.freeImageView(iv);
                iv.setImageBitmap(currentBitmap);
            }
        }
        else if ( stateMachine.getState() == EditStep.Share) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start: State.Share");

            Answers.getInstance().logCustom(new CustomEvent("AppInit")
                    .putCustomAttribute("State", "Share"));

            enableShare();

            // Share restores without checking imageLoaded, because onCreate decoded currentBitmap
            // from pictureFile for this step.
            ImageView iv = findViewById(R.id.imagen);
            ImageUtils.freeImageView(iv);
            iv.setImageResource(R.drawable.custom_background_transparent);
            iv = findViewById(R.id.imagenAccesories);
            ImageUtils.freeImageView(iv);
            iv.setImageBitmap(currentBitmap);
        }

        if (ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            LikeView likeView = findViewById(R.id.likeView);
            // Points the like button at the page id held in the tFacebook string resource.
            likeView.setObjectIdAndType(getResources().getString(R.string.tFacebook),
                    LikeView.ObjectType.PAGE);
        }

        getNavDrawerExt().setAboutActivity(AboutActivity.class);
        getMenuOpciones().setAboutActivity(AboutActivity.class);
        getMenuOpciones().setTutorialActivity(TutorialActivity.class);

        // Quita la opción 6 del NavigationDrawer
        getNavDrawerExt().getDrawer().removeItem(6L);
    }

    /**
     * On a fresh start the machine begins at Frame. On recreation it restores the step, both file
     * paths and imageLoaded, then decodes currentBitmap. The cached tmpfile is used for Photo,
     * Accessories and Rotate when imageLoaded is true, and pictureFile for Share. The state
     * machine must exist before start() or any handler reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onCreate");

        super.onCreate(savedInstanceState);

        if ( savedInstanceState == null) {
            configureStateMachine(EditStep.Frame);
        }
        else {
            // The key and type match what onSaveInstanceState stores.
            configureStateMachine((EditStep) savedInstanceState.getSerializable("photoStatus"));

            externalPhotoFile = (File) savedInstanceState.getSerializable("externalPhotoFile");
            pictureFile = (File) savedInstanceState.getSerializable("pictureFile");
            imageLoaded = savedInstanceState.getBoolean("imageLoaded");

            if ( stateMachine.getState() == EditStep.Photo ||
                 stateMachine.getState() == EditStep.Accessories ||
                 stateMachine.getState() == EditStep.Rotate) {
                if ( imageLoaded ) {
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onCreate: loading Image");
                    File tmp = new File(getCacheDir(),"tmpfile");
                    // tmpfile is the JPEG that onSaveInstanceState wrote to the cache directory.
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded.
                    currentBitmap = BitmapFactory.decodeFile(tmp.getPath());
                }
            }
            else if ( stateMachine.getState() == EditStep.Share) {
                // The Share step reloads the saved output itself, since onSaveInstanceState writes
                // no tmpfile for Share.
                currentBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
            }
        }

        enableInterstitialAd();

        // Created after the state machine. Nothing here fires an event, so no entry action runs
        // before tourGuide exists.
        tourGuide = new TourGuideUtils(this);
    }

    /**
     * Muestra la galería de fotos
     *
     * @param view no usado
     */
    public void showGallery(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "showGallery");

        if ( !stateMachine.isInState(EditStep.Frame)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "showGallery: estado incorrecto");
        }
        else {
            tourGuide.hideTooltip();
            Answers.getInstance().logCustom(new CustomEvent("Show Gallery"));
            // Started without a result, so nothing here reacts when the gallery closes.
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra(Constants.Extra.FRAGMENT_INDEX, ImageGridFragment.INDEX);
            startActivity(intent);
        }
    }

    /**
     * Procesa el OK del botón de selección de imagen
     *
     * @param view no usado
     */
    public void ok1(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok1");

        if ( !stateMachine.isInState(EditStep.Frame)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok1: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            try {
                // Frame permits FrameReady, so the catch only logs if the machine refuses the
                // event.
                stateMachine.fire(StepEvent.FrameReady);
            }
            catch (IllegalStateException e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok1: exception: " + e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Activa la cámara interna
     *
     * @param view no usado
     */
    public void selectCamera(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectCamera");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectCamera: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            // The first tap without permission only requests it; buttons are re-enabled so the
            // user can still pick another source.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
                enableNavigation();
            }
            else {
                // sourceMode 2 makes onPause close and onResume reopen the camera while this
                // source is active.
                sourceMode = 2;
                Answers.getInstance().logCustom(new CustomEvent("Load Image")
                        .putCustomAttribute("Source", "Internal Camera"));
                disableNavigation();
                findViewById(R.id.bOK2).setVisibility(View.GONE);
                findViewById(R.id.bPhoto).setVisibility(View.VISIBLE);
                // The rotate button replaces the select button only when
                // CameraUtils.variasCamaras() reports more than one camera.
                if (CameraUtils.variasCamaras()) {
                    findViewById(R.id.bSelectCamera).setVisibility(View.GONE);
                    findViewById(R.id.bRotateCamera).setVisibility(View.VISIBLE);
                }
                // Clears gallery layers loaded earlier in this step, so a camera shot never mixes
                // with them.
                cleanPreviews();
                findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
                selectedCamera = 2;
                // Any camera already open is closed first, so a second tap does not hold two.
                releaseCamera();
                initCamera();

                enableNavigation();
            }
        }
    }

    /**
     * Rota la cámara
     *
     * @param view no usado
     */
    public void rotateCamera(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateCamera");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateCamera: estado incorrecto");
        }
        else if (navigationEnabled) {
            disableNavigation();
            findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
            selectedCamera = 1;
            releaseCamera();
            initCamera();
            enableNavigation();
        }
    }

    /**
     * Muestra la galería de imágenes para seleccionar una.
     *
     * @param view no usado
     */
    public void selectGallery(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectGallery");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectGallery: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            Answers.getInstance().logCustom(new CustomEvent("Load Image")
                    .putCustomAttribute("Source", "Gallery"));
            disableNavigation();
            findViewById(R.id.bOK2).setVisibility(View.VISIBLE);
            findViewById(R.id.bPhoto).setVisibility(View.GONE);
            findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
            sourceMode = 1;
            releaseCamera();
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 101);
        }
    }

    /**
     * Muestra el selector de cámara externa para captura una imagen.
     *
     * @param view no usado
     */
    public void selectExternalCamera(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectExternalCamera");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectGallery: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 3 asks for both permissions at once. The result handler needs both
                // grants.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        3);
                enableNavigation();
            }
            else {
                Answers.getInstance().logCustom(new CustomEvent("Load Image")
                        .putCustomAttribute("Source", "External Camera"));
                disableNavigation();
                findViewById(R.id.bOK2).setVisibility(View.VISIBLE);
                findViewById(R.id.bPhoto).setVisibility(View.GONE);
                findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
                findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
                sourceMode = 1;
                releaseCamera();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The file must exist before the intent is built because its Uri becomes
                    // EXTRA_OUTPUT. It is kept in a field, and in the bundle, so request code 100
                    // can find it after the other app returns.
                    externalPhotoFile = FileUtils.getOutputMediaFile("Original", null);
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectExternalCamera: externalPhotoFile: "+ externalPhotoFile.getPath());
                }
                catch (Exception e) {
                    // No output file means no capture: toast, re-enable navigation, remove
                    // whatever file is referenced, and return before starting the intent.
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectExternalCamera: exception: "+  e.getMessage());
                    Crashlytics.logException(e);
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eSDCard), Toast.LENGTH_SHORT).show();
                    enableNavigation();
                    try {
                        if (externalPhotoFile != null) {
                            externalPhotoFile.delete();
                        }
                    }
                    catch (Throwable t) {
                    }
                    return;
                }
                try {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getSharedUri(this, externalPhotoFile));
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(captureIntent, 100);
                }
                catch(Exception e) {
                    // Reached when no app takes the capture intent or the Uri cannot be built; the
                    // output file is deleted and the buttons return.
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "selectExternalCamera: exception: "+  e.getMessage());
                    Crashlytics.logException(e);
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eExtCamara), Toast.LENGTH_SHORT).show();
                    enableNavigation();
                    try {
                        if (externalPhotoFile != null) {
                            externalPhotoFile.delete();
                        }
                    }
                    catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Toma la instantánea de la cámara
     *
     * @param view no usado
     */
    public void photo(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "photo");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "photo: estado incorrecto");
        }
        else if (navigationEnabled) {
            disableNavigation();
            autoFocusHandled = false;

            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "photo: exception" + e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2), Toast.LENGTH_SHORT).show();
                Answers.getInstance().logCustom(new CustomEvent("Take photo")
                        .putCustomAttribute("Result", "Init error"));
                enableNavigation();
            }
        }
    }

    /**
     * Hands the cropped image's file path to ChromaActivity together with a file Uri for its
     * output in the cache directory. Request code 300 reads the "output" extra back from the
     * result.
     */
    private void applyChroma(Uri dataUri) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "applyChroma");

        Intent intent = new Intent(this, ChromaActivity.class);
        intent.putExtra("image", dataUri.getPath());
        intent.putExtra("output", Uri.fromFile(new File(getCacheDir(), "chroma")));
        startActivityForResult(intent, 300);
    }

    /**
     * Decodes the image at the Uri in two passes. The first reads only the bounds, and the second
     * decodes with a power-of-two inSampleSize in RGB_565, which uses 2 bytes per pixel. The
     * stream is opened twice because the bounds pass consumes it; try-with-resources closes each
     * one.
     */
    private Bitmap decodeScaledBitmap(Uri dataUri) throws Exception, OutOfMemoryError {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "decodeUri");

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = getContentResolver().openInputStream(dataUri)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }

        int width = bounds.outWidth;
        int height = bounds.outHeight;

        getEffectiveScreenSize();
        int scale = 1;
        // Halves while half the size would still exceed the screen on either axis. Example: a
        // 4000×3000 image on a 1080×1920 screen gives 2000 > 1080, so it halves to 2000×1500 with
        // scale 2. Then 1000 and 750 fit, so it stops at 2.
        while (width/2 > pEffectiveScreenSize.x || height/2 > pEffectiveScreenSize.y) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "decodeUri: scale: "+ scale);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        try (InputStream stream = getContentResolver().openInputStream(dataUri)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /**
     * Procesa el resultado de las distintas activity.
     *
     * @param requestCode código con el que se lanzó
     * @param resultCode resultado global del procesado
     * @param imageReturnedIntent intent con los datos de salida de la activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult");

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if ( resultCode == RESULT_OK ) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: RESULT_OK");
            switch (requestCode) {
                case 101:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: SELECT_GALLERY");
                    try {
                        // The picker's Uri is cropped into a fixed "cropped" file in the cache, at
                        // most 4000×4000; each crop overwrites the last. The cropper returns with
                        // Crop.REQUEST_CROP.
                        Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        Crop.of(imageReturnedIntent.getData(), dest).withMaxSize(4000, 4000).start(this);
                    } catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 100:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: SELECT_PHOTO");
                    try {
                        Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        // Same crop as the picker branch, but the source is the file the external
                        // camera wrote.
                        Crop.of(Uri.fromFile(externalPhotoFile), dest).withMaxSize(4000, 4000)
                                .start(this);
                    } catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Crop.REQUEST_CROP:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: REQUEST_CROP");
                    try {
                        // The bChroma resource flag chooses between the chroma pass, which returns
                        // through request code 300, and adding the crop straight away as a gallery
                        // layer.
                        if ( getResources().getBoolean(R.bool.bChroma) ) {
                            applyChroma(Crop.getOutput(imageReturnedIntent));
                        }
                        else {
                            loadGalleryImage(decodeScaledBitmap(Crop.getOutput(imageReturnedIntent)));
                        }
                    } catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Crop.REQUEST_PICK:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: REQUEST_PICK");
                    Uri pickDest = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    // Crops into the same cache file as the other branches, but caps the size at
                    // 1000×1000 instead of 4000×4000.
                    Crop.of(imageReturnedIntent.getData(), pickDest).withMaxSize(1000, 1000).start(this);
                    break;
                case 300:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: APPLY_CHROMA");
                    try {
                        Uri output = imageReturnedIntent.getParcelableExtra("output");
                        // Reads the chroma result at full size; unlike decodeScaledBitmap, no
                        // sampling is applied here.
                        Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), output);
                        loadGalleryImage(bm);
                    }
                    catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 200:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: INSERT_TEXT");
                    try {
                        // The text editor returns its rendered text as a SerialBitmap under
                        // EditorActivity.EDITOR_SER_KEY; it becomes an accessory layer at initial
                        // zoom 1.
                        Bitmap bm = ((SerialBitmap)imageReturnedIntent.getSerializableExtra(EditorActivity.EDITOR_SER_KEY)).bitmap;
                        loadAccessoryImage(bm,1);
                    }
                    catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 201:
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: INSERT_ACCESSORY");
                    try {
                        // The accessory chooser returns a drawable resource id, or 0 when the
                        // extra is missing. The drawable is decoded through ImageUtils with a
                        // 256×256 request and added at a quarter of its zoom.
                        int i = imageReturnedIntent.getIntExtra(AccessoriesActivity.EDITOR_SER_KEY, 0);
                        Bitmap bm = ImageUtils.decodeSampledBitmapFromResource(getResources(), i, 256, 256);
                        loadAccessoryImage(bm,0.25f);
                    }
                    catch (Throwable e) {
                        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onActivityResult: exception: " + e.getMessage());
                        Crashlytics.logException(e);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        enableNavigation();
    }

    /**
     * Opens the camera chosen by selectedCamera for the current display rotation and sets auto
     * focus and auto flash where supported. It picks a picture size for the frame layout and
     * shrinks the preview container to that picture's aspect ratio within the screen. It then
     * picks a preview size and attaches a new CameraPreview. On any failure it closes the camera
     * and falls back to the gallery-mode Photo screen.
     */
    private void initCamera() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "initCamera");

        if ( !CameraUtils.variasCamaras()) {
            selectedCamera = 0;//Necesario si no hay múltiples cámaras
        }

        // Display rotation as one of the Surface.ROTATION_* constants, passed to
        // CameraUtils.getCameraInstance.
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "initCamera: Rotation: "+  displayRotation);
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "initCamera: selectedCamera: "+  selectedCamera);

        try {
            camera = CameraUtils.getCameraInstance(selectedCamera, displayRotation);
            Camera.Parameters parameters = camera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }

            // Besides giving the target size, this call refreshes orientation and
            // pEffectiveScreenSize, which the ratio code below reads.
            RelativeLayout.LayoutParams rp = getFrameImageLayout();

            Camera.Size size;
            if ( ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT ) {
                // In portrait the layout's height and width are passed in swapped order
                // compared with landscape.
                size = CameraUtils.getBestPictureSize(rp.height, rp.width, parameters);
            }
            else {
                size = CameraUtils.getBestPictureSize(rp.width, rp.height, parameters);
            }
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }
            else {
                // When no better size is found, the camera's current picture size is still used
                // for the container ratios below.
                size = parameters.getPictureSize();
            }

            float ratioX;
            float ratioY;
            // Worked example: an effective screen of 1080×1920 in portrait with a 1600×1200
            // picture size gives ratioX = 1080/1200 = 0.9 and ratioY = 1920/1600 = 1.2.
            if ( orientation == ViewUtils.ORIENTATION_PORTRAIT ) {
                ratioX = (float) pEffectiveScreenSize.x / size.height;
                ratioY = (float) pEffectiveScreenSize.y / size.width;
            }
            else {
                ratioX = (float) pEffectiveScreenSize.x / size.width;
                ratioY = (float) pEffectiveScreenSize.y / size.height;
            }
            // Continuing the example above: min(0.9, 1.2) = 0.9, so the width stays 1080·0.9/0.9 =
            // 1080 and the height becomes 1920·0.9/1.2 = 1440. That gives a 1080×1440 container
            // with the picture's 3:4 shape.
            int newWidth = (int) (pEffectiveScreenSize.x * Math.min(ratioX, ratioY) / ratioX);
            int newHeight = (int) (pEffectiveScreenSize.y * Math.min(ratioX, ratioY) / ratioY);

            cameraContainer = findViewById(R.id.camera_preview);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(newWidth, newHeight);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            cameraContainer.setLayoutParams(p);

            // The preview size is looked up with the same portrait swap as the picture size.
            if ( ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT ) {
                size = CameraUtils.getBestPreviewSize(newHeight, newWidth, parameters);
            }
            else {
                size = CameraUtils.getBestPreviewSize(newWidth, newHeight, parameters);
            }
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }

            try {
                // Para evitar posibles excepciones de incompatibilidad con algún parámetro
                camera.setParameters(parameters);
            } catch (Exception e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "initCamera: exception: " + e.getMessage());
                Crashlytics.logException(e);
            }

            // The preview is added as the only child of the container; releaseCamera removes it
            // again.
            cameraPreview = new CameraPreview(this, camera);
            cameraContainer.addView(cameraPreview);
        }
        catch (Exception e) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "initCamera: exception: " + e.getMessage());
            Crashlytics.logException(e);

            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara), Toast.LENGTH_SHORT).show();

            // Closes whatever was opened before the failure. enablePhoto then sets sourceMode back
            // to 1, so onResume does not retry the camera.
            releaseCamera();
            enablePhoto();
        }
    }

    /**
     * Toma la instantánea después de forzar el foco  en la cámara
     *
     * @param success booleano que indica si se ha podido ejecutar el foco
     * @param camera Camera ejecutora del evento
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onAutoFocus");

        if ( autoFocusHandled ) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onAutoFocus. Segunda llamada. Saliendo para evitar error");
        }
        else {
            autoFocusHandled = true;

            try {
                if (success) {
                    camera.takePicture(this, null, this);
                } else {
                    enableNavigation();
                    Answers.getInstance().logCustom(new CustomEvent("Take photo")
                            .putCustomAttribute("Result", "No focus"));
                }
            } catch (RuntimeException e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onAutoFocus: exception: " + e.getMessage());
                enableNavigation();
                Crashlytics.logException(e);
                Answers.getInstance().logCustom(new CustomEvent("Take photo")
                        .putCustomAttribute("Result", "Focus error"));
                Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Procesa y guarda la instantánea tomada. En caso de no ser posible desactiva la fuente de cámara y activa la de galería
     *
     * @param data bytes con la instantánea capturada
     * @param camera Camera que ha generado la imagen
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onPictureTaken");

        try {
            // Obtiene cuál es el tamaño para reducir la imagen si fuera necesario
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            String nombre = getResources().getString(R.string.prefijo_foto) + getCuentaImagen();
            int id = getResources().getIdentifier(nombre, "drawable", getPackageName());
            Matrix matrix = new Matrix();
            BitmapFactory.decodeResource(getResources(), id, options);
            // The frame's bounds are read swapped: its width becomes height and its height becomes
            // width.
            int height = options.outWidth;
            int width = options.outHeight;

            // Bounds-only decode of the JPEG itself, reusing the options while inJustDecodeBounds
            // is still true.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            if (options.outWidth > width || options.outHeight > height) {
                // Computes 2 to the power of round(log2(larger photo side / larger frame side)),
                // then halves it, with a floor of 1. Example: a 4000×3000 photo against a 1200×800
                // frame gives log2(4000/1200) ≈ 1.74, which rounds to 2, so 4, halved to 2.
                scale = (int) Math.pow(2, (int) Math.round(Math.log((double) Math.max(height, width) / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
                scale /= 2;
                scale = scale < 1 ? 1 : scale;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Recupera horizontalmente el mirror de la cámara en caso de haber seleccionado la cámara frontal
            if (CameraUtils.isCameraFront(selectedCamera)) {
                // Flips horizontally before the rotation below, only when
                // CameraUtils.isCameraFront reports that index as the front camera.
                matrix.postScale(-1, 1);
            }

            // Gira la instantánea según la rotación de la pantalla
            matrix.postRotate(90 - ViewUtils.getRotation(FrameActivity.this));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // Closed before the step changes, so the Accessories step never holds the camera.
            releaseCamera();

            ImageView iv = findViewById(R.id.imagenCamera);
            ImageUtils.freeImageView(iv);
            iv.setImageBitmap(bitmap);

            // Photo permits PhotoReady, so this moves to Accessories and runs enableAccessories.
            stateMachine.fire(StepEvent.PhotoReady);

            // Setting sourceMode back to 1 stops onResume from reopening the camera after the
            // shot.
            sourceMode = 1;

            Answers.getInstance().logCustom(new CustomEvent("Take photo")
                    .putCustomAttribute("Result", "OK"));

            enableNavigation();
        }
        catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onPictureTaken: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2),Toast.LENGTH_SHORT).show();
            releaseCamera();
            Answers.getInstance().logCustom(new CustomEvent("Take photo")
                    .putCustomAttribute("Result", "Final error"));

            // enablePhoto resets the source controls to gallery mode; navigation is re-enabled
            // explicitly after it.
            enablePhoto();
            enableNavigation();
        }
    }

    /**
     * Recoge el bitmap de entrada y lo pone como previsualización en el panel habilitado para ello.
     *
     * @param bitmap bitmap devuelto por la galería tras la selección de la imagen
     */
    private void loadGalleryImage(Bitmap bitmap) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "cargaGaleria");

        addPreviewImage(bitmap, findViewById(R.id.gallery_preview), 1, galleryImages);

        if ( galleryImages.size() > 0 ) {
            findViewById(R.id.bSelectCamera).setVisibility(View.GONE);
            findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
            findViewById(R.id.bUndoGallery).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recoge el bitmap de entrada y lo pone como previsualización en el panel de accesorios.
     *
     * @param bitmap bitmap del accesorio o del texto a añadir
     * @param initialZoom zoom inicial de la imagen
     */
    private void loadAccessoryImage(Bitmap bitmap, float initialZoom) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "cargaAccesorio");

        addPreviewImage(bitmap, findViewById(R.id.accessory_preview), initialZoom, accesoryImages);

        if ( accesoryImages.size() > 0 ) {
            findViewById(R.id.bUndo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a ZoomableImageView that fills previewLayout, sets the bitmap and initial zoom, and
     * shows the pinch hint. The view goes into the list and then into the layout, so list index
     * and drawing order match and the last one sits on top. Failures, including OutOfMemoryError,
     * show the eMemoria toast and re-enable navigation.
     */
    private void addPreviewImage(Bitmap bitmap, RelativeLayout previewLayout, float initialZoom, ArrayList<ZoomableImageView> images) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "loadImage");

        try {
            ZoomableImageView iv = new ZoomableImageView(this, null);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "loadImage: Height: " +  height);
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "loadImage: Width: " +  width);

            ImageUtils.freeImageView(iv);
            iv.setImageBitmap(bitmap);
            iv.setInitialZoom(initialZoom);
            // The list order is what undo, undoGallery and the entry actions' freeze calls depend
            // on.
            images.add(iv);
            previewLayout.addView(iv);

            findViewById(R.id.iPinch).setVisibility(View.VISIBLE);
        }
        catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "loadImage: exception: " +  e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria),Toast.LENGTH_SHORT).show();
            enableNavigation();
        }
    }

    /**
     * Procesa el ok del botón de entrada desde fuente de imagen
     *
     * @param view no usado
     */
    public void ok2(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok2");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok2: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            disableNavigation();
            try {
                stateMachine.fire(StepEvent.PhotoReady);
            }
            catch (IllegalStateException e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok2: exception: " + e.getMessage());
                Crashlytics.logException(e);
                enableNavigation();
            }
        }
    }

    /**
     * Ejecuta el editor de texto.
     *
     * @param view no usado
     */
    public void textEditor(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "textEditor");

        if ( !stateMachine.isInState(EditStep.Accessories)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "textEditor: estado incorrecto");
        }
        else if (!ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eNoEditor), Toast.LENGTH_SHORT).show();
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            disableNavigation();
            Answers.getInstance().logCustom(new CustomEvent("TextEditor"));
            Intent intent = new Intent(FrameActivity.this, EditorActivity.class);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Ejecuta el carrusel de imágenes.
     *
     * @param view no usado
     */
    public void accessories(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "accessories");

        if ( !stateMachine.isInState(EditStep.Accessories)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "accessories: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            disableNavigation();
            Intent intent = new Intent(FrameActivity.this, AccessoriesActivity.class);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Borra el último accesorio añadido.
     *
     * @param view no usado
     */
    public void undo(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "undo");

        if ( !stateMachine.isInState(EditStep.Accessories)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "undo: estado incorrecto");
        }
        else if (accesoryImages.size() != 0) {
            RelativeLayout l = findViewById(R.id.accessory_preview);
            l.removeView(accesoryImages.get(accesoryImages.size() - 1));
            accesoryImages.remove(accesoryImages.size() - 1);
            if (accesoryImages.size() == 0) {
                findViewById(R.id.bUndo).setVisibility(View.INVISIBLE);
                findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Borra la última imagen de galería añadida.
     *
     * @param view no usado
     */
    public void undoGallery(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "undoGallery");

        if ( !stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "undoGallery: estado incorrecto");
        }
        else if (galleryImages.size() != 0) {
            RelativeLayout l = findViewById(R.id.gallery_preview);
            l.removeView(galleryImages.get(galleryImages.size() - 1));
            galleryImages.remove(galleryImages.size() - 1);

            if (galleryImages.size() == 0) {
                findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
                findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
                findViewById(R.id.bUndoGallery).setVisibility(View.GONE);
                findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Recopila todos los elementos de las 2 galerías de imágenes y los convierte en un único bitmap.
     *
     * @param view no usado
     */
    public void ok3(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok3");

        if ( !stateMachine.isInState(EditStep.Accessories)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok3: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            disableNavigation();
            try {
                if ( preparePictureBitmap(R.id.gallery_layout) ) {
                    stateMachine.fire(StepEvent.AccessoriesReady);
                }
                else {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok3: bitmap no preparado");
                    enableNavigation();
                }
            }
            catch (IllegalStateException e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "ok3: exception: " + e.getMessage());
                Crashlytics.logException(e);
                enableNavigation();
            }
        }
    }

    /**
     * Rota la imagen 90 grados hacia la izquierda.
     *
     * @param view no usado
     */
    public void rotateLeft(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateLeft");

        if ( !stateMachine.isInState(EditStep.Rotate)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateLeft: estado incorrecto");
        }
        else {
            tourGuide.hideTooltip();
            Matrix m = new Matrix();
            m.postRotate(-90);
            currentBitmap = Bitmap.createBitmap(currentBitmap,0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
            cleanPreviews();
            ImageView iv = findViewById(R.id.imagen);
            ImageUtils.freeImageView(iv);
            iv.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Rota la imagen 90 grados hacia la derecha.
     *
     * @param view no usado
     */
    public void rotateRight(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateRight");

        if ( !stateMachine.isInState(EditStep.Rotate)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "rotateRight: estado incorrecto");
        }
        else {
            tourGuide.hideTooltip();
            Matrix m = new Matrix();
            m.postRotate(90);
            currentBitmap = Bitmap.createBitmap(currentBitmap,0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
            cleanPreviews();
            ImageView iv = findViewById(R.id.imagen);
            ImageUtils.freeImageView(iv);
            iv.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Captures the view with the given id through its drawing cache into currentBitmap. It then
     * crops the capture to the centred region with the frame drawable's aspect ratio. It returns
     * false when no cache bitmap is produced or anything throws; the catch also shows the
     * eErrorFichero toast.
     */
    private boolean preparePictureBitmap(int id) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "preparePictureBitmap");

        try {
            RelativeLayout galleryLayout = findViewById(id);

            // The drawing cache holds what the layout currently draws, including the frame and
            // every stacked layer.
            galleryLayout.setDrawingCacheEnabled(true);
            currentBitmap = galleryLayout.getDrawingCache();
            if ( currentBitmap == null ) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "preparePictureBitmap: bitmap is null");
                galleryLayout.setDrawingCacheEnabled(false);
                return false;
            }

            // A partir del nombre del marco actual para ajustar los bordes de imagen
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String nombre = getResources().getString(R.string.prefijo_foto) + getCuentaImagen();
            int imageResource = getResources().getIdentifier(nombre, "drawable", getPackageName());
            // Uses the same prefijo_foto + getCuentaImagen() lookup as getFrameImageLayout,
            // reading only bounds.
            BitmapFactory.decodeResource(getResources(), imageResource, options);
            int x;
            int y;
            int widthGallery;
            int heightGallery;

            // Si tenemos la cámara en modo rotado intercambia height y width
            if (orientation == ViewUtils.ORIENTATION_LANDSCAPE) {
                // Here landscape keeps the drawable's height as the width. That is the reverse
                // of the swap done in getFrameImageLayout.
                widthGallery = options.outHeight;
                heightGallery = options.outWidth;
            } else {
                widthGallery = options.outWidth;
                heightGallery = options.outHeight;
            }

            // Worked example: a captured layout of 1080×1500 and a frame of 800×1200 in
            // portrait give 1500/1200 = 1.25. That is not greater than 1080/800 = 1.35, so y
            // stays at 1500 and x becomes 800·1500/1200 = 1000.
            if ((float) currentBitmap.getHeight() / heightGallery > (float) currentBitmap.getWidth() / widthGallery) {
                // First-branch example: a 1080×1800 capture with an 800×1200 frame in portrait
                // gives 1800/1200 = 1.5 > 1.35. x stays 1080 and y becomes 1200·1080/800 = 1620,
                // cut from 90 pixels below the top.
                x = currentBitmap.getWidth();
                y = (int) (heightGallery * ((float) currentBitmap.getWidth() / widthGallery));
            } else {
                y = currentBitmap.getHeight();
                x = (int) (widthGallery * ((float) currentBitmap.getHeight() / heightGallery));
            }

            Matrix m = new Matrix();
            // The offsets centre the crop: in the existing example, x 1000 of 1080 starts at
            // (1080−1000)/2 = 40. The crop is taken while the cache is still enabled, before it is
            // turned off below.
            currentBitmap = Bitmap.createBitmap(currentBitmap, (currentBitmap.getWidth() - x) / 2, (currentBitmap.getHeight() - y) / 2, x, y, m, true);
            galleryLayout.setDrawingCacheEnabled(false);
        }
        catch (Throwable t) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "preparePictureBitmap: exception: " + t.getMessage());
            Crashlytics.logException(t);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Guarda en SD la imagen obtenida.
     *
     * @param view no usado
     */
    public void save(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "save");

        if ( !stateMachine.isInState(EditStep.Rotate)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "save: estado incorrecto");
        }
        else {
            tourGuide.hideTooltip();
            if (navigationEnabled) {
                disableNavigation();
                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        enableNavigation();
                    } else if ( savePicture() ) {
                        stateMachine.fire(StepEvent.RotateReady);
                    }
                    else {
                        enableNavigation();
                    }
                } catch (IllegalStateException e) {
                    Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "save: exception: " + e.getMessage());
                    Crashlytics.logException(e);
                    enableNavigation();
                }
            }
        }
    }

    /**
     * Writes currentBitmap as a JPEG at quality 90 to a new file under the tRoute folder. It asks
     * the media scanner to index it and sets "bImageSaved" so enableFrame offers the gallery. It
     * returns true on success; on any failure it deletes the partial file and returns false.
     */
    private boolean savePicture() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "savePicture");

        try {
            // Cleared first so a failure in getOutputMediaFile leaves it null, and the catch never
            // deletes the previous round's picture.
            pictureFile = null;
            pictureFile = FileUtils.getOutputMediaFile(getResources().getString(R.string.tRoute), null);
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
            Uri fileUri = Uri.fromFile(pictureFile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bImageSaved", true);
            editor.apply();
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.tGuardar), Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Save photo")
                    .putCustomAttribute("Frame", "Frame " + getCuentaImagen())
                    .putCustomAttribute("Result", "OK"));
            return true;
        }
        catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "savePicture: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Save photo")
                    .putCustomAttribute("Result", "Failed"));
            try {
                if (pictureFile != null) {
                    pictureFile.delete();
                }
            }
            catch (Throwable t) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "savePicture: exception: " + t.getMessage());
                Crashlytics.logException(t);
            }
            return false;
        }
    }

    /**
     * Permite lanzar la activity para aplicar efectos.
     *
     * @param view no usado
     */
    public void imageEffect(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "imageEffect");

        if ( !stateMachine.isInState(EditStep.Share)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "imageEffect: estado incorrecto");
        }
        else if (navigationEnabled) {
            tourGuide.hideTooltip();
            disableNavigation();
            Intent imageEffectIntent = new Intent(this, ImageEffectActivity.class);
            imageEffectIntent.putExtra("image", pictureFile.getPath());
            startActivity(imageEffectIntent);
        }
    }

    @Override
    public void wallpaper(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "wallpaper");

        if ( !stateMachine.isInState(EditStep.Share)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "wallpaper: estado incorrecto");
        }
        else {
            ImageUtils.alertWallpaper(this, pictureFile.getPath());
        }
    }

    /**
     * Permite enviar por distintos clients la imagen como un attach
     *
     * @param view no usado
     */
    @Override
    public void send(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "send");

        if ( !stateMachine.isInState(EditStep.Share)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "send: estado incorrecto");
        }
        else {
            ShareUtils.send(this, pictureFile.getPath());
        }
    }

    /**
     * Publica en Facebook
     *
     * @param view no usado
     */
    public void publishFacebook(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "publishFacebook");

        if ( navigationEnabled ) {
            disableNavigation();
            ShareUtils.publishFacebook(FrameActivity.this);
            enableNavigation();
        }
    }

    /**
     * Restaura la activity a su estado inicial para procesar una nueva imagen
     *
     * @param view no usado
     */
    public void start(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start(View)");

        if ( navigationEnabled ) {
            tourGuide.hideTooltip();
            disableNavigation();
            showAdMobInterstitial();

            try {
                stateMachine.fire(StepEvent.Reset);
            }
            catch(IllegalStateException e) {
                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "start(View): exception: " + e.getMessage());
                Crashlytics.logException(e);
                enableNavigation();
            }
        }
    }

    /**
     * Oculta el símbolo de zoom
     *
     * @param view no usado
     */
    public void hidePinch(View view) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "hidePinch");

        findViewById(R.id.iPinch).setVisibility(View.INVISIBLE);
    }

    /**
     * Libera la cámara en cuanto se pierde el foco.
     */
    @Override
    protected void onPause() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onPause");

        super.onPause();
        if ( sourceMode == 2 ) {
            releaseCamera();
        }
    }

    /**
     * Permite reanudar si se estaba con la cámara en modo activo.
     */
    @Override
    protected void onResume() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onResume");

        super.onResume();
        if ( sourceMode == 2 ) {
            initCamera();
        }
        enableNavigation();
    }

    /**
     * Enables the five source buttons and sets the flag. Other buttons stay clickable and rely on
     * the flag alone.
     */
    private void enableNavigation() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "habilitaNavegacion");

        findViewById(R.id.bPhoto).setEnabled(true);
        findViewById(R.id.bSelectGallery).setEnabled(true);
        findViewById(R.id.bSelectExternalCamera).setEnabled(true);
        findViewById(R.id.bSelectCamera).setEnabled(true);
        findViewById(R.id.bRotateCamera).setEnabled(true);
        navigationEnabled = true;
    }

    /**
     * Clears the flag before disabling the buttons; handlers test the flag, not the buttons'
     * enabled state.
     */
    private void disableNavigation() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "deshabilitaNavegacion");

        navigationEnabled = false;
        findViewById(R.id.bPhoto).setEnabled(false);
        findViewById(R.id.bSelectGallery).setEnabled(false);
        findViewById(R.id.bSelectExternalCamera).setEnabled(false);
        findViewById(R.id.bSelectCamera).setEnabled(false);
        findViewById(R.id.bRotateCamera).setEnabled(false);
    }

    /**
     * Teardown order: stop the preview, drop the preview callback, detach the surface callback,
     * release the camera, remove the preview view, then null both fields. The null check lets
     * callers use it whether or not a camera is open.
     */
    private void releaseCamera()
    {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "releaseCamera");

        if(camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // The preview's surface callbacks are detached before release, so later surface events
            // do not reach a released camera. A camera that failed before its preview has none.
            if (cameraPreview != null) {
                cameraPreview.getHolder().removeCallback(cameraPreview);
            }
            camera.release();
            if (cameraContainer != null) {
                cameraContainer.removeAllViews();
            }
            cameraPreview = null;
            camera = null;
        }
    }

    /**
     * Interfaz para emitir el sonido de disparo
     */
    @Override
    public void onShutter() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onShutter");

        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Carga los iconos del menu de opciones.
     *
     * @param menu menu de opciones interno
     * @return true si procesa el menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onCreateOptionsMenu");

        getMenuInflater().inflate(R.menu.menu_standard, menu);
        return true;
    }

    /**
     * Permite activar las distintas opciones del menu.
     *
     * @param item opción pulsada del menu
     * @return true si se ha procesado el item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onBackPressed");

        ImageLoader.getInstance().stop();
        super.onBackPressed();
    }

    /**
     * Empties the three photo image views and releases their bitmaps through ImageUtils. It
     * removes every layer from both preview layouts, clears both lists to match, and hides both
     * undo buttons. imagen is not touched here.
     */
    private void cleanPreviews() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "cleanPreviews");

        ImageView iv = findViewById(R.id.imagenGalleries);
        ImageUtils.freeImageView(iv);
        iv.setImageBitmap(null);
        iv = findViewById(R.id.imagenCamera);
        ImageUtils.freeImageView(iv);
        iv.setImageBitmap(null);
        iv = findViewById(R.id.imagenAccesories);
        ImageUtils.freeImageView(iv);
        iv.setImageBitmap(null);
        ((RelativeLayout) findViewById(R.id.gallery_preview)).removeAllViews();
        galleryImages.clear();
        findViewById(R.id.bUndoGallery).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.accessory_preview)).removeAllViews();
        accesoryImages.clear();
        findViewById(R.id.bUndo).setVisibility(View.INVISIBLE);
    }

    /**
     * Desactiva el activity y libera recursos.
     */
    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onDestroy");

        try {
            setContentView(new View(this));
        }
        catch(Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onRequestPermissionsResult");

        switch (requestCode)
        {
            case 1:
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    selectCamera(null);
                }
                else {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    save(null);
                }
                else {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // grantResults follows the request order: index 0 is storage and index 1 is
                // camera.
                if ( grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                    selectExternalCamera(null);
                }
                else {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Devuelve el estado actual para poder ser restaurado.
     *
     * @param outState objeto donde recopilar todo lo necesario para restaurar el estado
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState");

        outState.putSerializable("photoStatus", stateMachine.getState());

        outState.putSerializable("externalPhotoFile", externalPhotoFile);
        outState.putSerializable("pictureFile", pictureFile);
        outState.putBoolean("imageLoaded", imageLoaded);

        boolean imageSaved = false;
        if ( stateMachine.isInState(EditStep.Photo)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState: State.Photo");

            // A failed capture leaves imageSaved false, so no tmpfile is written and imageLoaded
            // keeps its earlier value.
            if (preparePictureBitmap(R.id.gallery_layout_2)) {
                imageSaved = true;
            }
        }
        else if ( stateMachine.isInState(EditStep.Accessories)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState: State.Accessories");

            if (preparePictureBitmap(R.id.gallery_layout)) {
                imageSaved = true;
            }
        }
        else if ( stateMachine.isInState(EditStep.Rotate)) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState: State.Rotate");

            // In Rotate, currentBitmap already holds the flattened and possibly rotated picture,
            // so no capture is needed.
            imageSaved = true;
        }

        try {
            if (imageSaved && currentBitmap != null) {
                // A copy turned by the screen rotation is written; currentBitmap stays as shown.
                // start() applies the negative rotation when restoring the Photo step.
                Bitmap picture = currentBitmap;
                if (orientation == ViewUtils.ORIENTATION_LANDSCAPE) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    picture = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                }

                Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState: saving tmpfile");
                File fileTmp = new File(getCacheDir(), "tmpfile");
                try (FileOutputStream fos = new FileOutputStream(fileTmp)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }

                // Overwrites the value stored above only after the file is fully written. An
                // IOException skips this and leaves the earlier value.
                outState.putBoolean("imageLoaded", true);
            }
        }
        catch (IOException e) {
            Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onSaveInstanceState: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Recupera el estado.
     *
     * @param savedInstanceState objeto donde recopilar todo lo necesario para restaurar el estado
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void forward(View view) {
        super.forward(view);
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "forward");
    }

    @Override
    public void back(View view) {
        super.back(view);
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "back");
    }

    @Override
    protected void onStart() {
        Crashlytics.log(Log.DEBUG, "com.ixranix.photoshoot.mansuit1", "onStart");

        ThemeUtils.checkTheme(this);
        super.onStart();
    }

    /**
     * Opens a colour picker on API 14 and later, for any step. OK paints gallery_layout_2 with the
     * chosen colour, and cancel makes it transparent. enableFrame and enablePhoto later overwrite
     * that background with their own.
     */
    public void frameColor(View view) {
        if ( ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) ) {
            ColorPickerDialogBuilder
                    .with(this)
                    .setTitle("Choose color")
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .lightnessSliderOnly()
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // Applies the picked colour as an opaque background behind the frame's
                            // photo layers.
                            RelativeLayout galleryLayout = findViewById(R.id.gallery_layout_2);
                            galleryLayout.setBackgroundColor(selectedColor);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel does not keep the previous colour; it always sets
                            // transparent.
                            RelativeLayout galleryLayout = findViewById(R.id.gallery_layout_2);
                            galleryLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                    })
                    .build()
                    .show();
        }
    }
}
