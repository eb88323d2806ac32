/*
 * Drives the rotation tool from three controls. The switch image writes Settings.enabled and
 * starts or stops KeepAlive. When the overlay cannot be drawn, the switch first sends the user to
 * the overlay-permission page and turns on only after returning with permission. The radio group
 * writes the orientation for all apps. Each row of the launchable-app list opens a dialog that
 * stores that package's own choice. Writes to Settings and ForegroundPackageSettings notify
 * EventRouter, and that is how OrientationHelper picks up every change.
 */
package com.jalmevan.screentools.displaytools.rp.Rotation.view

import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmevan.screentools.displaytools.rp.BaseActivity
import com.jalmevan.screentools.displaytools.rp.R
import com.jalmevan.screentools.displaytools.rp.Rotation.control.ForegroundPackageSettings
import com.jalmevan.screentools.displaytools.rp.Rotation.control.OrientationHelper
import com.jalmevan.screentools.displaytools.rp.Rotation.service.KeepAlive
import com.jalmevan.screentools.displaytools.rp.Rotation.settings.Settings

/**
 * Rotation tool: the on/off switch, the orientation for all apps, and a choice per launchable app.
 */
class RotationActivity : BaseActivity() {

    /**
     * packageName is the key into ForegroundPackageSettings, and label is only displayed.
     */
    private class AppEntry(val packageName: String, val label: String)

    private lateinit var swRotation: ImageView
    /**
     * Filled in onCreation before the adapter is attached, so getItemCount never reads it unset.
     */
    private lateinit var apps: List<AppEntry>
    private val adapter = AppsAdapter()

    // Back from the overlay page: turn on only if permission is now there.
    private val overlayPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _: ActivityResult ->
        if (OrientationHelper.canDrawOverlays()) setToolEnabled(true)
    }

    override fun onCreation(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_rotation)

        swRotation = findViewById(R.id.swRotation)!!
        swRotation.setOnClickListener {
            // Turning off is checked first because it never needs the permission. For example, if
            // the tool is on and the overlay permission was revoked later, a tap still turns it
            // off directly.
            when {
                Settings.enabled -> setToolEnabled(false)
                OrientationHelper.canDrawOverlays() -> setToolEnabled(true)
                else -> overlayPermission.launch(
                    Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                )
            }
        }

        // Buttons are built in ORIENTATIONS order, so index i gives one button's value from
        // ORIENTATIONS and its label from NAMES.
        val group = findViewById<RadioGroup>(R.id.rg_orientation)!!
        Settings.ORIENTATIONS.forEachIndexed { i, orientation ->
            group.addView(RadioButton(this).apply {
                // RadioGroup records a checked button by id as it is added, before it would give one.
                id = View.generateViewId()
                text = Settings.NAMES[i]
                // The tag carries the ActivityInfo orientation value, which the change listener
                // reads back.
                tag = orientation
                // The listener is set only after this loop, so checking the stored choice here
                // does not write Settings again.
                isChecked = orientation == Settings.orientation
            })
        }
        // Every check writes Settings.orientation. The list is then redrawn because rows without
        // their own choice show the default's name.
        group.setOnCheckedChangeListener { g, checkedId ->
            Settings.orientation = g.findViewById<View>(checkedId)!!.tag as Int
            adapter.notifyDataSetChanged()
        }

        val pm = packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // An app with several launcher activities appears once, under the label of the first
        // activity found.
        apps = pm.queryIntentActivities(launcher, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { AppEntry(it.activityInfo.packageName, it.loadLabel(pm).toString()) }
        val list = findViewById<RecyclerView>(R.id.rv_apps)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        val pushAnim = AnimationUtils.loadAnimation(this, R.anim.view_push)
        findViewById<View>(R.id.rel_back)!!.setOnClickListener { view ->
            view.startAnimation(pushAnim)
            @Suppress("DEPRECATION")
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the switch on each return, for example from the overlay page, where the state
        // may have changed.
        showSwitch()
    }

    private fun setToolEnabled(on: Boolean) {
        // The setting is written before ensureResident, which reads Settings.enabled to decide
        // whether to start or stop.
        Settings.enabled = on
        showSwitch()
        KeepAlive.ensureResident(this)
    }

    private fun showSwitch() {
        swRotation.setImageResource(if (Settings.enabled) R.drawable.switch_on else R.drawable.switch_off)
    }

    /**
     * Usage access is an app op rather than a runtime permission, so it is checked through
     * AppOpsManager for this uid and package.
     */
    @Suppress("DEPRECATION")
    private fun hasUsageAccess() = (getSystemService(APP_OPS_SERVICE) as AppOpsManager)
        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED

    private fun defaultName() = "Default (${Settings.nameOf(Settings.orientation)})"

    private fun chooseOrientation(app: AppEntry, position: Int) {
        // Row 0 is the default entry, so row k above 0 maps to ORIENTATIONS[k - 1]. For example, a
        // stored LANDSCAPE, at ORIENTATIONS index 2, is checked at row 3.
        val names = arrayOf(defaultName()) + Settings.NAMES
        val current = ForegroundPackageSettings.get(app.packageName)
        // A stored value that is not in ORIENTATIONS gives indexOf -1, so checked becomes 0 and
        // the default row appears selected.
        val checked = if (current == null) 0 else Settings.ORIENTATIONS.indexOf(current) + 1
        AlertDialog.Builder(this)
            .setTitle(app.label)
            .setSingleChoiceItems(names, checked) { dialog, which ->
                val orientation = if (which == 0) null else Settings.ORIENTATIONS[which - 1]
                // Choosing row 0 stores null, which removes the package's entry so it follows the
                // orientation for all apps again.
                ForegroundPackageSettings.set(app.packageName, orientation)
                // Only the tapped row is rebound, using the position read when it was tapped.
                adapter.notifyItemChanged(position)
                dialog.dismiss()
                // The choice only takes effect once usage stats tell which app is in front.
                if (orientation != null && !hasUsageAccess()) {
                    startActivity(Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS))
                }
            }
            .show()
    }

    private inner class AppsAdapter : RecyclerView.Adapter<AppsAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name = view.findViewById<TextView>(R.id.txt_app_name)!!
            val orientation = view.findViewById<TextView>(R.id.txt_app_orientation)!!
        }

        override fun getItemCount() = apps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_rotation_app, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val app = apps[position]
            holder.name.text = app.label
            // A package's own choice shows that orientation's name. Otherwise the row shows the
            // default text, which names the current orientation for all apps.
            holder.orientation.text = ForegroundPackageSettings.get(app.packageName)?.let { Settings.nameOf(it) } ?: defaultName()
            // bindingAdapterPosition is read inside the click lambda, so it reflects the row's
            // position at click time rather than at bind time.
            holder.itemView.setOnClickListener { chooseOrientation(app, holder.bindingAdapterPosition) }
        }
    }
}
