/*
 * Builds the floating bar's pages for a ViewPager, one inflated layout_bar per position, up to
 * service.pageCount. createPage looks up a page's views into the shared slot fields and wires slot
 * taps to runAction with that page's position. It then fills the slots from AppSettings or
 * service.contactList, depending on whether the position is the app, setting or contact page
 * index. The fields are overwritten on every createPage call and point only at the newest page, so
 * the bind methods must run within that call, after the lookups. runAction rereads the same keys
 * at tap time and acts on the slot.
 */
package float_.bar.abaamran.service

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import float_.bar.abaamran.R
import float_.bar.abaamran.data.AppSettings

class FloatingBarPagerAdapter(mContext: Context, mFloatingBarService: FloatingBarService) : PagerAdapter() {

    private val context: Context = mContext
    private val service: FloatingBarService = mFloatingBarService

    // Slots
    private var slot0Button: ImageButton? = null
    private var slot1Button: ImageButton? = null
    private var slot2Button: ImageButton? = null
    private var slot3Button: ImageButton? = null
    private var slot4Button: ImageButton? = null
    private var extraButton: ImageButton? = null
    private var collapseButton: ImageButton? = null
    private var slot0Label: TextView? = null
    private var slot1Label: TextView? = null
    private var slot2Label: TextView? = null
    private var slot3Label: TextView? = null
    private var slot4Label: TextView? = null
    // Bottom buttons
    private var bottomButton0: ImageButton? = null
    private var bottomButton1: ImageButton? = null
    private var bottomButton2: ImageButton? = null
    private var slot0Container: LinearLayout? = null
    private var slot1Container: LinearLayout? = null
    private var slot2Container: LinearLayout? = null
    private var slot3Container: LinearLayout? = null
    private var slot4Container: LinearLayout? = null
    private var rootLayout: LinearLayout? = null
    private val TAG = "CustomPagerAdapter"

    /**
     * Dispatches a tap on slot pos of the given page. The key is built by appending the slot
     * index, so page equal to appPageIndex with pos 2 reads applicationPrefix + 2. A tap therefore
     * uses the current value, not the one shown when the page was built.
     */
    private fun runAction(page: Int, pos: Int) {
        if (page == service.appPageIndex) {
            service.launchApp(AppSettings.instance.getString(context, AppSettings.instance.applicationPrefix + pos, null))
        } else if (page == service.settingPageIndex) {
            // mode is the setting id for this slot. The default invalidId matches none of the
            // branches, so an unassigned slot does nothing and the bar stays open.
            var mode = AppSettings.instance.getInt(context, AppSettings.instance.settingsPrefix + pos, AppSettings.instance.invalidId)
            when {
            // Auto-Rotate
                mode == AppSettings.instance.autoRotateSetting -> {
                    // Flips ACCELEROMETER_ROTATION: 1 becomes 0, and any other value becomes 1,
                    // including the default 0 when the setting is absent.
                    if (Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                        Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                    else
                        Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
                    service.collapse()
                }
            // Wi-fi switch
                mode == AppSettings.instance.wifiSetting -> {
                    val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // Sets Wi-Fi to the opposite of its current state.
                    wifiManager.isWifiEnabled = !wifiManager.isWifiEnabled
                    service.collapse()
                }
            // Ringer Mode
                mode == AppSettings.instance.ringerSetting -> {
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val currentRingerMode = audioManager.ringerMode
                    // Cycles normal to vibrate to silent and back to normal, the same three modes
                    // that bindSlotViews turns into the ringer slot's icon.
                    when (currentRingerMode) {
                        AudioManager.RINGER_MODE_SILENT -> audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                        AudioManager.RINGER_MODE_VIBRATE -> audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
                        AudioManager.RINGER_MODE_NORMAL -> audioManager.ringerMode = AudioManager.RINGER_MODE_VIBRATE
                    }
                    service.collapse()
                }
            // Bluetooth Switch
                mode == AppSettings.instance.bluetoothSetting -> {
                    // Unlike the other branches, this one collapses the bar before the toggle
                    // runs.
                    service.collapse()
                    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (!mBluetoothAdapter.isEnabled) {
                        mBluetoothAdapter.enable()
                    } else {
                        mBluetoothAdapter.disable()
                    }
                }
            // Launch the home application
                mode == AppSettings.instance.homeSetting -> {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    service.collapse()
                }
            // Torch Switch
                mode == AppSettings.instance.torchSetting -> {
                    // Below API 23 the torch is not toggled, and the tap only collapses the bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) run {
                        // Only supported from API 23 on
                        service.toggleTorch()
                    }
                    service.collapse()
                }
            }
        } else if (page == service.contactPageIndex) {
            // Contact slots place a call at once with ACTION_CALL and a tel: URI. A contact with a
            // null number shows a toast instead, and the bar collapses in both cases.
            val callIntent = Intent(Intent.ACTION_CALL)
            val number: String? = service.contactList?.get(pos)?.number
            if (number != null) {
                callIntent.data = Uri.parse("tel:" + number)
                context.startActivity(callIntent)
            } else
                Toast.makeText(context, R.string.unsupported_action, Toast.LENGTH_LONG).show()
            service.collapse()
        }
    }

    /**
     * Draws the page indicator for one bottom button. With pageCount 2 and page 1, button 0 gets
     * ic_bullet, button 1 gets ic_bullet_round, and button 2 is hidden because 2 is not below 2.
     * Pages run from 0 to pageCount - 1, so the selected button is always within range.
     */
    private fun updateButtonBackground(page: Int, buttonNumber: Int, button: ImageButton?) {
        if (page == buttonNumber) {
            if (buttonNumber < service.pageCount) {
                if (button != null) {
                    button.background = context.getDrawable(R.drawable.ic_bullet_round)
                }

            }
        } else {
            if (buttonNumber < service.pageCount) {
                if (button != null) {
                    button.background = context.getDrawable(R.drawable.ic_bullet)
                }

            } else {
                if (button != null) {
                    button.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Routes a slot index to its button and label fields. An index outside 0–4 matches no branch
     * and is ignored, so a loadLimit above 5 binds no extra views.
     */
    private fun bindSlot(packageName: String?, mode: Int, label: String?, icon: Drawable?, slot: Int) {
        when (slot) {
            0 -> bindSlotViews(packageName, mode, label, icon, slot, slot0Button, slot0Label)
            1 -> bindSlotViews(packageName, mode, label, icon, slot, slot1Button, slot1Label)
            2 -> bindSlotViews(packageName, mode, label, icon, slot, slot2Button, slot2Label)
            3 -> bindSlotViews(packageName, mode, label, icon, slot, slot3Button, slot3Label)
            4 -> bindSlotViews(packageName, mode, label, icon, slot, slot4Button, slot4Label)
        }
    }

    /**
     * Chooses one of three displays. A non-null packageName shows that app's icon. A null
     * packageName with invalidId shows a contact-style icon and label, or hides the slot when
     * either is missing. Any other mode shows the setting icon at appIcons[mode].
     */
    private fun bindSlotViews(packageName: String?, mode: Int, label: String?, icon: Drawable?, slot: Int, slotButton: ImageButton?, slotLabel: TextView?) {
        if (packageName != null) {
            // Slot contains an application
            try {
                val slotIcon = context.packageManager.getApplicationIcon(packageName)
                slotButton?.setImageDrawable(slotIcon)
                slotButton?.visibility = View.VISIBLE
            } catch (e: PackageManager.NameNotFoundException) {
                // Application is not installed, the slot stays as it is
            }

        } else {
            // Slot is empty or contains a setting
            if (mode == AppSettings.instance.invalidId) {
                if (label != null && icon != null) {
                    slotButton?.setImageDrawable(icon)
                    slotButton?.visibility = View.VISIBLE
                    slotLabel?.text = label
                    slotLabel?.visibility = View.VISIBLE
                } else {
                    slotButton?.visibility = View.GONE
                    slotLabel?.visibility = View.GONE
                }
            } else {
                // The ringer slot's icon mirrors the current ringer mode, and only normal mode
                // falls back to the setting's own icon.
                if (mode == AppSettings.instance.ringerSetting) {
                    val audio = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    when (audio.ringerMode) {
                        AudioManager.RINGER_MODE_SILENT -> slotButton?.setImageResource(R.drawable.null_silent_mode)
                        AudioManager.RINGER_MODE_VIBRATE -> slotButton?.setImageResource(R.drawable.null_vibrate_mode)
                        AudioManager.RINGER_MODE_NORMAL -> slotButton?.setImageResource(AppSettings.instance.appIcons!![mode])
                    }
                } else {
                    slotButton?.setImageResource(AppSettings.instance.appIcons!![mode])
                }
                slotButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each app slot passes invalidId as mode, so a slot with no package name under
     * applicationPrefix + i falls to the hidden branch of bindSlotViews.
     */
    private fun bindAppSlots() {
        for (i in 0 until AppSettings.instance.loadLimit) {
            bindSlot(AppSettings.instance.getString(context, AppSettings.instance.applicationPrefix + i, null), AppSettings.instance.invalidId, null, null, i)
        }
    }

    /**
     * Setting slots pass a null package name, so bindSlotViews takes the mode branches. A slot
     * whose key is unset gets invalidId and, with no label or icon, is hidden.
     */
    private fun bindSettingSlots() {
        for (i in 0 until AppSettings.instance.loadLimit) {
            bindSlot(null, AppSettings.instance.getInt(context, AppSettings.instance.settingsPrefix + i, AppSettings.instance.invalidId), null, null, i)
        }
    }

    private fun bindContactSlots() {
        // An empty contactList returns without binding and leaves the slots as inflated. A null
        // contactList fails this check, so the loop runs, every name is null and every slot is
        // hidden.
        if (service.contactList?.size == 0)
            return
        val loadLimit = AppSettings.instance.loadLimit
        for (i in 0 until loadLimit) {
            val name: String? = service.contactList?.get(i)?.name
            if (name != null) {
                // Named contacts show their decoded photo as a BitmapDrawable and their name as
                // the label, while unnamed entries are hidden.
                val photoBitmap = AppSettings.instance.decodeBitmap(service.contactList?.get(i)?.photo!!)
                bindSlot(null, AppSettings.instance.invalidId, name, BitmapDrawable(context.resources, photoBitmap), i)
            } else {
                bindSlot(null, AppSettings.instance.invalidId, null, null, i)
            }
        }
    }

    /**
     * Builds one page. The layout is inflated without attaching, so the addView at the end is the
     * only attach. Each slot listener captures position, so a tap acts on the page it belongs to
     * even after the shared fields point at a newer page.
     */
    fun createPage(collection: ViewGroup, position: Int): ViewGroup {
        // Get the root layout
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_bar, collection, false) as ViewGroup

        // Get all the contents of the pages
        rootLayout = layout.findViewById(R.id.onebar_cardview) as LinearLayout?
        slot0Button = layout.findViewById(R.id.bar_slot_0_item) as ImageButton?
        slot1Button = layout.findViewById(R.id.bar_slot_1_item) as ImageButton?
        slot2Button = layout.findViewById(R.id.bar_slot_2_item) as ImageButton?
        slot3Button = layout.findViewById(R.id.bar_slot_3_item) as ImageButton?
        slot4Button = layout.findViewById(R.id.bar_slot_4_item) as ImageButton?
        slot0Label = layout.findViewById(R.id.bar_slot_0_label) as TextView?
        slot1Label = layout.findViewById(R.id.bar_slot_1_label) as TextView?
        slot2Label = layout.findViewById(R.id.bar_slot_2_label) as TextView?
        slot3Label = layout.findViewById(R.id.bar_slot_3_label) as TextView?
        slot4Label = layout.findViewById(R.id.bar_slot_4_label) as TextView?
        bottomButton0 = layout.findViewById(R.id.bar_slot_bottom_0) as ImageButton?
        bottomButton1 = layout.findViewById(R.id.bar_slot_bottom_1) as ImageButton?
        bottomButton2 = layout.findViewById(R.id.bar_slot_bottom_2) as ImageButton?
        slot0Container = layout.findViewById(R.id.bar_slot_0_container) as LinearLayout?
        slot1Container = layout.findViewById(R.id.bar_slot_1_container) as LinearLayout?
        slot2Container = layout.findViewById(R.id.bar_slot_2_container) as LinearLayout?
        slot3Container = layout.findViewById(R.id.bar_slot_3_container) as LinearLayout?
        slot4Container = layout.findViewById(R.id.bar_slot_4_container) as LinearLayout?
        extraButton = layout.findViewById(R.id.bar_slot_extra_1) as ImageButton?
        collapseButton = layout.findViewById(R.id.bar_slot_extra_2) as ImageButton?

        collapseButton?.setOnClickListener { service.collapse() }
        extraButton?.setOnClickListener { service.collapse() }

        // isLeft picks the end control: extraButton when true and collapseButton otherwise. Both
        // only collapse the bar.
        val isLeft = AppSettings.instance.getBoolean(context, AppSettings.instance.isLeftKey, false)

        // Show the correct button, based on left sensitivity setting
        extraButton?.visibility = if (isLeft) View.VISIBLE else View.GONE
        collapseButton?.visibility = if (isLeft) View.GONE else View.VISIBLE

        // Based on left sensitivity
        val startPadding = if (isLeft) 0 else context.resources.getDimension(R.dimen.spacing_normal).toInt()
        // When isLeft is false, the start side gets spacing_normal and the end side gets 0; when
        // it is true, the sides are reversed.
        val endPadding = if (isLeft) context.resources.getDimension(R.dimen.spacing_normal).toInt() else 0
        // Add padding to the LinearLayout to accommodate the collapse button/extra button
        rootLayout?.setPaddingRelative(startPadding, 0, endPadding, 0)

        slot0Button?.setOnClickListener { runAction(position, 0) }
        slot1Button?.setOnClickListener { runAction(position, 1) }
        slot2Button?.setOnClickListener { runAction(position, 2) }
        slot3Button?.setOnClickListener { runAction(position, 3) }
        slot4Button?.setOnClickListener { runAction(position, 4) }

        // A position that matches none of the three page indices keeps its slots as inflated.
        if (position == service.appPageIndex)
            bindAppSlots()
        if (position == service.settingPageIndex)
            bindSettingSlots()
        if (position == service.contactPageIndex)
            bindContactSlots()

        // Update bottom buttons
        updateButtonBackground(position, 0, bottomButton0)
        updateButtonBackground(position, 1, bottomButton1)
        updateButtonBackground(position, 2, bottomButton2)

        // The returned layout is the page's key object, which isViewFromObject compares by
        // identity and destroyItem removes.
        collection.addView(layout)
        return layout
    }

    override fun getCount(): Int {
        return service.pageCount
    }

    /**
     * Keeps PagerAdapter's default, which reports POSITION_UNCHANGED, so notifyDataSetChanged does
     * not rebuild pages that already exist.
     */
    override fun getItemPosition(`object`: Any?): Int {
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createPage(container, position)
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
