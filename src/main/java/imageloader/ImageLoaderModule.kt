package imageloader

/** Handed out by the component holder (ComponentHolder.imageLoaderModule); nothing reads it. */
class ImageLoaderModule
