package com.music.player.tool.android.equalizer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.audiofx.AudioEffect
import android.os.Looper
import android.util.SparseArray
import com.cootek.business.bbase
import com.cootek.privacywrapper.GdprWrapper
import com.evrelia.common.ads.AdsHelper
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.activity.SplashActivity
import com.music.player.tool.android.equalizer.data.db.AppDatabase
import com.music.player.tool.android.equalizer.data.db.EQDbDataManagerImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.AbsControllableEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.BassBoostEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.EqualizerEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.VirtualizerEffectNativeImpl
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioEffect
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

/**
 * Starts the app as a phone does: the manifest's launcher intent opens the splash, whose next
 * activity is then started. The phone's part: the audio effects it offers are registered, the
 * user answers the splash's permission request, and the process-wide state of a previous test
 * (database, preferences, repository, ad requests) is dropped.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startPhone() {
        listOf(AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST, AudioEffect.EFFECT_TYPE_VIRTUALIZER)
            .forEach { ShadowAudioEffect.addEffect(AudioEffect.Descriptor(it.toString(), it.toString(), "Insert", it.toString(), "test")) }
        effects.forEach { it.release() }
        reset(InjectorUtils, "eqRepository")
        reset(InjectorUtils, "audioManager")
        reset(SharePfsHelper::class.java, "INSTANCE")
        reset(EQDbDataManagerImpl::class.java, "INSTANCE")
        reset(AppDatabase::class.java, "instance")
        listOf("adsIndexRequestMap", "adsIndexCacheMap").forEach {
            (AdsHelper::class.java.getDeclaredField(it).apply { isAccessible = true }.get(AdsHelper) as SparseArray<*>).clear()
        }
        bbase.hades().fill = false
        GdprWrapper.answerCancel = false
    }

    /** Drops a process-wide singleton, as a new process would not have it. */
    protected fun reset(owner: Any, field: String) {
        val type = owner as? Class<*> ?: owner.javaClass
        type.getDeclaredField(field).apply { isAccessible = true }.set(if (owner is Class<*>) null else owner, null)
    }

    private val effects get() = listOf(EqualizerEffectNativeImpl.instance, BassBoostEffectNativeImpl.instance, VirtualizerEffectNativeImpl.instance)

    /**
     * The live effect of type T that the app holds for the global session (on SDK 35 Robolectric
     * does not list effects itself).
     */
    protected inline fun <reified T : AudioEffect> liveEffect(): T? = liveEffects().filterIsInstance<T>().singleOrNull()

    protected fun liveEffects(): List<AudioEffect> = effects.flatMap {
        (AbsControllableEffectNativeImpl::class.java.getDeclaredField("effectInstances")
            .apply { isAccessible = true }.get(it) as Map<*, *>).values.filterIsInstance<AudioEffect>()
    }

    protected fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Runs the splash from the launcher intent and returns it, after its posted callbacks ran. When
     * it asks for permissions the user answers with allow, unless allow says otherwise (null: no
     * answer yet).
     */
    protected fun startSplash(intent: Intent = launcherIntent(), allow: Boolean? = true): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also {
            settle()
            if (allow != null) answerPermissionRequest(it.get(), allow)
        }

    /** The user's answer to the activity's last permission request, if it made one. */
    protected fun answerPermissionRequest(activity: Activity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val permissions = request.requestedPermissions
        // The phone's permission dialog, the last activity started, closes with the answer.
        shadowOf(activity).nextStartedActivity
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        settle()
    }

    /** Launches the app and opens the main screen the splash asked for. */
    protected fun launchMain(): ActivityController<MainActivity> {
        val next = shadowOf(startSplash().get()).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { settle() }
    }

    /** Lets the background I/O thread and the main looper run until both are idle. */
    protected fun settle() {
        repeat(6) {
            val latch = CountDownLatch(1)
            InjectorUtils.getIOExecutor().execute { latch.countDown() }
            latch.await()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs block on the I/O thread, where the database may be used. */
    protected fun <T> io(block: () -> T): T = (InjectorUtils.getIOExecutor() as ExecutorService).submit(block).get()

    protected fun <T : Activity> T.view(id: Int) = findViewById<android.view.View>(id)
}
