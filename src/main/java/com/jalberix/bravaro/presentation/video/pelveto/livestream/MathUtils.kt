package com.jalberix.bravaro.presentation.video.pelveto.livestream

/** Passed to LivestreamPresenter.startStream; nothing reads it. */
class MathUtils
