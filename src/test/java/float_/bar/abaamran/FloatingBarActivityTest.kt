/*
 * Robolectric tests of the settings activity. They cover restoring saved flags and slot widths,
 * starting and stopping the bar service, the boot receiver, moving between the apps, settings and
 * contacts modes, adding and removing items in each mode, the rate and upgrade links, and the
 * letter icon. Each add or remove is checked in three places: the stored preference or database
 * row, the views, and the update broadcasts that captureUpdates records. The service is built by
 * the tests themselves, so its reaction to the activity's broadcasts can be observed.
 */
package float_.bar.abaamran

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.provider.ContactsContract
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import float_.bar.abaamran.data.ContactDbHelper
import float_.bar.abaamran.service.FloatingBarService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FloatingBarActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and its listeners are set.
     */
    private fun launch(): FloatingBarActivity = Robolectric.buildActivity(FloatingBarActivity::class.java).setup().get()

    /**
     * performClick, then idle, so work posted to the main looper has run before the test checks
     * the result.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * A fresh helper on the app's database, used to read the rows the activity wrote.
     */
    private fun contacts() = ContactDbHelper(app, settings.databaseName, null, settings.databaseVersion)

    /**
     * The ListView inside the most recently shown dialog, which is where the add buttons show
     * their choices.
     */
    private fun latestList() = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)

    @Test
    fun launchRestoresFlagsSizesSlotsAndSeedsContacts() {
        // Both flags are stored before launch, so the test can check that the activity reads them
        // back into the two switches and the enable label.
        settings.setBoolean(app, settings.appEnableKey, true)
        settings.setBoolean(app, settings.showAppKey, false)
        val activity = launch()

        assertTrue(activity.findViewById<Switch>(R.id.mEnableApp).isChecked)
        assertEquals(activity.getString(R.string.enable), activity.text(R.id.enable_tv))
        assertFalse(activity.findViewById<Switch>(R.id.mShowSwitch).isChecked)
        val res = activity.resources
        // The free width is the screen width minus four switch widths and ten item margins. Each
        // of the five slots must get a fifth of it, truncated. For example, a free width of 1003
        // px gives 200 px per slot.
        val free = Resources.getSystem().displayMetrics.widthPixels - 4 * res.getDimension(R.dimen.app_switchF) - 10 * res.getDimension(R.dimen.float_item_margin)
        for (id in listOf(R.id.mLayout_0, R.id.mLayout_1, R.id.mLayout_2, R.id.mLayout_3, R.id.mLayout_4)) {
            assertEquals((free / 5).toInt(), activity.findViewById<View>(id).layoutParams.width)
        }
        // Launching alone must seed five contact rows, ids 0 to 4, with name, number and photo all
        // null.
        val rows = contacts().allContacts
        assertEquals(listOf(0, 1, 2, 3, 4), rows.map { it.id })
        assertTrue(rows.all { it.name == null && it.number == null && it.photo == null })
    }

    @Test
    fun enableSwitchStartsAndStopsTheBar() {
        val activity = launch()
        activity.click(R.id.mEnableApp)
        assertTrue(settings.getBoolean(app, settings.appEnableKey, false))
        assertEquals(activity.getString(R.string.enable), activity.text(R.id.enable_tv))
        // nextStartedService takes the oldest service start that the app recorded. Its component
        // must be the bar service.
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatingBarService::class.java.name, started.component!!.className)
        // The host runs the service that the switch started: its bar window comes up.
        Robolectric.buildService(FloatingBarService::class.java, started).create().startCommand(0, 1)
        // The bar window is found among the window manager's views by its root id,
        // main_floating_bar.
        assertEquals(R.id.main_floating_bar, barWindow().id)

        // A second click turns the bar off: the flag is cleared, a stop of the same service is
        // recorded, and the label changes to disable.
        activity.click(R.id.mEnableApp)
        assertFalse(settings.getBoolean(app, settings.appEnableKey, true))
        assertEquals(FloatingBarService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(activity.getString(R.string.disable), activity.text(R.id.enable_tv))
    }

    @Test
    fun bootRestartsTheBarOnlyWhenEnabled() {
        // While the enable flag is unset, the boot broadcast starts nothing. After the flag is
        // set, the same broadcast starts the bar service.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNull(shadowOf(app).nextStartedService)

        settings.setBoolean(app, settings.appEnableKey, true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(FloatingBarService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun nextButtonCyclesAppsSettingsContacts() {
        // The settings page is hidden and slot 0 holds the wifi setting before launch. Settings
        // mode must then show its switch off and a remove button only on the filled slot.
        settings.setBoolean(app, settings.showSettingKey, false)
        settings.setInt(app, settings.settingsPrefix + 0, settings.wifiSetting)
        val activity = launch()

        // The mode order is apps, then settings, then contacts, then back to apps, so the first
        // click shows settings.
        activity.click(R.id.mNextBtn)
        assertEquals(activity.getString(R.string.settings_title), activity.text(R.id.mTitleQuickItem))
        assertFalse(activity.findViewById<Switch>(R.id.mShowSwitch).isChecked)
        assertEquals(View.VISIBLE, activity.visibility(R.id.mRemoveBtn_0))
        assertEquals(View.GONE, activity.visibility(R.id.mRemoveBtn_1))

        activity.click(R.id.mNextBtn)
        assertEquals(activity.getString(R.string.quick_item_title), activity.text(R.id.mTitleQuickItem))
        assertTrue(activity.findViewById<Switch>(R.id.mShowSwitch).isChecked)
        // The seeded contact rows are empty, so contacts slot 0 has no remove button.
        assertEquals(View.GONE, activity.visibility(R.id.mRemoveBtn_0))

        activity.click(R.id.mNextBtn)
        assertEquals(activity.getString(R.string.apps_title), activity.text(R.id.mTitleQuickItem))
    }

    @Test
    fun showSwitchStoresTheFlagOfTheModeAndTheBarRenumbersItsPages() {
        // The service is created first, so its update receiver is registered when the switch sends
        // its broadcast. With settings hidden, the expected numbering is apps 0, settings
        // invalidId, contacts 1 and two pages in all.
        val service = Robolectric.buildService(FloatingBarService::class.java).create().get()
        val activity = launch()
        activity.click(R.id.mNextBtn)
        // In settings mode the switch writes only showSettingKey. showAppKey keeps its default,
        // true.
        activity.click(R.id.mShowSwitch)

        assertFalse(settings.getBoolean(app, settings.showSettingKey, true))
        assertTrue(settings.getBoolean(app, settings.showAppKey, true))
        assertEquals(listOf(0, settings.invalidId, 1, 2),
                listOf(service.appPageIndex, service.settingPageIndex, service.contactPageIndex, service.pageCount))
    }

    @Test
    fun addButtonInAppsModeListsLaunchableAppsByLabelAndStoresThePick() {
        // Two launchable packages and one without a launcher activity. The dialog must list only
        // launchable packages, ordered by label, so Library is left out.
        installApp("com.example.zed", "Zed")
        installApp("com.example.alpha", "Alpha")
        installApp("com.example.library", "Library", launchable = false)
        // Any AsyncTask the activity starts runs its work immediately on the calling thread, so
        // the list is filled when the dialog is read.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The receiver is registered before launch, so every update broadcast from here on is
        // recorded.
        val updates = captureUpdates()
        val activity = launch()

        activity.click(R.id.mAddBtn_2)
        val list = latestList()
        val labels = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ApplicationInfo).loadLabel(activity.packageManager).toString() }
        assertEquals(listOf("Alpha", "Floating Bar", "Zed"), labels)

        // Picking row 0, Alpha, stores its package under slot 2, the slot whose add button was
        // clicked, and shows that slot's remove button. It also sends exactly one update, with no
        // extra.
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("com.example.alpha", settings.getString(app, settings.applicationPrefix + 2, null))
        assertEquals(View.VISIBLE, activity.visibility(R.id.mRemoveBtn_2))
        assertEquals(listOf<String?>(null), updates)
    }

    @Test
    fun addButtonInSettingsModeListsTheSettingsAndStoresThePick() {
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_SILENT
        val activity = launch()
        activity.click(R.id.mNextBtn)
        activity.click(R.id.mAddBtn_1)

        val list = latestList()
        // At the SDK level the test runs on, the settings list has seven rows.
        assertEquals(7, list.adapter.count)
        // The ringer was set to silent above, so the ringer row must draw the silent-mode icon
        // resource.
        val ringerRow = list.adapter.getView(settings.ringerSetting, null, list).findViewById<ImageView>(R.id.app_icon)
        assertEquals(R.drawable.null_silent_mode, shadowOf(ringerRow.drawable).createdFromResId)

        // The row at unavailableSettingPosition only shows the cant_use_alpha_message toast. Slot
        // 1 stays unset and reads back as invalidId.
        list.performItemClick(null, settings.unavailableSettingPosition, 0)
        assertEquals(activity.getString(R.string.cant_use_alpha_message), ShadowToast.getTextOfLatestToast())
        assertEquals(settings.invalidId, settings.getInt(app, settings.settingsPrefix + 1, settings.invalidId))

        // Picking wifi stores its index under slot 1. The add button then takes that setting's
        // entry in appIcons.
        list.performItemClick(null, settings.wifiSetting, 0)
        assertEquals(settings.wifiSetting, settings.getInt(app, settings.settingsPrefix + 1, settings.invalidId))
        assertEquals(settings.appIcons[settings.wifiSetting],
                shadowOf(activity.findViewById<ImageView>(R.id.mAddBtn_1).drawable).createdFromResId)
    }

    @Test
    fun addButtonInContactsModeStoresThePickedContactWithItsPhotoCroppedRound() {
        // A 400x300 photo whose left 50 columns, outside the centred square, are green.
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // The centred 300x300 square spans x from 50 to 349, so the green columns 0 to 49 fall
        // outside it and must be cropped away.
        photo.eraseColor(Color.RED)
        for (x in 0 until 50) for (y in 0 until 300) photo.setPixel(x, y, Color.GREEN)
        PickedContactProvider.number = "5550100"
        // The provider serves this number and photo to the activity's contact queries.
        PickedContactProvider.photo = settings.encodeBitmap(photo)
        // Registered under the contacts authority, so the activity's queries on contact URIs reach
        // this provider and not the system provider.
        Robolectric.setupContentProvider(PickedContactProvider::class.java, ContactsContract.AUTHORITY)
        val updates = captureUpdates()
        val activity = launch()
        activity.click(R.id.mNextBtn)
        activity.click(R.id.mNextBtn)
        activity.click(R.id.mAddBtn_1)

        // The add button must start an ACTION_PICK for a result. The result is sent back with the
        // URI of contact 7, the one contact the provider answers for.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)))
        idle()

        // Slot 1 of the contacts mode is row 1 of the database.
        val row = contacts().allContacts[1]
        assertEquals("ada", row.name)
        assertEquals("5550100", row.number)
        val stored = settings.decodeBitmap(row.photo)
        val size = activity.resources.getDimension(R.dimen.float_contact_size).toInt()
        assertEquals(listOf(size, size), listOf(stored.width, stored.height))
        // The corner (0, 0) lies outside the round crop, so it is transparent.
        assertEquals(0, Color.alpha(stored.getPixel(0, 0)))
        // (3, size/2) is just inside the circle at its left edge. It must be red, which it can be
        // only if the green columns were cut off before scaling.
        assertEquals(Color.RED, stored.getPixel(3, size / 2))
        assertEquals("ada", activity.text(R.id.mContactNameTv_1))
        // One update carrying quickContactName, the extra that makes the bar service reload its
        // contacts.
        assertEquals(listOf<String?>(settings.quickContactName), updates)

        // A second contact without a mobile number is stored with none, not the first one's.
        PickedContactProvider.number = null
        // The provider now returns an empty phone cursor, so slot 2 must get a null number and not
        // keep "5550100" from the previous pick.
        activity.click(R.id.mAddBtn_2)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)))
        idle()
        assertNull(contacts().allContacts[2].number)
    }

    @Test
    fun removeButtonClearsTheSlotOfTheCurrentMode() {
        installApp("com.example.alpha", "Alpha")
        // Slots 0 and 2 name an installed package and slot 1 names one that is not installed.
        // Settings slot 0 holds homeSetting.
        settings.setString(app, settings.applicationPrefix + 0, "com.example.alpha")
        settings.setString(app, settings.applicationPrefix + 1, "com.example.uninstalled")
        settings.setString(app, settings.applicationPrefix + 2, "com.example.alpha")
        settings.setInt(app, settings.settingsPrefix + 0, settings.homeSetting)
        val activity = launch()
        // A package that is no longer installed shows an empty slot; the later slots still load.
        assertEquals(View.GONE, activity.visibility(R.id.mRemoveBtn_1))
        assertEquals(View.VISIBLE, activity.visibility(R.id.mRemoveBtn_2))
        // Row 0 is filled after launch through a separately opened helper. Once contacts mode is
        // reached, its remove button must still show.
        contacts().apply { openDatabase() }.updateContact(settings.createContact(0, "ada", "5550100",
                settings.encodeBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))))
        // Capturing starts here, so only the updates from the three removals are counted.
        val updates = captureUpdates()

        assertEquals(View.VISIBLE, activity.visibility(R.id.mRemoveBtn_0))
        activity.click(R.id.mRemoveBtn_0)
        assertNull(settings.getString(app, settings.applicationPrefix + 0, null))
        assertEquals(View.GONE, activity.visibility(R.id.mRemoveBtn_0))

        activity.click(R.id.mNextBtn)
        activity.click(R.id.mRemoveBtn_0)
        // The default passed here is 0, not invalidId, so the check fails if the key was simply
        // left out.
        assertEquals(settings.invalidId, settings.getInt(app, settings.settingsPrefix + 0, 0))

        activity.click(R.id.mNextBtn)
        assertEquals(View.VISIBLE, activity.visibility(R.id.mRemoveBtn_0))
        activity.click(R.id.mRemoveBtn_0)
        assertNull(contacts().allContacts[0].name)
        assertEquals(View.GONE, activity.visibility(R.id.mRemoveBtn_0))
        // One update per removal: none extra for apps and settings, and quickContactName for
        // contacts.
        assertEquals(listOf(null, null, settings.quickContactName), updates)
    }

    @Test
    fun rateDialogAndUpgradeOpenTheirStorePages() {
        val activity = launch()
        // Rate opens an AlertDialog. The negative button closes it without starting anything. The
        // positive button opens the store details page for this package.
        activity.click(R.id.mRateTv)
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(refused.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.click(R.id.mRateTv)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)

        activity.click(R.id.mUpgradeTv)
        // Upgrade opens the store details page for the package id stored in floating_bar_pro_id,
        // with no dialog.
        assertEquals("market://details?id=" + activity.getString(R.string.floating_bar_pro_id),
                shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun letterIconIsABlankCircleWithoutANameAndCarriesTheInitialWithOne() {
        val activity = launch()
        val stroke = activity.resources.getColor(R.color.circleStroke)
        // Counts stroke-coloured pixels in the middle half of the icon, leaving a quarter margin
        // on each side. A 100 px icon, for example, is scanned from 25 to 74 on both axes, which
        // leaves out the circle's outline.
        fun strokePixelsInside(icon: Bitmap): Int {
            val inner = icon.width / 4
            return (inner until icon.width - inner).sumOf { x -> (inner until icon.height - inner).count { y -> icon.getPixel(x, y) == stroke } }
        }
        // A null name gives the inner colour at the centre and no stroke pixels in the middle. A
        // name must put stroke-coloured pixels there, from its initial.
        val blank = activity.drawLetterIcon(activity, null)
        assertEquals(activity.resources.getColor(R.color.circleInner), blank.getPixel(blank.width / 2, blank.height / 2))
        assertEquals(0, strokePixelsInside(blank))
        assertTrue(strokePixelsInside(activity.drawLetterIcon(activity, "bob")) > 0)
    }
}
