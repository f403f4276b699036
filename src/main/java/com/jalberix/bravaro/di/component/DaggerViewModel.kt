package com.jalberix.bravaro.di.component

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The view model of type T (and key) from the composition's view model store, made by factory the
 * first time; the app graph supplies factory.
 */
@Composable
inline fun <reified T : ViewModel> daggerViewModel(key: String? = null, noinline factory: () -> T): T =
    viewModel(key = key) { factory() }
