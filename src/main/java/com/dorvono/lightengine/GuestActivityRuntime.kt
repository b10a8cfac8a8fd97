/*
 * Redirects Activity launches aimed at registered guest packages onto host-owned stub Activities,
 * and maps stubs back to guest Activities, keeping all per-guest state in `registries` under the
 * object's monitor. `register` builds a Registry for each guest package from its ActivityInfo
 * array and from the slot's persisted "entry" and "activity:" preferences. `routeArguments`
 * receives a framework method name with its arguments and sends each Intent through `route` and
 * `routeLocked`, which validate the guest Activity, pick or reuse a stub with
 * `GuestActivitySlots.plan`, persist the mapping and return a copy aimed at the stub with the
 * guest identity in extras. `restore`, `guestComponent`, `guestTargetForHostComponent` and
 * `restoredTarget` reverse that mapping, and `filterAppTasks` hides tasks whose root is not one of
 * the guest's stubs. A package must be registered before its launches are rewritten.
 */
package com.dorvono.lightengine

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import android.util.Log
import java.io.File

object GuestActivityRuntime {
    @Volatile
    var beforeGuestLaunch: (() -> Unit)? = null
    /**
     * Extra key that carries the caller's original Intent package through the stub so that
     * `restore` can put it back. It holds null when the input Intent had no package.
     */
    private const val ORIGINAL_PACKAGE = "dorvono.lightengine.extra.ORIGINAL_ACTIVITY_PACKAGE"
    /**
     * Routing state for one guest. `host` is the host package, `slot` comes from
     * `GuestProcessRegistry.requireOwner`, `process` is the application process as returned by
     * `GuestActivityProcesses.application`, and `infos` holds copies of the guest's ActivityInfo
     * keyed by class name. `preferences` is the slot's mapping store, and `components` maps guest
     * class names to stubs and is mutated by `routeLocked` under the object lock.
     */
    data class Registry(
        val context: Context,
        val host: String,
        val slot: Int,
        val process: String?,
        val infos: Map<String, ActivityInfo>,
        val preferences: SharedPreferences,
        val components: MutableMap<String, ComponentName>,
    )

    private val registries = linkedMapOf<String, Registry>()
    /**
     * Republished by `register` with each guest's context, so that `traceTaskBoundary` can pick
     * guests to log for without taking the object lock.
     */
    private val taskTraceTargets = GuestTaskTraceTargets<Context>()

    // Runs the launch hook for registered guests before the locked routing step.
    private fun route(intent: Intent): Intent {
        /**
         * The lock is held only for the containment test, so the hook on the next line runs
         * outside the monitor, and `routeLocked` then takes the lock again. An explicit
         * component's package takes precedence over `Intent.package`.
         */
        val registeredGuest = synchronized(this) {
            registries.containsKey(intent.component?.packageName ?: intent.`package`)
        }
        /**
         * The hook fires before any validation, so it still runs when `routeLocked` later throws
         * for this Intent.
         */
        if (registeredGuest && !GuestRemoteServiceRuntime.active()) beforeGuestLaunch?.invoke()
        return routeLocked(intent)
    }

    @Suppress("DEPRECATION")
    @Synchronized
    private fun routeLocked(intent: Intent): Intent {
        // While the remote service runtime is active, a launch naming the selected guest, by
        // either component or package, is refused instead of routed.
        if (GuestRemoteServiceRuntime.active()) {
            val selectedGuest = GuestRemoteServiceRuntime.selected().guest.packageName
            if (intent.component?.packageName == selectedGuest ||
                intent.`package` == selectedGuest) {
                throw IllegalStateException(
                    "Activity launch from named child process unsupported; " +
                        "refusing original guest app")
            }
        }
        // Implicit intents are resolved against the guest's registered, enabled activities.
        val guest = intent.component ?: run {
            // An implicit Intent with no package, or with a package that is not registered, is
            // returned unchanged.
            val packageName = intent.`package` ?: return intent
            val registry = registries[packageName] ?: return intent
            // A copy of the Intent is queried so the caller's Intent stays untouched.
            // `MATCH_DISABLED_COMPONENTS` includes Activities the system considers disabled, so
            // enablement is decided by `GuestComponentState.enabled` together with the manifest
            // flag.
            val activities = registry.context.packageManager
                .queryIntentActivities(Intent(intent),
                    PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_DISABLED_COMPONENTS)
                .mapNotNull(android.content.pm.ResolveInfo::activityInfo)
                .filter {
                    // A candidate is kept only if it belongs to the guest package and is present
                    // in `registry.infos`. Names missing from `infos` make the `let` yield null,
                    // and the elvis turns that into false.
                    it.packageName == packageName &&
                        registry.infos[it.name]?.let { manifest ->
                            GuestComponentState.enabled(
                                ComponentName(it.packageName, it.name),
                                manifest.enabled,
                            )
                        } ?: false
                }
            // The system's preferred match is used only if it survived the filter above; otherwise
            // exactly one filtered candidate must exist. Example: two candidates and no surviving
            // preferred match make `singleOrNull` return null, which throws
            // ActivityNotFoundException; a single candidate is selected directly.
            val resolved = registry.context.packageManager
                .resolveActivity(Intent(intent),
                    PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_DISABLED_COMPONENTS)
                ?.activityInfo
            val selected = resolved
                ?.takeIf { candidate -> activities.any {
                    it.name == candidate.name && it.packageName == candidate.packageName
                } }
                ?: activities.singleOrNull()
                ?: throw ActivityNotFoundException(
                    "No snapshot Activity matches guest implicit Intent: " +
                        "$packageName action=${intent.action}")
            Log.i(
                "LightEngine",
                "ACTIVITY_IMPLICIT_RESOLVED guest=$packageName " +
                    "target=${selected.name} candidates=${activities.size}",
            )
            ComponentName(packageName, selected.name)
        }
        // An explicit target outside every registry is returned untouched. The handoff is traced
        // through the first registered guest's context, and the trace is skipped when no guest is
        // registered.
        val registry = registries[guest.packageName] ?: run {
            val host = registries.values.firstOrNull()
            if (host != null) {
                trace(
                    host.context,
                    "ACTIVITY_EXTERNAL_HANDOFF sources=${registries.keys} " +
                        "target=$guest scheme=${intent.data?.scheme} " +
                        "authority=${intent.data?.authority}")
            }
            return intent
        }
        // The caller chain is captured from a fresh Throwable and capped at 24 frames to bound the
        // size of each trace line.
        trace(registry.context, "ACTIVITY_BOUNDARY_INPUT guest=$guest " +
            "flags=${intent.flags} package=${intent.`package`} " +
            "thread=${Thread.currentThread().name} caller=" +
            Throwable().stackTrace.take(24)
                .joinToString(" <- ") { it.toString() })
        // Unlike an unregistered package, which passes through, an unknown class inside a
        // registered package is an error.
        val info = registry.infos[guest.className]
            ?: throw IllegalStateException("Unregistered guest Activity: $guest")
        // The stored override is combined with the manifest flag. A disabled Activity throws
        // instead of falling back to another target.
        val override = GuestComponentState.get(guest)
        val effectiveEnabled =
            GuestComponentStates.enabled(info.enabled, override)
        trace(
            registry.context,
            "ACTIVITY_COMPONENT_STATE guest=$guest " +
                "manifestEnabled=${info.enabled} override=$override " +
                "effectiveEnabled=$effectiveEnabled",
        )
        if (!effectiveEnabled)
            throw IllegalStateException("Disabled guest Activity: $guest")
        val componentProcess = info.processName
        val applicationProcess = registry.process
        // Admission requires the Activity's process to match the guest application process
        // according to `GuestActivityProcesses.same`. The check at 167 pins every stub of a slot
        // to one host process, so Activities in other processes are refused.
        val processCompatible =
            GuestActivityProcesses.same(
                guest.packageName, registry.process, info.processName)
        Log.i(
            "LightEngine",
            "ACTIVITY_PROCESS_ADMISSION guest=${guest.packageName} " +
                "activity=${guest.className} applicationProcess=" +
                "$applicationProcess componentProcess=$componentProcess " +
                "allowed=$processCompatible",
        )
        if (!processCompatible) {
            throw IllegalStateException(
                "Secondary-process guest Activity unsupported: $guest " +
                    "applicationProcess=$applicationProcess " +
                    "componentProcess=$componentProcess"
            )
        }
        // Only standard, singleTop and singleTask launch modes are accepted; singleInstance and
        // any other value throw.
        if (info.launchMode !in listOf(ActivityInfo.LAUNCH_MULTIPLE,
                ActivityInfo.LAUNCH_SINGLE_TOP, ActivityInfo.LAUNCH_SINGLE_TASK)) {
            throw IllegalStateException(
                "Unsupported guest Activity launchMode=${info.launchMode}: " +
                    "$guest")
        }
        // The entry Activity's affinity and every persisted "task-affinity:" value feed the slot
        // planner. A stored value that is not a String aborts the launch rather than being
        // skipped.
        val entryClass = registry.preferences.getString("entry", null)
        val entryAffinity = registry.infos[entryClass]?.taskAffinity
        val persistedAffinities = registry.preferences.all
            .filterKeys { it.startsWith("task-affinity:") }
            .mapValues { it.value as? String
                ?: throw IllegalStateException("Invalid persisted task affinity value") }
        // An already assigned stub is passed to the planner together with every stub class name
        // assigned in this registry and the persisted affinities. The plan's `component`,
        // `affinity`, `key` and `value` are used below.
        val stub = registry.components[guest.className]
        val plan = GuestActivitySlots.plan(
            registry.host,
            registry.slot,
            info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK,
            info.taskAffinity,
            entryAffinity,
            stub?.className,
            registry.components.values.map(ComponentName::getClassName),
            persistedAffinities,
        )
        // A known stub is reused; otherwise `plan.component` is taken as a class name inside the
        // host package.
        val activityStub = stub ?: ComponentName(registry.host, plan.component)
        val stubInfo = registry.context.packageManager
            .getActivityInfo(activityStub, 0)
        // The stub must be unexported and must run in the slot process
        // "<host>:dorvono_guest<slot>". For example, slot 3 of host "h" needs "h:dorvono_guest3".
        if (stubInfo.exported ||
            stubInfo.processName != "${registry.host}:dorvono_guest${registry.slot}")
            throw IllegalStateException(
                "Invalid host Activity representation: $activityStub " +
                    "process=${stubInfo.processName}")
        // The stub's declared launch mode must match the guest's: singleTask guests need
        // singleTask stubs and the reverse. Its affinity must equal `plan.affinity`. Both checks
        // throw before anything is persisted.
        val hostSingleTask =
            stubInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        if (hostSingleTask !=
            (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK))
            throw IllegalStateException(
                "Guest/host Activity launchMode mismatch: $guest " +
                    "host=$activityStub")
        if (stubInfo.taskAffinity != plan.affinity)
            throw IllegalStateException(
                "Guest/host task affinity representation mismatch: $guest " +
                    "host=$activityStub")
        trace(
            registry.context,
            "ACTIVITY_TASK_REPRESENTATION guest=$guest host=$activityStub " +
                "hostAffinity=${plan.affinity} " +
                "guestAffinity=${info.taskAffinity}",
        )
        // The class is loaded without being initialized, and `asSubclass` throws
        // ClassCastException if it does not extend GuestActivityStub. This runs before the mapping
        // is written.
        Class.forName(activityStub.className, false, registry.context.classLoader)
            .asSubclass(GuestActivityStub::class.java)
        // The class mapping is written, plus `plan.key`=`plan.value` when the plan returns a key.
        // `commit` is synchronous and a false result throws, so the in-memory map is updated only
        // after storage succeeds.
        if (stub == null || plan.key != null) {
            val editor = registry.preferences.edit()
                .putString("activity:${guest.className}", plan.component)
            plan.key?.let { editor.putString(it, plan.value) }
            check(editor.commit()) {
                "Could not persist guest Activity mapping: $guest"
            }
            registry.components[guest.className] = activityStub
        }
        // The result is a copy: the caller's Intent keeps its component and package, while the
        // copy points at the stub in the host package and carries the guest package, guest class
        // and original package as extras for `restore`. singleTop guests get
        // `FLAG_ACTIVITY_SINGLE_TOP` added to the copy.
        return Intent(intent)
            .putExtra(ORIGINAL_PACKAGE, intent.`package`)
            .putExtra("dorvono.lightengine.extra.GUEST_PACKAGE", guest.packageName)
            .putExtra("dorvono.lightengine.extra.GUEST_ACTIVITY", guest.className)
            .setComponent(activityStub)
            .setPackage(registry.host)
            .apply {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                Log.i("LightEngine", "ACTIVITY_TARGET_ROUTE guest=$guest " +
                    "host=$activityStub flags=$flags")
            }.also {
                trace(
                    registry.context,
                    "ACTIVITY_BOUNDARY_OUTPUT guest=$guest host=$activityStub " +
                        "inputFlags=${intent.flags} outputFlags=${it.flags} " +
                        "launchMode=${info.launchMode} " +
                        "guestProcess=${info.processName} " +
                        "hostProcess=${stubInfo.processName}",
                )
            }
    }

    /**
     * Logs to logcat and appends a line with a timestamp and pid to
     * lightengine-diagnostics/guest-launch-trace.log under the context's files directory. File
     * errors are logged as warnings and do not reach the caller, so routing never fails because of
     * diagnostics.
     */
    private fun trace(context: Context, message: String) {
        Log.i("LightEngine", message)
        try {
            val directory =
                File(context.filesDir, "lightengine-diagnostics")
                    .apply { mkdirs() }
            File(directory, "guest-launch-trace.log").appendText(
                "${System.currentTimeMillis()} " +
                    "pid=${android.os.Process.myPid()} $message\n",
            )
        } catch (failure: Exception) {
            Log.w("LightEngine",
                "ACTIVITY_BOUNDARY_TRACE persistence failed", failure)
        }
    }

    /**
     * Each block runs independently and produces one PASS or FAIL line, so a failing check does
     * not stop the following ones. Catching Throwable also turns linkage errors from class loading
     * into FAIL lines.
     */
    fun diagnosticSelfCheck(context: Context): List<String> {
        val results = mutableListOf<String>()
        fun record(passed: String, failed: String, block: () -> Unit) {
            results += try {
                block()
                "PASS $passed"
            } catch (failure: Throwable) {
                "FAIL $failed: ${failure.javaClass.name}: ${failure.message}"
            }
        }

        // Mimics `routeLocked`'s rewrite by hand, then checks that `restore` returns the guest
        // component and original package while data, categories, flags and extras are unchanged.
        // Because `expected` has no package, the extra carries null and `restore` sets the package
        // back to null.
        record("Activity Intent restore preserves data/categories/flags/extras " +
            "and original Intent", "Activity Intent restore") {
            val expected =
                Intent("dorvono.test.ACTION", Uri.parse("dorvono://test/path")).apply {
                    component = ComponentName(context.packageName, "external.Test")
                    addCategory("dorvono.test.CATEGORY")
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("payload", "preserved")
                }
            val input = Intent(expected)
            val routed = input.putExtra(
                ORIGINAL_PACKAGE, input.`package`)
                .putExtra("dorvono.lightengine.extra.GUEST_PACKAGE",
                    "virtual.test")
                .putExtra("dorvono.lightengine.extra.GUEST_ACTIVITY",
                    "virtual.test.Screen")
                .setComponent(
                    ComponentName(context.packageName, "stub.Test"))
                .setPackage(context.packageName)
            restore(routed)
            check(routed.component ==
                ComponentName("virtual.test", "virtual.test.Screen"))
            check(routed.`package` == expected.`package`)
            check(routed.data == expected.data)
            check(routed.flags == expected.flags)
            check(routed.categories == expected.categories)
            check(routed.getStringExtra("payload") == "preserved")
            // Confirms that the copy made at 260 kept `expected` isolated from the mutations
            // applied to `routed`.
            check(expected.component == ComponentName(
                context.packageName, "external.Test"))
            // "finishActivity" is not in the routed method set, so `routeArguments` returns the
            // same array; the identity check proves the Intent was not copied.
            val arguments = routeArguments("finishActivity", arrayOf<Any>(expected))
            check(arguments[0] === expected)
        }

        // 64 slots × 32 stubs gives 2048 classes named
        // GuestNavigationActivityStub$P<slot>A<index>. Each must be unexported, run in
        // "<host>:dorvono_guest<slot>" and load as a GuestActivityStub. A missing declaration
        // makes `getActivityInfo` throw, which `record` reports as FAIL.
        record("2048 navigation Activity declarations/classes/process owners",
            "navigation Activity representation") {
            for (slot in 0 until 64) {
                for (index in 0 until 32) {
                    val component = ComponentName(context.packageName,
                        "com.dorvono.lightengine.GuestNavigationActivityStub\$P${slot}A$index")
                    val info = context.packageManager
                        .getActivityInfo(component, 0)
                    check(!info.exported &&
                        info.processName ==
                        "${context.packageName}:dorvono_guest$slot") {
                        "Invalid manifest representation: $component"
                    }
                    Class.forName(component.className, false,
                        context.classLoader)
                        .asSubclass(GuestActivityStub::class.java)
                }
            }
        }

        // Each slot has an Entry stub plus A0 to A7, giving 9 stubs per slot and 64 × 9 = 576 in
        // total. Each must also be singleTask with affinity "<host>.guest<slot>".
        record("576 singleTask Activity declarations/classes/process/affinity owners",
            "singleTask Activity representation") {
            for (slot in 0 until 64) {
                val expected = listOf("Entry") + (0 until 8).map { "A$it" }
                for (name in expected) {
                    val component = ComponentName(context.packageName,
                        "com.dorvono.lightengine.GuestSingleTaskActivityStub\$P$slot$name")
                    val info = context.packageManager
                        .getActivityInfo(component, 0)
                    check(!info.exported &&
                        info.processName ==
                        "${context.packageName}:dorvono_guest$slot" &&
                        info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK &&
                        info.taskAffinity ==
                        "${context.packageName}.guest$slot") {
                        "Invalid singleTask representation: $component"
                    }
                    Class.forName(component.className, false,
                        context.classLoader)
                        .asSubclass(GuestActivityStub::class.java)
                }
            }
        }

        // Each slot has 16 separate-affinity stubs with affinity
        // "<host>.guest<slot>.separate<group>" plus 4 stubs whose affinity must be null. That is
        // 20 per slot, and 20 × 64 = 1280.
        record("1280 separate/no-affinity task declarations/classes/process owners",
            "private task representation") {
            for (slot in 0 until 64) {
                // Four separate-affinity groups of four stubs, then four stubs without affinity.
                val expected: List<Pair<String, String?>> =
                    (0 until 4).flatMap { group ->
                        (0 until 4).map { index ->
                            "GuestSeparateTaskActivityStub\$P${slot}G${group}A$index" to
                                "${context.packageName}.guest$slot.separate$group"
                        }
                    } + (0 until 4).map { index ->
                        "GuestNoAffinityTaskActivityStub\$P${slot}A$index" to null
                    }
                expected.forEach { (name, affinity) ->
                    val component = ComponentName(
                        context.packageName, "com.dorvono.lightengine.$name")
                    val info = context.packageManager.getActivityInfo(component, 0)
                    check(!info.exported && info.processName ==
                        "${context.packageName}:dorvono_guest$slot" &&
                        info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK &&
                        info.taskAffinity == affinity) {
                        "Invalid private task representation: $component"
                    }
                    Class.forName(component.className, false,
                        context.classLoader)
                        .asSubclass(GuestActivityStub::class.java)
                }
            }
        }

        // Checks one loading stub per slot, which must extend GuestLaunchLoadingActivity; its
        // launch mode is not checked.
        record("64 loading Activity declarations/classes/process owners",
            "loading Activity representation") {
            for (slot in 0 until 64) {
                val component = ComponentName(context.packageName,
                    "com.dorvono.lightengine.GuestLaunchLoadingStubs\$P$slot")
                val info = context.packageManager.getActivityInfo(component, 0)
                check(!info.exported &&
                    info.processName ==
                    "${context.packageName}:dorvono_guest$slot" &&
                    info.taskAffinity ==
                    "${context.packageName}.guest$slot") {
                    "Invalid loading representation: $component"
                }
                Class.forName(component.className, false,
                    context.classLoader)
                    .asSubclass(GuestLaunchLoadingActivity::class.java)
            }
        }
        return results
    }

    /**
     * A singleTask entry Activity maps to the slot's fixed Entry stub, with the slot taken from
     * `GuestProcessRegistry.launchSlot`. Any other entry uses the class named by
     * `GuestProcessRegistry.activityClass` in the host package. `register` uses this for the
     * guest's entry.
     */
    fun entryComponent(
        context: Context,
        pkg: String,
        info: ActivityInfo,
    ): ComponentName =
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
            ComponentName(context.packageName,
                "com.dorvono.lightengine.GuestSingleTaskActivityStub\$P" +
                    GuestProcessRegistry.launchSlot(context, pkg) + "Entry")
        else
            ComponentName(context,
                GuestProcessRegistry.activityClass(context, pkg))

    // Keeps only the app tasks whose root Activity is one of the calling guest's host stubs.
    @Synchronized
    fun filterAppTasks(args: Array<Any?>, result: Any?): Any? {
        // With no registries, the framework result is passed through untouched.
        if (registries.isEmpty()) return result
        // The caller is the first String argument that names a registered guest, or else the only
        // registry when exactly one exists. Example: args ["other", "g1"] with g1 registered
        // selects g1; no match with two registries yields null, and an empty list is returned.
        val selectedGuest = args.filterIsInstance<String>()
            .firstOrNull(registries::containsKey)
            ?: registries.keys.singleOrNull()
        // A result that is not a List, or an unidentified caller, returns an empty list instead of
        // the framework's result.
        val tasks = result as? List<*> ?: run {
            Log.e("LightEngine",
                "TASK_OWNERSHIP unsupported getAppTasks result; " +
                    "withholding tasks")
            return emptyList<Any>()
        }
        val guest = selectedGuest?.let(registries::get) ?: run {
            Log.e("LightEngine",
                "TASK_OWNERSHIP ambiguous caller; withholding tasks")
            return emptyList<Any>()
        }
        val kept = mutableListOf<IBinder>()
        try {
            // IAppTask and its Stub are hidden framework classes resolved by reflection. If
            // resolution fails, the outer catch leaves `kept` empty, so every task is withheld.
            val interfaceClass = Class.forName("android.app.IAppTask")
            val stubClass =
                Class.forName("android.app.IAppTask\$Stub")
            val asInterface = GuestFrameworkAccess.method(stubClass, "asInterface",
                IBinder::class.java)
            val getTaskInfo = GuestFrameworkAccess.method(interfaceClass, "getTaskInfo")
            asInterface.isAccessible = true
            getTaskInfo.isAccessible = true
            trace(guest.context,
                "TASK_INTERFACE_ACCESS guest=$selectedGuest " +
                    "asInterfaceResolved=true getTaskInfoResolved=true")
            // A task is kept only if its token is an IBinder and its base Intent component is
            // among this guest's stub components. Tokens that are not binders are dropped
            // silently, and a failure for one task drops only that task.
            tasks.forEach { token ->
                val binder = token as? IBinder ?: return@forEach
                try {
                    val iface = asInterface.invoke(null, binder)
                        ?: error("IAppTask.asInterface returned null")
                    val info = getTaskInfo.invoke(iface)
                        as? ActivityManager.RecentTaskInfo
                        ?: error("IAppTask.getTaskInfo returned unexpected type")
                    val root = info.baseIntent?.component
                    val owned = root != null && guest.components.values.contains(root)
                    if (owned) {
                        kept += binder
                    }
                    trace(guest.context,
                        "TASK_OWNERSHIP guest=$selectedGuest " +
                            "taskId=${info.id} root=$root owned=$owned")
                } catch (failure: Exception) {
                    Log.e("LightEngine",
                        "TASK_OWNERSHIP IAppTask.getTaskInfo failed; task withheld",
                        failure)
                }
            }
        } catch (failure: Exception) {
            Log.e("LightEngine",
                "TASK_OWNERSHIP IAppTask reflection unavailable; tasks withheld",
                failure)
        }
        trace(guest.context, "TASK_OWNERSHIP_RESULT guest=$selectedGuest " +
            "input=${tasks.size} kept=${kept.size}")
        // The returned list is a new list of the kept binders, not the framework's list object.
        return kept
    }

    /**
     * Reverse lookup from stub to guest class. The first match in registry insertion order wins,
     * and an unknown component is returned as is.
     */
    @Synchronized
    fun guestComponent(component: ComponentName): ComponentName {
        registries.forEach { (packageName, registry) ->
            registry.components.entries.firstOrNull {
                it.value == component
            }?.let {
                return ComponentName(packageName, it.key)
            }
        }
        return component
    }

    /**
     * Same reverse lookup, but an unknown host yields null, and two guest Activities sharing one
     * stub across all registries throw.
     */
    @Synchronized
    fun guestTargetForHostComponent(host: ComponentName?): ComponentName? =
        host?.let {
            registries.flatMap { (packageName, registry) ->
                registry.components.filterValues(it::equals)
                    .keys.map { className -> ComponentName(packageName, className) }
            }.also { owners ->
                check(owners.size <= 1) {
                    "Ambiguous guest ownership for host Activity: $host"
                }
            }.singleOrNull()
        }

    /**
     * Returns null when the package is unregistered or no stub has been assigned yet, because
     * `routeLocked` assigns stubs lazily.
     */
    @Synchronized
    fun hostComponent(component: ComponentName): ComponentName? =
        registries[component.packageName]?.components?.get(component.className)

    /**
     * A second call for an already registered package is ignored, even with different arguments.
     * Each ActivityInfo is copied through its copy constructor, and `initial` must be one of the
     * supplied infos, otherwise registration fails.
     */
    @Synchronized
    fun register(
        context: Context,
        pkg: String,
        initial: String,
        infos: Array<ActivityInfo>?,
    ) {
        if (registries.containsKey(pkg)) return
        val slot = GuestProcessRegistry.requireOwner(context, pkg)
        val activities = infos.orEmpty().associate {
            it.name to ActivityInfo(it)
        }
        activities[initial] ?: error(
            "Activity registry missing $pkg/$initial")
        val preferences = context.getSharedPreferences(
            "guest_activity_components_$slot", Context.MODE_PRIVATE)
        // The first registration stores `initial` as the entry. Later registrations keep the
        // persisted entry even if `initial` differs, and that entry must still be present in
        // `infos`.
        val persistedEntry = preferences.getString("entry", null)
        if (persistedEntry == null) {
            check(preferences.edit().putString("entry", initial).commit()) {
                "Could not persist guest entry Activity"
            }
        }
        val effectiveEntry = persistedEntry ?: initial
        val effectiveEntryInfo = activities[effectiveEntry] ?: error(
            "Persisted guest entry missing: $pkg/$effectiveEntry")
        val entryComponent = entryComponent(context, pkg, effectiveEntryInfo)
        // `components` starts with the entry mapped to its entry stub, then every persisted
        // "activity:<class>" String is added as a host-package component. A persisted mapping for
        // the entry class overwrites the entry stub because it is put later.
        registries[pkg] = Registry(
            context, context.packageName, slot,
            GuestActivityProcesses.application(
                pkg,
                activities.getValue(initial).applicationInfo.processName,
            ),
            activities,
            preferences,
            linkedMapOf(effectiveEntry to entryComponent).apply {
                preferences.all.forEach { (activityKey, value) ->
                    if (activityKey.startsWith("activity:") &&
                        value is String) {
                        put(activityKey.removePrefix("activity:"),
                            ComponentName(context.packageName, value))
                    }
                }
            }
        )
        // A fresh package-to-context snapshot is published after each successful registration.
        taskTraceTargets.publish(
            registries.mapValues { (_, value) -> value.context })
        Log.i("LightEngine", "ACTIVITY_REGISTRY guest=$pkg " +
            "count=${activities.size} slot=$slot")
    }

    /**
     * Reverses `routeLocked`'s rewrite in place. Both guest extras are required; if either is
     * missing, nothing changes. The package is restored only when the ORIGINAL_PACKAGE extra is
     * present, and the guest package and activity extras stay on the Intent.
     */
    fun restore(intent: Intent) {
        val guest = intent.getStringExtra("dorvono.lightengine.extra.GUEST_PACKAGE") ?: return
        val activity = intent.getStringExtra("dorvono.lightengine.extra.GUEST_ACTIVITY") ?: return
        intent.component = ComponentName(guest, activity)
        if (intent.hasExtra(ORIGINAL_PACKAGE)) {
            intent.`package` = intent.getStringExtra(ORIGINAL_PACKAGE)
            intent.removeExtra(ORIGINAL_PACKAGE)
        }
    }

    /**
     * Maps a stub back to its guest Activity after the process is restored. Only unexported
     * GuestActivityStub subclasses in the host package whose declared process equals
     * `GuestProcessRegistry.physicalProcessName` qualify; anything else returns null. An
     * undeclared component or a missing class throws from `getActivityInfo` or `Class.forName`.
     */
    fun restoredTarget(context: Context, host: ComponentName?): ComponentName? {
        if (host == null || host.packageName != context.packageName) return null
        if (!host.className.startsWith("com.dorvono.lightengine.Guest")) return null
        val (packageName, slot) =
            GuestProcessRegistry.restoredOwner(context) ?: return null
        val hostInfo = context.packageManager.getActivityInfo(host, 0)
        if (hostInfo.exported ||
            hostInfo.processName != GuestProcessRegistry.physicalProcessName)
            return null
        val stubClass = Class.forName(host.className, false, context.classLoader)
        if (!GuestActivityStub::class.java.isAssignableFrom(stubClass)) return null
        val preferences = context.getSharedPreferences(
            "guest_activity_components_$slot", Context.MODE_PRIVATE)
        // The slot's singleTask Entry stub is passed as its own entry, and any other stub gets the
        // standard "GuestActivityStub$P<slot>" name as entry.
        // `GuestRestoredActivityIdentity.activity` then resolves the guest class from the slot's
        // stored preferences.
        val standard = "com.dorvono.lightengine.GuestActivityStub\$P$slot"
        val singleTask = "com.dorvono.lightengine.GuestSingleTaskActivityStub\$P${slot}Entry"
        val entry = if (host.className == singleTask) singleTask else standard
        val guestClassName =
            GuestRestoredActivityIdentity.activity(
                preferences.all, host.className, entry,
            ) ?: return null
        // Ownership of the slot is checked again just before returning; the returned slot value is
        // not used.
        GuestProcessRegistry.requireOwner(context, packageName)
        return ComponentName(packageName, guestClassName)
    }

    /**
     * Only the listed start methods are rewritten. Each Intent argument and each Intent array is
     * routed, other arguments are kept, and a new array is returned. Example: startActivities with
     * an array of two Intents routes both. An exception from `route` propagates and aborts the
     * call.
     */
    fun routeArguments(method: String, arguments: Array<Any>): Array<Any> {
        if (method !in setOf("startActivity", "startActivityWithFeature",
            "startActivityAsUser", "startActivityAsCaller",
            "startActivityAndWait", "startActivities")) return arguments
        return arguments.map { argument ->
            when (argument) {
                is Intent -> route(argument)
                is Array<*> -> if (argument.isArrayOf<Intent>())
                    argument.map { route(it as Intent) }.toTypedArray()
                else argument
                else -> argument
            }
        }.toTypedArray()
    }

    /**
     * Logs a summary of the result to every guest that `taskTraceTargets.forMethod` returns for
     * this method. The summary is reduced to null, a list size, a boolean, an integer or a class
     * name, and any failure in this diagnostic is logged as a warning instead of being thrown.
     */
    fun traceTaskBoundary(method: String, result: Any?,
                          failure: Throwable? = null) {
        val targets = taskTraceTargets.forMethod(method)
        if (targets.isEmpty()) return
        try {
            val summary = when (result) {
                null -> "null"
                is List<*> -> "listCount=${result.size}"
                is Boolean -> "boolean=$result"
                is Int -> "integer=$result"
                else -> "type=${result.javaClass.name}"
            }
            val failureName = failure?.javaClass?.name ?: "none"
            val caller = Throwable().stackTrace.take(20)
                .joinToString(" <- ") { it.toString() }
            targets.forEach { target ->
                trace(
                    target.context,
                    "TASK_BOUNDARY guest=${target.guest} method=$method " +
                        "result=$summary failure=$failureName caller=$caller",
                )
            }
        } catch (observationFailure: Exception) {
            Log.w("LightEngine",
                "TASK_BOUNDARY diagnostic failed method=$method",
                observationFailure)
        }
    }
}
