package androidx.emoji2.text

import android.content.Context
import catalog.CatalogItem
import com.dorvono.app.MainActivity
import com.dorvono.lightengine.LightCloneEngine

/** Runs on the main thread what a background job produced; kind 3 hands a catalog to the screen. */
class ResultDelivery(
    private val kind: Int,
    private val outcome: Any?,
    private val context: Context,
    private val engine: LightCloneEngine,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            3 -> (context as? MainActivity)?.showCatalog(outcome as Result<Pair<List<CatalogItem>, List<CatalogItem>?>>)
        }
    }
}
