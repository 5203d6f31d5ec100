package unnamed

/** Device facts found once and kept for the process. */
object GeneralHelpers {
    /** True once the device is known to be an Amazon Fire TV; null while unchecked. */
    var isFireOs: Boolean? = null
}
