package auth

/**
 * Receives the outcome of an Apple sign-in flow; [toFunction] turns it into the launcher's lambda.
 */
interface AuthCallback {
    fun onSuccess(code: String, idToken: String, state: String, user: String)

    fun onFailure(error: Throwable)

    fun onCancelled()
}
