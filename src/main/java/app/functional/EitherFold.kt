package app.functional

import app.core.Either

/** [Either.fold] under the argument names some callers use. */
fun <L, R, C> Either<L, R>.fold(_failure: (L) -> C, _success: (R) -> C): C = fold(onFailure = _failure, onSuccess = _success)
