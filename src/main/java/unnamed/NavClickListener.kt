package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.dalreria.trilbytvplayer.MainActivity
import uk.co.dalreria.trilbytvplayer.SetupActivity

/**
 * The setup screen's buttons: 0 Start opens the system page that grants display over other apps,
 * 1 Back stores that setup was skipped and opens the player without it, 2 Reset starts over from
 * the launcher, which checks the permission again.
 */
class NavClickListener(private val activity: SetupActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
            1 -> activity.lifecycleScope.launch {
                activity.updateSettings()
                activity.launchPlayer()
            }
            else -> activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }
    }
}
