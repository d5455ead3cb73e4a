/*
 * Builds a drawer row with an icon, a title and an optional switch, and reports taps through
 * onItemClick. When the switch is visible, a row tap toggles it, so the listener set up in
 * setSwitch reports the new checked state; otherwise the row reports false directly.
 */
package com.music.player.tool.android.equalizer.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.music.player.tool.android.equalizer.R
import kotlinx.android.synthetic.main.item_drawer.view.*

class DrawerItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

  // The Boolean is the switch's checked state, or false for a row without a switch.
  var onItemClick: ((view: View, enable: Boolean) -> Unit)? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.item_drawer, this)
    root.setOnClickListener {
      if (itemDrawerSwitch.visibility == View.VISIBLE) {
        itemDrawerSwitch.toggle()
      } else {
        onItemClick?.invoke(this, false)
      }
    }
  }

  fun setIconAndTitle(@DrawableRes iconResId: Int, title: String) {
    itemDrawerIcon.setImageResource(iconResId)
    itemDrawerText.text = title
  }

  fun setIconAndTitle(@DrawableRes iconResId: Int, @StringRes titleResId: Int) {
    itemDrawerIcon.setImageResource(iconResId)
    itemDrawerText.setText(titleResId)
  }

  fun setSwitch(visible: Boolean, enable: Boolean) {
    itemDrawerSwitch.visibility = if (visible) View.VISIBLE else View.GONE
    if (visible) {
      // On the first call no listener exists yet, so applying the starting state raises no
      // callback; on later calls the earlier listener is still attached and reports the change.
      itemDrawerSwitch.isChecked = enable
      itemDrawerSwitch.setOnCheckedChangeListener { _, isChecked -> onItemClick?.invoke(this@DrawerItemView, isChecked) }
    }
  }

  override fun onDetachedFromWindow() {
    // Drops the callback and listeners so the detached row keeps no reference to the owner's
    // lambda.
    onItemClick = null
    root?.setOnClickListener(null)
    itemDrawerSwitch?.setOnCheckedChangeListener(null)
    super.onDetachedFromWindow()
  }

}
