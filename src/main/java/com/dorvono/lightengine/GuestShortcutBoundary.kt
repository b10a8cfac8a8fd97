/*
 * Replaces a ShortcutManager's internal service object with a dynamic proxy, so that shortcut
 * calls naming a mapped guest package get empty, false or null answers locally instead of reaching
 * the OS. install gets the manager and passes it to wrap. wrap checks the current mService and
 * dry-runs every answered method through Handler.verifyContracts. It then swaps in the proxy,
 * reads it back, and restores the original if anything fails. Handler routes each call by its
 * first String argument: known methods get a synthesized reply, and the rest go to the real
 * service with that argument rewritten to the host package.
 */
package com.dorvono.lightengine

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture

object GuestShortcutBoundary {
    // Confirms that a removal call through the installed service proxy is answered by the handler, not the OS.
    private fun verifyAndroid11Dispatch(proxy: Any, guest: String) {
        check(GuestSystemServiceIdentityProxy.hostForGuest(guest) != null) {
            "Shortcut dispatch requires live guest mapping"
        }
        check(Proxy.isProxyClass(proxy.javaClass)) { "Shortcut dispatch object is not a proxy" }
        val handler = Proxy.getInvocationHandler(proxy) as? Handler
        check(handler != null) { "Shortcut dispatch handler mismatch" }
        val iface = Class.forName("android.content.pm.IShortcutService")
        val removal = GuestFrameworkAccess.method(
            iface,
            "removeAllDynamicShortcuts",
            String::class.java,
            Int::class.java,
        )
        check(removal.returnType == Void.TYPE) {
            "Android 11 shortcut removal return contract mismatch"
        }
        removal.isAccessible = true
        // The counter is thread-local, so this comparison only sees the call made on this thread;
        // for example, 4 before must become exactly 5 after.
        val before = handler.virtualRemovalCount
        // Passing the guest as the first argument makes Handler find the host mapping and answer
        // with EMPTY_OWNED_SET, which increments the counter without forwarding.
        removal.invoke(proxy, guest, 0)
        check(handler.virtualRemovalCount == before + 1L) {
            "Shortcut removal escaped installed proxy"
        }
        GuestSupportRuntime.record(
            "SHORTCUT_DISPATCH_VERIFIED guest=$guest " +
                "method=removeAllDynamicShortcuts sdk=30 osCall=false",
        )
    }

    fun install(context: Context) {
        // ShortcutManager exists only from API 25, and wrap is annotated to require it.
        if (Build.VERSION.SDK_INT < 25) return
        val owner = context.packageName
        if (GuestSystemServiceIdentityProxy.hostForGuest(owner) == null) return
        try {
            // A null or differently typed service is skipped by the safe cast. wrap records its
            // own failures, so this catch mainly covers acquiring the service.
            val manager = context.getSystemService("shortcut") as? ShortcutManager
            manager?.let { wrap(it, context) }
        } catch (problem: Exception) {
            Log.e("LightEngine", "SHORTCUT_BOUNDARY_ACQUIRE_FAILED guest=${context.packageName}", problem)
        }
    }

    /**
     * Synchronized so two concurrent calls cannot both read the unwrapped field and install two
     * proxies. Every path returns the same manager, and success or failure shows only in
     * GuestSupportRuntime records.
     */
    @RequiresApi(25)
    @Synchronized
    fun wrap(manager: ShortcutManager, context: Context): ShortcutManager {
        val owner = context.packageName
        // wrap is public and can be called without install, so the mapping check is repeated here.
        if (GuestSystemServiceIdentityProxy.hostForGuest(owner) == null) return manager
        try {
            val field = GuestFrameworkAccess.field(ShortcutManager::class.java, "mService")
            field.isAccessible = true
            val original = checkNotNull(field.get(manager)) { "ShortcutManager.mService is null" }
            // The field already holds this boundary's proxy, so it is not wrapped again, which
            // would chain proxies. Only the SDK 30 dispatch check runs again.
            if (Proxy.isProxyClass(original.javaClass) && Proxy.getInvocationHandler(original) is Handler) {
                if (Build.VERSION.SDK_INT == 30) verifyAndroid11Dispatch(original, context.packageName)
                return manager
            }
            // Building an empty ParceledListSlice before anything is swapped makes a missing
            // hidden constructor fail early. emptySlice uses the same construction for EMPTY_LIST
            // replies.
            val sliceClass = Class.forName("android.content.pm.ParceledListSlice")
            val emptySlice = GuestFrameworkAccess.constructor(sliceClass, List::class.java)
                .newInstance(emptyList<Any>())
            check(sliceClass.isInstance(emptySlice)) { "ParceledListSlice empty-result constructor mismatch" }
            val interfaceClass = Class.forName("android.content.pm.IShortcutService")
            check(interfaceClass.isInstance(original)) { "ShortcutManager.mService type mismatch" }
            val handler = Handler(original, context.packageName)
            // Any return-type mismatch throws here, before the field is touched, so a failed
            // contract leaves the real service in place.
            handler.verifyContracts(interfaceClass)
            val guest = Proxy.newProxyInstance(
                interfaceClass.classLoader ?: GuestShortcutBoundary::class.java.classLoader,
                arrayOf(interfaceClass),
                handler,
            )
            try {
                field.set(manager, guest)
                // An identity readback confirms that the write really replaced the field.
                check(field.get(manager) === guest) { "ShortcutManager.mService readback mismatch" }
                // Verifies the object the field actually holds, not the local reference.
                if (Build.VERSION.SDK_INT == 30) verifyAndroid11Dispatch(field.get(manager)!!, context.packageName)
            } catch (problem: Exception) {
                // Put the original service back before propagating the failure.
                try {
                    field.set(manager, original)
                    check(field.get(manager) === original)
                } catch (restore: Exception) { problem.addSuppressed(restore) }
                throw problem
            }
            GuestSupportRuntime.record(
                "SHORTCUT_BOUNDARY_INSTALLED field=android.content.pm.ShortcutManager.mService " +
                    "sdk=${Build.VERSION.SDK_INT} guest=${context.packageName} verified=true",
            )
        } catch (problem: Exception) {
            GuestSupportRuntime.record(
                "SHORTCUT_BOUNDARY_FAILED field=android.content.pm.ShortcutManager.mService " +
                    "sdk=${Build.VERSION.SDK_INT} guest=${context.packageName}",
                problem,
            )
        }
        return manager
    }

    /**
     * base is the real service that unanswered calls are forwarded to. owner is used as the target
     * only for isRequestPinItemSupported when its first argument is not a String.
     */
    class Handler(private val base: Any, private val owner: String) : InvocationHandler {
        enum class ResultKind { BOOLEAN, EMPTY_LIST, NULLABLE_INTENT, EMPTY_OWNED_SET }
        /**
         * One counter per thread, starting at 0. It is read only by verifyAndroid11Dispatch.
         */
        private val virtualRemovals = object : ThreadLocal<Long>() {
            override fun initialValue(): Long = 0L
        }
        val virtualRemovalCount: Long get() = virtualRemovals.get()!!

        override fun invoke(proxy: Any, method: Method, raw: Array<out Any?>?): Any? {
            // Object methods keep proxy identity semantics: equals is reference equality and
            // hashCode is the identity hash. Any other Object method runs on base.
            if (method.declaringClass == Any::class.java) {
                return when (method.name) {
                    "toString" -> "DorvoNoGuestShortcutBoundary"
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === raw?.getOrNull(0)
                    else -> method.invoke(base, *(raw ?: emptyArray()))
                }
            }
            // Copied so that overwriting element 0 below does not alter the raw argument array.
            val args: Array<Any?> = raw?.let { arrayOf(*it) } ?: arrayOf()
            val target = (args.getOrNull(0) as? String)
                ?: if (method.name == "isRequestPinItemSupported") owner else null
            // A null target, or a target with no host mapping, skips the block, and the call is
            // forwarded with its arguments unchanged.
            val host = target?.let(GuestSystemServiceIdentityProxy::hostForGuest)
            if (host != null) {
                val kind = kind(method.name)
                if (kind != null) {
                    // These write calls are still answered locally (false, or an empty
                    // completion). The warning only records that the guest's shortcut was dropped.
                    if (method.name in setOf(
                            "addDynamicShortcuts",
                            "setDynamicShortcuts",
                            "updateShortcuts",
                            "requestPinShortcut",
                            "pushDynamicShortcut",
                        )
                    ) Log.w(
                        "LightEngine",
                        "SHORTCUT_UNSUPPORTED guest=$target method=${method.name} " +
                            "reason=no-virtual-launcher-shortcut-owner",
                    )
                    // The counter is bumped only after reply returns without throwing, and only
                    // for removeAllDynamicShortcuts.
                    return reply(method, args, kind).also {
                        if (method.name == "removeAllDynamicShortcuts") {
                            virtualRemovals.set(virtualRemovals.get()!! + 1L)
                        }
                    }
                }
                // Calls without a virtual answer go to the real service under the host package.
                args[0] = host
            }
            return try {
                method.invoke(base, *args)
            } catch (problem: InvocationTargetException) {
                // Unwrapping lets the caller see the real service's own exception rather than the
                // reflection wrapper.
                throw problem.targetException
            }
        }

        /**
         * Matching is by name only, so every overload of a listed name shares its kind. null means
         * the call is forwarded.
         */
        private fun kind(name: String): ResultKind? = when (name) {
            "getShortcuts", "getPinnedShortcuts", "getManifestShortcuts", "getDynamicShortcuts" ->
                ResultKind.EMPTY_LIST
            "pushDynamicShortcut", "reportShortcutUsed", "removeDynamicShortcuts",
            "removeAllDynamicShortcuts", "removeLongLivedShortcuts", "enableShortcuts",
            "disableShortcuts" -> ResultKind.EMPTY_OWNED_SET
            "isRequestPinItemSupported", "requestPinShortcut", "addDynamicShortcuts",
            "setDynamicShortcuts", "updateShortcuts" -> ResultKind.BOOLEAN
            "createShortcutResultIntent" -> ResultKind.NULLABLE_INTENT
            else -> null
        }

        /**
         * The payload follows the kind, and its delivery follows the return type. An AndroidFuture
         * return gets a new completed future. A void method completes its AndroidFuture parameter,
         * or otherwise must be EMPTY_OWNED_SET. Any other return type must match the kind exactly;
         * for example, BOOLEAN with a void return and no future parameter throws.
         */
        private fun reply(method: Method, args: Array<out Any?>, kind: ResultKind): Any? {
            // A boxed false, so the when expression can yield it as Any.
            val booleanPayload: Any = false
            val payload: Any? = when (kind) {
                ResultKind.BOOLEAN -> booleanPayload
                ResultKind.EMPTY_LIST -> emptySlice()
                ResultKind.NULLABLE_INTENT, ResultKind.EMPTY_OWNED_SET -> null
            }
            if (method.returnType.name == "com.android.internal.infra.AndroidFuture") {
                val future = newFuture(method.returnType)
                complete(future, payload)
                return future
            }
            if (method.returnType == Void.TYPE) {
                val callback = method.parameterTypes.indexOfFirst { it.name == "com.android.internal.infra.AndroidFuture" }
                if (callback >= 0) complete(checkNotNull(args.getOrNull(callback)) { "Shortcut future callback missing" }, payload)
                else check(kind == ResultKind.EMPTY_OWNED_SET) {
                    "Shortcut return contract mismatch: $method"
                }
                return null
            }
            check(
                (kind == ResultKind.BOOLEAN && method.returnType == Boolean::class.java) ||
                    (kind == ResultKind.EMPTY_LIST && method.returnType.name == "android.content.pm.ParceledListSlice") ||
                    (kind == ResultKind.NULLABLE_INTENT && method.returnType == Intent::class.java),
            ) { "Unsupported shortcut return contract: $method" }
            return payload
        }

        private fun newFuture(type: Class<*>): Any =
            GuestFrameworkAccess.androidFutureConstructor(type)
                .newInstance()

        /**
         * complete returns false on a future that is already done, so reusing a completed future
         * fails this check. The getNow readback must return the same payload object.
         */
        private fun complete(future: Any, payload: Any?) {
            check(future.javaClass.name == "com.android.internal.infra.AndroidFuture" && future is CompletableFuture<*>) {
                "Shortcut future type mismatch"
            }
            @Suppress("UNCHECKED_CAST")
            val completable = future as CompletableFuture<Any?>
            check(completable.complete(payload) && completable.isDone &&
                !completable.isCompletedExceptionally && completable.getNow(null) === payload) {
                "Shortcut future completion/readback mismatch"
            }
        }

        /**
         * A new empty slice is built for each reply.
         */
        private fun emptySlice(): Any =
            GuestFrameworkAccess.constructor(
                Class.forName("android.content.pm.ParceledListSlice"),
                List::class.java,
            ).newInstance(emptyList<Any>())

        /**
         * Dry-runs reply for each answered method, using null arguments except for fresh futures
         * in AndroidFuture parameters. The void-with-callback path therefore has a future to
         * complete, and a mismatch throws before installation.
         */
        fun verifyContracts(iface: Class<*>) {
            for (method in iface.methods) {
                val kind = kind(method.name) ?: continue
                val args = arrayOfNulls<Any>(method.parameterTypes.size)
                method.parameterTypes.forEachIndexed { index, type ->
                    if (type.name == "com.android.internal.infra.AndroidFuture") args[index] = newFuture(type)
                }
                val payload = reply(method, args, kind)
                // Boolean::class.java is the primitive boolean type, and isInstance on it is false
                // for every object, so boxed Booleans need the separate clause.
                check(payload == null || method.returnType.isInstance(payload) ||
                    (method.returnType == Boolean::class.java && payload is Boolean)) {
                    "Shortcut result object incompatible: $method"
                }
                Log.i(
                    "LightEngine",
                    "SHORTCUT_RETURN_CONTRACT method=${method.name} " +
                        "return=${method.returnType.name} payload=$kind verified=true",
                )
            }
        }
    }
}
