/*
 * Wraps a platform volume AudioEffect attached to one audio session and exposes its
 * stereo-position controls. The constructor builds and enables the effect by reflection; if that
 * fails the field stays null and every public method quietly does nothing or returns a default.
 * Setters and getters turn a parameter id and value into native-order byte arrays, pass them
 * through reflective AudioEffect.setParameter and getParameter calls, and decode the replies back
 * into ints or shorts. Failing status codes are only logged through checkStatus, never thrown, and
 * release() is meant to be the last call on an instance.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.AudioEffect
import android.os.Build
import com.cootek.business.bbase
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Class for soft volume effect.
 */
class VolumeAudioEffect(priority: Int, audioSession: Int) {
    /**
     * Holds the constructed effect, or null when construction failed; each public method checks it
     * before touching the effect.
     */
    private var volumeEffect: AudioEffect? = null

    companion object {
        /**
         * Bounds that setStereoPosition clamps into, so STEREO_POSITION_RANGE evaluates to 1000 -
         * (-1000) = 2000.
         */
        const val STEREO_POSITION_MAX = 1000
        const val STEREO_POSITION_MIN = -1000
        const val STEREO_POSITION_RANGE = (STEREO_POSITION_MAX - STEREO_POSITION_MIN)

        /**
         * Parameter ids sent to the effect as 4-byte native-order ints; the public methods use
         * only the stereo-position enable flag and the stereo position itself.
         */
        private const val PARAM_LEVEL = 0
        private const val PARAM_MAXLEVEL = 1
        private const val PARAM_MUTE = 2
        private const val PARAM_ENABLESTEREOPOSITION = 3
        private const val PARAM_STEREOPOSITION = 4

        /**
         * Type and implementation UUIDs, passed to the AudioEffect constructor in that order.
         */
        val EFFECT_TYPE_VOLUME = UUID.fromString("09e8ede0-ddde-11db-b4f6-0002a5d5c51b")
        val EFFECT_TYPE_NULL = UUID.fromString("ec7178ec-e5e1-4432-a3f4-4657e6795210")
        private val TAG = VolumeAudioEffect::class.java.simpleName
    }

    init {
        try {
            // The four-argument constructor (type, implementation, priority, session) is looked up
            // and invoked by reflection; any exception is printed and leaves volumeEffect null.
            volumeEffect = AudioEffect::class.java.getConstructor(
                UUID::class.java,
                UUID::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            ).newInstance(
                EFFECT_TYPE_VOLUME,
                EFFECT_TYPE_NULL,
                priority,
                audioSession
            )
            // Enabled at once so that isSupported can report it; if enabling throws, the exception
            // is printed but the already created effect stays assigned.
            volumeEffect?.enabled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @return true if the effect is enabled and the platform is below API 27
     */
    fun isSupported(): Boolean {
        return try {
            // True only with all three: a constructed effect, that effect reporting enabled, and
            // an SDK level below O_MR1 (API 27). An IllegalStateException from reading enabled is
            // caught and reported as false.
            volumeEffect != null && volumeEffect!!.enabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Enable or disable the StereoPosition functionality.
     * @param enable true to enable StereoPosition functionality, false to disable.
     */
    fun setEnableStereoPosition(enable: Boolean) {
        volumeEffect?.let {
            // The Boolean travels as a 4-byte int, 1 for true and 0 for false; the read-back that
            // follows only logs the resulting state and its return value is dropped.
            checkStatus(setParameter(it, PARAM_ENABLESTEREOPOSITION, enable))
            isEnableStereoPosition()
        }
    }

    /**
     * @return true if StereoPosition functionality is enabled
     */
    fun isEnableStereoPosition(): Boolean {
        var enable = false
        volumeEffect?.let {
            // A one-element array gives a 4-byte reply buffer; if the read fails the element keeps
            // its initial 0, so the method reports false, just as it does when no effect exists.
            val paramArray = IntArray(1)
            checkStatus(getParameter(it, PARAM_ENABLESTEREOPOSITION, paramArray))
            enable = (paramArray[0] == 1)
            bbase.log(TAG, "isEnableStereoPosition, $enable")
        }
        return enable
    }

    /**
     * Set the output stereo position; values outside the range are clamped.
     *
     * @param stereoPosition min = STEREO_POSITION_MIN
     * max = STEREO_POSITION_MAX
     */
    fun setStereoPosition(stereoPosition: Int) {
        volumeEffect?.let {
            // Clamping happens before narrowing to Short, so toShort never wraps: 1500 becomes
            // 1000 and -2500 becomes -1000. The log line below shows the caller's unclamped value.
            val position = when {
                stereoPosition < STEREO_POSITION_MIN -> STEREO_POSITION_MIN
                stereoPosition > STEREO_POSITION_MAX -> STEREO_POSITION_MAX
                else -> stereoPosition
            }
            // Sent as a 2-byte value after a 4-byte parameter id.
            checkStatus(setParameter(it, PARAM_STEREOPOSITION, position.toShort()))
            bbase.log(TAG, "setStereoPosition, $stereoPosition")
            // Read back only so the stored position gets logged.
            getStereoPosition()
        }
    }

    /**
     * @return returns the stereo position
     */
    fun getStereoPosition(): Int {
        var stereoPosition: Short = 0
        volumeEffect?.let {
            // A one-element array gives a 2-byte reply buffer; on failure the element stays 0, so
            // 0 is returned, the same value as when no effect exists.
            val paramArray = ShortArray(1)
            checkStatus(getParameter(it, PARAM_STEREOPOSITION, paramArray))
            stereoPosition = paramArray[0]
            bbase.log(TAG, "getStereoPosition, $stereoPosition")
        }
        return stereoPosition.toInt()
    }

    /**************************************************************************
     * set/getParameter
     *************************************************************************/

    private fun setParameter(effect: AudioEffect, param: ByteArray, value: ByteArray): Int {
        // Calls AudioEffect.setParameter(byte[], byte[]) by reflection and returns its status; any
        // lookup or invocation exception is printed and turned into -1, which isError counts as an
        // error.
        return try {
            AudioEffect::class.java.getMethod("setParameter", ByteArray::class.java, ByteArray::class.java)
                .invoke(effect, param, value) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Booleans go through the Int overload as 1 or 0, so they occupy four bytes.
     */
    private fun setParameter(effect: AudioEffect, param: Int, value: Boolean): Int {
        return setParameter(effect, param, if (value) 1 else 0)
    }

    /**
     * For example, on a little-endian device param 3 with value 1 becomes bytes 03 00 00 00 and 01
     * 00 00 00.
     */
    private fun setParameter(effect: AudioEffect, param: Int, value: Int): Int {
        return setParameter(effect, intToByteArray(param), intToByteArray(value))
    }

    private fun setParameter(effect: AudioEffect, param: Int, value: Short): Int {
        return setParameter(effect, intToByteArray(param), shortToByteArray(value))
    }

    private fun setParameter(effect: AudioEffect, param: Int, value: ByteArray): Int {
        return setParameter(effect, intToByteArray(param), value)
    }

    private fun setParameter(effect: AudioEffect, param: IntArray, value: IntArray): Int {
        // Each array may hold one or two entries, giving 4 or 8 bytes after concatenation; larger
        // arrays return ERROR_BAD_VALUE without reaching the effect.
        return if (param.size <= 2 && value.size <= 2) {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            var valueByteArray = intToByteArray(value[0])
            if (value.size > 1) valueByteArray = concatArrays(valueByteArray, intToByteArray(value[1]))
            setParameter(effect, paramByteArray, valueByteArray)
        } else {
            AudioEffect.ERROR_BAD_VALUE
        }
    }

    /**
     * Same layout as the IntArray form, but each value entry takes 2 bytes, so two shorts give 4
     * value bytes.
     */
    private fun setParameter(effect: AudioEffect, param: IntArray, value: ShortArray): Int {
        return if (param.size <= 2 && value.size <= 2) {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            var valueByteArray = shortToByteArray(value[0])
            if (value.size > 1) valueByteArray = concatArrays(valueByteArray, shortToByteArray(value[1]))
            setParameter(effect, paramByteArray, valueByteArray)
        } else {
            AudioEffect.ERROR_BAD_VALUE
        }
    }

    private fun setParameter(effect: AudioEffect, param: IntArray, value: ByteArray): Int {
        // Only the param array size is checked; the value bytes are passed through unchanged.
        return if (param.size > 2) {
            AudioEffect.ERROR_BAD_VALUE
        } else {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            setParameter(effect, paramByteArray, value)
        }
    }

    private fun getParameter(effect: AudioEffect, param: ByteArray, value: ByteArray): Int {
        return try {
            // Calls AudioEffect.getParameter(byte[], byte[]) by reflection; the typed overloads
            // treat a positive result as the number of reply bytes written into value. Exceptions
            // are printed and mapped to -1.
            AudioEffect::class.java.getMethod("getParameter", ByteArray::class.java, ByteArray::class.java)
                .invoke(effect, param, value) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun getParameter(effect: AudioEffect, param: Int, value: ByteArray): Int {
        return getParameter(effect, intToByteArray(param), value)
    }

    private fun getParameter(effect: AudioEffect, param: Int, value: IntArray): Int {
        // The reply buffer holds 4 bytes per element. A result of 4 fills value[0] and returns 1;
        // 8 fills both elements and returns 2. Any other result, negative statuses included,
        // becomes AudioEffect.ERROR, so checkStatus logs only its generic message.
        return if (value.size > 2) {
            AudioEffect.ERROR_BAD_VALUE
        } else {
            val paramByteArray = intToByteArray(param)
            val valueByteArray = ByteArray(value.size * 4)
            val result = getParameter(effect, paramByteArray, valueByteArray)
            when (result) {
                4 -> {
                    value[0] = byteArrayToInt(valueByteArray)
                    (result / 4)
                }
                8 -> {
                    value[0] = byteArrayToInt(valueByteArray)
                    value[1] = byteArrayToInt(valueByteArray, 4)
                    (result / 4)
                }
                else -> AudioEffect.ERROR
            }
        }
    }

    private fun getParameter(effect: AudioEffect, param: Int, value: ShortArray): Int {
        // Short counterpart: 2 bytes per element, a result of 2 returns 1 and a result of 4 fills
        // both elements and returns 2; anything else becomes AudioEffect.ERROR.
        return if (value.size > 2) {
            AudioEffect.ERROR_BAD_VALUE
        } else {
            val paramByteArray = intToByteArray(param)
            val valueByteArray = ByteArray(value.size * 2)
            val result = getParameter(effect, paramByteArray, valueByteArray)
            when (result) {
                2 -> {
                    value[0] = byteArrayToShort(valueByteArray)
                    (result / 2)
                }
                4 -> {
                    value[0] = byteArrayToShort(valueByteArray)
                    value[1] = byteArrayToShort(valueByteArray, 2)
                    (result / 2)
                }
                else -> AudioEffect.ERROR
            }
        }
    }

    private fun getParameter(effect: AudioEffect, param: IntArray, value: IntArray): Int {
        // Combines the two-part parameter id of the array setters with the int reply decoding:
        // results 4 and 8 give counts 1 and 2.
        return if (param.size <= 2 && value.size <= 2) {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            val valueByteArray = ByteArray(value.size * 4)
            val result = getParameter(effect, paramByteArray, valueByteArray)
            when (result) {
                4 -> {
                    value[0] = byteArrayToInt(valueByteArray)
                    (result / 4)
                }
                8 -> {
                    value[0] = byteArrayToInt(valueByteArray)
                    value[1] = byteArrayToInt(valueByteArray, 4)
                    (result / 4)
                }
                else -> AudioEffect.ERROR
            }
        } else {
            AudioEffect.ERROR_BAD_VALUE
        }
    }

    private fun getParameter(effect: AudioEffect, param: IntArray, value: ShortArray): Int {
        // Same as the IntArray reply version but decodes 2-byte shorts, so results 2 and 4 give
        // counts 1 and 2.
        return if (param.size <= 2 && value.size <= 2) {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            val valueByteArray = ByteArray(value.size * 2)
            val result = getParameter(effect, paramByteArray, valueByteArray)
            when (result) {
                2 -> {
                    value[0] = byteArrayToShort(valueByteArray)
                    (result / 2)
                }
                4 -> {
                    value[0] = byteArrayToShort(valueByteArray)
                    value[1] = byteArrayToShort(valueByteArray, 2)
                    (result / 2)
                }
                else -> AudioEffect.ERROR
            }
        } else {
            AudioEffect.ERROR_BAD_VALUE
        }
    }

    private fun getParameter(effect: AudioEffect, param: IntArray, value: ByteArray): Int {
        // Writes into the caller's buffer and returns the raw result without decoding it.
        return if (param.size > 2) {
            AudioEffect.ERROR_BAD_VALUE
        } else {
            var paramByteArray = intToByteArray(param[0])
            if (param.size > 1) paramByteArray = concatArrays(paramByteArray, intToByteArray(param[1]))
            getParameter(effect, paramByteArray, value)
        }
    }

    /**************************************************************************
     * Release
     *************************************************************************/

    /**
     * Releases the native AudioEffect object and its associated resources.
     * The object can no longer be used and the reference should be set to null
     * after a call to release()
     */
    fun release() {
        // Does nothing when construction failed; volumeEffect itself is not cleared here.
        volumeEffect?.release()
    }

    /**
     * Only negative statuses are logged, with specific messages for ERROR_BAD_VALUE and
     * ERROR_INVALID_OPERATION; nothing is thrown, so callers go on with whatever the reply arrays
     * hold.
     */
    private fun checkStatus(status: Int) {
        if (isError(status)) {
            when (status) {
                AudioEffect.ERROR_BAD_VALUE -> bbase.loge("AudioEffect: bad parameter value")
                AudioEffect.ERROR_INVALID_OPERATION -> bbase.loge("AudioEffect: invalid parameter operation")
                else -> bbase.loge("AudioEffect: set/get parameter error")
            }
        }
    }

    private fun isError(status: Int): Boolean {
        // Zero and positive results, such as reply byte counts, count as success.
        return status < 0
    }

    /**
     * Uses native byte order like intToByteArray, so values round-trip; offset is a byte index, 4
     * for the second int.
     */
    private fun byteArrayToInt(valueBuf: ByteArray, offset: Int = 0): Int {
        val buffer = ByteBuffer.wrap(valueBuf)
        buffer.order(ByteOrder.nativeOrder())
        return buffer.getInt(offset)
    }

    private fun intToByteArray(value: Int): ByteArray {
        val buffer = ByteBuffer.allocate(4).apply {
            order(ByteOrder.nativeOrder())
            putInt(value)
        }
        return buffer.array()
    }

    /**
     * Offset is a byte index, 2 for the second short in a 4-byte reply.
     */
    private fun byteArrayToShort(valueBuf: ByteArray, offset: Int = 0): Short {
        val buffer = ByteBuffer.wrap(valueBuf).apply {
            order(ByteOrder.nativeOrder())
        }
        return buffer.getShort(offset)
    }

    private fun shortToByteArray(value: Short): ByteArray {
        val buffer = ByteBuffer.allocate(2).apply {
            order(ByteOrder.nativeOrder())
            putShort(value)
        }
        return buffer.array()
    }

    /**
     * Float helpers follow the same native-order, 4-byte convention as the int helpers.
     */
    private fun byteArrayToFloat(valueBuf: ByteArray, offset: Int = 0): Float {
        val buffer = ByteBuffer.wrap(valueBuf).apply {
            order(ByteOrder.nativeOrder())
        }
        return buffer.getFloat(offset)
    }

    private fun floatToByteArray(value: Float): ByteArray {
        val buffer = ByteBuffer.allocate(4).apply {
            order(ByteOrder.nativeOrder())
            putFloat(value)
        }
        return buffer.array()
    }

    /**
     * The first fold sums the lengths and the second copies each array at its running offset: two
     * 4-byte arrays give 8 bytes, the second copied in at offset 4.
     */
    private fun concatArrays(vararg arrays: ByteArray): ByteArray {
        val length = arrays.fold(0) { acc, array -> acc + array.size }
        val output = ByteArray(length)
        arrays.fold(0) { pos, array ->
            array.copyInto(output, pos)
            pos + array.size
        }
        return output
    }
}
