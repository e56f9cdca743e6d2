package auth

/**
 * Represents the result of an authentication flow.
 */
sealed class AuthResult {
    data class Success(
        val code: String,
        val id_token: String,
        val state: String,
        val user: String
    ) : AuthResult()

    data class Failure(val error: Throwable) : AuthResult()

    /**
     * Singleton. A cancelled flow carries no data.
     */
    object Cancelled : AuthResult()
}
