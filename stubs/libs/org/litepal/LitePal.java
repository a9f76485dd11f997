// Stand-in for LitePal 1.x (org.litepal.android:core, not served here): holds the context for the database.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        return context;
    }
}
