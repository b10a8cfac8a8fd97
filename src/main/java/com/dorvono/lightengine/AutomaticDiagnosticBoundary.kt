package com.dorvono.lightengine

import android.util.Log

/** Hands failures that the engine detects on its own to the sink the application registers. */
object AutomaticDiagnosticBoundary {
    interface Sink {
        fun failure(kind: String, reportType: String, message: String, throwable: Throwable?)
    }

    @Volatile
    var sink: Sink? = null

    fun failure(kind: String, reportType: String, message: String, throwable: Throwable?) {
        // A failing sink is only logged, so reporting never breaks the caller.
        runCatching { sink?.failure(kind, reportType, message, throwable) }
            .onFailure { Log.w("LightEngine", "AUTOMATIC_DIAGNOSTIC sink failed kind=$kind", it) }
    }
}
