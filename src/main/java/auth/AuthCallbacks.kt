package auth

/**
 * Kotlin-friendly conversion helper from [AuthCallback] to a lambda.
 */
fun AuthCallback.toFunction(): (AuthResult) -> Unit = { result ->
    when (result) {
        is AuthResult.Success ->
            onSuccess(
                code = result.code,
                idToken = result.id_token,
                state = result.state,
                user = result.user
            )

        is AuthResult.Failure -> onFailure(result.error)
        is AuthResult.Cancelled -> onCancelled()
    }
}
