package com.dorvono.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.browser.customtabs.u_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.ManualReportDeleter
import app.crashreport.ConsentUpdate
import app.crashreport.ReportStateStore
import catalog.CatalogItem
import catalog.CatalogStore
import com.dorvono.app.databinding.ActivityMainBinding
import com.dorvono.app.databinding.DialogAppPickerBinding
import com.dorvono.app.databinding.DialogPrivacyConsentBinding
import com.dorvono.app.databinding.ItemAddAppBinding
import com.dorvono.app.databinding.ItemAppBinding
import com.dorvono.app.databinding.ItemClonedAppBinding
import com.dorvono.app.databinding.SheetClonedAppActionsBinding
import com.dorvono.lightengine.LightCloneEngine
import java.io.File

class MainActivity : Activity() {
    lateinit var engine: LightCloneEngine
    private lateinit var binding: ActivityMainBinding
    private var clones: List<CatalogItem> = emptyList()
    private var others: List<CatalogItem> = emptyList()
    private val cloning = mutableSetOf<String>()
    private var manageMode = false
    private var picker: DialogAppPickerBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = LightCloneEngine(applicationContext)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.clonedApps.layoutManager = LinearLayoutManager(this)
        binding.clonedApps.adapter = clonedAdapter
        // The saved snapshot names the clones until the first refresh brings their icons.
        val saved = CatalogStore.restore(this)
        clones = engine.clonedPackages().map {
            CatalogItem(saved[it] ?: it, it, packageManager.defaultActivityIcon, true)
        }.sortedWith(catalog.ItemComparator(3))
        binding.addAppButton.setOnClickListener { openPicker() }
        binding.manageAppsButton.setOnClickListener { setManageMode(true) }
        binding.closeManageButton.setOnClickListener { setManageMode(false) }
        binding.menuButton.setOnClickListener { showMenu(it) }
        showClones()
        refresh(false)
        if (reportState()?.has("consent") != true) showConsent()
    }

    /** Refreshes the catalog off the main thread; k_2 brings the result back to showCatalog. */
    fun refresh(full: Boolean) {
        binding.clonedStatus.text = "Loading apps…"
        binding.clonedStatus.visibility = View.VISIBLE
        Thread(u_2(this, engine, full)).start()
    }

    fun showCatalog(outcome: Result<Pair<List<CatalogItem>, List<CatalogItem>?>>) {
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
        binding.clonedEmpty.visibility = if (clones.isEmpty() && cloning.isEmpty()) View.VISIBLE else View.GONE
        clonedAdapter.notifyDataSetChanged()
    }

    fun showError(text: String) {
        binding.clonedStatus.text = text
        binding.clonedStatus.visibility = View.VISIBLE
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    private fun setManageMode(enabled: Boolean) {
        manageMode = enabled
        binding.manageActions.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.manageAppsGuide.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.manageAppsButton.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    private class Holder(view: View, val item: ItemClonedAppBinding?) : RecyclerView.ViewHolder(view)

    private val clonedAdapter = object : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = clones.size + cloning.size + 1
        override fun getItemViewType(position: Int) = if (position == itemCount - 1) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            if (viewType == 1) ItemAddAppBinding.inflate(layoutInflater, parent, false).let { Holder(it.root, null) }
            else ItemClonedAppBinding.inflate(layoutInflater, parent, false).let { Holder(it.root, it) }

        override fun onBindViewHolder(holder: Holder, position: Int) {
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
            row.root.setOnClickListener { if (manageMode) showActions(item) else launch(item) }
        }
    }

    private fun launch(item: CatalogItem) {
        engine.launch(item.packageName).onFailure { showError(it.message ?: "Launch failed") }
    }

    private fun openPicker() {
        val dialog = Dialog(this)
        val view = DialogAppPickerBinding.inflate(layoutInflater)
        picker = view
        dialog.setContentView(view.root)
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
        refresh(true)
    }

    private fun showPickerApps(view: DialogAppPickerBinding) {
        val query = view.pickerSearch.text?.toString().orEmpty().trim()
        val shown = others.filter { query.isEmpty() || it.label.contains(query, true) || it.packageName.contains(query, true) }
        view.pickerLoading.visibility = View.GONE
        view.pickerContent.visibility = View.VISIBLE
        view.pickerEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        view.pickerStatus.text = "${shown.size} of ${others.size} apps"
        view.pickerStatus.visibility = View.VISIBLE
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
        cloning += item.packageName
        showClones()
        Thread {
            val result = engine.clone(item.packageName)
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
        // The per-clone actions beyond these four come with backup and diagnostics.
        sheet.actionAdvanced.isEnabled = false
        sheet.actionClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showMenu(anchor: View) {
        PopupMenu(this, anchor).apply {
            menu.add("Privacy")
            menu.add("Delete sent reports")
            setOnMenuItemClickListener {
                when (it.title) {
                    "Privacy" -> showConsent()
                    else -> Toast.makeText(this@MainActivity,
                        if (ManualReportDeleter.deleteOnConnect(this@MainActivity)) "Reports will be deleted when connected"
                        else "Could not request deletion", Toast.LENGTH_LONG).show()
                }
                true
            }
        }.show()
    }

    private fun reportState() = runCatching { ReportStateStore.readState(File(ReportStateStore.stateDir(this), "state")) }.getOrNull()

    private fun showConsent() {
        val view = DialogPrivacyConsentBinding.inflate(layoutInflater)
        view.diagnosticsCheckBox.isChecked = reportState()?.let(ReportStateStore::isEnabled) == true
        val dialog = AlertDialog.Builder(this).setView(view.root).setCancelable(false).create()
        view.privacyDetailsButton.setOnClickListener {
            AlertDialog.Builder(this).setTitle("Privacy details")
                .setMessage("${view.reportSummary.text}\n\n${view.networkSummary.text}")
                .setPositiveButton("Close", null).show()
        }
        view.continueButton.setOnClickListener {
            runCatching { ReportStateStore.mutate(this, ConsentUpdate(view.diagnosticsCheckBox.isChecked, true)) }
                .onFailure { showError(it.message ?: "Could not save the choice") }
            dialog.dismiss()
        }
        dialog.show()
    }
}
