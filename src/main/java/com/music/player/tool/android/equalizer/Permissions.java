/*
 * Holds the app's C2D message permission name as one compile-time constant.
 */
package com.music.player.tool.android.equalizer;

public final class Permissions {
    public static final class C2dm {
        public static final String c2dmPermission = "com.music.player.tool.android.equalizer.permission.C2D_MESSAGE";
    }
}
