package float_.bar.abaamran.service

import android.annotation.TargetApi
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import float_.bar.abaamran.R
import float_.bar.abaamran.data.AppSettings
import float_.bar.abaamran.data.Contact
import float_.bar.abaamran.data.ContactDbHelper
import java.util.ArrayList

/**
 * The floating bar: an overlay window at the screen's left or right edge that holds a pager of the
 * shown pages (apps, settings, contacts, in that order). It starts folded to its handle; tapping
 * the handle unfolds the pager, and every action on the bar folds it again.
 */
class FloatingBarService : Service() {

    // Pager positions of the pages; a hidden page gets invalidId and the next one moves up.
    var appPageIndex: Int = 0
    /**
     * These defaults only hold until numberPages runs in onCreate.
     */
    var settingPageIndex: Int = 1
    var contactPageIndex: Int = 2
    var pageCount: Int = 3

    // The contacts of the contact page, as the activity stored them.
    var contactList: ArrayList<Contact>? = null

    private lateinit var windowManager: WindowManager
    private lateinit var barView: View
    private lateinit var viewPager: ViewPager
    private lateinit var handle: View
    /**
     * This is the bar's own record of the torch, not read from the camera. It starts false, so the
     * first toggle turns the torch on.
     */
    private var torchOn = false

    /**
     * The activity sends this after every change. A new adapter is set, because the adapter keeps
     * its old pages on notifyDataSetChanged.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Contacts are reloaded only when the extra equals quickContactName. Any other extra,
            // or none, keeps the current contactList even if the database changed.
            if (AppSettings.instance.quickContactName == intent.getStringExtra(AppSettings.instance.extraUpdateData)) {
                loadContacts()
            }
            // Pages are renumbered before the new adapter is built from this service.
            numberPages()
            viewPager.adapter = FloatingBarPagerAdapter(this@FloatingBarService, this@FloatingBarService)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Page numbers and contacts are set before the first adapter is built from this service.
        numberPages()
        loadContacts()

        barView = LayoutInflater.from(this).inflate(R.layout.layout_floating_bar, null)
        viewPager = barView.findViewById(R.id.viewpager)
        viewPager.adapter = FloatingBarPagerAdapter(this, this)

        val isLeft = AppSettings.instance.getBoolean(this, AppSettings.instance.isLeftKey, false)
        // Only the handle on the chosen side gets the click listener.
        handle = barView.findViewById(if (isLeft) R.id.btn_arrow_left else R.id.btn_arrow_right)
        handle.setOnClickListener { expand() }
        // The bar is folded before its window is added, so it first appears as just the handle.
        collapse()

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath the overlay.
        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)
        params.gravity = (if (isLeft) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(barView, params)

        // The receiver is registered last, after viewPager and handle are set, because onReceive
        // uses viewPager.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, IntentFilter(AppSettings.instance.actionUpdateData))
    }

    override fun onDestroy() {
        // Unregistering first stops a late update from rebuilding a pager whose window is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        windowManager.removeView(barView)
        super.onDestroy()
    }

    private fun numberPages() {
        // pageCount++ hands out the old value. For example, with apps and contacts shown and
        // settings hidden the result is 0, invalidId, 1, and pageCount ends at 2.
        pageCount = 0
        appPageIndex = if (isShown(AppSettings.instance.showAppKey)) pageCount++ else AppSettings.instance.invalidId
        settingPageIndex = if (isShown(AppSettings.instance.showSettingKey)) pageCount++ else AppSettings.instance.invalidId
        contactPageIndex = if (isShown(AppSettings.instance.showContactKey)) pageCount++ else AppSettings.instance.invalidId
    }

    private fun isShown(key: String): Boolean {
        // A key that was never stored counts as shown.
        return AppSettings.instance.getBoolean(this, key, true)
    }

    private fun loadContacts() {
        contactList = ContactDbHelper(this, AppSettings.instance.databaseName, null, AppSettings.instance.databaseVersion).allContacts
    }

    fun launchApp(packageName: String?) {
        // A null package, or one with no launch intent, starts nothing, but the bar still folds.
        val intent = if (packageName != null) packageManager.getLaunchIntentForPackage(packageName) else null
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a Service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        collapse()
    }

    fun collapse() {
        viewPager.visibility = View.GONE
        handle.visibility = View.VISIBLE
    }

    private fun expand() {
        handle.visibility = View.GONE
        viewPager.visibility = View.VISIBLE
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun toggleTorch() {
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        torchOn = !torchOn
        // This always uses the first camera id. The state is flipped before the call.
        cameraManager.setTorchMode(cameraManager.cameraIdList[0], torchOn)
    }
}
