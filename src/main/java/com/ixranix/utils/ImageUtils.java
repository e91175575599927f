package com.ixranix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * Image methods
 */

public class ImageUtils {
	private static final String TAG = "ImageUtils";
	
	/**
	 * Force deletion of image view drawable
	 * @param ivView view to delete
	 */
    public static void freeImageView(ImageView ivView) {
    	try {
			// Only a BitmapDrawable has a bitmap to recycle; a null or other drawable makes this
			// throw, and that error is ignored. The view must get a new image before it draws
			// again, because a recycled bitmap can't be drawn.
			BitmapDrawable dw=(BitmapDrawable) ivView.getDrawable();
			dw.getBitmap().recycle();
		} catch (Exception e) {
		}	
    }
    
	/**
	 * Calculate a sampe size so as to not overload memory with large images
	 * @param options options to calculate sample size
	 * @param reqWidth required with
	 * @param reqHeight required height
	 * @return sample size
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 1 means full size. Example: a 2000x1000 image for 500x500 gives a height ratio of 2 and
		// a width ratio of 4, so 2 is used, decoding about 1000x500.
		int inSampleSize = 1;

		// Images already within both bounds keep 1, so they are never enlarged by sampling.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee a final image
			// with both dimensions larger than or equal to the requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Crashlytics.log(Log.DEBUG, TAG, "calculateInSampleSize: "+inSampleSize);
		return inSampleSize;
	}
	
	/**
	 * Decode, sample and scale an image
	 * @param res resources instance
	 * @param resId resource id of the image
	 * @param reqWidth required width
	 * @param reqHeight required height
	 * @return decoded bitmap
	 */
	public static Bitmap decodeSampledBitmapFromResource (Resources res, int resId, int reqWidth, int reqHeight) {
		Crashlytics.log(Log.DEBUG, TAG, "decodeSampledBitmapFromResource");
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
		// no pixels, so its return value is not kept.
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// RGB_565 takes two bytes per pixel instead of four and has no alpha, so transparent areas
		// don't survive this decode.
		options.inPreferredConfig=Config.RGB_565;
		
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Decode, sample and scale an image
	 * @param file image file
	 * @param reqWidth required width
	 * @param reqHeight required height
	 * @return decoded bitmap
	 */
	public static Bitmap decodeSampledBitmapFromFile (File file, int reqWidth, int reqHeight) {
		Crashlytics.log(Log.DEBUG, TAG, "decodeSampledBitmapFromFile");
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// As in decodeSampledBitmapFromResource, this first pass reads only the size.
		BitmapFactory.decodeFile(file.getPath(), options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig=Config.RGB_565;	
		
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
	

	/**
	 * Decode, sample and scale an image and apply it to an ImageView
	 * @param res resources instance
	 * @param resId id of the image
	 * @param reqWidth required width
	 * @param reqHeight required height
	 * @param ivView target view
	 * @param bRecycle whether to free the current image of the view first
	 */	
	public static void applySampledResourceToImageView (Resources res,int resId,
														int reqWidth,int reqHeight,
														ImageView ivView, boolean bRecycle) {
		Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
		// Freeing happens before decoding, so the view holds a recycled bitmap until
		// setImageBitmap replaces it.
		if (bRecycle) {
			ImageUtils.freeImageView(ivView);
		}
		ivView.setImageBitmap(decodeSampledBitmapFromResource(res, resId,
								  								reqWidth, reqHeight));
	}
	
	/**
	 * Decode, sample, scale and rotate an image and apply it to an ImageView
	 * @param res resources instance
	 * @param resId id of the image
	 * @param reqWidth required width
	 * @param reqHeight required height
	 * @param ivView target view
	 * @param iRotation rotation in degrees
	 * @param bRecycle whether to free the current image of the view first
	 */	
	public static void applySampledResourceToImageView (Resources res,int resId,
														int reqWidth,int reqHeight,
														ImageView ivView,int iRotation, boolean bRecycle) {
		Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
		if (bRecycle) {
			ImageUtils.freeImageView(ivView);
		}
		Bitmap bMap=decodeSampledBitmapFromResource(res, resId,reqWidth, reqHeight);
		// Rotation is applied after sampling; at 90 or 270 degrees the result's width and height
		// are swapped.
		if (iRotation!=0) {
			Matrix mRotar=new Matrix();
			mRotar.postRotate(iRotation);
			bMap=Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mRotar, true);
		}
		ivView.setImageBitmap(bMap);
	}

	/**
	 * Decode, sample and scale an image to the measured size of an ImageView and apply it
	 * @param res resources instance
	 * @param resId id of the image
	 * @param ivView target view
	 * @param bRecycle whether to free the current image of the view first
	 */		
	public static void applySampledResourceToImageView (Resources res,int resId,
														ImageView ivView, boolean bRecycle) {
		Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
		int iMaxWidth=512,iMaxHeight=512;
		// Measuring with 0,0 (unspecified) gives the size the view asks for from its layout, not
		// its on-screen size. Any side of 128 pixels or less falls back to 512, so a view
		// measuring 100 wide and 300 high decodes for 512 by 300.
		ivView.measure(0,0);
		if (ivView.getMeasuredHeight()>128) {
			iMaxHeight=ivView.getMeasuredHeight();
		}
		if (ivView.getMeasuredWidth()>128) {
			iMaxWidth=ivView.getMeasuredWidth();
		}		
		if (bRecycle) {
			ImageUtils.freeImageView(ivView);
		}
		ivView.setImageBitmap(decodeSampledBitmapFromResource(res, resId,
								  								iMaxWidth, iMaxHeight));
	}
	
	/**
	 * Decode, sample and scale an image and apply it to an ImageView
	 * @param fImageFile image file
	 * @param reqWidth required width
	 * @param reqHeight required height
	 * @param ivView target view
	 * @param bRecycle whether to free the current image of the view first
	 */		
	public static void applySampledFileToImageView (File fImageFile,
														int reqWidth,int reqHeight,
														ImageView ivView, boolean bRecycle) {
		Crashlytics.log(Log.DEBUG, TAG, "applySampledFileToImageView");
		// A null file leaves the view and its current image untouched, even when bRecycle is set.
		if (fImageFile!=null) {
			if (bRecycle) {
				ImageUtils.freeImageView(ivView);
			}
			ivView.setImageBitmap(decodeSampledBitmapFromFile(fImageFile, reqWidth, reqHeight));
		}
	}


	/**
	 * Decode, sample and scale an image to the measured size of an ImageView and apply it
	 * @param fImageFile image file
	 * @param ivView target view
	 * @param bRecycle whether to free the current image of the view first
	 */		
	public static void applySampledFileToImageView (File fImageFile, ImageView ivView, boolean bRecycle) {
		Crashlytics.log(Log.DEBUG, TAG, "applySampledFileToImageView");
		if (fImageFile!=null) {
			int iMaxWidth=512,iMaxHeight=512;
			// Same sizing rule as the resource version: sides of 128 or less become 512.
			ivView.measure(0,0);
			if (ivView.getMeasuredHeight()>128) {
				iMaxHeight=ivView.getMeasuredHeight();
			}
			if (ivView.getMeasuredWidth()>128) {
				iMaxWidth=ivView.getMeasuredWidth();
			}
			applySampledFileToImageView(fImageFile, iMaxWidth, iMaxHeight, ivView, bRecycle);
		}
	}
	
	
	/**
	 * Method for scaling Bitmaps instead of using setImageResource for Views
	 * @param res resources instance
	 * @param image target view
	 * @param id resource id of the image
	 */
	public static void cargaImagen(Resources res,ImageView image, int id) {
		Crashlytics.log(Log.DEBUG, TAG, "cargaImagen");
		// Always frees the view's current bitmap first.
		applySampledResourceToImageView(res, id, image, true);
	}	
	
	/**
	 * Recursively unbinds view drawables to release references to memory
	 * @param v root view
	 */
	public static void unbindDrawables(View v){
		if (v!=null) {
			if (v.getBackground() != null){
				v.getBackground().setCallback(null);
			}

			// Children are unbound before removeAllViews, which would otherwise leave nothing to
			// walk.
			if (v instanceof ViewGroup){
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) v).getChildAt(i));
				}	
				// Some ViewGroup types, such as AdapterView, refuse removeAllViews; that error is
				// ignored so the walk still completes.
				try {                                   
					((ViewGroup) v).removeAllViews();                               
				} catch (Exception e) {
				}             
			}
		}
	}	

	/**
	 * Alert dialog box before setting a wallpaper.
	 * @param context activity showing the dialog
	 * @param sPicture File path of the image.
	 */
	public static void alertWallpaper (Activity context,String sPicture) {
		Crashlytics.log(Log.DEBUG, TAG, "alertWallpaper");
		// One listener serves both buttons and tells them apart by the which argument.
		DialogInterface.OnClickListener wallPaperListener=new WallpaperListener(context,sPicture);
		AlertDialog ventanaAlerta=new AlertDialog.Builder(context).create();
		ventanaAlerta.setTitle(context.getResources().getString(R.string.tWallpaperT));
		ventanaAlerta.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().
			   	getString(android.R.string.ok),wallPaperListener);
		ventanaAlerta.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().
			   getString(android.R.string.cancel),wallPaperListener);
		ventanaAlerta.setMessage(context.getResources().getString(R.string.tWallpaperD));
		ventanaAlerta.show();
	}
	
	/**
	 * Implements onClick action for the alert dialog for setting wall paper
	 */
	public static class WallpaperListener implements DialogInterface.OnClickListener {
		Activity activity;
		String picturePath;

		public WallpaperListener(Activity context, String sPicture) {
			activity=context;
			picturePath=sPicture;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Crashlytics.log(Log.DEBUG, TAG, "onClick(DialogInterface)");
			switch(which) {
			case (AlertDialog.BUTTON_POSITIVE):
				// Throwable also covers OutOfMemoryError from decoding or scaling and the null
				// pointer raised when the path can't be decoded; each of these shows the failure
				// toast and logs a failed event.
				try {
					setWallpaper(activity, picturePath);
					Answers.getInstance().logCustom(new CustomEvent("Wallpaper")
		   					.putCustomAttribute("Result", "OK"));
				} catch (Throwable t) {
					Crashlytics.log(Log.DEBUG, TAG, "onClick: exception: "+t.getMessage());
					Crashlytics.logException(t);
					Toast.makeText(activity, activity.getResources().getString(R.string.eWallpaper), Toast.LENGTH_SHORT).show();
					Answers.getInstance().logCustom(new CustomEvent("Wallpaper")
	   					.putCustomAttribute("Result", "Failed"));
				}
				break;
			// Cancel does nothing beyond the dialog's own dismissal.
			case (AlertDialog.BUTTON_NEGATIVE):

				break;
			}
		}
	}	
	
	public static void setWallpaper (Activity activity, String picturePath) throws Exception {
		// decodeFile returns null for a path it can't read; the next call then fails when it reads
		// the bitmap's size.
		Bitmap bmImage = BitmapFactory.decodeFile(picturePath);
		setWallpaper(activity, bmImage);
	}
	
	/**
	 * Set the image as wall paper
	 * @param activity current activity
	 * @param bmImage image to set
	 */
	public static void setWallpaper (Activity activity, Bitmap bmImage) throws Exception {
		Crashlytics.log(Log.DEBUG, TAG, "setWallpaper");		
		try {
			WallpaperManager wMan = WallpaperManager.getInstance(activity);
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			int desiredMinimumWidth = wMan.getDesiredMinimumWidth();
			int desiredMinimumHeight = wMan.getDesiredMinimumHeight();
			// A width of 0 or less means no preferred size, so the screen size is used for both
			// dimensions. Only the width is checked.
			if (desiredMinimumWidth <= 0) {
				desiredMinimumWidth  = width;
				desiredMinimumHeight = height;
			}
			// The canvas may be larger than the screen; the scaled image sits centred on it and
			// the rest stays black.
			Bitmap newb = Bitmap.createBitmap(desiredMinimumWidth, desiredMinimumHeight, Bitmap.Config.RGB_565);
			// Do some scaling
			int picWidth = bmImage.getWidth();
			int picHeight = bmImage.getHeight();
			// Both scales take the smaller factor so the whole image fits the screen with its
			// aspect kept. Example: a 2000x1000 image on a 1080x1920 screen gives 0.54 and 1.92,
			// so both become 0.54, producing 1080x540.
			float scaleX = (float) width / picWidth;
			float scaleY = (float) height / picHeight;
			if (scaleX < scaleY) {
				scaleY = scaleX;
			} else {
				scaleX = scaleY;
			}	

			// Create the matrix, scale and draw the bitmap
			Matrix mtx = new Matrix();
			mtx.postScale(scaleX, scaleY);		
			bmImage = Bitmap.createBitmap(bmImage, 0, 0, bmImage.getWidth(), bmImage.getHeight(), mtx, true);		
			
			Canvas can = new Canvas(newb);
			// Centring offsets: a 2160x1920 canvas and a 1080x540 image give 540 and 690.
			can.drawBitmap(bmImage, newb.getWidth() / 2 - bmImage.getWidth() / 2, 
					newb.getHeight() / 2 - bmImage.getHeight() / 2, null);
			can.save();
			wMan.setBitmap(newb);
		}
		catch (Exception e) {
			// Rethrown unchanged, so callers see the same exception.
			throw e;
		}
	}	
	
	/**
	 * Remplaces a color in a bitmap with transparency.
	 * @param bit source Bitmap to process
	 * @param colSrc color to remove
	 * @return new Bitmap
	 */
	public static Bitmap makeTransparent(Bitmap bit, int colSrc){
	    Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");
	    // The output is always ARGB_8888 so it can hold transparency, whatever the source config.
	    Bitmap fimg_bitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Config.ARGB_8888);
	    int[] allpixels = new int [fimg_bitmap.getHeight()*fimg_bitmap.getWidth()];
	    bit.getPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());

	    for(int i = 0; i<fimg_bitmap.getHeight()*fimg_bitmap.getWidth();i++){
	        int colx = allpixels[i];
	        // Compares the full ARGB value, so the same colour with a different alpha doesn't
	        // match. Matches become 0, fully transparent.
	        if(colx==colSrc) {
	        	allpixels[i] = Color.alpha(0);
	        }
	    }
	    fimg_bitmap.setPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());
	    return fimg_bitmap;
	}	
	
	/**
	 * Remplaces a color in a bitmap with transparency.
	 * @param bit source Bitmap to process
	 * @param red red value of the color
	 * @param blue blue value of the color
	 * @param green green value of the color
	 * @param iTolerance accept pixel api rank = color +/- iTolerance
	 * @return new Bitmap, null in case of error
	 */
	public static Bitmap makeTransparent(	Bitmap bit,
								int red, int blue, int green, int iTolerance){
		Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");	
		int width = bit.getWidth();
		int height = bit.getHeight();
		Bitmap fimg_bitmap;
		try {
			fimg_bitmap = Bitmap.createBitmap(width,height, Config.ARGB_8888);

			int[] allpixels = new int [fimg_bitmap.getHeight()*fimg_bitmap.getWidth()];
			bit.getPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());
			
			for(int i = 0; i<fimg_bitmap.getHeight()*fimg_bitmap.getWidth();i++){
				// Alpha is ignored here. Each channel range is inclusive: red 200 with tolerance
				// 10 accepts 190 to 210.
				if (Color.red(allpixels[i])<=red+iTolerance && Color.red(allpixels[i])>=red-iTolerance &&
						Color.blue(allpixels[i])<=blue+iTolerance && Color.blue(allpixels[i])>=blue-iTolerance &&
						Color.green(allpixels[i])<=green+iTolerance && Color.green(allpixels[i])>=green-iTolerance){
					allpixels[i] = Color.alpha(0);
				}
			}
			fimg_bitmap.setPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());
			return fimg_bitmap;
		} catch (OutOfMemoryError e) {
			Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent: exception: "+e.getMessage());
			Crashlytics.logException(e);
			return null;
		}
	}	

	/**
	 * Remplaces a color in a bitmap with transparency.
	 * @param bit source Bitmap to process
	 * @param iPosX seek coordinate X
	 * @param iPosY seek coordinate Y
	 * @param iTolerance accept pixel api rank = color +/- iTolerance
	 * @return new Bitmap, null in case of error
	 */
	public static Bitmap makeTransparent(Bitmap bit, int iPosX, int iPosY, int iTolerance){
		Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");
		// Only the seed pixel's RGB is used, not its alpha. A point outside the bitmap makes
		// getPixel throw.
		int colSrcX = bit.getPixel(iPosX, iPosY);
		return makeTransparent(bit, Color.red(colSrcX),
										Color.blue(colSrcX),
										Color.green(colSrcX),
										iTolerance);
	}
	
	/**
	 * Check if a certain pixel is of similar color with a tolerance
	 * @param allpixels pixels of the bitmap
	 * @param iDest index of the pixel to check
	 * @param red red value of the color
	 * @param blue blue value of the color
	 * @param green green value of the color
	 * @param iTolerance tolerance for each color channel
	 * @return true if the pixel is not yet transparent and its color is within the tolerance
	 */
	private static boolean isSimilarColor(int [] allpixels, int iDest, int red, int blue, int green,int iTolerance) {
		// A pixel already set to 0 counts as not similar, which keeps the flood fill from queueing
		// it twice; pixels that were 0 in the source never match either.
		return 	(allpixels[iDest]!=Color.alpha(0) &&
					Color.red(allpixels[iDest])<=red+iTolerance && Color.red(allpixels[iDest])>=red-iTolerance &&
					Color.blue(allpixels[iDest])<=blue+iTolerance && Color.blue(allpixels[iDest])>=blue-iTolerance &&
					Color.green(allpixels[iDest])<=green+iTolerance && Color.green(allpixels[iDest])>=green-iTolerance)
					?true:false;
	}
	
	/**
	 * Check surrounding pixels to check for similar color and set them transparent.
	 * @param aPoint List where to retrieve positions of similar pixels and
	 * where their surrounding pixels have to be checked for similar color.
	 * @param allpixels List of all the pixels in the bitmap
	 * @param width Width of the bitmap
	 * @param height Height of the bitmap
	 * @param x Horizontal coordinate of the current pixel
	 * @param y Vertical coordinate of the current pixel
	 * @param red Red value of color to check
	 * @param blue Blue value of color to check
	 * @param green Green value of color to check
	 * @param iTolerance Tolerance for the color of the pixels
	 */
	public static void checkSurroundingPixels(ArrayList<Point> aPoint,
			int [] allpixels, int width, int height,int x, int y,
			int red, int blue, int green,int iTolerance) {
		//Check top row
		if (y>0 && x>0
				&& isSimilarColor(	allpixels, (x-1)+((y-1)*width), red, blue, green, iTolerance)) {
			// Indices are x + y*width in row order; with width 10, pixel (3,2) is 23. Each of the
			// eight neighbours is bounds-checked before indexing and cleared before being queued,
			// so it is queued once.
			allpixels[(x-1)+((y-1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x-1,y-1));
		}		
		if (y>0
				&& isSimilarColor(	allpixels, (x)+((y-1)*width), red, blue, green, iTolerance)) {
			allpixels[x+((y-1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x,y-1));
		}
		if (y>0 && x<(width-1)
				&& isSimilarColor(	allpixels, (x+1)+((y-1)*width), red, blue, green, iTolerance)) {
			allpixels[(x+1)+((y-1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x+1,y-1));
		}
		//Middle row
		if (x>0
				&& isSimilarColor(	allpixels, (x-1)+((y)*width), red, blue, green, iTolerance)) {
			allpixels[(x-1)+y*width] = Color.alpha(0);
			aPoint.add(new Point(x-1,y));
		}		
		if (x<(width-1)
				&& isSimilarColor(	allpixels, (x+1)+((y)*width), red, blue, green, iTolerance)) {
			allpixels[(x+1)+y*width] = Color.alpha(0);
			aPoint.add(new Point(x+1,y));
		}
		//Bottom row
		if (y<(height-1) && x>0
				&& isSimilarColor(	allpixels, (x-1)+((y+1)*width), red, blue, green, iTolerance)) {
			allpixels[(x-1)+((y+1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x-1,y+1));
		}		
		if (y<(height-1)
				&& isSimilarColor(	allpixels, (x)+((y+1)*width), red, blue, green, iTolerance)) {
			allpixels[x+((y+1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x,y+1));
		}
		if (y<(height-1) && x<(width-1)
				&& isSimilarColor(	allpixels, (x+1)+((y+1)*width), red, blue, green, iTolerance)) {
			allpixels[(x+1)+((y+1)*width)] = Color.alpha(0);
			aPoint.add(new Point(x+1,y+1));
		}		
	}
	
	/**
	 * Removes a color in a bitmap with transparency.
	 * @param bit source Bitmap to process
	 * @param iPosX seek coordinate X
	 * @param iPosY seek coordinate Y
	 * @return new Bitmap, null in case of error
	 */
	public static Bitmap makeContiguousTransparent(Bitmap bit,int iPosX, int iPosY, int iTolerance){
		Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent");
		// This read is outside the try, so a seed point outside the bitmap throws instead of
		// returning null.
		int colSrcX = bit.getPixel(iPosX, iPosY);
		int red = Color.red(colSrcX);
		int blue = Color.blue(colSrcX);
		int green = Color.green(colSrcX);
		int width = bit.getWidth();
		int height = bit.getHeight();
		Bitmap fimg_bitmap;
		try {
			fimg_bitmap = Bitmap.createBitmap(width,height, Config.ARGB_8888);

			int[] allpixels = new int [fimg_bitmap.getHeight()*fimg_bitmap.getWidth()];
			bit.getPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());
			// Auxiliary array to save coordinates
			// Init it with source point coordinates
			ArrayList<Point> aPoint=new ArrayList<Point>();
			aPoint.add(new Point(iPosX,iPosY));
			// The seed is cleared whatever its colour, so it is never revisited.
			allpixels[iPosX+(iPosY*width)] = Color.alpha(0);
			int iIndex=0;
			// aPoint works as a queue: iIndex walks forward while checkSurroundingPixels appends,
			// so the fill spreads breadth first over 8-connected neighbours and ends when no new
			// pixel was added. The list can reach one Point per pixel; an OutOfMemoryError returns
			// null.
			while (iIndex<aPoint.size()) {
				Point pAux=aPoint.get(iIndex);
				checkSurroundingPixels(aPoint,
						allpixels, width, height, pAux.x, pAux.y,
						red, blue, green, iTolerance);
				iIndex++;
			}
			fimg_bitmap.setPixels(allpixels, 0, fimg_bitmap.getWidth(), 0, 0, fimg_bitmap.getWidth(), fimg_bitmap.getHeight());
			return fimg_bitmap;
		} catch (OutOfMemoryError e) {
			Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent: exception: "+e.getMessage());
			Crashlytics.logException(e);
			return null;
		}
	}	
	
	/**
	 * Scale bitmap keeping aspect ratio
	 * @param image Image to scale
	 * @param maxSize maximum width/height
	 * @return new Bitmap
	 */	
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		Crashlytics.log(Log.DEBUG, TAG, "getResizedBitmap");
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float)width / (float) height;
		// Landscape images get width = maxSize; square and portrait ones get height = maxSize.
		// Example: 800x400 with maxSize 200 gives 200x100. Smaller images are enlarged to maxSize
		// too.
		if (bitmapRatio > 1) {
			width = maxSize;
			// The cast truncates, so the derived side can come out one pixel short.
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}		
	
}
