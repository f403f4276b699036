package com.jalberix.bravaro.presentation.video.pelveto.livestream

/** Handed out by the app graph (AppComponent.liveStreamStore); nothing reads it. */
class LiveStreamStore
