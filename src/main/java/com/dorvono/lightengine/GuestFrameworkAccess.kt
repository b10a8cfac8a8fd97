package com.dorvono.lightengine

import java.lang.reflect.Method

object GuestFrameworkAccess {
    /** A method declared on the type or one of its supertypes, made accessible. */
    fun method(type: Class<*>, name: String, vararg parameterTypes: Class<*>): Method {
        var current: Class<*>? = type
        while (current != null) {
            val declaring: Class<*> = current
            runCatching { declaring.getDeclaredMethod(name, *parameterTypes) }.getOrNull()
                ?.let { return it.apply { isAccessible = true } }
            current = declaring.superclass
        }
        return type.getMethod(name, *parameterTypes)
    }
}
