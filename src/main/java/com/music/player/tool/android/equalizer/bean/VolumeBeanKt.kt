package com.music.player.tool.android.equalizer.bean

/**
 * New bean from rightGain and enable. Each defaults to this bean's value.
 */
fun VolumeBean.deepCopy(rightGain: Float = this.rightGain, enable: Boolean = this.enable): VolumeBean {
    return VolumeBean(rightGain, enable)
}
