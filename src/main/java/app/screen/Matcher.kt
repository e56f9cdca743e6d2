package app.screen

/** Decides whether a target (such as an Activity) is tracked, and the name it is tracked under. */
interface Matcher {
    fun accept(target: Any): Boolean

    fun describe(target: Any): String?
}
