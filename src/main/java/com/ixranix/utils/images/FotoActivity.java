package com.ixranix.utils.images;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.SerializeObject;
import com.ixranix.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Classes containing the app features:
 *  - Display image catalogue with buttons.
 *  - Bookmarks or favorites.
 *  - Send image by e-mail, set wallpaper.
 */
public class FotoActivity extends BaseActivity implements DialogInterface.OnClickListener {
    // Index counting shown images
    private int                     imageIndex;

    // Flag for image currently shown
    private boolean                 imageDisplayed   = false;

    // Flag showing if only favorites
    private boolean                 showingFavorites = false;

    // Boolean array with favorites
    private boolean[]               favoriteFlags;

    // Number of favorites
    private int                     favoriteCount    = 0;

    /**
     * Cached usable image area in pixels. An x of 0 means "not yet computed", and
     * getEffectiveScreenSize recomputes only in that case.
     */
    protected Point                 pEffectiveScreenSize = new Point ();

    /**
     * When true, the b1 button bar's height is not subtracted from the image area.
     */
    private boolean                 transparentButtonBar = false;

    /**
     * Indicate that button bar, which is not shown for all orientations, is transparent,
     * i.e., images are not rescaled to fit its size.
     */
    protected void setTransparentButtonBar () {
        // Call this before the first getEffectiveScreenSize, because the computed size is cached
        // and is not redone on its own.
        transparentButtonBar = true;
    }

    /**
     * Return the current image index.
     * @return
     *      Current image index.
     */
    protected int getCuentaImagen () {
        // The image index is 1-based and kept in 1..num_fotos. favoriteFlags is indexed with
        // imageIndex - 1.
        return this.imageIndex;
    }

    /**
     * Return flag with the result of last request to display an image.
     * @return
     *      Flag with result of last request to display an image.
     */
    protected boolean getImagenMostrada () {
        return this.imageDisplayed;
    }

    /**
     * Start the activity and display the current image.
     */
    @Override
    protected void start () {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "start");
        super.start ();
        actualizaImagen();
    }

    /**
     * Method called when creating the activity.
     * 
     * @param savedInstanceState
     *            Bundle with saved object state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object lOValue;
        
        Crashlytics.log(Log.DEBUG, "FotoActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Get list of favorites
        String lsFavorites = SerializeObject.ReadSettings(getApplicationContext(), "savedata.dat");
        // A missing or empty saved entry starts an all-false array with one slot per image.
        if ((lsFavorites != null) && !lsFavorites.equalsIgnoreCase(""))
        {
            // Decode string and retrieve array of kept data
            lOValue = SerializeObject.stringToObject(lsFavorites);

            // Check if data is the bookmark array
            if ( lOValue instanceof boolean[] )
            {
                favoriteFlags = (boolean[])lOValue;
            }
        }
        else
        {
            int liNumEntries = this.getResources().getInteger(R.integer.num_fotos);
            
            // Create new array and number of favorites
            favoriteFlags = new boolean[liNumEntries];
        }
        
        // Get preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The favorite count is stored apart from the flags file, and both are written together in
        // onDestroy. They must agree, because favorites mode relies on a count above 0 meaning at
        // least one flag is true.
        favoriteCount = preferences.getInt("iFavorites", 0);

        // Flags that could not be read start again with no favorites, and flags saved when there
        // were fewer images are completed with unmarked ones.
        int liNumFotos = this.getResources().getInteger(R.integer.num_fotos);
        if ( favoriteFlags == null )
        {
            favoriteFlags = new boolean[liNumFotos];
            favoriteCount = 0;
        }
        else if ( favoriteFlags.length < liNumFotos )
            favoriteFlags = Arrays.copyOf(favoriteFlags, liNumFotos);
        imageIndex = preferences.getInt("cuentaImagen", 1);
        
        // A saved index beyond the current number of images falls back to the first one. For
        // example, 40 with num_fotos 30 becomes 1.
        if ( imageIndex > this.getResources().getInteger(R.integer.num_fotos))
            imageIndex = 1;
        
        // Define layout of activity
        setMainActivity ();
    }

    /**
     * Returns the status bar height in pixels. If the platform dimension is not found, it uses
     * 25dp, so at density 3.0 that is 75 px (the float is truncated).
     */
    private int getStatusBarHeight()
    {
        int liResult;
        // Get status bar height
        int lidStatusBarHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist.
        if (lidStatusBarHeight > 0)
        {
            liResult = getResources().getDimensionPixelSize(lidStatusBarHeight);
        }
        else
        {
            liResult = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        }
        
        return liResult;
    }
    
    /**
     * Forces the next getEffectiveScreenSize call to measure again, for example after the layout
     * or bar visibility changed.
     */
    protected void resetEffectiveScreenSize ()
    {
        pEffectiveScreenSize.set(0, 0);
    }
    
    /**
     * Height is the display height minus the status bar and every visible toolbar, adView and
     * lFav. In portrait the b1 bar is also removed unless transparent. For example, 1920 - 75
     * - 168 - 150 gives 1527 with no b1 bar.
     */
    protected void getEffectiveScreenSize ()
    {
        if ( pEffectiveScreenSize.x == 0 )
        {
            int liScreenHeight;
            int liScreenWidth;
            DisplayMetrics metrics = new DisplayMetrics();
            
            Crashlytics.log(Log.DEBUG, "FotoActivity", "getEffectiveScreenSize");
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            liScreenHeight = metrics.heightPixels;
            liScreenWidth = metrics.widthPixels;
            Crashlytics.log(Log.DEBUG, "FotoActivity", "getEffectiveScreenSize: initial width: " + liScreenWidth);
            Crashlytics.log(Log.DEBUG, "FotoActivity", "getEffectiveScreenSize: initial height: " + liScreenHeight);
    
            // The display metrics height still includes the status bar, so it is removed here.
            liScreenHeight -= getStatusBarHeight ();

            View componente = findViewById( R.id.toolbar );
            // Only GONE views are skipped, since INVISIBLE views still take up layout space.
            if ((componente != null) && ( componente.getVisibility() != View.GONE ))
            {
                // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height
                // even before layout has run.
                componente.measure( 0, 0 );
                liScreenHeight -= componente.getMeasuredHeight();
            }
    
            componente = findViewById( R.id.adView );
            if ((componente != null) && ( componente.getVisibility() != View.GONE ))
            {
                componente.measure( 0, 0 );
                liScreenHeight -= componente.getMeasuredHeight();
            }
    
            componente = findViewById( R.id.lFav );
            if ((componente != null) && ( componente.getVisibility() != View.GONE ))
            {
                componente.measure( 0, 0 );
                liScreenHeight -= componente.getMeasuredHeight();
            }

            if ( !transparentButtonBar )
            {
                // The b1 bar is subtracted only in portrait, and it has no visibility check.
                if ( ViewUtils.getOrientation( this ) == ViewUtils.ORIENTATION_PORTRAIT )
                {
                    componente = findViewById( R.id.b1 );
                    if (componente != null)
                    {
                        componente.measure( 0, 0 );
                        liScreenHeight -= componente.getMeasuredHeight();
                    }
                }
            }
    
            Crashlytics.log(Log.DEBUG, "FotoActivity", "getEffectiveScreenSize: final width: " + liScreenWidth);
            Crashlytics.log(Log.DEBUG, "FotoActivity", "getEffectiveScreenSize: final height: " + liScreenHeight);
            
            // While the width is non-zero, later calls reuse this value.
            this.pEffectiveScreenSize = new Point( liScreenWidth, liScreenHeight );
        }
    }
    
    /**
     * Display image in the view.
     */
    protected void actualizaImagen() {
        Crashlytics.log( Log.DEBUG, "FotoActivity", "actualizaImagen" );
        
        // Save image number so that we can show the same image next time
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editor = preferences.edit();
        // The index is saved before loading, so a restart returns to this image even if decoding
        // fails.
        editor.putInt("cuentaImagen", imageIndex);
        editor.apply();
                
        try {
            // Show fav image icon
            ImageView favIcon = findViewById(R.id.bFav);
            if (favIcon != null)
            {
                // This requires favoriteFlags to hold at least imageIndex entries.
                if (favoriteFlags[imageIndex - 1])
                {
                    ImageUtils.applySampledResourceToImageView(getResources(), R.drawable.bookmark, favIcon, true);
                }
                else
                {
                    ImageUtils.applySampledResourceToImageView(getResources(), R.drawable.bookmarkbw, favIcon, true);
                }
            }
    
            // Construct name of image
            String prefijo = this.getResources ().getString ( R.string.prefijo_foto );
            // The drawable name is the prefix followed by the 1-based index, so index 7 gives
            // prefix + "7".
            String imageName = prefijo + imageIndex;
            
            // Set image in view
            ImageView imagen = findViewById(R.id.imagen);
            
            // Calculate size of main view for optimal sampling
            getEffectiveScreenSize ();
            
            // Load image applying sampling to reduce used memory
            ImageUtils.applySampledResourceToImageView(
                    getResources(),
                    getResources().getIdentifier(imageName, "drawable", getPackageName()),
                    pEffectiveScreenSize.x,
                    pEffectiveScreenSize.y,
                    imagen, -ViewUtils.getRotation (this), true);
    
            // Set flag for image being displayed
            imageDisplayed = true;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError imageDisplayed keeps its previous value, and the user only sees
            // a toast.
            Crashlytics.log( Log.DEBUG, "FotoActivity", "actualizaImagen: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText ( this, this.getResources ().getString ( R.string.eMemoria ), Toast.LENGTH_SHORT ).show ();
        }
    }

    /**
     * Change to next image, when pressing right button.
     */
    private void nextImage() {
        // Wraps past the last image to the first. With 30 images, 30 becomes 1.
        imageIndex++;
        if (imageIndex > this.getResources().getInteger(R.integer.num_fotos))
            imageIndex = 1;
    }

    /**
     * Change to previous image, when pressing left button.
     */
    private void previousImage() {
        // Wraps before the first image to the last. With 30 images, 1 becomes 30.
        imageIndex--;
        if (imageIndex == 0)
            imageIndex = this.getResources().getInteger(R.integer.num_fotos);
    }

    /**
     * Go to next image.
     * 
     * @param view
     *            View acting as the button.
     */
    public void forward(View view) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "forward");
        nextImage();
        if ( showingFavorites )
        {
            // This loop ends only if some flag is true. showingFavorites is set only while
            // favoriteCount > 0, and is cleared when the count reaches 0.
            while ( ! favoriteFlags[imageIndex-1] )
                nextImage();
        }
        actualizaImagen();
    }

    /**
     * Go to previous image.
     * 
     * @param view
     *            View acting as the button.
     */
    public void back(View view) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "back");
        previousImage();
        if ( showingFavorites )
        {
            while ( ! favoriteFlags[imageIndex-1] )
                previousImage();
        }
        actualizaImagen();
    }

    /**
     * Set image as wallpaper.
     * 
     * @param view
     *            Not used.
     */
    public void wallpaper(View view) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "wallpaper");

        // The dialog is offered only after an image has been shown. Both buttons report to onClick
        // on this activity.
        if ( imageDisplayed )
        {
            // Options are:
            //  OK: Continue.
            //  Cancel: Do not set new wallpaper.
            AlertDialog ad = new AlertDialog.Builder ( this ).create ();
            ad.setTitle ( this.getResources ().getString ( R.string.tWallpaperT ) );
            ad.setButton ( AlertDialog.BUTTON_POSITIVE
                    , this.getResources ().getString ( android.R.string.ok )
                    , this
            );
            ad.setButton ( AlertDialog.BUTTON_NEGATIVE
                    , this.getResources ().getString ( android.R.string.cancel )
                    , this
            );
            ad.setMessage ( this.getResources ().getString ( R.string.tWallpaperD ) );
            ad.show ();
        }
    }

    /**
     * Send image by e-mail.
     * 
     * @param view
     *            Not used.
     */
    public void send(View view) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "send");

        if ( imageDisplayed )
        {
            // Build intent with default ACTION_SEND action
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // Define type of data
            emailIntent.setType("image/jpeg");

            // Set subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.tEnviaImagenT));

            // Create Uri for the resource
            Uri imageUri;

            // Make file name
            String imageName = this.getResources ().getString ( R.string.prefijo_foto );
            // The file name uses only the prefix, not the index, so each send overwrites the same
            // cache file.
            File file = new File(getCacheDir(), imageName + ".jpg");

            // Copy resource to a file in the cache directory
            boolean resultado;
            try {
                // Get resource
                int imageID = getResources().getIdentifier(this.getResources ().getString ( R.string.prefijo_foto ) + imageIndex,
                        "drawable", getPackageName());
                // Open file. Both streams are closed on failure too.
                try (InputStream iStream = getResources().openRawResource(imageID);
                     FileOutputStream oStream = new FileOutputStream(file)) {
                    BufferedInputStream inStream = new BufferedInputStream(iStream);
                    BufferedOutputStream bOStream = new BufferedOutputStream(oStream);

                    // Write contents to target file
                    byte[] data = new byte[1024];
                    int count;
                    // Copies the drawable's raw resource bytes unchanged, 1024 at a time, until
                    // read returns -1.
                    while ((count = inStream.read(data, 0, data.length)) != -1) {
                        bOStream.write(data, 0, count);
                    }

                    // Close objects
                    inStream.close();
                    // Closing the buffered stream flushes the last bytes, which must be on disk
                    // before the file is attached.
                    bOStream.close();
                }

                // Indicate success
                resultado = true;
            } catch (Exception e) {
                Crashlytics.log(Log.DEBUG, "FotoActivity", "send: exception: " + e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(this, this.getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                resultado = false;
            }

            // If correct conversion, continue
            if (resultado) {
                // Add image uri to e-mail
                imageUri = FileUtils.getSharedUri(this, file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Add text to e-mail
                emailIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.tEnviaImagenD1) + " "
                        + this.getResources().getString(R.string.app_name) + this.getResources().getString(R.string.tEnviaImagenD2)
                        + this.getResources().getString(R.string.tApp) + getPackageName());

                // When no app can handle the chooser, ActivityNotFoundException is caught and
                // reported with a toast.
                try {
                    // Display application chooser to choose application for
                    // sending
                    startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.tEnviarCorreo)));
                } catch (ActivityNotFoundException ex) {
                    Crashlytics.log(Log.DEBUG, "FotoActivity", "send: exception: " + ex.getMessage());
                    Crashlytics.logException(ex);
                    Toast.makeText(this, this.getResources().getString(R.string.eErrorCorreo), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Method that depending on button pressed performs the corresponding
     * action.
     * 
     * @param dialog
     *            Not used.
     * @param which
     *            Button in the dialog pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "onClick");
        switch (which) {
        // Cancel matches no case, so it only closes the dialog.
        case AlertDialog.BUTTON_POSITIVE:
            try {
                String imageName = this.getResources ().getString ( R.string.prefijo_foto ) + imageIndex;
                // The full bitmap is decoded without sampling. Catching Throwable also covers
                // OutOfMemoryError, which ends in a toast.
                ImageUtils.setWallpaper(
                        this,
                        BitmapFactory.decodeResource(getResources(), 
                            getResources().getIdentifier(imageName,
                                    "drawable", getPackageName())));
            } catch (Throwable t) {
                Crashlytics.log(Log.DEBUG, "FotoActivity", "onClick exception: " + t.getMessage());
                Crashlytics.logException(t);
                Toast.makeText(this, this.getResources().getString(R.string.eWallpaper), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Add o remove image to favorites.
     * 
     * @param view
     *            Not used.
     */
    public void markFavorite( View view )
    {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "markFavorite");
        ImageView iView = findViewById(R.id.bFav);
        // Toggling the flag and adjusting favoriteCount together keeps the count equal to the
        // number of true flags.
        if ( favoriteFlags[imageIndex-1] )
        {
            // Remove from favorites
            favoriteFlags[imageIndex-1] = false;
            favoriteCount--;
            ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.bookmarkbw );
            // Leaving favorites mode on the last removal keeps forward, back and favorites from
            // searching for a flag that no longer exists.
            if ( favoriteCount == 0 )
            {
                // Indicate that last favorite has been removed and no longer showing favorites
                showingFavorites = false;
                
                iView = findViewById(R.id.bFavFolder);
                ImageUtils.cargaImagen(this.getResources(), iView, R.drawable.folderbookmarkbw );
            }
        }    
        else
        {
            // Add to favorites
            favoriteFlags[imageIndex-1] = true;
            favoriteCount++;
            ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.bookmark );
        }
    }
    
    /**
     * Show or exit from favorites mode.
     * 
     * @param view
     *            Not used.
     */
    public void favorites( View view )
    {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "favorites");
        ImageView iView = findViewById(R.id.bFavFolder);
        if ( showingFavorites )
        {
            // Release favorites mode
            showingFavorites = false;
            ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.folderbookmarkbw );
        }    
        else
        {
            // A positive count is required, because the loop below needs at least one true flag to
            // stop.
            if ( favoriteCount > 0 )
            {
                // Activate favorites mode
                showingFavorites = true;
                ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.folderbookmark );
                // Steps forward from the current image to the first favorite, or stays put if the
                // current image is already one.
                while ( ! favoriteFlags[imageIndex-1] )
                    nextImage();
                actualizaImagen();
            }
            else
            {
                // Show message indicating that there are not favorites
                Toast.makeText ( this, this.getResources ().getString ( R.string.eFavorites ), Toast.LENGTH_SHORT ).show ();
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "onDestroy");
        // Build entry for file
        String lsFavorites = SerializeObject.objectToString(favoriteFlags);
        if ( (lsFavorites != null) && !lsFavorites.equalsIgnoreCase(""))
        {
            SerializeObject.WriteSettings(getApplicationContext(), lsFavorites, "savedata.dat");
            
            // Save number of favorites
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Editor editor = preferences.edit();
            editor.putInt("iFavorites", favoriteCount);
            editor.apply();
        }
        else
        {
            // Nothing to store, write an empty entry
            SerializeObject.WriteSettings(getApplicationContext(), "", "savedata.dat");
        }
        
        // Release resources
        ImageUtils.freeImageView(findViewById(R.id.imagen));
        
        // Replace the layout with an empty view to release resources before calling super.onDestroy ().
        try {
            // Swapping in an empty view removes references to the old layout's views before
            // super.onDestroy. Failures here are ignored so destruction still completes.
            setContentView(new View(this));
        }
        catch ( Exception e )
        {
            // Ignore
        }
        
        super.onDestroy();
    }

    /**
     * Method that creates the standard menu.
     * 
     * @param menu
     *            Menu structure to add items.
     * @return If action should continue.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "onCreateOptionsMenu");
        // Load menu structure
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_standard, menu);
        
        // Return super's result
        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Crashlytics.log(Log.DEBUG, "FotoActivity", "onResume");
        // favorites mode is never saved and starts false on a new instance, so the folder icon is
        // redrawn from the current flag.
        super.onResume();

        // Update favorite icons if they exist
        ImageView iView = findViewById(R.id.bFavFolder);
        if ( iView != null )
        {
            if ( ! showingFavorites )
                ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.folderbookmarkbw );
            else
                ImageUtils.cargaImagen( this.getResources (), iView, R.drawable.folderbookmark );
        }
    }
}
