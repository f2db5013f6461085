/**
 * Checks a nullable string for real content, treating blank or "null" in any case as empty, and
 * parses Longs with a fallback.
 */
private fun String?.isNotNullOrEmpty():Boolean {
    if (this != null) {
        if (!this.trim().equals("null", true) && this.trim().isNotEmpty()) {
            return true
        }
    }
    return false
}

fun String.toLongOrDefault(defaultValue: Long): Long {
    return try {
        this.toLong()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}
