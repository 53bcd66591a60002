/*
 * Maps points and rectangles from a fixed 640x1136 design space to device pixels, and from device
 * pixels to a space whose y axis grows upward from the bottom of the display. The constructor
 * reads the display size once and derives one uniform scale plus the bar offsets on the axis with
 * room to spare. Every conversion reads only those fields, so a display size change after
 * construction is not picked up. The BABE-to-GL methods chain the two steps: scale and offset
 * first, then flip y against the device height.
 */
package com.lanveria.app.image.coord;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class CoordConverter {

    /**
     * 设计的BABE坐标范围(包括设计的黑边在内)
     */
    private static final int DESIGN_WIDTH = 640;
    private static final int DESIGN_HEIGHT = 1136;

    /**
     * Used only during construction to read display metrics; nothing reads it afterwards.
     */
    private Activity mActivity;
    private int mDeviceWidth;
    private int mDeviceHeight;
    private int mBlackTB; //黑边中的上下黑色部分高度
    private int mBlackLR; //黑边中的左右黑色部分宽度
    /**
     * One factor serves both axes, so design shapes keep their aspect ratio on any device.
     */
    private double mScaleFactor; //BABE坐标转安卓坐标的缩放因子

    public CoordConverter(Activity activity){
        this.mActivity = activity;
        initDeviceWidthAndHeight();
        initBlackAreaAndScaleFactor();
    }

    /**
     * 初始化设备的宽度和高度
     */
    private void initDeviceWidthAndHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These sizes drive both the scale and the y flip, so both reflect the display as it was
        // when the converter was built.
        mDeviceWidth = dm.widthPixels;
        mDeviceHeight = dm.heightPixels;
    }

    /**
     * 初始化坐标转换的参数:黑边部分和缩放因子
     */
    private void initBlackAreaAndScaleFactor(){
        double ratioW = (double)mDeviceWidth/DESIGN_WIDTH;
        double ratioH = (double)mDeviceHeight/DESIGN_HEIGHT;
        // The smaller ratio is used so the whole design fits, and the leftover space on the other
        // axis becomes bars. Example: a 720x1280 device gives ratioW 1.125 and ratioH about 1.127,
        // so the scale is 1.125. The design height is 1136*1.125 = 1278, which leaves 2px, so
        // mBlackTB = 1.
        if(ratioW>=ratioH){ //设备是左右黑边或者无黑边
            mScaleFactor = ratioH;
            mBlackTB = 0;
            // Example for side bars: a 1080x1776 device gives ratioW 1.6875 and ratioH about
            // 1.563, so the scale is 1.563, the design width becomes about 1000.6, and
            // floor((1080-1000.6)/2) gives mBlackLR = 39.
            double tmp = (mDeviceWidth - DESIGN_WIDTH * ratioH)/2;
            mBlackLR = (int) Math.floor(tmp);
        }else{ //设备是上下黑边
            mScaleFactor = ratioW;
            double tmp = (mDeviceHeight - DESIGN_HEIGHT * ratioW)/2;
            mBlackTB = (int) Math.floor(tmp);
            mBlackLR = 0;
        }
    }

    /****************************************************************/
    /* BABE窗体坐标转换安卓窗体坐标
    /****************************************************************/

    public int convertBABE2AndroidX(int babeX){
        // Scales, floors, then shifts past the left bar. With scale 1.125 and no side bar, babeX
        // 100 gives floor(112.5) = 112.
        return (int) Math.floor(babeX * mScaleFactor) + mBlackLR;
    }

    public int convertBABE2AndroidY(int babeY){
        // Same as X but shifted past the top bar; with scale 1.125 and mBlackTB 1, babeY 100 gives
        // 112 + 1 = 113.
        return (int) Math.floor(babeY * mScaleFactor) + mBlackTB;
    }

    public int convertBABE2AndroidW(int babeW){
        // Sizes are differences between coordinates, so no bar offset is added.
        return (int) Math.floor(babeW * mScaleFactor);
    }

    public int convertBABE2AndroidH(int babeH){
        return (int) Math.floor(babeH * mScaleFactor);
    }

    public Point convertBABE2AndroidPoint(Point babePoint) {
        return new Point(convertBABE2AndroidX(babePoint.x), convertBABE2AndroidY(babePoint.y));
    }

    public Rect convertBABE2AndroidRect(Rect babeRect) {
        int x = convertBABE2AndroidX(babeRect.left);
        int y = convertBABE2AndroidY(babeRect.top);
        // Right and bottom are the converted left/top plus the scaled size, each floored on its
        // own, so they can differ by a pixel from converting the right edge as a coordinate.
        int right = x + convertBABE2AndroidW(babeRect.width());
        int bottom = y + convertBABE2AndroidH(babeRect.height());
        return new Rect(x, y, right, bottom);
    }

    /****************************************************************/
    /* 安卓窗体坐标转换OPENGL窗体坐标
    /****************************************************************/
    public int convertAndroid2glX(int androidX){
        return androidX;
    }

    public int convertAndroid2glY(int androidY){
        // Flips against the device height: with height 1280, Android y 0 becomes 1280 and y 1280
        // becomes 0.
        return mDeviceHeight - androidY;
    }

    public int convertAndroid2glW(int androidW){
        return androidW;
    }

    public int convertAndroid2glH(int androidH){
        return androidH;
    }

    public Point convertAndroid2glPoint(Point androidPoint){
        return new Point(convertAndroid2glX(androidPoint.x),convertAndroid2glY(androidPoint.y));
    }

    public Rect convertAndroid2glRect(Rect androidRect) {
        int x = convertAndroid2glX(androidRect.left);
        // The Android bottom edge becomes the lower GL edge, so the returned rect's top field
        // holds the lower GL y and its bottom field the upper one, keeping top <= bottom in the
        // upward axis.
        int y = convertAndroid2glY(androidRect.bottom);
        int right = x + convertAndroid2glW(androidRect.width());
        int bottom = y + convertAndroid2glH(androidRect.height());
        return new Rect(x, y, right, bottom);
    }

    /****************************************************************/
    /* BABE窗体坐标转换OPENGL窗体坐标
    /****************************************************************/

    public Point convertBABE2glPoint(Point babePoint) {
        int androidX = convertBABE2AndroidX(babePoint.x);
        int androidY = convertBABE2AndroidY(babePoint.y);
        int glX = convertAndroid2glX(androidX);
        int glY = convertAndroid2glY(androidY);
        return new Point(glX,glY);
    }

    public Rect convertBABE2glRect(Rect babeRect) {
        int androidX = convertBABE2AndroidX(babeRect.left);
        // Uses the design rect's bottom for the same reason as convertAndroid2glRect: after the
        // flip it is the lower edge in GL space.
        int androidY = convertBABE2AndroidY(babeRect.bottom);
        int glX = convertAndroid2glX(androidX);
        int glY = convertAndroid2glY(androidY);
        int glRight = glX + convertAndroid2glW(convertBABE2AndroidW(babeRect.width()));
        int glBottom = glY + convertAndroid2glH(convertBABE2AndroidH(babeRect.height()));
        return new Rect(glX, glY, glRight, glBottom);
    }
}
