package kotlin.random

import kotlin.ranges.IntRange
import kotlin.ranges.LongRange

/**
 * Creates a random source with the specified [seed] value.
 *
 * Initialization data of the generator is entirely contained in the [seed].
 * Random sources that are initialized with the same seed value generate the same sequence of pseudorandom numbers.
 */
@SinceKotlin("1.3")
public fun Random(seed: Int): Random = seed.let { seed1 -> XorWowRandom(seed1, seed1 shr 31) }

/**
 * Creates a random source with the specified [seed] value.
 * Takes lower 32 bits of the long value for seeding.
 *
 * Initialization data of the generator is entirely contained in the [seed].
 * Random sources that are initialized with the same seed value generate the same sequence of pseudorandom numbers.
 */
@SinceKotlin("1.3")
public fun Random(seed: Long): Random = seed.let { seed1 -> XorWowRandom(seed1.toInt(), (seed1 shr 32).toInt()) }

/**
 * Returns a random Int number within the specified [range],
 * using the specified source of randomness.
 *
 * The generated number is at least [IntRange.first] and at most [IntRange.last].
 *
 * @throws IllegalArgumentException if [range] is empty.
 */
@SinceKotlin("1.3")
public fun Random.nextInt(range: IntRange): Int {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
    if (range.last < Int.MAX_VALUE) {
        // The upper bound is exclusive, so last + 1 is passed; this can't overflow because last <
        // MAX_VALUE.
        return nextInt(range.first, range.last + 1)
    } else if (range.first > Int.MIN_VALUE) {
        // Shifting down one avoids overflow: 5..Int.MAX_VALUE becomes nextInt(4, MAX_VALUE) + 1,
        // covering 5..MAX_VALUE.
        return nextInt(range.first - 1, range.last) + 1
    } else {
        // The range spans every Int, so an unbounded draw fits it exactly.
        return nextInt()
    }
}

/**
 * Returns a random Long number within the specified [range],
 * using the specified source of randomness.
 *
 * The generated number is at least [LongRange.first] and at most [LongRange.last].
 *
 * @throws IllegalArgumentException if [range] is empty.
 */
@SinceKotlin("1.3")
public fun Random.nextLong(range: LongRange): Long {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
    if (range.last < Long.MAX_VALUE) {
        // The bound is exclusive and last < MAX_VALUE, so last + 1 can't overflow.
        return nextLong(range.first, range.last + 1)
    } else if (range.first > Long.MIN_VALUE) {
        // Shifted down one so that last stays representable as the exclusive bound.
        return nextLong(range.first - 1, range.last) + 1
    } else {
        return nextLong()
    }
}

// Internal helpers

/** Take upper bits of Int and convert to positive range */
internal fun takeUpperBits(value: Int, bitCount: Int): Int {
    // (-bitCount) shr 31 is -1 for positive bitCount and 0 for zero. A bitCount of 0 therefore
    // yields 0 even though ushr 32 shifts by nothing.
    return (value ushr (32 - bitCount)) and (-bitCount).shr(31)
}

/**
 * Check if the parameters define a valid non-empty range.
 *
 * @throws IllegalArgumentException when [from] is greater than or equals to [until].
 */
internal fun checkRangeBounds(from: Int, until: Int) {
    if (until <= from) throw IllegalArgumentException(boundsErrorMessage(from, until))
}

/**
 * Check if the parameters define a valid non-empty range.
 *
 * @throws IllegalArgumentException when [from] is greater than or equals to [until].
 */
internal fun checkRangeBounds(from: Long, until: Long) {
    if (until <= from) throw IllegalArgumentException(boundsErrorMessage(from, until))
}

/**
 * Check if the parameters define a valid non-empty range.
 *
 * @throws IllegalArgumentException when [from] is greater than or equals to [until], or either is NaN.
 */
internal fun checkRangeBounds(from: Double, until: Double) {
    // Negated form so that NaN, which fails every comparison, is rejected too.
    if (!(until > from)) throw IllegalArgumentException(boundsErrorMessage(from, until))
}

internal fun boundsErrorMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."
