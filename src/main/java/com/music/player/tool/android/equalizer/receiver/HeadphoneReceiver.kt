/*
 * Tracks whether audio goes to a wired headset or a Bluetooth A2DP output, and publishes changes
 * as LiveData. The single shared instance is seeded by init, which reads the AudioManager. After
 * that, onReceive keeps it current once register has attached it for plug, Bluetooth ACL and
 * becoming-noisy broadcasts. Each action yields a new on/off state, which is posted only when it
 * differs from the Boolean cache that callers can read synchronously.
 */
package com.music.player.tool.android.equalizer.receiver

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.music.player.tool.android.equalizer.utils.InjectorUtils

class HeadphoneReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Built lazily once, so register, unregister and observers all refer to the same receiver
         * and the same LiveData.
         */
        val instance: HeadphoneReceiver by lazy { HeadphoneReceiver() }
    }

    private val _isHeadsetOn = MutableLiveData<Boolean>()
    /**
     * Mirrors the last state set or posted, and changes at once, so it is current even before a
     * posted value is delivered.
     */
    private var isHeadsetOnCache: Boolean = false

    val isHeadsetOn: LiveData<Boolean>
        get() = _isHeadsetOn

    fun getCurrentHeadsetOnCache(): Boolean {
        return isHeadsetOnCache
    }

    /**
     * Uses setValue, so it must run on the main thread; it gives observers a state before any
     * broadcast arrives.
     */
    fun init(context: Context) {
        isCurrentHeadsetOn(context).let {
            _isHeadsetOn.value = it
            isHeadsetOnCache = it
        }
    }

    fun isCurrentHeadsetOn(context: Context): Boolean {
        val audioManager = InjectorUtils.getAudioManager(context)
        return if (audioManager != null) {
            audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn
        } else {
            false
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val audioManager = InjectorUtils.getAudioManager(it)
            val newHeadsetOnState = when(intent?.action) {
                Intent.ACTION_HEADSET_PLUG -> {
                    // The plug broadcast's state extra is 1 when plugged in; an unplug still
                    // counts as on while A2DP is active, e.g. state 0 with A2DP on gives true.
                    intent.getIntExtra("state", 0) == 1 || audioManager?.isBluetoothA2dpOn ?: false
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    // Headphone and wearable-headset classes count as on; any other device, or a
                    // missing device extra, leaves it to the outputs already attached.
                    val bluetoothDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    val deviceClass = bluetoothDevice?.bluetoothClass?.deviceClass
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                            || isCurrentHeadsetOn(it)
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val bluetoothDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    val deviceClass = bluetoothDevice?.bluetoothClass?.deviceClass
                    // For a headphone-class disconnect, the Bluetooth route is left out and only
                    // the wired state counts; other device classes fall back to the full check.
                    if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
                        audioManager?.isWiredHeadsetOn ?: false
                    else isCurrentHeadsetOn(it)
                }
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                    isCurrentHeadsetOn(it)
                }
                else -> false
            }
            // postValue reaches observers later on the main thread, while the cache changes at
            // once, so the cache is what a new state is compared with; unknown actions resolve to
            // false.
            if (newHeadsetOnState != isHeadsetOnCache) {
                _isHeadsetOn.postValue(newHeadsetOnState)
                isHeadsetOnCache = newHeadsetOnState
            }
        }
    }

    fun register(context: Context) {
        IntentFilter(Intent.ACTION_HEADSET_PLUG).apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            context.applicationContext.registerReceiver(this@HeadphoneReceiver, this)
        }
    }

    fun unregister(context: Context) {
        with(context) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, e.g. on a second call; catching it lets unregister be called
                // repeatedly.
                applicationContext.unregisterReceiver(this@HeadphoneReceiver)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }
}
