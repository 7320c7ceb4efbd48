package app.sight

import K2.b_2
import m3.hd
import m3.m2_2
import m3.v9

/**
 * Each supported subtype keeps its duration in a differently named field, so the result is picked
 * by runtime type.
 */
fun v9.getDuration(): Z2.b_2<Long> = when (this) {
    is hd -> i
    is m2_2 -> a_6
    else -> {
        if (b_2.q()) {
            b_2.k("Trying to get duration field for unsupported DivSightAction class")
        }
        // Unsupported subtypes get a constant 0L instead of an exception.
        Z2.b_2.a.a(0L)
    }
}
