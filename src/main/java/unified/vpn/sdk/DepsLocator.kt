/*
 * A single process-wide registry that SwitchableSdk.init fills and that other classes read by
 * class key.
 */
package unified.vpn.sdk

import java.util.concurrent.ConcurrentHashMap

/**
 * The instances that the start registers, looked up by their class.
 */
class DepsLocator private constructor() {
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, instance: T) {
        // Registering a class again replaces its earlier instance.
        instances[type] = instance
    }

    fun <T> provide(type: Class<T>): T {
        // Asking for a class before it is registered throws IllegalStateException with the class
        // name.
        return type.cast(instances[type] ?: throw IllegalStateException("${type.name} is not registered"))
    }

    companion object {
        private val INSTANCE = DepsLocator()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
