package com.dordavel.channel.plugin.android.network

import retrofit2.HttpException

/**
 * A failed REST call: the HTTP status when the server answered with an error, else the I/O or
 * parsing failure as the cause.
 */
class RetrofitException(
    message: String?,
    val statusCode: Int?,
    cause: Throwable?,
) : RuntimeException(message, cause) {
    val httpStatus: HttpStatus?
        get() = HttpStatus.of(statusCode)

    companion object {
        @JvmStatic
        fun from(error: Throwable): RetrofitException = when (error) {
            is RetrofitException -> error
            is HttpException -> RetrofitException("HTTP ${error.code()} ${error.message()}", error.code(), error)
            else -> RetrofitException(error.message, null, error)
        }
    }
}

/**
 * The error statuses that the screens tell apart.
 */
enum class HttpStatus(val code: Int) {
    UNAUTHORIZED(401),
    UNPROCESSABLE_ENTITY(422),
    UPGRADE_REQUIRED(426);

    companion object {
        @JvmStatic
        fun of(code: Int?): HttpStatus? = values().firstOrNull { it.code == code }
    }
}
