package unified.vpn.sdk

/**
 * Creates the class that a [ClassSpec] names through its no-argument constructor.
 */
class ClassInflator private constructor() {
    @Suppress("UNCHECKED_CAST")
    fun <T> inflateClass(spec: ClassSpec<out T>): T {
        // Throws when the class is missing or has no usable no-argument constructor. The cast is
        // unchecked, so a class of the wrong type fails only where the result is used.
        return Class.forName(spec.type).getDeclaredConstructor().newInstance() as T
    }

    companion object {
        private val INSTANCE = ClassInflator()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
