/*
 * Launches the app to its main screen, draws the window's decor view into a bitmap and writes it
 * as a PNG, then prints the current preset and switch state. GraphicsMode NATIVE makes Robolectric
 * render real pixels for that drawing.
 */
package com.music.player.tool.android.equalizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.SwitchCompat
import com.music.player.tool.android.equalizer.data.EqParamCache
import com.music.player.tool.android.equalizer.fragment.EffectFragment
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the app from its launcher intent to the main screen, whose picture
 * goes to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val main = launchMain().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag(EffectFragment.TAG))
        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory; if the target folder does not exist,
        // opening the stream throws FileNotFoundException.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The cache may be null, in which case the preset prints as null.
        println("Main screen: preset ${EqParamCache.INSTANCE.cache?.getDisplayName()}, " +
                "EQ ${if (main.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked) "on" else "off"}; " +
                "picture in target/main-screen.png")
    }
}
