/*
 * Gives an SDK a context whose external files lookup always tries to yield a writable directory:
 * the platform result is checked by usable(), and on failure a matching folder under internal
 * storage is returned instead. Because getApplicationContext returns the wrapper, code that
 * re-derives the app context keeps this override.
 */
package com.example.yc_product_plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.File;

/**
 * Контекст для YouCam SDK: если внешний files-каталог недоступен или в него нельзя писать,
 * getExternalFilesDir отдаёт запасной каталог files/external/... во внутреннем хранилище.
 *
 * getApplicationContext возвращает сам экземпляр обёртки.
 */
final class YcSafeContext extends ContextWrapper {

    private static final String TAG = "YcProductPlugin";
    /**
     * Static, so the fallback warning is logged at most once across all instances.
     */
    private static boolean warned;

    private YcSafeContext(Context base) {
        super(base);
    }

    static Context wrap(Context base) {
        // Returning an existing wrapper unchanged prevents nested wrappers.
        if (base instanceof YcSafeContext) return base;
        // Prefers the application context so the wrapper does not hold a shorter-lived context,
        // falling back to base when it is null.
        Context app = base.getApplicationContext();
        return new YcSafeContext(app != null ? app : base);
    }

    @Override
    public File getExternalFilesDir(String type) {
        File dir;
        try {
            dir = super.getExternalFilesDir(type);
        } catch (Exception e) {
            Log.w(TAG, "getExternalFilesDir failed: " + e.getClass().getSimpleName());
            dir = null;
        }
        if (usable(dir)) return dir;

        File internal = new File(getFilesDir(), "external");
        if (type != null) internal = new File(internal, type);
        // For type "Pictures" this is files/external/Pictures; if it cannot be created, the
        // original dir is returned, even null or unwritable.
        if (!internal.isDirectory() && !internal.mkdirs()) {
            return dir; // запасной каталог создать не удалось
        }
        if (!warned) {
            warned = true;
            Log.w(TAG, "external files dir unavailable, SDK files go to internal storage");
        }
        return internal;
    }

    private static boolean usable(File dir) {
        if (dir == null) return false;
        // A missing directory is created first; canWrite then decides.
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        return dir.canWrite();
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
