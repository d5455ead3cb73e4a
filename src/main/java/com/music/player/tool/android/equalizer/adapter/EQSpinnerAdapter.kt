package com.music.player.tool.android.equalizer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.music.player.tool.android.equalizer.bean.EQParam

/**
 * Rows of the preset spinner: each shows the preset's display name, and the selected one is
 * checked.
 */
class EQSpinnerAdapter(private val context: Context) : BaseAdapter() {

  private val data = ArrayList<EQParam>()

  var selectedItem: EQParam? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  fun getParam(position: Int): EQParam = data[position]

  fun addData(item: EQParam) {
    data.add(item)
    notifyDataSetChanged()
  }

  fun addAllData(collection: Collection<EQParam>) {
    data.addAll(collection)
    notifyDataSetChanged()
  }

  fun removeData(item: EQParam) {
    data.remove(item)
    notifyDataSetChanged()
  }

  fun resetAllData(collection: Collection<EQParam>) {
    data.clear()
    addAllData(collection)
  }

  override fun getCount() = data.size

  override fun getItem(position: Int) = getParam(position)

  override fun getItemId(position: Int) = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val view = (convertView ?: LayoutInflater.from(context)
        .inflate(android.R.layout.simple_list_item_single_choice, parent, false)) as CheckedTextView
    val item = getParam(position)
    view.text = item.getDisplayName()
    view.isChecked = item == selectedItem
    return view
  }
}
