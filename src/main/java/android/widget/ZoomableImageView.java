/*
 * An ImageView whose image is placed, panned, pinch-zoomed and rotated with two fingers through
 * one Matrix, shown in MATRIX scale mode. onMeasure sets the starting placement once per bitmap:
 * it fits or fills the view, can multiply by screen density, centres the image, then applies the
 * initial zoom about the view centre. The touch listener passes each event to a
 * ScaleGestureDetector, whose listener post-scales the same matrix. It then pans with one finger
 * or rotates about the two-finger midpoint, and pushes the matrix to the view after every event.
 * onDraw strokes a border over the image, plus a thicker one while selected.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixranix.utils.ApiUtils;

public class ZoomableImageView extends ImageView
{		
	private float bitmapWidth;
	private float bitmapHeight;
	
	
	/**
	 * FIT scales by the smaller view-to-bitmap ratio so the whole bitmap shows; any other value is
	 * treated as fill and uses the larger ratio, so the view is covered and the image is cropped.
	 */
	public static final int FIT = 0;
	public static final int FILL = 1;
	
	private int scaleMode = FIT;
	private boolean densityAware = false;
			
	private final Matrix imageMatrix = new Matrix();	
	/**
	 * 0 is idle, 1 is one-finger pan and 4 is two-finger rotation; no other value is set.
	 */
	private int touchMode = 0;
	
	//Touching
    private final PointF lastTouch = new PointF();
    private final PointF downTouch = new PointF();
    
    /**
     * -1 means no pointer is tracked in that slot.
     */
    private int pointerId1;
    private int pointerId2;
    
    //Scaling
    private final float minZoom = 0.12f;
    private float maxZoom = 8.0f;    
    private float initialZoom = 1.0f;
    /**
     * Product of pinch factors since the last placement, held within minZoom and maxZoom; the fit
     * scale and initialZoom are not part of it.
     */
    private float currentZoom = 1.0f;
    private final ScaleGestureDetector scaleDetector;
    
    //ROTATION
    private float pivotX;
    private float pivotY;
    private float rotationDelta;
    private float lastFirstX;
    private float lastFirstY;
    private float lastSecondX;
    private float lastSecondY;
    
    /**
     * Once true, later layout passes keep the user's zoom and rotation; resetMeasure clears it so
     * the next measure places the image again.
     */
    private boolean measured = false;
    
    
    
    private Context context;
    
    //Border
    private Paint borderPaint;
	private Paint borderSelectPaint;
	private boolean selected =false;
    
    public ZoomableImageView(Context context)
    {
    	this(context,null);
    }
    
    public ZoomableImageView(Context context,AttributeSet attr)
    {
    	super(context,attr);
    	this.context = context;
    	if(ApiUtils.isCompatWith(Build.VERSION_CODES.HONEYCOMB)){
    		setLayerType(View.LAYER_TYPE_HARDWARE,null);
    	}
    	initPaints();
    	
    	pointerId1 = -1;
    	pointerId2 = -1;         

        super.setClickable(true);
       	scaleDetector = new ScaleGestureDetector(context, new ScaleListener());        	
        imageMatrix.setTranslate(1, 1);
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);  
        setOnTouchListener(new OnTouchListener()
        {
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{	
				// The detector sees each event first and scales the matrix in its callback, so a
				// pinch that also twists gets both the scale and the rotation from one event.
				scaleDetector.onTouchEvent(event);				    
				PointF current = new PointF(event.getX(), event.getY());
				
				
				switch(event.getActionMasked())
				{
				    case MotionEvent.ACTION_DOWN:
				    	lastTouch.set(event.getX(), event.getY());
				    	downTouch.set(lastTouch);
				    	pointerId1 = event.getPointerId(event.getActionIndex());
				    	touchMode = 1;
				        break;	
				    case MotionEvent.ACTION_POINTER_DOWN:
				    	pointerId2 = event.getPointerId(event.getActionIndex());   
				    	  // Rotation starts only when a first finger is tracked; if reading either
				    	  // pointer's position throws, touchMode keeps its previous value.
				    	  if(pointerId1!=-1&&pointerId2!=-1)
				    	  {
				    		  try
				    		  {
					    		  lastFirstX = event.getX(event.findPointerIndex(pointerId1));
					    		  lastFirstY = event.getY(event.findPointerIndex(pointerId1));
					    		  lastSecondX = event.getX(event.findPointerIndex(pointerId2));
					    		  lastSecondY = event.getY(event.findPointerIndex(pointerId2));

					    		  pivotX = midpoint(lastSecondX, lastFirstX);
								  pivotY = midpoint(lastSecondY, lastFirstY);								
								  touchMode = 4;
				    		  }
				    		  catch(Exception e)
				    		  {}
				    	  }  
				    	  break;
				    case MotionEvent.ACTION_UP:
				    	touchMode = 0;
				    	pointerId1 = -1;				    	
				    	// Counts as a tap when the finger moved under 3 px on both axes since
				    	// down, e.g. down at (100,100) and up at (102,101) gives 2 and 1, so
				    	// performClick runs.
				    	int xDiff = (int)Math.abs(current.x - downTouch.x);
                        int yDiff = (int)Math.abs(current.y - downTouch.y);
                        
                        if (xDiff < 3 && yDiff < 3)
                        	performClick();
                        
				        break;
				    case MotionEvent.ACTION_POINTER_UP:
				    	// Lifting either finger ends rotation. The remaining finger does not pan
				    	// until a new ACTION_DOWN, and becomes the first of the next pair.
				    	touchMode = 0;
				    	if(event.getPointerId(event.getActionIndex())==pointerId1)
				    		pointerId1 = pointerId2;
				    	pointerId2 = -1;
				        break;
				    case MotionEvent.ACTION_MOVE:                        
				    	if(touchMode==1)
				    	{
				    		// The delta is measured from the previous move, not from the down
				    		// point, so each event adds only its own increment.
				    		float dx = current.x - lastTouch.x;
				    		float dy = current.y - lastTouch.y;						
	
				    		imageMatrix.postTranslate(dx, dy);
				    		lastTouch.set(current.x, current.y);					    	
				    	}
				    	else if(touchMode==4)
				    	{
					    	try
					    	{
					    		float firstX = event.getX(event.findPointerIndex(pointerId1));
								float firstY = event.getY(event.findPointerIndex(pointerId1));
								float secondX = event.getX(event.findPointerIndex(pointerId2));
								float secondY = event.getY(event.findPointerIndex(pointerId2));
																
								// Angle turned by the finger pair since the last event, in
								// degrees; storing the current positions below keeps the next
								// delta incremental.
								rotationDelta = angleBetween(lastSecondX,lastSecondY,lastFirstX, lastFirstY,secondX, secondY, firstX, firstY);
								imageMatrix.postRotate(rotationDelta, pivotX, pivotY);
									
								lastFirstX = firstX;
								lastFirstY = firstY;
								lastSecondX = secondX;
								lastSecondY = secondY;
					    	}
					    	catch(Exception e)
					    	{}
						}
				}
				// Pushes the matrix after every event, including scale changes made by the
				// detector callback, then redraws.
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
		// A null bitmap leaves the previous dimensions in place.
		if(bm!=null)
		{
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
		}
	}
    
    public void setMaxZoom(float x)
    {
        maxZoom = x;
    }
    
    public void setInitialZoom(float x)
    {
    	initialZoom = x;
    }
    
    public void setScaleType(int scaleType)
    {
    	scaleMode = scaleType;
    }
    
    public void setDensityAware(boolean bDensity)
    {
    	densityAware = bDensity;
    }
    
    public void resetMeasure()
    {
    	measured = false;
    }
    
    public void freeze()
    {
    	setOnTouchListener(null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {    	
        // Called first so the measured size is always set, even when placement is skipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        if(measured)
        	return;
       
    	float viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        float viewHeight = MeasureSpec.getSize(heightMeasureSpec); 
        
        //Fit to screen.
        
        if(bitmapWidth == 0)
        {
        	bitmapWidth = 1;
        }
        if(bitmapHeight == 0)
        {
        	bitmapHeight = 1;
        }
         
        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        float scale;
        
        // Center the image
        float redundantYSpace;
        float redundantXSpace;
        
        if(scaleMode == FIT)
        {
        	// Example: view 1080x1920 and bitmap 2160x1080 give scaleX 0.5 and scaleY 1.78; FIT
        	// picks 0.5, so the image is 1080x540 and the spare height of 1380 becomes a downward
        	// shift of 690.
        	scale = Math.min(scaleX, scaleY);
        	
        	  if(densityAware)
          	{
            	DisplayMetrics dm = getResources().getDisplayMetrics();
            	
          		// The centering below uses this multiplied scale, so the larger image still sits
          		// centred.
          		scale *= dm.density;
          		imageMatrix.setScale(scale, scale);
          	}
          	else
          	{          		
          		imageMatrix.setScale(scale, scale);
          	}
           	
        	//Center the image
        	redundantYSpace = viewHeight - (scale * bitmapHeight);
        	redundantXSpace = viewWidth - (scale * bitmapWidth);

        	// Pinch limits count from the new placement.
        	currentZoom = 1.0f;
        	
        	// Centered.
        	imageMatrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);        	
        	// Applied about the view centre after centering, so the image stays centred while it
        	// grows or shrinks.
        	imageMatrix.postScale(initialZoom, initialZoom, viewWidth/2, viewHeight/2);        	 	
        }
        else
        {
        	// With the same example, fill picks 1.78, so the image becomes 3840x1920 and is
        	// shifted left by 1380 to centre it.
        	scale = Math.max(scaleX, scaleY);
        	
        	if(densityAware)
        	{
        		DisplayMetrics dm = getResources().getDisplayMetrics();
        		
        		scale *= dm.density;
        		imageMatrix.setScale(scale, scale);
        	}
        	else
        	{
        		imageMatrix.setScale(scale, scale);
        	}
        	
        	// Center the image
        	redundantYSpace = viewHeight - (scale * bitmapHeight);
        	redundantXSpace = viewWidth - (scale * bitmapWidth);

        	currentZoom = 1.0f;
        	
        	// Centered.
        	imageMatrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);        	
        	imageMatrix.postScale(initialZoom, initialZoom, viewWidth/2, viewHeight/2); 
        }
                              
        setImageMatrix(imageMatrix);   
        
        // A bitmap that is truly 1 pixel wide or tall also leaves measured false, so it is placed
        // again on each measure.
        if(bitmapWidth!=1&&bitmapHeight!=1)
        {
        	measured = true;
        }
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Clamped example: currentZoom 7 and factor 1.5 would give 10.5, above the default
            // maxZoom of 8, so the factor becomes 8/7 and the total lands exactly on 8.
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
            
           	imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());               

            return true;
        }  
    }
    
    private float midpoint(float a,float b)
	{
		return (a+b)/2;
	}

	/**
	 * Compares the direction from point 1 to point 0 with the direction from point 3 to point 2
	 * and returns the turn in degrees, wrapped to -180..180; e.g. 170° then -170° gives -340,
	 * which wraps to +20.
	 */
	private float angleBetween(float x0,float y0,float x1,float y1,float x2,float y2,float x3,float y3)
	{
		float ang1 = (float) Math.atan2(y0-y1,x0-x1);
		float ang2 = (float) Math.atan2(y2-y3, x2-x3);
		float angDiff;
		
		angDiff = (float) Math.toDegrees(ang2-ang1)%360;
		if(angDiff<-180)
			angDiff+=360;
		if(angDiff>180)
			angDiff-=360;
		
		return angDiff;
	}
	
	private void initPaints()
	{
		//Border
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);			
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// A stroke width of 0 draws a one-pixel hairline at any scale.
		borderPaint.setStrokeWidth(0);
		
		// The selection border is 10 dp, converted to pixels for this screen.
		float widthBorder = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,context.getResources().getDisplayMetrics());
		
		borderSelectPaint = new Paint();
		borderSelectPaint.setAntiAlias(true);			
		borderSelectPaint.setStyle(Paint.Style.STROKE);
		borderSelectPaint.setColor(Color.BLUE);
		borderSelectPaint.setStrokeWidth(widthBorder);
	}
	
	protected Paint getBorderPaint()
	{
		return borderPaint;
	}
	
	protected Paint getBorderSelect()
	{
		return borderSelectPaint;
	}
	
	public void setBorderColor(int color)
	{
		borderPaint.setColor(color);		
	}
	
	public void setBorderWidth(int width)
	{
		// The width is in dp and is converted to pixels before use.
		float widthBorder = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width,context.getResources().getDisplayMetrics());
		
		borderPaint.setStrokeWidth(widthBorder);
	}
	
	public void setSelect(boolean bSelect)
	{
		selected = bSelect;
	}
	
	protected boolean isSelect()
	{
		return selected;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The stroke is centred on the view's edges, so about half its width falls outside the
		// drawn rectangle.
		canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		
		if (selected)
			canvas.drawRect(0, 0, getWidth(), getHeight(), borderSelectPaint);
	}
}
