/*
 * Hands out the builders for the application, activity and streaming components, plus an
 * ImageLoaderModule, from one place.
 */
package app.di

import imageloader.ImageLoaderModule

interface ComponentHolder {

    fun appComponentBuilder(): AppComponent.AppComponentBuilder
    fun activityComponentBuilder(): ActivityComponent.ActivityComponentBuilder
    fun streamingComponentBuilder(): StreamingComponent.StreamingComponentBuilder
    fun imageLoaderModule(): ImageLoaderModule
}
