package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays a list out in one horizontal row.
 */
class ItemLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false)
