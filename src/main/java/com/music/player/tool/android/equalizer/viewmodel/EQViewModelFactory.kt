package com.music.player.tool.android.equalizer.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.music.player.tool.android.equalizer.repository.EQRepository

class EQViewModelFactory(private val repository: EQRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EQViewModel(repository) as T
}
