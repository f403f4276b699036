package com.jalberix.bravaro.di.component

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The view model of type T from the composition's view model store, made by factory the first time;
 * the app graph supplies factory. key names a group of view models (one flow's): view models of
 * different types under one key are kept apart.
 */
@Composable
inline fun <reified T : ViewModel> daggerViewModel(key: String? = null, noinline factory: () -> T): T =
    viewModel(key = key?.let { "$it:${T::class.java.name}" }) { factory() }
