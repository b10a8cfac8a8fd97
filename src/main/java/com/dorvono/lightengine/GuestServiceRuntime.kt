/*
 * Lets a host run services declared by guest packages by mapping each guest service component onto
 * a free service slot in the host package, and sends guest services declared in another process to
 * a separate remote runtime. register records a definition per guest component and the guest
 * package names. resolve then claims a host slot and stores the resulting Entry under both the
 * guest and the host component. bind sends a translated intent to that slot through a wrapper
 * connection that reports the guest name, and keeps the wrapper under the caller's connection
 * object so unbind can release it. created and destroyed track the live Service and its token per
 * guest, and register must run before resolve or bind can map a component.
 */
package com.dorvono.lightengine

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log

import java.lang.reflect.Method
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

object GuestServiceRuntime {

    data class Definition(
        val info: ServiceInfo,
        val context: Context,
        val application: Application?,
        val hostPackage: String,
        val hostContext: Context
    )

    data class Connection(
        val entry: Entry,
        val wrapper: ServiceConnection
    )

    data class Entry(
        val guest: ComponentName,
        val host: ComponentName,
        val info: ServiceInfo,
        val context: Context,
        val application: Application?
    )

    /**
     * Guest component to Entry; resolve returns a stored entry for every later request, and
     * nothing here removes it.
     */
    private val entries = ConcurrentHashMap<ComponentName, Entry>()
    /**
     * Host slot component to Entry; presence here marks a slot as taken when resolve picks one.
     */
    private val owners = ConcurrentHashMap<ComponentName, Entry>()
    /**
     * Live Service per guest component, held from created until destroyed.
     */
    private val active = ConcurrentHashMap<ComponentName, Service>()
    /**
     * Keyed by the caller's connection object by reference rather than equals, and not
     * thread-safe, so every access is inside synchronized(connections).
     */
    private val connections = IdentityHashMap<ServiceConnection, Connection>()
    /**
     * Binder token recorded by created and compared by ownsToken.
     */
    private val tokens = ConcurrentHashMap<ComponentName, IBinder>()
    private val definitions = ConcurrentHashMap<ComponentName, Definition>()
    /**
     * Guest package names, used to tell guest targets from ordinary service intents.
     */
    private val packages = ConcurrentHashMap.newKeySet<String>()
    /**
     * Keys already logged by rejectedIsolated, bounded at 128 entries.
     */
    private val isolatedEvidence = ConcurrentHashMap.newKeySet<String>()

    /**
     * A claimed host slot maps back to its guest; any other component is returned unchanged, and
     * null stays null.
     */
    fun callbackComponent(component: ComponentName?): ComponentName? =
        component?.let { owners[it]?.guest ?: component }

    fun directCallbackRequired(component: ComponentName?): Boolean =
        component != null && owners.containsKey(component)

    /**
     * Matches when either the explicit component's package or the intent's package is a registered
     * guest package.
     */
    fun isGuestTarget(intent: Intent): Boolean =
        intent.component?.packageName?.let { it in packages } == true ||
        intent.`package`?.let { it in packages } == true

    fun mapped(component: ComponentName): Entry? =
        entries[component]

    /**
     * Throws IllegalStateException for a host component no slot was claimed for; entryOrNull is
     * the non-throwing form.
     */
    fun entry(host: ComponentName): Entry =
        checkNotNull(owners[host]) {
            "Unregistered host service $host"
        }

    fun entryOrNull(host: ComponentName): Entry? =
        owners[host]

    /** Maps a guest service component onto a free host service slot. */
    @Synchronized fun resolve(intent: Intent): Entry? {
        // Implicit intents aimed at a guest package fail, while other implicit intents yield null
        // so callers treat them as ordinary services.
        val guest = intent.component ?: run {
            check(intent.`package`?.let { it in packages } != true) {
                "Implicit virtual service resolution unsupported"
            }
            return null
        }
        // A guest keeps the same slot across repeated starts and binds.
        entries[guest]?.let { return it }
        // An unregistered component inside a guest package is an error; outside guest packages it
        // yields null.
        val definition = definitions[guest] ?: run {
            check(guest.packageName !in packages) {
                "Unknown virtual service $guest"
            }
            return null
        }
        // A definition registered without an Application cannot be mapped yet; a later register
        // call with one replaces it.
        val application = checkNotNull(definition.application) {
            "Guest Application unavailable for virtual service $guest"
        }
        check(
            definition.info.enabled &&
            definition.info.applicationInfo.enabled
        ) { "Disabled virtual service $guest" }
        // Only services in the guest's default process, with a null processName or one equal to
        // the package name, get a slot here.
        check(
            definition.info.processName == null ||
            definition.info.processName == guest.packageName
        ) { "Remote-process virtual services unsupported: $guest" }
        // Takes the first slot class whose host component is not in owners; with slots A and B and
        // A taken, B is chosen, and with both taken the call throws instead of returning null.
        val host = GuestProcessRegistry
            .serviceClasses(
                definition.hostContext,
                guest.packageName
            )
            .firstNotNullOfOrNull { slot ->
                ComponentName(
                    definition.hostPackage,
                    slot.name
                ).takeUnless(owners::containsKey)
            }.let {
                checkNotNull(it) {
                    "Virtual service slots exhausted; original package will not be used"
                }
            }
        return Entry(
            guest,
            host,
            definition.info,
            definition.context,
            application
        ).also {
            // Both maps are written under the object lock also held by register, so concurrent
            // resolves cannot claim the same slot.
            entries[guest] = it
            owners[it.host] = it
        }
    }

    /**
     * Retargets the intent at the host slot, using the guest class loader; a null copy throws
     * NullPointerException through the !!.
     */
    fun translated(intent: Intent, entry: Entry): Intent =
        GuestServiceIntent.copy(
            intent,
            entry.context.classLoader,
            entry.host
        )!!

    /**
     * True for a registered guest component that has not yet been mapped to a slot.
     */
    fun stoppedBeforeStart(intent: Intent): Boolean =
        intent.component?.let {
            definitions.containsKey(it) && !entries.containsKey(it)
        } == true

    /**
     * Reverse of translated, targeting the guest component; the result may be null.
     */
    fun original(intent: Intent?, entry: Entry): Intent? =
        GuestServiceIntent.copy(
            intent,
            entry.context.classLoader,
            entry.guest
        )

    fun created(
        entry: Entry,
        service: Service,
        token: IBinder
    ) {
        // A second instance for the same guest throws until destroyed clears the first.
        check(
            active.putIfAbsent(entry.guest, service) == null
        ) { "Duplicate virtual service ${entry.guest}" }
        // Stored after the duplicate check, so a rejected creation leaves the first token in
        // place.
        tokens[entry.guest] = token
    }

    /**
     * Requires equality with the recorded token; a null token never matches.
     */
    fun ownsToken(entry: Entry, token: IBinder?): Boolean =
        token != null && tokens[entry.guest] == token

    /**
     * Only the instance and token are cleared; the slot mapping stays, so a later resolve returns
     * the same host slot.
     */
    fun destroyed(entry: Entry) {
        active.remove(entry.guest)
        tokens.remove(entry.guest)
    }

    /** Returns the intent for a named bind to a guest service in another process, or null if not applicable. */
    @Throws(PackageManager.NameNotFoundException::class)
    fun directNamedBind(
        host: Context,
        method: Method,
        args: Array<Any?>,
        intent: Intent
    ): Intent? {
        val guest = intent.component
        // Unregistered components yield null.
        val definition = guest?.let(definitions::get) ?: return null
        // Default-process services return null and are left to the slot mapping path.
        if (definition.info.processName == null ||
            definition.info.processName == intent.component?.packageName
        ) return null
        // Process.myUid() / 100_000 gives the Android user id, since each user occupies a range of
        // 100000 uids.
        check(
            GuestDirectBindPolicy.supports(
                Build.VERSION.SDK_INT,
                method.name,
                method.parameterTypes
                    .map(Class<*>::getName)
                    .toTypedArray(),
                args,
                Process.myUid() / 100_000
            )
        ) {
            "Unsupported named child Binder signature, isolated instance or cross-user binding"
        }
        // Unlike bind, which returns false here, this path throws when the Application is not
        // ready.
        check(definition.application != null) {
            "Named Binder bind before Application completion"
        }
        return GuestRemoteServiceRuntime.directIntent(
            host,
            intent,
            definition.info,
            definition.context.classLoader
        )
    }

    fun admitDirectBind(
        method: Method,
        args: Array<Any?>,
        entry: Entry
    ) {
        check(
            GuestDirectBindPolicy.supports(
                Build.VERSION.SDK_INT,
                method.name,
                method.parameterTypes
                    .map(Class<*>::getName)
                    .toTypedArray(),
                args,
                Process.myUid() / 100_000
            )
        ) { "Unsupported same-process guest Binder bind contract" }
        // Both flags must be clear; a service with FLAG_ISOLATED_PROCESS set gives a nonzero mask
        // and fails.
        check(
            entry.info.flags and
                (ServiceInfo.FLAG_ISOLATED_PROCESS or
                 ServiceInfo.FLAG_USE_APP_ZYGOTE) == 0
        ) { "Isolated/app-zygote guest binding unsupported" }
        GuestProcessRegistry.requireOwner(
            GuestSupportRuntime.hostContextForRouting(),
            entry.guest.packageName
        )
    }

    fun bind(
        hostContext: Context,
        intent: Intent,
        connection: ServiceConnection,
        flags: Int,
        executor: Executor? = null
    ): Boolean {
        // Guest services declared in a separate process go through the remote runtime.
        intent.component
            ?.let(definitions::get)
            ?.takeIf { it.info.processName != null &&
                it.info.processName != intent.component?.packageName }
            ?.let {
                // A remote bind before the Application exists is logged and reported as failure
                // instead of throwing.
                if (it.application == null) {
                    GuestRemoteServiceRuntime.record(
                        "REJECTED guest=${intent.component} stage=application-not-ready result=false"
                    )
                    return false
                }
                return GuestRemoteServiceRuntime.bind(
                    hostContext,
                    intent,
                    it.info,
                    it.context.classLoader,
                    connection,
                    flags,
                    executor
                )
            }
        // A null from resolve means a non-guest target, so the original intent is bound unchanged.
        val entry = resolve(intent)
            ?: return bindWithOwner(
                executor,
                hostContext,
                flags,
                intent,
                connection
            )
        // Marks whether this call added the mapping, so rollback removes only that and keeps a
        // wrapper left by an earlier successful bind.
        var createdConnection = false
        val record = synchronized(connections) {
            // Reusing the stored wrapper keeps one registered ServiceConnection per caller object,
            // which unbind relies on; a connection already tied to another guest throws.
            connections[connection]?.also {
                check(
                    it.entry.guest == entry.guest
                ) { "Connection already owned by ${it.entry.guest}" }
            } ?: Connection(
                entry,
                // Reports the guest component instead of the host slot to the caller.
                object : ServiceConnection {
                    override fun onServiceConnected(
                        name: ComponentName,
                        binder: IBinder
                    ) {
                        connection.onServiceConnected(entry.guest, binder)
                    }

                    override fun onServiceDisconnected(
                        name: ComponentName
                    ) {
                        connection.onServiceDisconnected(entry.guest)
                    }

                    override fun onBindingDied(name: ComponentName) {
                        connection.onBindingDied(entry.guest)
                    }

                    override fun onNullBinding(name: ComponentName) {
                        connection.onNullBinding(entry.guest)
                    }
                }
            ).also {
                connections[connection] = it
                createdConnection = true
            }
        }
        // A false result or an exception undoes a mapping added by this call, and exceptions are
        // rethrown.
        return try {
            bindWithOwner(
                executor,
                hostContext,
                flags,
                translated(intent, entry),
                record.wrapper
            ).also { success ->
                if (!success) rollback(createdConnection, connection)
            }
        } catch (error: Throwable) {
            rollback(createdConnection, connection)
            throw error
        }
    }

    private fun bindWithOwner(
        executor: Executor?,
        owner: Context,
        flags: Int,
        intent: Intent,
        callback: ServiceConnection
    ): Boolean = executor?.let {
        // The Executor overload of bindService is used only when an executor is given.
        owner.bindService(intent, flags, it, callback)
    } ?: owner.bindService(intent, callback, flags)

    private fun rollback(
        created: Boolean,
        callback: ServiceConnection
    ) {
        if (created) synchronized(connections) {
            connections.remove(callback)
        }
    }

    fun unbind(
        hostContext: Context,
        connection: ServiceConnection,
        guestBase: Context? = null
    ) {
        // The remote runtime handles the connection first; true means it was a remote binding.
        if (GuestRemoteServiceRuntime.unbind(hostContext, connection)) return
        val record = synchronized(connections) {
            connections[connection]
        }
        // Without a recorded wrapper, the caller's own connection is unbound, which covers binds
        // that were not translated.
        val registered = record?.wrapper ?: connection
        // Only when no wrapper exists and a guest base is given is another owning context looked
        // up; otherwise the host context unbinds.
        val owner = if (record == null && guestBase != null) {
            GuestServiceDispatcherBoundary.owner(
                hostContext,
                guestBase,
                connection
            )
        } else {
            null
        }
        (owner ?: hostContext).unbindService(registered)
        // Removed after unbindService, so if that call throws the mapping remains.
        synchronized(connections) {
            connections.remove(connection)
        }
    }

    @Synchronized fun register(
        hostContext: Context,
        context: Context,
        application: Application?,
        infos: Array<ServiceInfo>?
    ) {
        GuestAlarmBoundary.install(context)
        // If this check throws, the package is not added to packages and no definitions are
        // stored.
        GuestProcessRegistry.requireOwner(
            hostContext,
            context.packageName
        )
        packages += context.packageName
        GuestSyncAdapterBoundary.register(
            hostContext,
            context,
            infos
        )
        infos?.forEach { original ->
            val component = ComponentName(
                original.packageName,
                original.name
            )
            // Copies each ServiceInfo and points its applicationInfo at the guest context's, which
            // the enabled check in resolve then reads.
            val definition = ServiceInfo(original).apply {
                applicationInfo = context.applicationInfo
            }
            // An existing definition is replaced only once an Application becomes available.
            definitions.compute(component) { _, existing ->
                if (existing != null && (existing.application != null || application == null)) {
                    existing
                } else {
                    Definition(
                        definition,
                        context,
                        application,
                        hostContext.packageName,
                        hostContext
                    )
                }
            }
        }
    }

    /**
     * Adds a guest package without definitions, so isGuestTarget matches it and resolve throws for
     * its components instead of returning null.
     */
    fun registerPackage(packageName: String) {
        packages += packageName
    }

    fun rejectedIsolated(
        intent: Intent,
        instanceName: String,
        flags: Int
    ) {
        val component = intent.component
        val definition = component?.let(definitions::get)
        val key = "$component|$instanceName|$flags"
        // Logs each combination of component, instance name and flags once, and stops adding new
        // keys after 128; only the instance name length is written.
        if (isolatedEvidence.size >= 128 ||
            !isolatedEvidence.add(key)) return
        Log.w(
            "LightEngine",
            "ISOLATED_BIND_CONTRACT target=$component " +
                "process=${definition?.info?.processName} " +
                "manifestFlags=${definition?.info?.flags} " +
                "bindFlags=$flags " +
                "instanceNameLength=${instanceName.length} " +
                "result=false ordinarySubstitution=false"
        )
    }
}
