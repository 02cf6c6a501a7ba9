package app.core

import app.failure.Failure

/**
 * The outcome of a use case: a [Failure] on the left, a value on the right. Its cases are the two
 * [Result] classes.
 */
sealed class Either<out L, out R> {

    /** Calls [onFailure] for a left, [onSuccess] for a right, and returns what it returns. */
    @Suppress("UNCHECKED_CAST")
    fun <C> fold(onFailure: (L) -> C, onSuccess: (R) -> C): C = when (this) {
        is Result.Success<*> -> onSuccess(value as R)
        is Result.Error -> onFailure(failure as L)
    }

    fun <C> match(onFailure: (L) -> C, onSuccess: (R) -> C): C = fold(onFailure, onSuccess)
}

sealed class Result<out T> : Either<Failure, T>() {

    data class Success<out T>(val value: T) : Result<T>()

    data class Error(val failure: Failure) : Result<Nothing>()

    companion object {
        fun <T> success(value: T): Result<T> = Success(value)

        fun failure(failure: Failure): Result<Nothing> = Error(failure)
    }
}

fun <R> right(value: R): Either<Failure, R> = Result.Success(value)

fun left(failure: Failure): Either<Failure, Nothing> = Result.Error(failure)

/** [Either.fold] under the argument names some callers use. */
fun <L, R, C> Either<L, R>.fold(ifLeft: (L) -> C, ifRight: (R) -> C): C = fold(onFailure = ifLeft, onSuccess = ifRight)
