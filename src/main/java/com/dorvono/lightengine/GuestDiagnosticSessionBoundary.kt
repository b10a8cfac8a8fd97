package com.dorvono.lightengine

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/** Leaves one record per launch, with each state it reached, under lightengine-diagnostics. */
object GuestDiagnosticSessionBoundary {
    class Session(val packageName: String, val file: File)

    private val sequence = AtomicLong()

    /** Where all launch evidence lives; the launch records are its launch-sessions folder. */
    fun evidenceRoot(context: Context) = File(context.filesDir, "lightengine-diagnostics")

    fun directory(context: Context) = File(evidenceRoot(context), "launch-sessions")

    fun begin(context: Context, packageName: String): Session {
        val started = System.currentTimeMillis()
        val order = sequence.incrementAndGet()
        val file = File(directory(context).apply { mkdirs() }, "$started-$order.log")
        runCatching { file.writeText("guest=$packageName started=$started order=$order\n") }
        return Session(packageName, file)
    }

    fun status(session: Session, status: String, processName: String? = null) {
        runCatching {
            session.file.appendText("${System.currentTimeMillis()} $status process=$processName\n")
        }
    }
}
