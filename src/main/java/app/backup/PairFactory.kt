/*
 * Holds a shared untyped function that builds a Pair from two arguments.
 */
package app.backup

internal object PairFactory {
    val PAIR_CREATOR: (Any?, Any?) -> Pair<Any?, Any?> = { a, b -> Pair(a, b) }
}
