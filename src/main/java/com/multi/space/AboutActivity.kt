/*
 * Shows the about screen with the installed version and a check-update row. Tapping the row reads
 * the UpdateChecker flags at that moment and either shows a toast or opens a prompt dialog whose
 * positive button opens the market. When the update is forced, the dialog has no negative button
 * and cannot be cancelled.
 */
package com.multi.space

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.multi.space.toast.ToastUtils
import com.multi.space.market.MarketLauncher
import com.multi.space.dialog.PromptDialog
import com.multi.space.dialog.UpdateChecker
import com.multi.space.util.PackageUtils

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        title = getString(R.string.about_us)
        // The `!!` requires the activity theme to supply an action bar; without one this throws.
        // The up arrow enabled here is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val tvVersion =  findViewById<TextView>(R.id.tv_version)
        // The version name is prefixed with "V", so a version name of 1.2.0 shows as V1.2.0. It is
        // looked up for the application's package.
        tvVersion.text = "V" + PackageUtils.getVersionName(App.instance.packageName)

        findViewById<RelativeLayout>(R.id.check_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is read on each tap, so a value set after the screen opened still takes
                // effect.
                if (UpdateChecker.isUpdateRequired) {
                    showUpdateDialog()
                } else {
                    ToastUtils.show(this@AboutActivity, getString(R.string.not_need_update))
                }
            }
        })
    }

    private fun showUpdateDialog() {
        val dialog = PromptDialog(this)
        dialog.setTitleText(getString(R.string.update_title))
        dialog.setMessageText(getString(R.string.update_message))

        dialog.setPositiveListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MarketLauncher.openMarket(this@AboutActivity)
            }
        })

        dialog.setNegativeListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        // A forced update leaves only the positive button, so the market is the only way forward.
        if (UpdateChecker.isUpdateForced) {
            dialog.hideNegative()
        }

        dialog.show()
        // With cancelable false, back and outside touches cannot dismiss a forced dialog.
        dialog.setCancelable(!UpdateChecker.isUpdateForced)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This id is the up arrow, and finishing returns to the previous screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
