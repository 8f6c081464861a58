/*
 * Robolectric tests of WallService: the manifest must declare it as this package's only live
 * wallpaper service, guarded by the bind permission, and its engine must schedule a frame every
 * 500 ms while visible and nothing once hidden, its surface is destroyed or it is destroyed. The
 * timing is read from the main looper's paused clock.
 */
package com.bririvik.chakrameditation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallServiceTest {

    @Test
    public void registeredAsLiveWallpaper() throws Exception {
        // Limited to this package, so only the app's own wallpaper services count.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("com.bririvik.chakrameditation");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, services.size());
        // The constructor parses the service's wallpaper meta-data and throws if it cannot, which
        // is why the test declares Exception.
        WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), services.get(0));
        assertEquals(WallService.class.getName(), info.getServiceName());
        assertEquals("android.permission.BIND_WALLPAPER", services.get(0).serviceInfo.permission);
    }

    @Test
    public void framesRepeatEvery500msOnlyWhileVisible() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();
        // Runs any work queued while the engine was created before timing starts.
        looper.idle();

        engine.onVisibilityChanged(true);
        // The next frame is due exactly 500 ms from now; after running it, the same gap is
        // scheduled again.
        assertEquals(Duration.ofMillis(500), looper.getNextScheduledTaskTime().minus(now()));
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(Duration.ofMillis(500), looper.getNextScheduledTaskTime().minus(now()));

        engine.onVisibilityChanged(false);
        // A zero time means the looper has no scheduled task, so hiding cancels the pending frame.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        // A null holder is passed; the assert checks only that no frame stays scheduled.
        engine.onSurfaceDestroyed(null);
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    private static Duration now() {
        // The looper schedules against uptimeMillis, so subtracting this gives the delay until the
        // next task.
        return Duration.ofMillis(android.os.SystemClock.uptimeMillis());
    }
}
