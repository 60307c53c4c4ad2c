package float_.bar.abaamran

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import float_.bar.abaamran.data.AppSettings

/**
 * Each row is one floating-bar setting. The label comes from floating_setting_list and the icon
 * from AppSettings.instance.appIcons, both indexed by row position, so both arrays need at least
 * getCount() entries.
 */
class SettingListAdapter(context: Context) : BaseAdapter() {

    /**
     * Kept nullable; getView reads both system services through it.
     */
    private var context: Context? = null
    private var labels: Array<String>? = null

    init {
        this.context = context
        // Labels are read once here, so a row's text is fixed for the life of this adapter.
        labels = context.resources.getStringArray(R.array.floating_setting_list)
    }

    /**
     * The row count is settingCount. For example, a value of 6 gives rows 0–5 on API 23+ and
     * rows 0–4 below, which drops the last entry.
     */
    override fun getCount(): Int {
        // Below API 23 the list shows one item less
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) AppSettings.instance.settingCount else AppSettings.instance.settingCount - 1
    }

    override fun getItem(position: Int): Any {
        TODO("not implemented")
    }

    /**
     * The id is the row position, which is also the index into labels and appIcons.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflate the appropriate layout
        val v = inflater.inflate(R.layout.app_item, null)
        // Get the layout IDs
        val settingLabel = v?.findViewById(R.id.app_name) as TextView
        val settingIcon = v?.findViewById(R.id.app_icon) as ImageView
        val divider = v?.findViewById(R.id.app_item_divider) as View
        // Hide the last divider
        if (position == count - 1)
            // count follows the API-dependent row count above, so the hidden divider moves with
            // it.
            divider.visibility = View.INVISIBLE
        // Display the setting icon and label corresponding to this mode
        settingLabel.text = labels?.get(position)
        // The ringer row's icon shows the current ringer mode. In normal mode it falls back to the
        // row's own icon from appIcons.
        if (position == AppSettings.instance.ringerSetting) run {
            // The ringer mode is read each time a row is bound, so a rebuilt row shows the mode at
            // that moment.
            val audio = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // These are the three ringer modes AudioManager defines. The row is inflated fresh
            // each call, so no earlier icon carries over.
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> settingIcon.setImageResource(R.drawable.null_silent_mode)
                AudioManager.RINGER_MODE_VIBRATE -> settingIcon.setImageResource(R.drawable.null_vibrate_mode)
                // appIcons must be non-null here; `!!` throws otherwise.
                AudioManager.RINGER_MODE_NORMAL -> settingIcon.setImageResource(AppSettings.instance.appIcons!![position])
            }
        }
        else
            settingIcon.setImageResource(AppSettings.instance.appIcons!![position])
        return v
    }
}
