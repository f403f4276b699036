package textutils

/** True for null, empty or blank text. */
fun String?.hasNoText(): Boolean = isNullOrBlank()
