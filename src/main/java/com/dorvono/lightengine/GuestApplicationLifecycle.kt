/*
 * Starts a guest package inside the current process: it picks the guest's enabled content
 * providers that run in the guest's main process, installs each one through the framework's
 * ActivityThread by reflection, and then runs the supplied onCreate callback. After each install
 * it checks that the provider record, holder, transport, class and Context agree with the guest or
 * host identity. A per-package state map, guarded by the object's monitor, makes later calls
 * return early once READY and fail while STARTING or after FAILED. The `stage` string is updated
 * before each step so a failure log names where it stopped. Any throwable marks the package FAILED
 * and is rethrown, with reflection wrappers removed.
 */
package com.dorvono.lightengine

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.os.IBinder
import android.util.Log
import java.lang.reflect.InvocationTargetException

/**
 * Installs the guest's same-process local providers and then runs the guest
 * Application's onCreate, at most once per guest package.
 */
object GuestApplicationLifecycle {
    /**
     * STARTING is recorded before any work begins, so a nested call for the same package from
     * provider or onCreate code fails. FAILED is never cleared by the shown code, so a failed
     * guest cannot be retried through this object.
     */
    enum class State { STARTING, READY, FAILED }

    /**
     * Keyed by guest package name and only touched inside the synchronized initialize, so the
     * plain HashMap is always used under the object's lock.
     */
    private val states = HashMap<String, State>()

    /**
     * The lock is on the object, so one guest's startup blocks startup of every other package on
     * other threads. A recursive call on the same thread re-enters the monitor and is stopped by
     * the STARTING branch instead.
     */
    @Synchronized
    fun initialize(
        application: Application,
        info: ApplicationInfo,
        providers: Array<ProviderInfo>?,
        hostPackage: String,
        onCreate: () -> Unit,
    ) {
        // Example: the first call for a package sees null and proceeds; a later call after success
        // returns at once without reinstalling providers or rerunning onCreate.
        when (states[info.packageName]) {
            State.READY -> return
            State.STARTING -> error("Recursive guest Application startup: ${info.packageName}")
            State.FAILED -> error("Guest Application startup previously failed: ${info.packageName}")
            null -> Unit
        }
        states[info.packageName] = State.STARTING
        var stage = "provider selection"
        try {
            // Its return value is not used; anything it throws aborts startup and marks the
            // package FAILED.
            GuestLocalProviderBoundary.declarations(info, providers, hostPackage)
            // A guest with no explicit processName is treated as running in a process named after
            // its package.
            val guestProcess = info.processName ?: info.packageName
            val selected = providers.orEmpty().filter { provider ->
                if (!provider.enabled) {
                    Log.i("LightEngine", "GUEST_PROVIDER_SELECTION guest=${info.packageName} class=${provider.name} authority=${provider.authority} enabled=false process=${provider.processName} disposition=disabled")
                    return@filter false
                }
                // A provider without its own processName inherits the guest process and is
                // selected; only providers naming a different process are deferred.
                val processName = provider.processName ?: guestProcess
                if (processName != guestProcess) {
                    Log.w("LightEngine", "GUEST_PROVIDER deferred secondary-process provider=${provider.name} process=${provider.processName}")
                    return@filter false
                }
                true
            }.sortedWith(compareByDescending<ProviderInfo> { it.initOrder }.thenBy { it.name })
            // With nothing selected, all reflection is skipped and only onCreate runs.
            if (selected.isNotEmpty()) {
                stage = "ActivityThread.currentActivityThread"
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentThread = activityThreadClass.getDeclaredMethod("currentActivityThread")
                .apply { isAccessible = true }
                .invoke(null) ?: error("ActivityThread unavailable")
            stage = "ActivityThread.installProvider signature/access"
            // singleOrNull fails startup when zero, or more than one, declared method matches the
            // six-parameter shape of Context, a ContentProviderHolder type, ProviderInfo and three
            // booleans.
            val install = activityThreadClass.declaredMethods.singleOrNull { method ->
                val parameters = method.parameterTypes
                method.name == "installProvider" && parameters.size == 6 &&
                    parameters[0] == Context::class.java &&
                    parameters[1].name.endsWith("ContentProviderHolder") &&
                    parameters[2] == ProviderInfo::class.java &&
                    parameters.drop(3).all { it == Boolean::class.javaPrimitiveType }
            } ?: error("Supported installProvider signature unavailable")
            install.isAccessible = true
            stage = "ActivityThread.mLocalProvidersByName access"
            // The framework's map is read after each install to find the record that install
            // created.
            val providerRecords = activityThreadClass.getDeclaredField("mLocalProvidersByName")
                .apply { isAccessible = true }
                .get(currentThread) as? Map<ComponentName, *>
                ?: error("mLocalProvidersByName is not a Map")
            selected.forEach { manifestProvider ->
                stage = "provider manifest ${manifestProvider.name}"
                check(manifestProvider.packageName == info.packageName) { "Provider package mismatch" }
                // The authority string may hold several names separated by ';', with blanks
                // dropped. Example: "a;;b" gives [a, b]. Only emptiness is checked here; the raw
                // string is registered later.
                val authorities = manifestProvider.authority?.split(';')?.filter(String::isNotBlank).orEmpty()
                if (authorities.isEmpty()) error("Missing local provider authority: ${manifestProvider.authority}")
                // Both ProviderInfo and ApplicationInfo are copies, so setting applicationInfo
                // leaves the caller's objects unchanged.
                val provider = ProviderInfo(manifestProvider).apply {
                    applicationInfo = ApplicationInfo(info)
                }
                stage = "installProvider ${manifestProvider.name}"
                // A null holder and the booleans false, true, true are passed in the order of the
                // matched signature; a null result fails startup.
                val holder = install.invoke(
                    currentThread, GuestStartupResourceBoundary.context(application, manifestProvider.name), null,
                    provider, false, true, true,
                ) ?: error("installProvider returned null")
                stage = "provider record ${manifestProvider.name}"
                // The record is keyed by the guest package and the declared class name.
                val record = providerRecords[ComponentName(info.packageName, manifestProvider.name)]
                    ?: error("Local provider record missing")
                stage = "ProviderClientRecord.mLocalProvider ${manifestProvider.name} access"
                val localProvider = record.javaClass.getDeclaredField("mLocalProvider")
                    .apply { isAccessible = true }
                    .get(record) as? ContentProvider ?: error("Local provider instance missing")
                val declaredClass = application.classLoader.loadClass(manifestProvider.name)
                val actualClass = localProvider.javaClass
                // A runtime class that differs from the declared one is accepted only when both
                // come from the application's class loader and that loader resolves the actual
                // class's name to that same class.
                val trustedSameProcessFactory =
                    actualClass != declaredClass &&
                        declaredClass.classLoader == application.classLoader &&
                        actualClass.classLoader == application.classLoader &&
                        application.classLoader.loadClass(actualClass.name) === actualClass
                check(actualClass === declaredClass || trustedSameProcessFactory) {
                    "Provider class/loader ownership mismatch: ${manifestProvider.name}"
                }
                if (actualClass !== declaredClass) {
                    Log.i(
                        "LightEngine",
                        "GUEST_PROVIDER_FACTORY_SUBSTITUTION declared=${manifestProvider.name} actual=${actualClass.name} guest=${info.packageName}",
                    )
                }
                stage = "provider transport identity ${manifestProvider.name} access"
                // The record's transport must be the very object held by the returned holder, and
                // the record's mHolder must be that holder.
                val recordTransport = record.javaClass.getDeclaredField("mProvider")
                    .apply { isAccessible = true }
                    .get(record) ?: error("ProviderClientRecord transport missing")
                val holderTransport = holder.javaClass.getDeclaredField("provider")
                    .apply { isAccessible = true }
                    .get(holder) ?: error("ContentProviderHolder transport missing")
                check(recordTransport === holderTransport) { "Provider record/holder transport mismatch" }
                val recordHolder = record.javaClass.getDeclaredField("mHolder")
                    .apply { isAccessible = true }
                    .get(record)
                check(recordHolder === holder) { "Provider record/holder ownership mismatch" }
                // asBinder is searched among public methods only; its result must be an IBinder.
                val asBinder = recordTransport.javaClass.methods
                    .firstOrNull { it.name == "asBinder" && it.parameterTypes.isEmpty() }
                    ?: error("Provider transport asBinder unavailable")
                asBinder.isAccessible = true
                val transportBinder = asBinder.invoke(recordTransport) as? IBinder
                check(transportBinder != null) { "Provider transport Binder missing" }
                stage = "provider attachInfo provenance ${manifestProvider.name}"
                // The provider's outer Context may still be null here; only a
                // non-null Context is checked for package and UID identity.
                val attachInfoOwner = localProvider.javaClass
                    .getMethod("attachInfo", Context::class.java, ProviderInfo::class.java)
                    .declaringClass.name
                val providerContext = localProvider.context
                if (providerContext == null) {
                    Log.i(
                        "LightEngine",
                        "GUEST_PROVIDER context guest=${info.packageName} class=${manifestProvider.name} outerContext=null attachInfoOwner=$attachInfoOwner transportVerified=true",
                    )
                } else {
                    stage = "provider Context identity ${manifestProvider.name}"
                    val actualPackage = providerContext.packageName
                    val actualUid = providerContext.applicationInfo.uid
                    Log.i(
                        "LightEngine",
                        "GUEST_PROVIDER context guest=${info.packageName} class=${manifestProvider.name} actualPackage=$actualPackage actualUid=$actualUid host=$hostPackage attachInfoOwner=$attachInfoOwner processUid=${android.os.Process.myUid()}",
                    )
                    check(
                        actualPackage == info.packageName ||
                            actualPackage == hostPackage,
                    ) {
                        "Provider Context package mismatch: expected=${info.packageName} or $hostPackage actual=$actualPackage"
                    }
                    // Example: a Context reporting the guest package must carry info.uid, while
                    // one reporting the host package must carry this process's UID.
                    val expectedUid = if (actualPackage == hostPackage)
                        android.os.Process.myUid()
                    else info.uid
                    check(
                        actualUid == expectedUid,
                    ) {
                        "Provider Context UID mismatch: expected=$expectedUid actual=$actualUid package=$actualPackage"
                    }
                }
                // This check has no message; it throws IllegalStateException when the identity
                // proxy maps the guest to a different host.
                check(GuestSystemServiceIdentityProxy.hostForGuest(info.packageName) == hostPackage)
                // A publication failure is logged and installation continues.
                val holderPublication = runCatching {
                    GuestLocalProviderBoundary.publish(provider, hostPackage, holder)
                }
                holderPublication.exceptionOrNull()?.let { cause ->
                    Log.e(
                        "LightEngine",
                        "LOCAL_PROVIDER_HOLDER_UNAVAILABLE guest=${info.packageName} class=${manifestProvider.name}",
                        cause,
                    )
                }
                // Registration failures that are Exceptions are only logged; Errors still reach
                // the outer catch and fail startup.
                try {
                    // The authority is non-null here because the split list was non-empty, and the
                    // whole unsplit string is registered.
                    GuestLocalContentBoundary.registerProvider(
                        info.packageName,
                        manifestProvider.authority!!,
                        LightVirtualContainer(
                            GuestSupportRuntime.hostContextForRouting(),
                            info.packageName,
                        ).rootForInternalUse(),
                    )
                } catch (cause: Exception) {
                    Log.e(
                        "LightEngine",
                        "LOCAL_CONTENT_INSTALL_FAILED guest=${info.packageName} authority=${manifestProvider.authority}",
                        cause,
                    )
                }
                Log.i(
                    "LightEngine",
                    "GUEST_PROVIDER installed guest=${info.packageName} class=${manifestProvider.name} authority=${manifestProvider.authority} order=${manifestProvider.initOrder}",
                )
                }
            }
            stage = "Application.onCreate"
            // onCreate runs only after every selected provider has been installed, and READY is
            // set only once it returns normally.
            onCreate()
            states[info.packageName] = State.READY
            Log.i("LightEngine", "GUEST_STARTUP ready guest=${info.packageName} localProviders=${selected.size}")
        } catch (cause: Throwable) {
            states[info.packageName] = State.FAILED
            // Exceptions thrown inside reflectively invoked methods arrive wrapped in
            // InvocationTargetException, so the inner cause is logged and rethrown.
            val reported = if (cause is InvocationTargetException) cause.targetException else cause
            Log.e("LightEngine", "GUEST_STARTUP failed guest=${info.packageName} stage=$stage", reported)
            throw reported!!
        }
    }
}
