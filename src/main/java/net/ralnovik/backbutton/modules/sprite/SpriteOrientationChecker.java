/*
 * Runs on SpriteManager's handler and reposts itself every 500 ms until hide removes it. It reads
 * and writes the manager's cached screen size and the button's layout params directly.
 */
package net.ralnovik.backbutton.modules.sprite;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

// Polls the screen size and keeps the sprite at the same edge and relative height
class SpriteOrientationChecker implements Runnable {
    final SpriteManager manager;

    SpriteOrientationChecker(SpriteManager spriteManager) {
        manager = spriteManager;
    }

    @Override
    public void run() {
        DisplayMetrics metrics = new DisplayMetrics();
        manager.windowManager.getDefaultDisplay().getMetrics(metrics);
        if (metrics
                .widthPixels != manager.screenWidth || metrics
                .heightPixels !=
                manager.screenHeight) {
            if (manager.shown) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) manager.spriteView.getLayoutParams();
                // An x of 0 marks the left edge; any other x counts as the right edge and is moved
                // to the new width.
                if (layoutParams.x != 0) {
                    layoutParams.x = metrics.widthPixels;
                }
                // Keeps the same fraction of the screen height: a y of 960 on a 1920-pixel screen
                // becomes 540 on a 1080-pixel screen.
                layoutParams.y = (int) (layoutParams.y * 1.0f / manager.screenHeight * metrics.heightPixels);
                manager.windowManager.updateViewLayout(manager.spriteView, layoutParams);
            }
            // The size is stored even while the button is hidden, so the next show positions it
            // against the current size.
            manager.screenHeight = metrics
                    .heightPixels;
            manager.screenWidth = metrics
                    .widthPixels;
            Log.d("sprite", "screen orientation changed.");
        }
        manager.handler.postDelayed(this, 500);
    }
}
