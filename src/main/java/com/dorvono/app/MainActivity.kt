/*
 * Runs the main screen: a list of clones that ends in an add row, an app picker, per-clone actions
 * and a menu of backup, diagnostics and privacy tasks. Catalog loads run on a CatalogRefreshTask
 * thread and come back through showCatalog. showCatalog replaces clones, and on full refreshes
 * others, then redraws the list and any open picker. Cloning runs on its own thread and marks its
 * package in cloning until it ends. Coroutine work runs in scope, which onDestroy cancels, and
 * document pickers return through onActivityResult by request code.
 */
package com.dorvono.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.browser.customtabs.CatalogRefreshTask
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.BackupDiagnosticsLambda
import app.backup.ManualReportDeleter
import app.backup.runBackup
import app.crashreport.ConsentUpdate
import app.crashreport.ReportStateStore
import catalog.CatalogItem
import catalog.CatalogStore
import com.dorvono.app.databinding.ActivityMainBinding
import com.dorvono.app.databinding.BackupPrimaryActionBinding
import com.dorvono.app.databinding.DialogAppPickerBinding
import com.dorvono.app.databinding.DialogPrivacyConsentBinding
import com.dorvono.app.databinding.ItemAddAppBinding
import com.dorvono.app.databinding.ItemAppBinding
import com.dorvono.app.databinding.ItemClonedAppBinding
import com.dorvono.app.databinding.SheetClonedAppActionsBinding
import com.dorvono.lightengine.GuestActivityRuntime
import com.dorvono.lightengine.GuestDiagnosticSessionBoundary
import com.dorvono.lightengine.LightCloneEngine
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile

class MainActivity : Activity() {
    lateinit var engine: LightCloneEngine
    private lateinit var binding: ActivityMainBinding
    /**
     * Rows are clones first, then packages in cloning, then the add row; the adapter reads these
     * on every bind, and they change only on the main thread.
     */
    private var clones: List<CatalogItem> = emptyList()
    /**
     * Launchable apps that are not clones, shown in the picker; only a full refresh fills it.
     */
    private var others: List<CatalogItem> = emptyList()
    private val cloning = mutableSetOf<String>()
    private var manageMode = false
    /**
     * Non-null only while the picker dialog is open, so showCatalog knows to redraw it.
     */
    private var picker: DialogAppPickerBinding? = null
    private val scope = MainScope()
    private var progress: Dialog? = null
    /**
     * Holds the item across the document picker, since onActivityResult gets only the URI.
     */
    private var backupItem: CatalogItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = LightCloneEngine(applicationContext)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.clonedApps.layoutManager = LinearLayoutManager(this)
        binding.clonedApps.adapter = clonedAdapter
        // The saved snapshot names the clones until the first refresh brings their icons.
        val saved = CatalogStore.restore(this)
        // Placeholder rows with the default icon, labelled from the snapshot or by package name,
        // until the refresh below brings real items.
        clones = engine.clonedPackages().map {
            CatalogItem(saved[it] ?: it, it, packageManager.defaultActivityIcon, true)
        }.sortedWith(catalog.ItemComparator(3))
        binding.addAppButton.setOnClickListener { openPicker() }
        binding.manageAppsButton.setOnClickListener { setManageMode(true) }
        binding.closeManageButton.setOnClickListener { setManageMode(false) }
        binding.menuButton.setOnClickListener { showMenu(it) }
        showClones()
        // A partial refresh rebuilds clones but returns no launchable list, so others stays as it
        // was.
        refresh(false)
        // The consent dialog appears when the state has no consent key or cannot be read.
        if (reportState()?.has("consent") != true) showConsent()
    }

    override fun onDestroy() {
        // Cancelling scope stops coroutines started here, such as an inspect or export still
        // running.
        scope.cancel()
        super.onDestroy()
    }

    /** Refreshes the catalog off the main thread; ResultDelivery brings the result back to showCatalog. */
    fun refresh(full: Boolean) {
        binding.clonedStatus.text = "Loading apps…"
        binding.clonedStatus.visibility = View.VISIBLE
        // Each call starts its own thread; results post in the order they finish, and the last to
        // arrive is what the screen shows.
        Thread(CatalogRefreshTask(this, engine, full)).start()
    }

    fun showCatalog(outcome: Result<Pair<List<CatalogItem>, List<CatalogItem>?>>) {
        // The launchable list is null after a partial refresh, so others keeps the last full
        // result; when a list is present, clones are filtered out of it.
        outcome.fold(onSuccess = { (installed, launchable) ->
            clones = installed
            val clonedPackages = installed.mapTo(HashSet(), CatalogItem::packageName)
            launchable?.let { list -> others = list.filter { it.packageName !in clonedPackages } }
            binding.clonedStatus.visibility = View.GONE
            showClones()
            picker?.let { showPickerApps(it) }
        }, onFailure = { showError(it.message ?: "Could not load apps") })
    }

    private fun showClones() {
        // The empty message shows only when there are no clones and none in progress.
        binding.clonedEmpty.visibility = if (clones.isEmpty() && cloning.isEmpty()) View.VISIBLE else View.GONE
        clonedAdapter.notifyDataSetChanged()
    }

    fun showError(text: String) {
        binding.clonedStatus.text = text
        binding.clonedStatus.visibility = View.VISIBLE
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun showProgress(text: String) {
        progress?.dismiss()
        // Any earlier progress dialog is dismissed first, so only one shows at a time.
        progress = AlertDialog.Builder(this).setMessage(text).setCancelable(false).show()
    }

    fun hideProgress() {
        progress?.dismiss()
        progress = null
    }

    private fun setManageMode(enabled: Boolean) {
        manageMode = enabled
        binding.manageActions.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.manageAppsGuide.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.manageAppsButton.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    private class Holder(view: View, val item: ItemClonedAppBinding?) : RecyclerView.ViewHolder(view)

    private val clonedAdapter = object : RecyclerView.Adapter<Holder>() {
        /**
         * One extra row for the add button. With 2 clones and 1 in progress there are 4 rows: rows
         * 0 and 1 are clones, row 2 is in progress and row 3 is the add row.
         */
        override fun getItemCount() = clones.size + cloning.size + 1
        override fun getItemViewType(position: Int) = if (position == itemCount - 1) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            if (viewType == 1) ItemAddAppBinding.inflate(layoutInflater, parent, false).let { Holder(it.root, null) }
            else ItemClonedAppBinding.inflate(layoutInflater, parent, false).let { Holder(it.root, it) }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Only the add row has no binding; it opens the picker and binds nothing else.
            val row = holder.item ?: return holder.itemView.setOnClickListener { openPicker() }
            if (position >= clones.size) {
                // A clone still being made shows its package name and a progress bar.
                row.name.text = cloning.elementAt(position - clones.size)
                row.cloneProgress.visibility = View.VISIBLE
                return
            }
            val item = clones[position]
            row.name.text = item.label
            row.icon.setImageDrawable(item.icon)
            row.cloneProgress.visibility = View.GONE
            // The listener captures the item bound here; in manage mode a tap opens the action
            // sheet instead of launching.
            row.root.setOnClickListener { if (manageMode) showActions(item) else launch(item.packageName) }
        }
    }

    private fun launch(packageName: String, diagnostic: Boolean = false) {
        // Launch failures show as an error rather than being thrown.
        engine.launch(packageName, diagnostic).onFailure { showError(it.message ?: "Launch failed") }
    }

    private fun openPicker() {
        val dialog = Dialog(this)
        val view = DialogAppPickerBinding.inflate(layoutInflater)
        picker = view
        dialog.setContentView(view.root)
        // Clearing picker on dismiss stops showCatalog from redrawing a closed dialog.
        dialog.setOnDismissListener { picker = null }
        view.pickerClose.setOnClickListener { dialog.dismiss() }
        view.pickerApps.layoutManager = LinearLayoutManager(this)
        view.pickerSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showPickerApps(view)
        })
        view.pickerLoading.visibility = View.VISIBLE
        view.pickerContent.visibility = View.GONE
        dialog.show()
        // The picker shows its loading view until this full refresh reaches showCatalog, which
        // then fills it.
        refresh(true)
    }

    private fun showPickerApps(view: DialogAppPickerBinding) {
        val query = view.pickerSearch.text?.toString().orEmpty().trim()
        // Matches the label or the package, ignoring case; a blank query shows every app in
        // others.
        val shown = others.filter { query.isEmpty() || it.label.contains(query, true) || it.packageName.contains(query, true) }
        view.pickerLoading.visibility = View.GONE
        view.pickerContent.visibility = View.VISIBLE
        view.pickerEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        view.pickerStatus.text = "${shown.size} of ${others.size} apps"
        view.pickerStatus.visibility = View.VISIBLE
        // A new adapter is made on each call, over the list as filtered at that moment.
        view.pickerApps.adapter = object : RecyclerView.Adapter<Holder>() {
            override fun getItemCount() = shown.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ItemAppBinding.inflate(layoutInflater, parent, false).let { row -> Holder(row.root, null).also { it.itemView.tag = row } }

            override fun onBindViewHolder(holder: Holder, position: Int) {
                val row = holder.itemView.tag as ItemAppBinding
                val item = shown[position]
                row.name.text = item.label
                row.icon.setImageDrawable(item.icon)
                row.cloneButton.setOnClickListener { clone(item) }
            }
        }
    }

    /** Clones off the main thread; the main list shows the clone in progress, then refreshes. */
    private fun clone(item: CatalogItem) {
        // Marking the package first makes the main list show a progress row while the clone is
        // made.
        cloning += item.packageName
        showClones()
        Thread {
            val result = engine.clone(item.packageName)
            // Back on the main thread, so cloning changes only there; a full refresh then moves
            // the new clone into clones and out of others.
            runOnUiThread {
                cloning -= item.packageName
                result.onFailure { showError(it.message ?: "Clone failed") }
                refresh(true)
            }
        }.start()
    }

    private fun showActions(item: CatalogItem) {
        val dialog = Dialog(this)
        val sheet = SheetClonedAppActionsBinding.inflate(layoutInflater)
        dialog.setContentView(sheet.root)
        sheet.actionAppIcon.setImageDrawable(item.icon)
        sheet.actionAppName.text = item.label
        // Every action dismisses the sheet and does a partial refresh, whether or not it
        // succeeded.
        fun action(button: View, done: String, block: () -> Result<Unit>) = button.setOnClickListener {
            block().fold(onSuccess = { Toast.makeText(this, done, Toast.LENGTH_SHORT).show() },
                onFailure = { showError(it.message ?: "Action failed") })
            dialog.dismiss()
            refresh(false)
        }
        action(sheet.actionForceStop, "Stopped") { engine.forceStop(item.packageName) }
        action(sheet.actionClearCache, "Cache cleared") { engine.clearCache(item.packageName) }
        action(sheet.actionClearData, "Data cleared") { engine.clearAllData(item.packageName) }
        action(sheet.actionRemove, "Clone removed") { engine.remove(item.packageName) }
        sheet.actionAdvanced.setOnClickListener {
            dialog.dismiss()
            showBackup(item)
        }
        sheet.actionClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showMenu(anchor: View) {
        PopupMenu(this, anchor).apply {
            // linkedMapOf keeps this order for the menu, and a click finds its action by title, so
            // titles must be distinct.
            val actions = linkedMapOf<String, () -> Unit>(
                "Back up a clone" to {
                    if (clones.isEmpty()) showError("No clones yet.")
                    else AlertDialog.Builder(this@MainActivity).setTitle("Back up a clone")
                        .setItems(clones.map { it.label }.toTypedArray()) { _, which -> showBackup(clones[which]) }
                        .setNegativeButton("Close", null).show()
                },
                "Inspect a backup" to {
                    startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/zip"), REQUEST_INSPECT)
                },
                "Diagnostics" to {
                    val text = GuestActivityRuntime.diagnosticSelfCheck(this@MainActivity).joinToString("\n")
                    // The self-check lines are joined one per line and passed on with kind 5.
                    scope.launch(block = BackupDiagnosticsLambda(this@MainActivity, text, null, 5).block<Unit>())
                },
                "Diagnostic launch" to ::showRecentClones,
                "Export launch evidence" to ::exportEvidence,
                "Delete sent reports" to {
                    Toast.makeText(this@MainActivity,
                        if (ManualReportDeleter.deleteOnConnect(this@MainActivity)) "Reports will be deleted when connected"
                        else "Could not request deletion", Toast.LENGTH_LONG).show()
                },
                "Privacy" to ::showConsent,
            )
            actions.keys.forEach { menu.add(it) }
            setOnMenuItemClickListener {
                actions.getValue(it.title.toString())()
                true
            }
        }.show()
    }

    /** The backup dialog: its primary action saves to Downloads, "Save as…" to a chosen document. */
    private fun showBackup(item: CatalogItem) {
        val primary = BackupPrimaryActionBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(this, 0)
            .setTitle("Back up ${item.label}")
            .setMessage("An encrypted ZIP of the app, its data, OBB and media.")
            .setView(primary.root)
            .setNeutralButton("Save as…") { _, _ ->
                backupItem = item
                // The suggested name only pre-fills the document picker; the user may change it.
                startActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/zip").putExtra(Intent.EXTRA_TITLE, backupName(item)), REQUEST_BACKUP)
            }
            .setNegativeButton("Cancel", null)
            .show()
        primary.root.setOnClickListener {
            dialog.dismiss()
            backup(item, null)
        }
    }

    /**
     * The time in milliseconds keeps repeated backups of one app apart, as in
     * DorvoNoBackup-com.example.app-<millis>.zip.
     */
    private fun backupName(item: CatalogItem) = "DorvoNoBackup-${item.packageName}-${System.currentTimeMillis()}.zip"

    private fun backup(item: CatalogItem, tree: Uri?) {
        // The backup runs in scope, which onDestroy cancels.
        scope.launch { runBackup(item.packageName, backupName(item), CloneCatalog.Entry(item.label), tree) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result without a URI ends here.
        val uri = data?.data?.takeIf { resultCode == RESULT_OK } ?: return
        when (requestCode) {
            // Nothing happens if backupItem is null, when no backup dialog has set it.
            REQUEST_BACKUP -> backupItem?.let { backup(it, uri) }
            REQUEST_INSPECT -> inspect(uri)
        }
    }

    private fun inspect(uri: Uri) = scope.launch {
        showProgress("Reading backup…")
        try {
            // The read runs on the IO dispatcher; the URI and kind 4 go to
            // BackupDiagnosticsLambda, which block casts to a suspend block.
            withContext(Dispatchers.IO, BackupDiagnosticsLambda(this@MainActivity, uri, null, 4).block<Result<CloneCatalog.BackupContents>>())
                .fold(onSuccess = {
                    AlertDialog.Builder(this@MainActivity).setTitle("Backup contents")
                        .setMessage("Package: ${it.packageName}\nContains: ${it.categories.joinToString()}")
                        .setPositiveButton("Close", null).show()
                }, onFailure = { showError(it.message ?: "Could not read backup.") })
        } finally {
            // Hidden in finally, so the progress dialog also closes on failure or cancellation.
            hideProgress()
        }
    }

    /** Clones launched most recently first, then the others; a tap starts a diagnostic launch. */
    private fun showRecentClones() {
        scope.launch {
            val recent = withContext(Dispatchers.IO, BackupDiagnosticsLambda(this@MainActivity, null, 6).block<List<Triple<String, String, Any>>>())
            // showError returns Unit, so this line both reports the error and leaves the
            // coroutine.
            if (recent.isEmpty()) return@launch showError("No clones yet.")
            AlertDialog.Builder(this@MainActivity).setTitle("Diagnostic launch")
                .setItems(recent.map { it.second }.toTypedArray()) { _, which -> launch(recent[which].first, diagnostic = true) }
                .setNegativeButton("Close", null).show()
        }
    }

    /** Zips the launch records under lightengine-diagnostics and hands the ZIP to kind 3. */
    private fun exportEvidence() {
        scope.launch {
            runCatching {
                val zip = withContext(Dispatchers.IO) {
                    val folder = GuestDiagnosticSessionBoundary.evidenceRoot(this@MainActivity)
                    if (!folder.isDirectory) throw IOException("No launch evidence yet.")
                    // The ZIP goes to a randomly named cache file, with the evidence folder added
                    // as its top-level folder.
                    File(cacheDir, "evidence_${UUID.randomUUID()}.zip").also { file -> ZipFile(file).use { it.addFolder(folder) } }
                }
                // The saved file comes back and its path is shown; an error from either step lands
                // in onFailure.
                withContext(Dispatchers.IO, BackupDiagnosticsLambda(this@MainActivity, zip, null, 3).block<File>())
            }.fold(onSuccess = {
                AlertDialog.Builder(this@MainActivity).setTitle("Launch evidence saved").setMessage(it.path)
                    .setPositiveButton("Close", null).show()
            }, onFailure = { showError(it.message ?: "Could not export launch evidence.") })
        }
    }

    /** BackupDiagnosticsLambda is a suspend lambda of a CoroutineScope receiver. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> BackupDiagnosticsLambda.block() = this as suspend CoroutineScope.() -> T

    /**
     * Null when the state file exists but cannot be read or parsed; a missing file gives an empty
     * object.
     */
    private fun reportState() = runCatching { ReportStateStore.readState(File(ReportStateStore.stateDir(this), "state")) }.getOrNull()

    private fun showConsent() {
        val view = DialogPrivacyConsentBinding.inflate(layoutInflater)
        // Checked only when a readable state has enabled set to true.
        view.diagnosticsCheckBox.isChecked = reportState()?.let(ReportStateStore::isEnabled) == true
        // Not cancelable, so the continue button is the way to close it and record a choice.
        val dialog = AlertDialog.Builder(this).setView(view.root).setCancelable(false).create()
        view.privacyDetailsButton.setOnClickListener {
            AlertDialog.Builder(this).setTitle("Privacy details")
                .setMessage("${view.reportSummary.text}\n\n${view.networkSummary.text}")
                .setPositiveButton("Close", null).show()
        }
        view.continueButton.setOnClickListener {
            // The dialog closes even if saving the choice fails, and the error is shown instead.
            runCatching { ReportStateStore.mutate(this, ConsentUpdate(view.diagnosticsCheckBox.isChecked, true)) }
                .onFailure { showError(it.message ?: "Could not save the choice") }
            dialog.dismiss()
        }
        dialog.show()
    }

    private companion object {
        /**
         * The request codes let onActivityResult tell a save target from a backup to inspect.
         */
        const val REQUEST_BACKUP = 1
        const val REQUEST_INSPECT = 2
    }
}
