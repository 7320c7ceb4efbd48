// Stands in for DivKit's Expression (Z2.b in the app), which is not served here: only the constant
// kind, built by its companion's factory, holding its value.
package Z2

class b_2<T>(val value: T) {
    companion object a {
        fun <T> a(value: T) = b_2(value)
    }
}
