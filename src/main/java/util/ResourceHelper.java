/*
 * Thin wrappers that pass color and drawable look-ups to ContextCompat, which chooses the call
 * that suits the running API level.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Resource look-ups through the support library, so they work on every API level.
 */
public class ResourceHelper {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
