/*
 * Collects feedback text and a contact and requires at least 10 characters. It then opens a mail
 * app through an ACTION_SENDTO mailto intent with a subject and body. Once the mail activity
 * starts, shouldFinish is set, so onResume closes this screen when the user returns. If
 * startActivity throws, the user sees a toast, the exception goes to Crashlytics, and the screen
 * stays open.
 */
package com.multi.space

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText

import com.crashlytics.android.Crashlytics
import com.multi.space.toast.ToastUtils

class FeedbackActivity : AppCompatActivity() {

    private var shouldFinish = false

    private val send by lazy { findViewById<Button>(R.id.send) }
    private val et_feedback_content by lazy { findViewById<EditText>(R.id.et_feedback_content) }
    private val et_contact by lazy { findViewById<EditText>(R.id.et_contact) }

    fun setShouldFinish(shouldFinish: Boolean) {
        this.shouldFinish = shouldFinish

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title = getString(R.string.feedback_suggest)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        send.setOnClickListener(){
            val content = et_feedback_content.text.toString()
            // The length check alone already rejects empty input. For example, 9 characters shows
            // the toast and 10 sends.
            if (content.isEmpty() || content.length < 10) {
                ToastUtils.show(this, getString(R.string.less_10_word))
            } else {
                val contact = et_contact.text.toString()
                // The body is the content, then three line breaks, then a contact label and the
                // contact, which may be empty.
                sendFeedbackEmail("feedback@support.example", "多开反馈", content + "\n\n\n联系方式：" + contact)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Only true after a mail app was launched, so returning from it closes the form.
        if (shouldFinish) {
            this.finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        if (item.itemId == android.R.id.home) {
            finish()
            result = true
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }


    fun sendFeedbackEmail(address: String, title: String, body: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:" + address)
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(intent)
            // Reached only if startActivity did not throw. A missing mail app therefore leaves the
            // form open.
            setShouldFinish(true)
        } catch (e: Exception) {
            ToastUtils.show(this, getString(R.string.no_email))
            Crashlytics.logException(e)
        }
    }
}
