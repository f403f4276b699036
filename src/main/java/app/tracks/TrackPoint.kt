package app.tracks

data class TrackPoint(val latitude: Double, val longitude: Double, val time: Long, val speed: Int = 0)
