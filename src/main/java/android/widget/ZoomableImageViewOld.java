/*
 * An ImageView with one-finger pan and pinch zoom that tries to keep the image's edges from moving
 * into the view. Every measure pass fits and centres the bitmap, resets zoom and records the
 * centering offsets, the fitted content size and the furthest allowed translation. The scale
 * listener clamps zoom and, when zooming out, moves the translation back into range. The touch
 * listener pans by clamped deltas, and both paths apply changes to one shared matrix.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomableImageViewOld extends ImageView
{
	/**
	 * Last measured spec size of the view.
	 */
	float viewWidth;
	float viewHeight;
	
	float bitmapWidth;
	float bitmapHeight;
	
	Matrix imageMatrix = new Matrix();	
	int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF downTouch = new PointF();
    float minZoom = 0.5f;
    float currentZoom = 1.0f;
    /**
     * Scratch array that getValues fills; it is allocated in the constructor before any event can
     * arrive.
     */
    float[] matrixValues;
    /**
     * Per-side offset that centres the fitted image at zoom 1.
     */
    float transX;
    float transY;
    /**
     * Equal to content size times zoom minus view size, since content equals view minus twice the
     * offset; e.g. content width 1000 in a 1000 view at zoom 2 gives 1000, so the x translation
     * may range from -1000 to 0.
     */
    float maxTransX;
    float maxTransY;
    /**
     * Size of the fitted image at zoom 1.
     */
    float contentWidth;
    float contentHeight;
    float maxZoom = 4.0f;
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Marks a pinch so moves during it still pan, even at minimum zoom.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            currentZoom *= scaleFactor;
            
            if (currentZoom > maxZoom) 
            {
            	currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            }
            else if (currentZoom < minZoom)
            {
            	currentZoom = minZoom;
                scaleFactor = minZoom / origScale;                 
            }
            
            // Recomputed for the new zoom so the clamps below use the current limits.
            maxTransX = viewWidth * currentZoom - viewWidth - transX * 2 * currentZoom;
            maxTransY =  viewHeight * currentZoom - viewHeight - transY * 2 * currentZoom;
            
            // When the scaled image is narrower or shorter than the view, it scales about the view
            // centre rather than the fingers, which keeps the small axis centred.
            if(contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
            {                                    
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth/2, viewHeight/2);                
                                
                // Only zooming out can pull an edge into view, so only then is the translation
                // pushed back into the range from -maxTrans to 0.
                if(scaleFactor<1) 
                { 
                    imageMatrix.getValues(matrixValues); 

                    float x = matrixValues[Matrix.MTRANS_X]; 
                    float y = matrixValues[Matrix.MTRANS_Y]; 
   
                    int scaledWidth = Math.round(contentWidth * currentZoom);
                    
                    // When narrower than the view, only y is clamped, because x stays centred from
                    // the centre-pivot scale.
                    if(scaledWidth<viewWidth)
                    {
                        if(y < -maxTransY)
                            imageMatrix.postTranslate(0, -(y + maxTransY)); 
                        else if(y > 0) 
                            imageMatrix.postTranslate(0, -y); 
                    }
                    else
                    { 
                        if(x < -maxTransX)
                            imageMatrix.postTranslate(-(x + maxTransX), 0); 
                        else if(x > 0) 
                            imageMatrix.postTranslate(-x, 0); 
                    }
                }                
            }
            else
            { 
            	// Both axes are larger than the view, so it zooms about the fingers and then
            	// clamps both axes on zoom-out.
            	imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());    
                
                imageMatrix.getValues(matrixValues); 

                float x = matrixValues[Matrix.MTRANS_X]; 
                float y = matrixValues[Matrix.MTRANS_Y]; 

                if(scaleFactor<1) 
                { 
                    if(x < -maxTransX)
                        imageMatrix.postTranslate(-(x + maxTransX), 0); 
                    else if(x > 0) 
                        imageMatrix.postTranslate(-x, 0); 
                
                
                    if(y < -maxTransY)
                        imageMatrix.postTranslate(0, -(y + maxTransY)); 
                    else if(y > 0) 
                        imageMatrix.postTranslate(0, -y); 
                }
            }            

            return true;
        }        		     
    }
    
    ScaleGestureDetector scaleDetector;
    Context context;

	public ZoomableImageViewOld(Context context,AttributeSet attr)
	{
		super(context,attr);
		super.setClickable(true);
		this.context = context;
		
    	scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    	imageMatrix.setTranslate(1, 1);
    	matrixValues = new float[9];
    	setImageMatrix(imageMatrix);
    	setScaleType(ScaleType.MATRIX);  
    	setOnTouchListener(new OnTouchListener()
    	{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{				
				scaleDetector.onTouchEvent(event);
				
				float dx = 0;
				float dy = 0;
				// Translation before this event, used to clamp the pan delta.
				imageMatrix.getValues(matrixValues);
				
				float xATTranslation = matrixValues[Matrix.MTRANS_X];
	            float yATTranslation = matrixValues[Matrix.MTRANS_Y];
				    
				PointF current = new PointF(event.getX(), event.getY());
				
				switch(event.getActionMasked())
				{
				    case MotionEvent.ACTION_DOWN:
				    	lastTouch.set(event.getX(), event.getY());
				    	downTouch.set(lastTouch);
				    	touchMode = 1;
				        break;				 
				    case MotionEvent.ACTION_UP:
				    	touchMode = 0;
				        int xDiff = (int)Math.abs(current.x - downTouch.x);
				        int yDiff = (int)Math.abs(current.y - downTouch.y);
				            
				        if (xDiff < 3 && yDiff < 3)
				            performClick();
				        break;
				    case MotionEvent.ACTION_POINTER_UP:
				    	touchMode = 0;				    	
				        break;
				    case MotionEvent.ACTION_POINTER_DOWN:
				    	// getX without an index reads pointer 0, so panning during a pinch follows
				    	// the first finger.
				    	lastTouch.set(event.getX(), event.getY());
				    	downTouch.set(lastTouch);
				    	touchMode = 2;
				        break;
				    case MotionEvent.ACTION_MOVE:
				    	// Pans during a pinch at any zoom, but with one finger only above minimum
				    	// zoom; currentZoom starts at 1, above 0.5, so single-finger panning works
				    	// at first.
				    	if (touchMode == 2  || (touchMode == 1 && currentZoom > minZoom))
				    	{			    		
				    		dx = current.x - lastTouch.x;
						    dy = current.y - lastTouch.y;
							
						    float scaleWidth = Math.round(contentWidth * currentZoom);                            
						    float scaleHeight = Math.round(contentHeight * currentZoom);
						    
						    // Example: y translation -100 and dy +150 would give 50, above 0, so
						    // dy becomes 100 and the top edge stops at the view's top.
						    if(scaleWidth < viewWidth)
						    {
						        dx=0;
						        
						        if(yATTranslation + dy >0)
						            dy=-yATTranslation;
						        else if(yATTranslation + dy < -maxTransY)
						            dy=-(yATTranslation+maxTransY);
						    }
						    else if(scaleHeight < viewHeight)
						    {
						        dy=0;//I do not want to  move any value if image is fitting
						        
						        if(xATTranslation + dx >0)
						            dx=-xATTranslation;
						        else if(xATTranslation + dx < -maxTransX)
						            dx=-(xATTranslation+maxTransX);
						    }
						    else
						    {
						        // Image larger on both axes, so each axis is clamped on its own.
						        if(xATTranslation + dx >0)
						            dx=-xATTranslation;
						        else if(xATTranslation + dx < -maxTransX)
						            dx=-(xATTranslation+maxTransX);

						        if(yATTranslation + dy >0)
						            dy=-yATTranslation;
						        else if(yATTranslation + dy < -maxTransY)
						            dy=-(yATTranslation+maxTransY);
						    } 
							
							imageMatrix.postTranslate(dx, dy);
							lastTouch.set(current.x, current.y);					    	
				    	}
				}
				setImageMatrix(imageMatrix);
				invalidate();				
				return true;				
			}			
		});
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		bitmapWidth = bm.getWidth();
		bitmapHeight = bm.getHeight();
	}
	
	public void setMaxZoom(float x)
	{
		maxZoom = x;
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	 {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Nothing here skips the work, so each measure pass resets zoom and position.
	    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
	    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	    
	    // A drawable set from the layout or a resource, not through setImageBitmap, gives its own
	    // size.
	    if (bitmapWidth == 0 && getDrawable() != null)
	    {
	    	bitmapWidth = getDrawable().getIntrinsicWidth();
	    	bitmapHeight = getDrawable().getIntrinsicHeight();
	    }

	    //Fit to screen.
	    float scale;
	    float scaleX = viewWidth / bitmapWidth;
	    float scaleY = viewHeight / bitmapHeight;
	    // Always fits: the smaller ratio keeps the whole bitmap visible.
	    scale = Math.min(scaleX, scaleY);
	    imageMatrix.setScale(scale, scale);
	    setImageMatrix(imageMatrix);
	   
	    currentZoom = 1;
	    // Example: view 1000x2000 and bitmap 500x500 give scale 2, an image of 1000x1000, transY
	    // 500 and transX 0, so content is 1000x1000.
	    transY = viewHeight - (bitmapHeight * scale);
	    transX = viewWidth - (scale * bitmapWidth);
	   
	    transY /= 2;
	    transX /= 2;
	   
	    imageMatrix.postTranslate(transX, transY);            

	    contentWidth = viewWidth - (transX * 2);
	    contentHeight = viewHeight - (transY * 2);
	    
	    // At zoom 1 these reduce to content minus view, e.g. 0 and -1000 in the example above; a
	    // negative value means that axis is smaller than the view.
	    maxTransX = viewWidth * currentZoom - viewWidth - transX * 2 * currentZoom;
	    maxTransY =  viewHeight * currentZoom - viewHeight - transY * 2 * currentZoom;
	    
	    setImageMatrix(imageMatrix);
	 }
}
