/*
 * Each top-level function passes its arguments unchanged to one constructor or one get call and
 * returns the result, with no checks, conversions or caching of its own. The functions share no
 * state and need no call order.
 */
package kotlin.streams.jdk8

import android.graphics.RadialGradient
import android.graphics.Shader
import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import kotlinx.serialization.internal.`ClassValueCache$initClassValue$1`
import kotlinx.serialization.internal.`ClassValueParametrizedCache$initClassValue$1`

// Thin wrappers that keep calls to newer platform APIs out of their callers.

public fun newRadialGradient(
    centerX: Float,
    centerY: Float,
    startRadius: Float,
    endCenterX: Float,
    endCenterY: Float,
    endRadius: Float,
    colors: LongArray,
    stops: FloatArray,
    tileMode: Shader.TileMode
): RadialGradient = RadialGradient(centerX, centerY, startRadius, endCenterX, endCenterY, endRadius, colors, stops, tileMode)

/**
 * The result comes straight from cache.get(type) typed as Any?, so the caller must cast it; the
 * same holds for the two lookups below.
 */
public fun getCtorCacheValue(cache: `ClassValueCtorCache$cache$1`, type: Class<*>): Any? = cache.get(type)

public fun getClassValueCacheValue(cache: `ClassValueCache$initClassValue$1`, type: Class<*>): Any? = cache.get(type)

public fun getParametrizedCacheValue(cache: `ClassValueParametrizedCache$initClassValue$1`, type: Class<*>): Any? = cache.get(type)

/**
 * Any of the three strings may be null, matching the nullable parameters passed through.
 */
public fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException =
    FileSystemException(file, other, reason)

public fun newNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException =
    NoSuchFileException(file, other, reason)

/**
 * The returned future starts incomplete, and the caller must complete it.
 */
public fun newCompletableFuture(): CompletableFuture<Any?> = CompletableFuture()

/**
 * The body is empty, so a call has no effect.
 */
public fun noOp() {}
