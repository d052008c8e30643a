/*
 * A started service that does nothing per command and refuses binding. START_STICKY asks the
 * system to recreate it after its process is killed.
 */
package com.multi.space

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The app's own started service: it stays started and binds nothing.
 */
class MultiService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
