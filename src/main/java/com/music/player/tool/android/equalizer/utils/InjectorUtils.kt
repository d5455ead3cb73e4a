/*
 * Provides process-wide shared objects: one EQRepository built from the native effect singletons,
 * the database manager and a single-thread executor, plus a cached AudioManager. Each getter
 * creates its object on the first call and returns the stored one afterwards, and the view-model
 * factory wraps that same repository.
 */
package com.music.player.tool.android.equalizer.utils

import android.content.Context
import android.media.AudioManager
import com.music.player.tool.android.equalizer.data.db.EQDbDataManagerImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.BassBoostEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.EqualizerEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.VolumeEffectNativeImpl
import com.music.player.tool.android.equalizer.effect.nativeimpl.VirtualizerEffectNativeImpl
import com.music.player.tool.android.equalizer.repository.EQRepository
import com.music.player.tool.android.equalizer.viewmodel.EQViewModelFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object InjectorUtils {

    @Volatile private var eqRepository: EQRepository? = null

    private var audioManager: AudioManager? = null

    /**
     * A single worker thread, so tasks handed out through getIOExecutor run one at a time in
     * submission order.
     */
    private val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun getIOExecutor(): Executor {
        return ioExecutor
    }

    fun getEQRepository(context: Context): EQRepository {
        // The context is used only when the repository is first built; later calls ignore it.
        if (eqRepository == null) {
            eqRepository = EQRepository(
                EqualizerEffectNativeImpl.instance,
                BassBoostEffectNativeImpl.instance,
                VirtualizerEffectNativeImpl.instance,
                VolumeEffectNativeImpl.instance,
                EQDbDataManagerImpl.getInstance(context),
                getIOExecutor()
            )
        }
        return eqRepository!!
    }

    fun provideEQViewModelFactory(context: Context): EQViewModelFactory {
        val repository = getEQRepository(context)
        return EQViewModelFactory(repository)
    }

    fun getAudioManager(context: Context): AudioManager? {
        if (audioManager == null) {
            // Taken from the application context; if the cast fails, the field stays null and the
            // lookup is tried again on the next call.
            audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }
        return audioManager
    }
}
