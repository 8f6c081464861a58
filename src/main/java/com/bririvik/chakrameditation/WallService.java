/*
 * Live wallpaper service whose engine repaints the surface about every 500 ms while it is visible:
 * a black fill with green text centered on it. drawFrame both paints and reschedules itself
 * through a Handler, and the visibility and surface callbacks start or cancel that loop, so at
 * most one frame is pending at a time.
 */
package com.bririvik.chakrameditation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallEngine();
    }

    private class WallEngine extends Engine {
        /**
         * A Handler created with no arguments binds to the thread that builds the engine, so every
         * scheduled frame runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Controls rescheduling; it is cleared when the wallpaper is hidden or when the surface or
         * engine is destroyed.
         */
        private boolean visible = false;

        private WallEngine() {
            super();
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready; the frame is then
                // skipped but still rescheduled.
                c = holder.lockCanvas();
                if (c != null) {
                    Paint p = new Paint();
                    p.setTextSize(80);
                    p.setAntiAlias(true);
                    String mText = "";
                    // Half the measured text width; subtracting it from the center gives an x that
                    // centers the text, and y is the vertical midpoint used as the baseline.
                    int w = (int) p.measureText(mText, 0, mText.length()) / 2;
                    int x = ((c.getWidth() / 2) - w);
                    int y = (c.getHeight() / 2);
                    p.setColor(Color.BLACK);
                    // A black rectangle over the whole canvas erases the previous frame before the
                    // text is drawn.
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), p);
                    p.setColor(Color.GREEN);
                    c.drawText(mText, x, y, p);
                }
            } finally {
                // Posting in finally releases the canvas even if drawing throws.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }

            // Reschedule the next frame
            handler.removeCallbacks(drawRunnable);
            // Any pending frame is removed first, so a direct call from a callback never leaves
            // two frames queued.
            if (visible) {
                handler.postDelayed(drawRunnable, 500);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // Redraws at once for the new size, which also reschedules if the wallpaper is
            // visible.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop, since the destroyed surface can no longer be drawn on.
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }
    }
}
