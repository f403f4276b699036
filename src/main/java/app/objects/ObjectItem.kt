package app.objects

/** A command (object) of a unit that the user may run. */
data class ObjectItem(val name: String, val type: String, val accessLevel: Long = 0)

data class ObjectTag(val name: String)
