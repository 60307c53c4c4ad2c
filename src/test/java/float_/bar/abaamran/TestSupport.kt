/*
 * Shared helpers for the Robolectric tests. They give the settings singleton and the application,
 * drain the main looper, install fake packages, record update broadcasts and find the bar's
 * overlay window. PickedContactProvider stands in for the contacts provider during a contact pick.
 * The test sets its number and photo beforehand, and its query answers for a single contact with
 * id 7.
 */
package float_.bar.abaamran

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import float_.bar.abaamran.data.AppSettings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

val settings: AppSettings get() = AppSettings.instance
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Runs every task queued on the main looper, including posted clicks and the local broadcasts that
 * sendBroadcast queues for delivery.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Installs a package with a launcher activity, as the host would. */
fun installApp(packageName: String, label: String, launchable: Boolean = true) {
    // The shadow package manager records packages, icons and activities, and package manager
    // queries in the test then return them.
    val pm = shadowOf(app.packageManager)
    // nonLocalizedLabel lets loadLabel return the label without any resources.
    val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
    // Every installed package gets a plain blue icon, so code that loads app icons finds one.
    pm.setApplicationIcon(packageName, ColorDrawable(Color.BLUE))
    // The MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage and launcher queries
    // find the package. Without it, the package is installed but cannot be launched.
    if (launchable) {
        val component = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

/** Collects the extra of every update broadcast that the app sends. */
fun captureUpdates(): MutableList<String?> {
    val extras = mutableListOf<String?>()
    // The receiver stays registered, so it records every matching broadcast sent after this call,
    // in the order they are delivered.
    LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            extras.add(intent.getStringExtra(settings.extraUpdateData))
        }
    }, IntentFilter(settings.actionUpdateData))
    return extras
}

/**
 * The window manager shadow lists every view added to it. The bar's windows are the ones whose
 * root id is main_floating_bar.
 */
private fun barWindows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filter { it.id == R.id.main_floating_bar }

/** The bar's overlay window, as the service added it to the window manager. */
fun barWindow(): View = barWindows().single()

/**
 * Zero once the service has removed its window.
 */
fun barWindowsLeft() = barWindows().size

/** The contacts provider that answers the contact picker: one contact, id 7. */
class PickedContactProvider : ContentProvider() {
    /**
     * The test sets these before a pick. Being in the companion, they are shared by every instance
     * of the provider.
     */
    companion object {
        var number: String? = null
        var photo: ByteArray? = null
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // Without a projection, the cursor has only the id and display name columns.
        val columns = projection ?: arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)
        val values = mapOf(ContactsContract.Contacts._ID to "7", ContactsContract.Contacts.DISPLAY_NAME to "ada",
                Phone.NUMBER to number, ContactsContract.Contacts.Photo.PHOTO to photo)
        val cursor = MatrixCursor(columns)
        // A phone query while number is null, or a photo query while photo is null, returns an
        // empty cursor. That is how a contact without a number or photo is presented.
        val empty = (uri == Phone.CONTENT_URI && number == null) || (uri.lastPathSegment == "photo" && photo == null)
        // One row in the order of the requested columns. A column not in the map gets null.
        if (!empty) cursor.addRow(columns.map { values[it] })
        return cursor
    }

    /**
     * No inserts, updates or deletes are supported: insert returns null, and update and delete
     * report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
