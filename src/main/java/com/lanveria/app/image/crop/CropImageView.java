/*
 * Shows a bitmap scaled to cover the view, dims everything outside a centered square frame, and
 * lets the user pan with one finger and pinch-zoom with two while the image is kept covering the
 * frame. setBitmap stores the image and marks the layout stale, the next onDraw computes the image
 * and frame rectangles from the view size, and touch handling moves or resizes mDrawableDst and
 * redraws. getCropImage maps the frame back into bitmap pixels, cuts that region and scales it to
 * the requested output size. The view must have been drawn once after setBitmap before a crop,
 * because the rectangles are only set while drawing.
 */
package com.lanveria.app.image.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    protected Context mContext;

    protected FloatDrawable mFloatDrawable;

    /**
     * Last single-finger position; each move pans by the difference from it.
     */
    private float oldX = 0;
    private float oldY = 0;

    /**
     * Pointer positions from the previous two-finger event, the baseline for the next zoom ratio.
     */
    private float oldx_0 = 0;
    private float oldy_0 = 0;
    private float oldx_1 = 0;
    private float oldy_1 = 0;
    private int oldCenterX = 0;
    private int oldCenterY = 0;


    private final int STATUS_Touch_SINGLE = 0x1;
    private final int STATUS_TOUCH_MULTI_START = 0x2;
    private final int STATUS_TOUCH_MULTI_TOUCHING = 0x3;

    /**
     * Goes from single to multi-start on the first event with two pointers, which only records the
     * baseline, and to multi-touching on the next one; zoom runs only in multi-touching.
     */
    private int mStatus = STATUS_Touch_SINGLE;

    private final int DEFAULT_CROP_WIDTH = 600;
    private final int DEFAULT_CROP_HEIGHT = 600;

    /**
     * Output size of getCropImage, independent of the on-screen frame size.
     */
    private int cropWidth = DEFAULT_CROP_WIDTH;
    private int cropHeight = DEFAULT_CROP_HEIGHT;

    //原始图片宽高比
    protected float oriRatioWH = 0;
    //原始图片宽
    protected int oriWidth = 0;
    //原始图片高
    protected int oriHeight = 0;
    /**
     * Upper zoom limit, measured against the width of the initial fitted rect, not the bitmap.
     */
    protected final float maxZoom = 5.0f;

    protected Drawable mDrawable = null;
    protected Bitmap mBitmap = null;

    //原图初始显示的边界（在控件中居中）
    protected Rect mDrawableSrc = new Rect();

    //拖动后当前图片的边界
    protected Rect mDrawableDst = new Rect();

    //悬浮框的边界
    protected Rect mDrawableFloat = new Rect();

    /**
     * When true, the next draw recomputes all layout rects and discards any pan or zoom.
     */
    protected boolean isFirst = true;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mFloatDrawable = new FloatDrawable(context);
    }

    public void setBitmap(Bitmap bitmap, int cropWidth, int cropHeight) {
        mBitmap = bitmap;
        mDrawable = new BitmapDrawable(mContext.getResources(), mBitmap);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // Forces a fresh layout on the next draw so the new image starts fitted and centered.
        isFirst = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getPointerCount() > 1) {
            if (mStatus == STATUS_Touch_SINGLE) {
                mStatus = STATUS_TOUCH_MULTI_START;
                oldx_0 = event.getX(0);
                oldy_0 = event.getY(0);
                oldx_1 = event.getX(1);
                oldy_1 = event.getY(1);
                oldCenterX = (int) ((oldx_0 + oldx_1) / 2);
                oldCenterY = (int) ((oldy_0 + oldy_1) / 2);
            } else if (mStatus == STATUS_TOUCH_MULTI_START) {
                mStatus = STATUS_TOUCH_MULTI_TOUCHING;
            }
        } else {
            if (mStatus == STATUS_TOUCH_MULTI_START
                    || mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                oldx_0 = 0;
                oldy_0 = 0;
                oldx_1 = 0;
                oldy_1 = 0;
                // Resets the pan origin to the remaining finger so lifting one finger does not
                // make the image jump.
                oldX = event.getX();
                oldY = event.getY();
            }
            mStatus = STATUS_Touch_SINGLE;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                    float newx_0 = event.getX(0);
                    float newy_0 = event.getY(0);
                    float newx_1 = event.getX(1);
                    float newy_1 = event.getY(1);
                    float oldSpanX = Math
                            .abs(oldx_1 - oldx_0);
                    float oldSpanY = Math
                            .abs(oldy_1 - oldy_0);
                    float newSpanX = Math
                            .abs(newx_1 - newx_0);
                    float newSpanY = Math
                            .abs(newy_1 - newy_0);
                    // Ratio of new to old distance between the two fingers: spans of 100,0 growing
                    // to 150,0 give 1.5.
                    float ratio = (float) Math
                            .sqrt((newSpanX * newSpanX + newSpanY
                                    * newSpanY)
                                    / (oldSpanX * oldSpanX + oldSpanY
                                    * oldSpanY));
                    int centerX = (int) ((newx_0 + newx_1) / 2);
                    int centerY = (int) ((newy_0 + newy_1) / 2);

                    //多点触控在去收的中心位置与dst的左上右下的距离
                    int diffLeft = oldCenterX - mDrawableDst.left;
                    int diffTop = oldCenterY - mDrawableDst.top;
                    int diffRight = mDrawableDst.right - oldCenterX;
                    int diffBottom = mDrawableDst.bottom - oldCenterY;

                    //计算多点触控在去收的中心位置与dst的左上右下的距离的比例
                    float ratioLeft = (float) diffLeft / mDrawableDst.width();
                    float ratioTop = (float) diffTop / mDrawableDst.height();
                    float ratioRight = (float) diffRight / mDrawableDst.width();
                    float ratioBottom = (float) diffBottom / mDrawableDst.height();

                    //更新多点触控中心点
                    oldCenterX = centerX;
                    oldCenterY = centerY;

                    //缩放dst
                    int newWidth = (int) (mDrawableDst.width() * ratio);
                    // Height comes from width through the original aspect ratio, so zooming never
                    // distorts the image.
                    int newHeight = (int)(newWidth / oriRatioWH);

                    //进行最大缩放限制:当前缩放宽除以当前原始图片的宽大于5倍时候则把新的宽度和对应的新的高度重新计算缩放
                    if(newWidth/(float)mDrawableSrc.width()>=maxZoom){
                        newWidth = (int) (mDrawableSrc.width() * maxZoom);
                        newHeight = (int)(newWidth / oriRatioWH);
                    }

                    //进行最小缩放限制: 这里应该当前图片最短边不能比悬浮框的最短边还有短
                    if (oriWidth >= oriHeight) { //宽大于高的情况
                        if(newHeight<=mDrawableFloat.height()){
                            newHeight = mDrawableFloat.height();
                            newWidth = (int) (newHeight * oriRatioWH);
                        }
                    }else{ //高大于宽的情况
                        if(newWidth<=mDrawableFloat.width()){
                            newWidth = mDrawableFloat.width();
                            newHeight = (int)(newWidth / oriRatioWH);
                        }
                    }
                    mDrawableDst.set((int)Math.floor(centerX - newWidth * ratioLeft),
                            (int)Math.floor(centerY - newHeight * ratioTop),
                            (int)Math.floor(centerX + newWidth * ratioRight),
                            (int)Math.floor(centerY+newHeight * ratioBottom));
                    // Zooming can uncover part of the frame, so dst is shifted back to cover it.
                    adsorbDrawableDst();
                    invalidate();
                    // The baseline moves every event, so each ratio is relative to the last move
                    // rather than to the start of the pinch.
                    oldx_0 = newx_0;
                    oldy_0 = newy_0;
                    oldx_1 = newx_1;
                    oldy_1 = newy_1;
                } else if (mStatus == STATUS_Touch_SINGLE) {
                    int dx = (int) (event.getX() - oldX);
                    int dy = (int) (event.getY() - oldY);
                    oldX = event.getX();
                    oldY = event.getY();
                    // Deltas are truncated to whole pixels while the origin is still updated, so
                    // sub-pixel motion is dropped.
                    if(dx==0 && dy==0){
                       break;
                    }
                    mDrawableDst.offset(dx, dy);
                    // While dst still covers the frame it moves freely; otherwise it is snapped
                    // back.
                    if(mDrawableDst.contains(mDrawableFloat)){
                        invalidate();
                    }else{
                        adsorbDrawableDst();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                checkBounds();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 吸附效果:让裁剪的图片区域包含悬浮框
     */
    private void adsorbDrawableDst(){
        int left = mDrawableDst.left;
        int top = mDrawableDst.top;
        int right = mDrawableDst.right;
        int bottom = mDrawableDst.bottom;
        int dx = 0;
        int dy = 0;
        // Per axis, only the offending edge is moved flush with the frame: frame left 60 and dst
        // left 80 give dx -20. Left and top are checked before right and bottom.
        if(left>mDrawableFloat.left){
            dx = mDrawableFloat.left - left;
        }else if(right<mDrawableFloat.right){
            dx = mDrawableFloat.right - right;
        }
        if(top>mDrawableFloat.top){
            dy = mDrawableFloat.top - top;
        }else if(bottom<mDrawableFloat.bottom){
            dy = mDrawableFloat.bottom - bottom;
        }
        mDrawableDst.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //需要先画出来裁剪图位置
        if (mDrawable != null && mDrawable.getIntrinsicWidth() != 0
                && mDrawable.getIntrinsicHeight() != 0) {
            configureBounds();
            mDrawable.draw(canvas);
            canvas.save();
            // DIFFERENCE limits the shade to the area outside the frame; save/restore lets the
            // frame itself draw unclipped.
            canvas.clipRect(mDrawableFloat, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#a0000000"));
            canvas.restore();
            mFloatDrawable.draw(canvas);
        }
    }

    /**
     * 初始化图片Drawable和悬浮框的边界，图片等比缩放后居中显示在控件中
     */
    protected void configureBounds() {
        // Layout runs once per setBitmap, using the view size at the first draw.
        if (isFirst) {
            oriWidth = mDrawable.getIntrinsicWidth();
            oriHeight = mDrawable.getIntrinsicHeight();
            oriRatioWH = oriWidth / (float) oriHeight;
            Log.i("CropImage","oriWidth == "+oriWidth+", oriHeight == "+oriHeight);
            int w,h;
            // In both branches the shorter image side becomes the view width: the inner min always
            // picks the view width there. A 2000x1000 image in a 1080-wide view gives h 1080 and w
            // 2160.
            if (oriWidth > getWidth() && oriHeight > getWidth() ) { //原图宽和高都大于描画区域宽度
                if (oriWidth >= oriHeight) {//宽大于高
                    h = Math.min(getWidth(),oriHeight);
                    w = (int)(h*oriRatioWH);
                } else {
                    w = Math.min(getWidth(),oriWidth);
                    h = (int)(w/oriRatioWH);
                }
            } else { //原图宽或者高其中一个不大于描画区域宽度
                if(oriWidth>=oriHeight){
                    h = getWidth();
                    w = (int)(h*oriRatioWH);
                }else{
                    w = getWidth();
                    h = (int)(w/oriRatioWH);
                }
            }
            int left = (getWidth() - w)/2;
            //注意：这里的top设置为（描画区域的高度-h）/2，使图片垂直居中
            int top = (getHeight()- h)/2;
            int right = left + w;
            int bottom = top + h;
            mDrawableSrc.set(left,top, right, bottom);
            mDrawableDst.set(mDrawableSrc);
            //悬浮框范围 - 正方形
            int floatWidth = Math.min(getWidth(),getHeight());
            int floatHeight = floatWidth;
            int floatLeft = (getWidth() - floatWidth)/2;
            int floatTop = (getHeight() - floatHeight)/2;
            mDrawableFloat.set(floatLeft, floatTop, floatLeft + floatWidth, floatTop + floatHeight);
            isFirst = false;
        }
        // Bounds are reapplied on every draw so the changes that touch handling makes to
        // mDrawableDst show up.
        mDrawable.setBounds(mDrawableDst);
        mFloatDrawable.setBounds(mDrawableFloat);
    }

    protected void checkBounds() {
        // On lift, dst is snapped so it covers the frame again.
        adsorbDrawableDst();
    }

    public Bitmap getCropImage() {
        // Screen pixels per bitmap pixel, taken from width alone since the aspect ratio is kept.
        // Example: a 2000-wide bitmap shown 2160 wide gives 1.08, so a 1080 frame maps to
        // floor(1080/1.08) = 1000 bitmap pixels.
        float scale = mDrawableDst.width()/(float)mBitmap.getWidth();
        Log.i("CropImage","srcW == "+mDrawableSrc.width()+", srcH == "+mDrawableSrc.height()
            +", dstW == "+ mDrawableDst.width()+", dstH == "+mDrawableDst.height());
        //左上角位置是在新变化的图片的位置而不是原图的位置
        int diffX = mDrawableFloat.left - mDrawableDst.left;
        int diffY = mDrawableFloat.top - mDrawableDst.top;
        int retW = (int)Math.floor(mDrawableFloat.width()/scale);
        int retH = (int)Math.floor(mDrawableFloat.height()/scale);
        int x = (int)Math.floor(diffX/scale);
        int y = (int)Math.floor(diffY/scale);
        Log.i("CropImage","x == "+x+", y == "+y+", w == "+retW+", h == "+retH);
        Bitmap cropTemp = null;
        try {
            cropTemp = Bitmap.createBitmap(mBitmap,
                    x,
                    y,
                    retW,
                    retH);
        }catch (OutOfMemoryError  e){
        }catch (Exception e){
        }
        // A failed cut gives null and leaves the source shown, so the crop can be tried again.
        if (cropTemp == null) {
            return null;
        }
        // createBitmap can return the source itself. The source is recycled only when a new bitmap
        // was made. mBitmap and mDrawable are cleared either way, so setBitmap must be called
        // again before another crop or draw.
        if (cropTemp != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        } else {
            mBitmap = null;
        }
        mDrawable = null;

        // Stretches the cut region to the requested output size without filtering, whatever the
        // frame's aspect ratio is.
        Bitmap ret = Bitmap.createScaledBitmap(cropTemp,
                cropWidth, cropHeight, false);

        // The intermediate bitmap is recycled only when scaling produced a separate object.
        if (ret != cropTemp) {
            cropTemp.recycle();
        }
        return ret;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
