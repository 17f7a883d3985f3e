package group.bost.dietogether.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

fun interface PowerConnectionListener {
    fun onPowerChanged(level: Int, isCharging: Boolean)
}

/**
 * Tells its listener the charge in percent and whether the phone is charging, on each
 * ACTION_BATTERY_CHANGED it is registered for.
 */
class PowerConnectionReceiver : BroadcastReceiver() {
    var listener: PowerConnectionListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        listener?.onPowerChanged(if (scale > 0) level * 100 / scale else level, isCharging)
    }
}
