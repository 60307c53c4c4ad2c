/*
 * Robolectric tests of the bar service. They find its overlay window through the window manager
 * shadow and drive it by clicks: unfolding from the handle, showing the enabled pages, running
 * app, setting and contact slots, and refolding after each action. The last test sends update
 * broadcasts with and without the contact extra, to check that the adapter is always replaced but
 * contacts are reloaded only for a contact change. The helpers keep the order the service needs:
 * create it, then expand, then move the pager.
 */
package float_.bar.abaamran

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import float_.bar.abaamran.data.ContactDbHelper
import float_.bar.abaamran.service.FloatingBarService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FloatingBarServiceTest {

    /**
     * Looked up each time from the current bar window, so it always refers to the window that the
     * latest service added.
     */
    private val pager get() = barWindow().findViewById<ViewPager>(R.id.viewpager)

    /**
     * A fresh encoded 4x4 bitmap, used as a placeholder contact photo.
     */
    private val photo get() = settings.encodeBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

    /**
     * Creates the service on the default right side and unfolds it at once, so page lookups find a
     * visible pager.
     */
    private fun startBar(): FloatingBarService {
        val service = Robolectric.buildService(FloatingBarService::class.java).create().get()
        expand()
        return service
    }

    /**
     * Uses the right handle only, so callers must not set isLeftKey.
     */
    private fun expand() {
        barWindow().findViewById<View>(R.id.btn_arrow_right).performClick()
        idle()
    }

    /**
     * The service folds the bar by setting the pager to GONE. That is the only state these tests
     * check.
     */
    private fun collapsed() = pager.visibility == View.GONE

    /** The page that the pager shows at this position, once laid out. */
    private fun page(position: Int): View {
        // ViewPager places page i at left = i * width. The child at position times the pager's
        // width is therefore the requested page, and single fails if no child or more than one
        // child matches.
        pager.setCurrentItem(position, false)
        idle()
        return (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == position * pager.width }
    }

    /**
     * Opened and seeded, so the five rows exist before the test fills some of them.
     */
    private fun seededContacts() = ContactDbHelper(app, settings.databaseName, null, settings.databaseVersion).apply {
        openDatabase()
        insertDefaultContacts()
    }

    /**
     * Sent as a local broadcast. The idle delivers it to the service's receiver before the caller
     * asserts.
     */
    private fun sendUpdate(extra: String?) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(settings.actionUpdateData).putExtra(settings.extraUpdateData, extra))
        idle()
    }

    @Test
    fun barStartsFoldedAtItsHandleAndUnfoldsToTheShownPages() {
        // With settings hidden, numberPages gives two pages, apps and contacts. The right handle
        // is used because isLeftKey defaults to false.
        settings.setBoolean(app, settings.showSettingKey, false)
        val controller = Robolectric.buildService(FloatingBarService::class.java).create()
        assertTrue(collapsed())
        assertEquals(View.VISIBLE, barWindow().findViewById<View>(R.id.btn_arrow_right).visibility)
        assertEquals(View.GONE, barWindow().findViewById<View>(R.id.btn_arrow_left).visibility)

        expand()
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(2, pager.adapter!!.count)
        val first = page(0)
        // On the right side, the first page shows bottom_1 but not bottom_2, and tapping extra_2
        // must fold the bar.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.bar_slot_bottom_1).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.bar_slot_bottom_2).visibility)
        first.findViewById<View>(R.id.bar_slot_extra_2).performClick()
        assertTrue(collapsed())

        // Destroying the service must remove its window, leaving no bar window in the window
        // manager.
        controller.destroy()
        assertTrue(barWindowsLeft() == 0)
    }

    @Test
    fun barOnTheLeftUsesTheLeftHandleAndTheLeftCollapseButton() {
        // On the left side, the left handle unfolds the bar, extra_2 is hidden and extra_1 folds
        // the bar instead.
        settings.setBoolean(app, settings.isLeftKey, true)
        Robolectric.buildService(FloatingBarService::class.java).create()
        assertEquals(View.GONE, barWindow().findViewById<View>(R.id.btn_arrow_right).visibility)
        barWindow().findViewById<View>(R.id.btn_arrow_left).performClick()
        idle()
        val first = page(0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.bar_slot_extra_2).visibility)
        first.findViewById<View>(R.id.bar_slot_extra_1).performClick()
        assertTrue(collapsed())
    }

    @Test
    fun tapOnAnAppSlotLaunchesTheApp() {
        installApp("com.example.notes", "Notes")
        settings.setString(app, settings.applicationPrefix + 0, "com.example.notes")
        startBar()
        val apps = page(0)
        // Only slot 0 has a package stored, so slot 1 stays hidden.
        assertEquals(View.GONE, apps.findViewById<View>(R.id.bar_slot_1_item).visibility)

        // launchApp starts the package's launch intent with FLAG_ACTIVITY_NEW_TASK, which a start
        // from a service context needs. It then folds the bar.
        apps.findViewById<View>(R.id.bar_slot_0_item).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.notes", started.component!!.packageName)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(collapsed())
    }

    @Test
    fun tapOnASettingSlotRunsTheSetting() {
        val cameras = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // toggleTorch uses the first entry of cameraIdList, so at least one camera has to exist
        // before the torch tap.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        // Slot 0 holds a setting before the service starts, so the settings page shows an item
        // there. tapAs then changes only the stored type, and the test expects the tap to act on
        // the type stored at that moment.
        settings.setInt(app, settings.settingsPrefix + 0, settings.autoRotateSetting)
        startBar()
        val slot = page(1).findViewById<View>(R.id.bar_slot_0_item)
        // Each tap must fold the bar. expand reopens it for the next tap on the same slot view.
        fun tapAs(type: Int) {
            settings.setInt(app, settings.settingsPrefix + 0, type)
            slot.performClick()
            assertTrue(collapsed())
            expand()
        }

        // Two taps on auto-rotate turn ACCELEROMETER_ROTATION on and then off again.
        tapAs(settings.autoRotateSetting)
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0))
        tapAs(settings.autoRotateSetting)
        assertEquals(0, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1))

        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // Starting from normal, three taps go through vibrate, silent and back to normal.
        val modes = (1..3).map { tapAs(settings.ringerSetting); audio.ringerMode }
        assertEquals(listOf(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL), modes)

        val wifiWasOn = wifi.isWifiEnabled
        tapAs(settings.wifiSetting)
        assertEquals(!wifiWasOn, wifi.isWifiEnabled)

        val bluetoothWasOn = bluetooth.isEnabled
        tapAs(settings.bluetoothSetting)
        assertEquals(!bluetoothWasOn, bluetooth.isEnabled)

        tapAs(settings.homeSetting)
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

        // torchOn starts false, so the first toggle turns the torch of camera "0" on.
        tapAs(settings.torchSetting)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
    }

    @Test
    fun tapOnAContactSlotCallsItsNumber() {
        seededContacts().apply {
            updateContact(settings.createContact(0, "ada", "5550100", photo))
            // Bob has a name but no number, so his slot is shown but cannot call.
            updateContact(settings.createContact(1, "bob", null, photo))
        }
        startBar()
        val contacts = page(2)
        assertEquals("ada", contacts.findViewById<TextView>(R.id.bar_slot_0_label).text.toString())
        // Row 2 is seeded empty, so its slot stays hidden.
        assertEquals(View.GONE, contacts.findViewById<View>(R.id.bar_slot_2_item).visibility)

        contacts.findViewById<View>(R.id.bar_slot_0_item).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550100", call.dataString)
        assertTrue(collapsed())

        // Without a number, the tap only shows the unsupported_action toast and starts no
        // activity.
        contacts.findViewById<View>(R.id.bar_slot_1_item).performClick()
        assertEquals(app.getString(R.string.unsupported_action), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun updateBroadcastRebuildsThePagesAndReloadsContactsOnlyForAContactChange() {
        val contacts = seededContacts()
        val service = startBar()
        val before = pager.adapter
        // The row changes after the service has loaded its contacts.
        contacts.updateContact(settings.createContact(0, "ada", "5550100", photo))

        // An update with a null extra rebuilds the adapter, giving a new instance, but keeps the
        // old contact list, so row 0 still has no name.
        sendUpdate(null)
        assertNull(service.contactList!![0].name)
        assertNotSame(before, pager.adapter)

        // An update carrying quickContactName reloads the contacts before the adapter is rebuilt,
        // so the rebuilt contacts page shows the new name.
        sendUpdate(settings.quickContactName)
        assertEquals("ada", service.contactList!![0].name)
        assertEquals("ada", page(2).findViewById<TextView>(R.id.bar_slot_0_label).text.toString())
    }
}
