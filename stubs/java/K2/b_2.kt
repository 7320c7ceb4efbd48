// Stands in for DivKit's assertion helper (K2.b in the app), which is not served here: q() says
// whether assertions are on, k() records a failed one instead of reporting it.
package K2

object b_2 {
    var enabled = true
    val failures = mutableListOf<String>()

    fun q() = enabled

    fun k(message: String) {
        failures += message
    }
}
