/*
 * Shows a full-screen overlay with a red-on-white progress message for as long as the service
 * lives, and lets the user drag it. onCreate fills in the window parameters and adds the view at
 * once, and onDestroy removes it. The drag listener edits the same layoutParams object and pushes
 * it back through the shared WindowManager, so the overlay position exists only in that object.
 */
package com.calnolor.sitehawk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class FloatWindowService extends Service {

    private TextView tvViewAnim;
    /**
     * Static, so the WindowManager fetched in onCreate is reused by onDestroy and the drag
     * listener.
     */
    private static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true in onCreate before the view is added, and reset only in onDestroy after the view is
     * removed.
     */
    public static boolean isStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("\u6769\u6d98\u53c6\u93c8\u5d85\u59df1", "\u6769\u6d98\u53c6\u93c8\u5d85\u59df1");
        isStarted = true;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE leaves key input with the window underneath; NOT_TOUCH_MODAL passes
        // touches outside the view's bounds on to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 300;
        layoutParams.y = 300;
        showFloatingWindow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("\u6769\u6d98\u53c6\u93c8\u5d85\u59df2", "\u6769\u6d98\u53c6\u93c8\u5d85\u59df2");
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatingWindow(){
            tvViewAnim = new TextView(getApplicationContext());
            tvViewAnim.setBackgroundColor(Color.WHITE);
            tvViewAnim.setTextColor(Color.RED);
            tvViewAnim.setText("Test In Progress - Please Wait...");
            tvViewAnim.setGravity(Gravity.CENTER);
            tvViewAnim.setTextSize(20);
            tvViewAnim.setOnTouchListener(new FloatingOnTouchListener());

            windowManager.addView(tvViewAnim, layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("FloatWindowService", "onDestroy");
        // Skips removeView when the view was never created; clearing the flag prevents a second
        // removal.
        if (isStarted && tvViewAnim != null) {
            windowManager.removeView(tvViewAnim);
            isStarted = false;
        }
    }

    /**
     * Each MOVE adds the change in raw screen position since the previous event to the window
     * offset, e.g. going from raw (100,200) to (110,195) shifts x by +10 and y by -5.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because view-relative ones would shift as the view
                    // itself moves.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x += movedX;
                    layoutParams.y += movedY;

                    windowManager.updateViewLayout(v, layoutParams);
                    break;

                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so other handling on the view still
            // receives it.
            return false;
        }
    }

}
