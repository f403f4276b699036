package app.settings2

import android.content.Context
import app.repository.LocaleRepository

/**
 * The locales the app's resources are given in.
 */
class ResourceLocales(private val context: Context) : LocaleRepository {

    override fun getSupportedLocales(): Array<String> = context.assets.locales.filter { it.isNotEmpty() }.toTypedArray()
}
