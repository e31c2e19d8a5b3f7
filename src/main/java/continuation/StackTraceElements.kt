/*
 * Builds the element from the continuation's runtime class name and the fixed method name
 * "invokeStep", with a null file name and line -1. For example, module m and class p.K give the
 * declaring class "m/p.K".
 */
package continuation

/**
 * Describes the frame of a continuation for debugging: its class (prefixed with the module name
 * where the platform has modules) and the step method it runs. No source file or line is known,
 * so those are left out.
 */
public fun stackTraceElementOf(continuation: BaseContinuation): StackTraceElement? {
    val className = continuation::class.java.name
    val moduleName = ModuleInfoCache.getModuleName(continuation)
    val declaringClass = if (moduleName == null) className else "$moduleName/$className"
    return StackTraceElement(declaringClass, "invokeStep", null, -1)
}
