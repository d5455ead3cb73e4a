/*
 * Shows the chosen EQParam name in a text field that opens a modal ListPopupWindow backed by
 * EQSpinnerAdapter. Picking a row updates the text, calls onItemClickListener and closes the
 * popup, but it leaves selectedItem unchanged, so the owner decides whether to assign it.
 * Assigning selectedItem updates both the text and the adapter's highlight, while
 * onlyUpdateAdapterSelectedItem and clearAdapterSelectedItem change only the highlight. The popup
 * takes this view's measured width and is at most 13 rows high.
 */
package com.music.player.tool.android.equalizer.widget

import android.content.Context
import android.support.v7.widget.ListPopupWindow
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.adapter.EQSpinnerAdapter
import com.music.player.tool.android.equalizer.bean.EQParam
import com.evrelia.common.utils.ScreenUtils
import kotlinx.android.synthetic.main.widget_spinner.view.*

class EQSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  private val showItemMaxSize = 13
  private var lastSelectedText: String? = null

  // Uses 28 dp per row, converted by ScreenUtils, times 13 rows as the height cap for long lists.
  private val popupWindowMaxHeight = ScreenUtils.dp2Px(this.context, 28f) * showItemMaxSize
  private val popupWindow = ListPopupWindow(this.context)

  var selectedItem: EQParam? = null
    set(value) {
      field = value
      setSelectedItemText(value?.getDisplayName())
      adapter.selectedItem = value
    }

  private val adapter = EQSpinnerAdapter(this.context)

  var onItemClickListener: ((item: EQParam, isReselected: Boolean) -> Unit)? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.widget_spinner, this)
    popupWindow.setAdapter(adapter)
    popupWindow.anchorView = text1
    popupWindow.isModal = true
    popupWindow.setOnItemClickListener { _, _, position, _ ->
      val item = adapter.getParam(position)
      // The text changes before the listener runs, so getSelectedItemText already returns the
      // tapped name inside the callback.
      setSelectedItemText(item.getDisplayName())
      // isReselected is true when the tapped item equals the current selectedItem, for example
      // when the user picks the preset that is already shown.
      onItemClickListener?.invoke(item, item == selectedItem)
      popupWindow.dismiss()
    }
    text1.setOnClickListener {
      showPopWindow()
    }
    // Seeds the cache with the inflated text so the first setSelectedItemText call compares
    // against what is actually shown.
    lastSelectedText = text1.text.toString()
  }

  fun setSelectedItemText(name: String?) {
    // Skips writing unchanged text; TextUtils.equals treats two nulls as equal.
    if (!TextUtils.equals(lastSelectedText, name)) {
      text1.text = name
      lastSelectedText = name
    }
  }

  fun onlyUpdateAdapterSelectedItem(item: EQParam?) {
    this.adapter.selectedItem = item
  }

  fun clearAdapterSelectedItem() {
    if (adapter.selectedItem != null) {
      adapter.selectedItem = null
    }
  }

  fun getSelectedItemText(): CharSequence {
    return text1.text
  }

  /**
   * Return whether show occurs
   * */
  private fun showPopWindow(): Boolean {
    if (!popupWindow.isShowing) {
      // For example, 5 entries wrap their content, while 13 or more use the fixed cap and scroll.
      popupWindow.height = if (adapter.count < showItemMaxSize) ViewGroup.LayoutParams.WRAP_CONTENT else popupWindowMaxHeight
      popupWindow.show()
      return true
    }
    return false
  }

  fun addData(item: EQParam) {
    adapter.addData(item)
  }

  fun addAllData(collection: Collection<EQParam>) {
    adapter.addAllData(collection)
  }

  fun removeData(item: EQParam) {
    adapter.removeData(item)
  }

  fun resetAllData(collection: Collection<EQParam>) {
    adapter.resetAllData(collection)
  }

  override fun isEnabled(): Boolean {
    // Reports disabled if either this container or text1 has been disabled.
    return super.isEnabled() && text1.isEnabled
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    // text1 carries the click listener that opens the popup, so it must follow this view's enabled
    // state.
    text1.isEnabled = enabled
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Runs on every measure pass so the popup keeps matching this view's current width.
    popupWindow.width = measuredWidth
  }

  /**
   * @return true if the popup window was shown by this click; otherwise the result of super.performClick()
   * */
  override fun performClick(): Boolean {
    return if (showPopWindow()) {
      true
    } else super.performClick()
  }

  override fun onDetachedFromWindow() {
    if (popupWindow.isShowing) {
      // Closes an open popup so it does not outlive the view that anchors it.
      popupWindow.dismiss()
    }
    super.onDetachedFromWindow()
  }
}
