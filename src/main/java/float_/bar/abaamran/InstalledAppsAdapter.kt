/*
 * Backs a list of installed applications and reads each row's label and icon through the context's
 * PackageManager. getCount treats a null list as empty, getItem goes through getApp, and getItemId
 * is the position. getView inflates a new app_item row on every call, hides the divider on the
 * last row, and fills the name and icon from the ApplicationInfo at that position.
 */
package float_.bar.abaamran

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

class InstalledAppsAdapter(context: Context, resource: Int, private val apps: List<ApplicationInfo>?) : ArrayAdapter<ApplicationInfo>(context, resource, apps) {

    private val packageManager: PackageManager = context.packageManager

    fun getApp(index: Int): ApplicationInfo? {
        return apps?.get(index)
    }

    override fun getCount(): Int {
        return apps?.size ?: 0
    }

    override fun getItem(position: Int): ApplicationInfo? {
        return getApp(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.app_item, null)
        // Get the views IDs
        val appName = v?.findViewById(R.id.app_name) as TextView
        val appIcon = v?.findViewById(R.id.app_icon) as ImageView
        val divider = v?.findViewById(R.id.app_item_divider) as View
        // Hide the last divider
        if (position == count - 1)
            divider.visibility = View.INVISIBLE
        // Display app name and icon at this position
        val currentApp = apps!![position]
        if (currentApp != null) {
            appName.text = currentApp.loadLabel(packageManager)
            appIcon.setImageDrawable(currentApp.loadIcon(packageManager))
        }
        return v
    }
}
