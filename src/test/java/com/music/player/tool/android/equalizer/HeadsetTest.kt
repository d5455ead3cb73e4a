/*
 * Checks how HeadphoneReceiver tracks whether audio goes to a headset, from wired plug broadcasts,
 * the becoming-noisy broadcast and Bluetooth connections. Each broadcast goes through receive,
 * which also asserts that the receiver's cached flag and its observable isHeadsetOn value agree,
 * so both must update together. The audio manager's wired and A2DP flags are set directly to
 * describe the device's outputs.
 */
package com.music.player.tool.android.equalizer

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.media.AudioManager
import com.music.player.tool.android.equalizer.receiver.HeadphoneReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class HeadsetTest : AppTestBase() {

    private val audioManager get() = app.getSystemService(AudioManager::class.java)

    private fun receive(intent: Intent): Boolean {
        app.sendBroadcast(intent)
        settle()
        assertEquals(HeadphoneReceiver.instance.getCurrentHeadsetOnCache(), HeadphoneReceiver.instance.isHeadsetOn.value)
        return HeadphoneReceiver.instance.getCurrentHeadsetOnCache()
    }

    /**
     * The state extra is 1 for plugged and 0 for unplugged.
     */
    private fun plug(state: Int) = receive(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))

    @Test
    fun plugBluetoothAndNoisyBroadcastsMoveHeadsetState() {
        launchMain()
        assertEquals(false, HeadphoneReceiver.instance.isHeadsetOn.value)
        assertEquals(true, plug(1))
        assertEquals(false, plug(0))
        audioManager.isBluetoothA2dpOn = true
        // With Bluetooth audio on, an unplug still leaves a headset, so plug(0) reports true.
        assertEquals(true, plug(0))
        // Becoming noisy re-reads the outputs: Bluetooth audio still counts as a headset.
        assertEquals(true, receive(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)))
        audioManager.isBluetoothA2dpOn = false
        assertEquals(false, receive(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)))

        val headphones = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // BluetoothClass has no public constructor taking a device class, so one is built by
        // reflection with the headphones class.
        shadowOf(headphones).setBluetoothClass(BluetoothClass::class.java.getDeclaredConstructor(Int::class.java)
            .apply { isAccessible = true }.newInstance(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES))
        assertEquals(true, receive(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones)))

        // A device that is not headphones leaves a plugged wired headset on.
        audioManager.isWiredHeadsetOn = true
        assertEquals(true, plug(1))
        // This device has no Bluetooth class set, so it does not count as headphones; connecting
        // and disconnecting it leaves the wired headset's true in place.
        val watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")
        assertEquals(true, receive(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)))
        assertEquals(true, receive(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)))
    }

    @Test
    fun startSeesBluetoothAudioAsHeadset() {
        // init reads the current outputs at start, with no broadcast needed.
        audioManager.isBluetoothA2dpOn = true
        HeadphoneReceiver.instance.init(app)
        assertEquals(true, HeadphoneReceiver.instance.isHeadsetOn.value)
    }
}
