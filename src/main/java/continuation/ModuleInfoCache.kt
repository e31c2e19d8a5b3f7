/*
 * Finds the Java module name of a continuation's class through reflection, so no module API is
 * referenced directly. The first getModuleName call looks up Class.getModule, Module.getDescriptor
 * and ModuleDescriptor.name and caches them; if any lookup throws, the noInfo marker is cached
 * instead, and every later call returns null without retrying.
 */
package continuation

import java.lang.reflect.Method

internal object ModuleInfoCache {

    private var cache: ModuleInfo? = null

    // Dummy object used to indicate that modules are not supported by the current java platform.
    private val noInfo =
        ModuleInfo(null, null, null)

    private class ModuleInfo(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val getNameMethod: Method?
    )

    // Module classes are resolved through the continuation's own class loader
    private fun createModuleInfo(continuation: BaseContinuation): ModuleInfo {
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val getDescriptorMethod = continuation::class.java.classLoader.loadClass("java.lang.Module").getDeclaredMethod("getDescriptor")
            val getNameMethod = continuation::class.java.classLoader.loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name")

            return ModuleInfo(getModuleMethod, getDescriptorMethod, getNameMethod).also {
                cache = it
            }
        } catch (e: Exception) {
            return noInfo.also {
                cache = it
            }
        }
    }

    fun getModuleName(continuation: BaseContinuation): String? {
        val info = cache ?: createModuleInfo(continuation)
        // Compared by identity, since noInfo is the single marker instance.
        if (info === noInfo) return null
        var name: String? = null
        // An unnamed module has a null descriptor, so the let chain stops and the method returns
        // null.
        info.getModuleMethod?.invoke(continuation::class.java)?.let { module ->
            info.getDescriptorMethod?.invoke(module)?.let { descriptor ->
                name = info.getNameMethod?.invoke(descriptor) as? String
            }
        }
        return name
    }
}
