/*
 * Draws the zoomable view into an offscreen bitmap, composites a corner mask onto it in CLEAR mode
 * when a radius is set, and copies the result to the real canvas. Borders are also stroked as
 * rounded rectangles with the radius given in dp.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ZoomableRoundImageView extends ZoomableImageView {

    private Paint maskPaint;
    private Paint bitmapPaint;
    private Bitmap maskBitmap;

    private float cornerRadius = 0;
    
    private Context context;

    public ZoomableRoundImageView(Context context) {
        this(context,null);      
    }

    public ZoomableRoundImageView(Context context,AttributeSet attr) {
        super(context,attr);
        this.context = context;
               
        initPaints();
    }
    
    public void setBorderRadius(int radiusDp)
    {
    	// The radius is given in dp and stored in pixels.
    	cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,radiusDp,context.getResources().getDisplayMetrics());
    }

    
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	// Drawn after the parent's square borders, with the same border paints.
    	canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, getBorderPaint());
    	
    	if(isSelect())
    	{
    		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, getBorderSelect());
    	}
    }

    /**
     * Private, so it does not replace the parent's private initPaints, which the parent
     * constructor has already run for the border paints.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Makes sure onDraw runs so the borders are drawn.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size ARGB bitmap is allocated on every draw, and a new mask on every draw
        // when the radius is set.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);  
        
        super.draw(offscreenCanvas);
        
        // A radius of 0 skips the mask and copies the offscreen image unchanged.
        if (cornerRadius>0) {
            maskBitmap = createMaskBitmap(canvas.getWidth(), canvas.getHeight());
            offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        }
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }

    private Bitmap createMaskBitmap(int width, int height) {
        // The mask is opaque white everywhere, then the rounded rectangle is cleared, leaving only
        // the corners opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return bitmap;
    }
}
