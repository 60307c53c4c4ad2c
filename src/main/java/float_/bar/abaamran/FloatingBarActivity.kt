/*
 * Manages five floating-bar slots in three modes: apps, settings and contacts. The next button
 * cycles between the modes. A chosen app is saved as a package name and a chosen setting as an int
 * type, both in AppSettings preferences; a contact is saved as a row through ContactDbHelper.
 * Every change redraws the slot through updateSlot and updateSlotViews, then sends a local
 * broadcast so receivers in the process can reload. The mode and selectedSlot fields decide which
 * store, and which slot, a later dialog click or contact-pick result writes to. The enable switch
 * starts or stops FloatingBarService.
 */
package float_.bar.abaamran

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import float_.bar.abaamran.data.AppSettings.instance as AppSettings
import float_.bar.abaamran.data.Contact
import float_.bar.abaamran.data.ContactDbHelper
import float_.bar.abaamran.service.FloatingBarService

import java.io.IOException
import java.util.ArrayList
import java.util.Collections

class FloatingBarActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = FloatingBarActivity::class.java.simpleName
    /**
     * Request code that onActivityResult matches to recognise the result of the contact picker
     * started by pickContact.
     */
    private val REQUEST_CONTACT = 1234

    private lateinit var mContext: Context
    private lateinit var packageManager: PackageManager

    /**
     * Current editing mode. It starts in app mode, which is why onCreate fills the slots with
     * refreshAppSlots. Only the next button changes it.
     */
    private var mode: Int = AppSettings.appMode
    /**
     * Slot index 0..4, set by openSlotPicker and clearSlot. It is read later by the dialog item
     * click, by onActivityResult and by the clear helpers, so it must be set before any of those
     * run.
     */
    private var selectedSlot: Int = 0
    /**
     * Pixel width given to each of the five slot layouts; it is computed in onCreate before
     * setSlotWidth reads it.
     */
    private var itemWidth: Int = 0
    private var contactNumber: String? = null
    private var contactName: String? = null
    /**
     * Filled by loadContactInfo and then read by loadContactPhoto, so the two calls must run in
     * that order.
     */
    lateinit var contactID: String
    private var contactUri: Uri? = null
    /**
     * Bitmap that is finally saved for a picked contact. Either makeCircleBitmap or drawLetterIcon
     * writes it, and onActivityResult reads it instead of the return value of loadContactPhoto.
     */
    private var contactPhoto: Bitmap? = null
    /**
     * Cache of launchable apps, filled once by LoadAppsTask and reused for every later app picker.
     */
    private var mAppList: List<ApplicationInfo>? = null

    /**
     * Contact rows from the database, indexed by slot. They are reloaded when contact mode is
     * entered, because contact picks and clears write only to dataStore.
     */
    private var quickItems: ArrayList<Contact>? = null
    /**
     * Opened in onCreate and closed in onDestroy. Every contact read and write goes through it.
     */
    private var dataStore: ContactDbHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_floating_bar)

        mContext = this
        packageManager = mContext.packageManager

        dataStore = ContactDbHelper(mContext, AppSettings.databaseName, null, AppSettings.databaseVersion)
        dataStore?.openDatabase()

        quickItems = dataStore?.allContacts
        // A table that is still empty gets default contacts and is read again. A null result skips
        // this step, and quickItems stays null.
        if (quickItems != null && quickItems?.size == 0) {
            dataStore?.insertDefaultContacts()
            quickItems = dataStore?.allContacts
        }

        // Share the screen width left after the fixed margins evenly between the slots
        val metrics = Resources.getSystem().displayMetrics
        val widthPixels = metrics.widthPixels
        val enabled = mContext.resources.getDimension(R.dimen.app_switchF)
        val available = widthPixels - (4 * enabled)
        val total = mContext.resources.getDimension(R.dimen.float_item_margin) * 10
        // Worked example with widthPixels 1080, app_switchF 60, float_item_margin 8 and loadLimit
        // 5: available is 1080 − 240 = 840, total is 80, and each slot is (840 − 80) / 5 = 152 px.
        itemWidth = ((available - total) / AppSettings.loadLimit).toInt()

        // Must run after itemWidth is computed. Each call copies the layout's params, sets the
        // width and assigns the params back so the layout picks up the change.
        setSlotWidth(findViewById<RelativeLayout>(R.id.mLayout_0))
        setSlotWidth(findViewById<RelativeLayout>(R.id.mLayout_1))
        setSlotWidth(findViewById<RelativeLayout>(R.id.mLayout_2))
        setSlotWidth(findViewById<RelativeLayout>(R.id.mLayout_3))
        setSlotWidth(findViewById<RelativeLayout>(R.id.mLayout_4))

        // The enable switch and its label start from the stored flag, which defaults to false. The
        // show switch starts from the app-mode flag, which defaults to true, because the screen
        // opens in app mode.
        findViewById<Switch>(R.id.mEnableApp).isChecked = AppSettings.getBoolean(mContext, AppSettings.appEnableKey, false)
        findViewById<TextView>(R.id.enable_tv).text = if (findViewById<Switch>(R.id.mEnableApp).isChecked) getString(R.string.enable) else getString(R.string.disable)

        findViewById<Switch>(R.id.mShowSwitch).isChecked = AppSettings.getBoolean(mContext, AppSettings.showAppKey, true)

        findViewById<Switch>(R.id.mEnableApp).setOnClickListener(this)
        findViewById<Switch>(R.id.mShowSwitch).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mAddBtn_0).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mAddBtn_1).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mAddBtn_2).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mAddBtn_3).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mAddBtn_4).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mRemoveBtn_0).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mRemoveBtn_1).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mRemoveBtn_2).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mRemoveBtn_3).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mRemoveBtn_4).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mNextBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mUpgradeTv).setOnClickListener(this)
        findViewById<TextView>(R.id.mRateTv).setOnClickListener(this)

        refreshAppSlots()
        setupAds()
    }

    /**
     * The database is closed before super.onDestroy(), and the contact list is dropped.
     */
    override fun onDestroy() {
        dataStore?.closeDatabase()
        quickItems = null
        findViewById<AdView>(R.id.mAdsView)?.c()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AdView>(R.id.mAdsView)?.b()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.mAdsView)?.a()
    }

    private fun setupAds() {
        val request = AdRequest.Builder().build()
        findViewById<AdView>(R.id.mAdsView)?.loadAd(request)
        findViewById<AdView>(R.id.mAdsView)?.setAdListener(object : AdListener() {

            override fun a() {
                findViewById<AdView>(R.id.mAdsView).visibility = View.VISIBLE
                Toast.makeText(mContext, R.string.ad_message, Toast.LENGTH_LONG).show()
            }

            // A failed load does nothing beyond the superclass call, so the ad view keeps the
            // visibility the layout gave it.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mEnableApp -> {
                // The toggle follows the stored flag, not the switch state. The flag is flipped,
                // and the service is started when the flag turns on and stopped when it turns off.
                if (!AppSettings.getBoolean(mContext, AppSettings.appEnableKey, false)) {
                    AppSettings.setBoolean(mContext, AppSettings.appEnableKey, true)
                    mContext.startService(Intent(mContext, FloatingBarService::class.java))
                } else {
                    AppSettings.setBoolean(mContext, AppSettings.appEnableKey, false)
                    mContext.stopService(Intent(mContext, FloatingBarService::class.java))
                }
                // By the time onClick runs, the click has already toggled the switch, so the label
                // reads its new checked state.
                findViewById<TextView>(R.id.enable_tv).text = if (findViewById<Switch>(R.id.mEnableApp).isChecked) getString(R.string.enable) else getString(R.string.disable)
            }
            R.id.mShowSwitch -> {
                // One switch serves all three modes. Its state is written to the show key of the
                // current mode only, and a null broadcast then tells receivers to reload.
                if (mode == AppSettings.appMode) {
                    AppSettings.setBoolean(mContext, AppSettings.showAppKey, findViewById<Switch>(R.id.mShowSwitch).isChecked)
                } else if (mode == AppSettings.settingMode) {
                    AppSettings.setBoolean(mContext, AppSettings.showSettingKey, findViewById<Switch>(R.id.mShowSwitch).isChecked)
                } else if (mode == AppSettings.contactMode) {
                    AppSettings.setBoolean(mContext, AppSettings.showContactKey, findViewById<Switch>(R.id.mShowSwitch).isChecked)
                }
                broadcastSlotChange(null)
            }
            R.id.mAddBtn_0 -> openSlotPicker(0)
            R.id.mAddBtn_1 -> openSlotPicker(1)
            R.id.mAddBtn_2 -> openSlotPicker(2)
            R.id.mAddBtn_3 -> openSlotPicker(3)
            R.id.mAddBtn_4 -> openSlotPicker(4)
            R.id.mRemoveBtn_0 -> clearSlot(0)
            R.id.mRemoveBtn_1 -> clearSlot(1)
            R.id.mRemoveBtn_2 -> clearSlot(2)
            R.id.mRemoveBtn_3 -> clearSlot(3)
            R.id.mRemoveBtn_4 -> clearSlot(4)
            R.id.mNextBtn -> {
                // The mode cycles 0 → 1 → 2 … and wraps to 0 when it reaches modeCount.
                mode++
                if (mode == AppSettings.modeCount) {
                    mode = AppSettings.appMode
                }

                // The layout is hidden while its title, switch and slots are rebuilt for the new
                // mode. The slide_right animation is attached before the layout is made visible
                // again at the end of this branch.
                findViewById<RelativeLayout>(R.id.mCustomLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mCustomLayout).animation = AnimationUtils.loadAnimation(this, R.anim.slide_right)

                if (mode == AppSettings.appMode) {
                    findViewById<TextView>(R.id.mTitleQuickItem).text = mContext.getText(R.string.apps_title)
                    findViewById<Switch>(R.id.mShowSwitch).isChecked = AppSettings.getBoolean(mContext, AppSettings.showAppKey, true)
                    refreshAppSlots()
                } else if (mode == AppSettings.settingMode) {
                    findViewById<TextView>(R.id.mTitleQuickItem).text = mContext.getText(R.string.settings_title)
                    findViewById<Switch>(R.id.mShowSwitch).isChecked = AppSettings.getBoolean(mContext, AppSettings.showSettingKey, true)
                    refreshSettingSlots()
                } else if (mode == AppSettings.contactMode) {
                    findViewById<TextView>(R.id.mTitleQuickItem).text = mContext.getText(R.string.quick_item_title)
                    findViewById<Switch>(R.id.mShowSwitch).isChecked = AppSettings.getBoolean(mContext, AppSettings.showContactKey, true)
                    // The contact rows are read again so that picks and clears made in earlier
                    // visits show up.
                    quickItems = dataStore?.allContacts
                    refreshQuickItems()
                }
                findViewById<RelativeLayout>(R.id.mCustomLayout).visibility = View.VISIBLE
            }
            R.id.mRateTv -> {
                val alertDialog = AlertDialog.Builder(mContext)
                alertDialog.setTitle(getString(R.string.quick_items_title))
                alertDialog.setMessage(getString(R.string.rate_message))
                alertDialog.setNegativeButton(getString(R.string.no_thanks), DismissClickListener)
                // The positive button dismisses the dialog and opens this app's own market page.
                // The negative button only dismisses it.
                alertDialog.setPositiveButton(getString(R.string.rate), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    openMarketPage(mContext.packageName)
                })
                val rateDialog = alertDialog.create()
                rateDialog.window.setBackgroundDrawableResource(R.drawable.dialog_background)
                rateDialog.show()
            }
            // Opens the market page of the package id stored in the floating_bar_pro_id string
            // resource.
            R.id.mUpgradeTv -> openMarketPage(getString(R.string.floating_bar_pro_id))
            else -> Unit
        }
    }

    /**
     * Remembers the slot first, because every picker writes its choice back to selectedSlot later.
     * App mode goes through the cached app list, setting mode opens the setting list straight
     * away, and contact mode opens the system contact picker.
     */
    private fun openSlotPicker(slot: Int) {
        selectedSlot = slot
        if (mode == AppSettings.appMode) {
            loadInstalledApps()
        } else if (mode == AppSettings.settingMode) {
            showAppDialog()
        } else if (mode == AppSettings.contactMode) {
            pickContact()
        }
    }

    /**
     * Contact mode broadcasts quickContactName instead of null, so receivers can tell a contact
     * change from an app or setting change.
     */
    private fun clearSlot(slot: Int) {
        selectedSlot = slot
        when (mode) {
            AppSettings.appMode -> {
                clearAppSlot()
                broadcastSlotChange(null)
            }

            AppSettings.settingMode -> {
                clearSettingSlot()
                broadcastSlotChange(null)
            }

            AppSettings.contactMode -> {
                clearContactSlot()
                broadcastSlotChange(AppSettings.quickContactName)
            }
        }
    }


    /**
     * The layout must already have layout params, since their width is written directly.
     */
    private fun setSlotWidth(layout: RelativeLayout) {
        val params = layout.layoutParams
        params.width = itemWidth
        layout.layoutParams = params
    }

    private fun openMarketPage(market: String) {
        val uri = Uri.parse("market://details?id=$market")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * the intent. The extra is either null or quickContactName.
     */
    private fun broadcastSlotChange(data: String?) {
        val intent = Intent()
        intent.action = AppSettings.actionUpdateData
        intent.putExtra(AppSettings.extraUpdateData, data)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The first call loads the app list in the background, and LoadAppsTask opens the dialog when
     * it finishes. Later calls open the dialog at once from the cache.
     */
    private fun loadInstalledApps() {
        if (mAppList == null) {
            LoadAppsTask().execute()
        } else {
            showAppDialog()
        }
    }

    private fun showAppDialog() {
        val mInflater = LayoutInflater.from(mContext)
        val mView = mInflater.inflate(R.layout.dialog_select_item, null)
        val listView = mView.findViewById<ListView>(R.id.list)
        val closeBtn = mView.findViewById<Button>(R.id.btn_cancel)
        val mDialogBuilder = AlertDialog.Builder(mContext)

        if (mode == AppSettings.appMode) {
            // App mode needs mAppList to be loaded already, which loadInstalledApps makes sure of.
            listView.adapter = InstalledAppsAdapter(mContext, R.layout.app_layout, mAppList!!)
        } else if (mode == AppSettings.settingMode) {
            listView.adapter = SettingListAdapter(mContext)

            // In setting mode the list wraps its content. The close button is moved below the list
            // and aligned to the end, and the list is anchored below topLay instead of above the
            // button.
            val closeBtnLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            closeBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            closeBtnLayoutParams.addRule(RelativeLayout.BELOW, R.id.list)
            closeBtn.layoutParams = closeBtnLayoutParams

            val listViewLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            listViewLayoutParams.removeRule(RelativeLayout.ABOVE)
            listViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.topLay)
            listView.layoutParams = listViewLayoutParams
        }


        listView.divider = null

        mDialogBuilder.setView(mView)
        val dialog: AlertDialog = mDialogBuilder.create()
        closeBtn.setOnClickListener(CancelClickListener(dialog))
        // The click handler reads mode and selectedSlot when the click happens, and both were set
        // just before the dialog was opened. A package pick saves the choice, sets the icon,
        // dismisses the dialog and broadcasts.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (mode == AppSettings.appMode) {
                confirmPackageSlot(selectedSlot, mAppList!![position].packageName, mAppList!![position].loadIcon(mContext.packageManager), dialog)
                broadcastSlotChange(null)
            } else if (mode == AppSettings.settingMode) {
                // In setting mode the list position is the setting type. The position equal to
                // unavailableSettingPosition only shows a toast, and the dialog stays open.
                if (position == AppSettings.unavailableSettingPosition) {
                    showToast()
                } else {
                    confirmSlotSelection(position, dialog)
                    broadcastSlotChange(null)
                }
            }

        }
        dialog.window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window.setBackgroundDrawableResource(R.drawable.dialog_background)
        dialog.show()
    }

    /**
     * Reads the display name from the first row of the picked contact's URI. If there is no row,
     * contactName keeps its earlier value. The cursor is closed in both cases.
     */
    private fun loadContactName() {
        val cursor = contentResolver.query(contactUri, null, null, null, null)

        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
        }
        cursor.close()
    }

    /**
     * Reads the contact's _ID first, because the phone query below filters on that ID.
     */
    private fun loadContactInfo() {
        val cursorID = contentResolver.query(contactUri, arrayOf(ContactsContract.Contacts._ID), null, null, null)

        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID))
        }
        cursorID.close()

        // Only mobile-type numbers match. If the contact has none, contactNumber stays null.
        contactNumber = null
        // The contact ID is passed as a selection argument, while the mobile type constant is
        // written into the selection text. Only the first matching number is kept.
        val cursorPhone = contentResolver.query(
                Phone.CONTENT_URI,
                arrayOf(Phone.NUMBER, Phone.NUMBER),
                Phone.CONTACT_ID + " = ? AND " + Phone.TYPE + " = " + Phone.TYPE_MOBILE, arrayOf(contactID), null)

        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(Phone.NUMBER))
        }
        cursorPhone.close()
    }

    /**
     * Builds the photo URI from contactID, so loadContactInfo must have run first.
     * openContactPhotoInputStream gives null when the contact has no photo, and the method then
     * returns null.
     */
    private fun loadContactPhoto(): Bitmap? {
        var photo: Bitmap? = null
        try {
            val photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, java.lang.Long.parseLong(contactID))
            val input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, photoUri)
            if (input != null) {
                photo = BitmapFactory.decodeStream(input)
                input.close()
                // makeCircleBitmap stores its circular result in contactPhoto. The uncropped
                // bitmap returned here only tells the caller that a photo exists.
                if (photo != null) makeCircleBitmap(mContext, photo)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return photo
    }

    /**
     * Makes a square bitmap whose side is float_contact_size. It draws a filled circle with a
     * stroke ring and the upper-cased first letter of the name in the centre. It also stores the
     * bitmap in contactPhoto so onActivityResult can save it.
     */
    fun drawLetterIcon(mContext: Context, name: String?): Bitmap {

        val resource = mContext.resources
        val centerX = resource.getDimension(R.dimen.float_contact_size)
        val centerY = centerX
        val textSize = resource.getDimension(R.dimen.float_contact_font)

        val colorInt = resource.getColor(R.color.circleInner)
        val strokeColorInt = resource.getColor(R.color.circleStroke)
        val strokeWidth = resource.getDimension(R.dimen.float_contact_strokeWidth)

        val paint = Paint()
        // The oval is inset by the stroke width on every side so the ring drawn over it stays
        // inside the bitmap. Despite its name, centerX is the full side length, not its half.
        val rect = RectF(strokeWidth, strokeWidth, centerX - strokeWidth, centerX - strokeWidth)
        val bm = Bitmap.createBitmap(centerX.toInt(), centerX.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)

        paint.isAntiAlias = true
        paint.color = colorInt
        canvas.drawOval(rect, paint)
        paint.strokeWidth = strokeWidth
        paint.color = strokeColorInt
        paint.style = Paint.Style.STROKE
        canvas.drawOval(rect, paint)

        paint.color = strokeColorInt
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.FILL
        paint.typeface = Typeface.create("sec-roboto-condensed-light", Typeface.NORMAL)

        if (name != null) {
            val str = name[0].toString().toUpperCase()
            // Subtracting half of (descent + ascent) centres the glyph vertically, because ascent
            // is negative. Example: side 120, ascent −30 and descent 8 give baseline 60 + 11 = 71.
            // A null name draws the circle only.
            canvas.drawText(str, 0, 1, centerX / 2, centerY / 2 - (paint.descent() + paint.ascent()) / 2, paint)
        }

        contactPhoto = bm
        return bm
    }

    /**
     * An opaque oval is drawn first as a mask. The SRC_IN mode then keeps the photo's pixels only
     * inside that oval, leaving transparent corners. The result is float_contact_size square.
     */
    private fun makeCircleBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val size: Float = context.resources.getDimension(R.dimen.float_contact_size)

        val result = Bitmap.createBitmap(size.toInt(), size.toInt(), bitmap.config)
        val canvas = Canvas(result)

        val paint = Paint()
        val rect = Rect()
        val rectF = RectF()

        // Clears the canvas to transparent so that everything outside the oval stays see-through
        // after the photo is drawn.
        canvas.drawARGB(0, 0, 0, 0)
        paint.isAntiAlias = true
        canvas.drawOval(0f, 0f, size, size, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)


        val srcW = bitmap.width
        val srcH = bitmap.height

        // Crop the centred square of the source photo into the circle
        val disW = srcW / size
        val disH = srcH / size
        val dis = Math.min(disW, disH)
        // dis × size / 2 reduces to half of the shorter source side. Example: a 400×300 photo with
        // size 120 gives dis 2.5 and a half-side of 150, so the source rect is (50, 0, 350, 300),
        // which is scaled into 120×120.
        val dstW = dis * size / 2
        val dstH = dis * size / 2

        rect.set((srcW / 2 - dstW).toInt(), (srcH / 2 - dstH).toInt(), (srcW / 2 + dstW).toInt(), (srcH / 2 + dstH).toInt())
        rectF.set(0f, 0f, size, size)
        canvas.drawBitmap(bitmap, rect, rectF, paint)

        contactPhoto = result
        return result
    }

    /**
     * The chosen contact comes back through onActivityResult under REQUEST_CONTACT.
     */
    private fun pickContact() {
        val contactPickerIntent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(contactPickerIntent, REQUEST_CONTACT)
    }


    /**
     * Cancelled picks and other request codes are ignored. For a pick, the contact URI becomes the
     * source for the name, ID, number and photo lookups.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            contactUri = data?.data

            // Order matters: loadContactInfo sets contactID, and loadContactPhoto needs it.
            loadContactName()
            loadContactInfo()

            // The slot shows contactPhoto, which is either the circular photo or the letter icon.
            // Both paths fill it, so the !! below has a bitmap to encode.
            if (loadContactPhoto() != null) {
                updateSlot(selectedSlot, BitmapDrawable(mContext.resources, contactPhoto), true, contactName)
            } else {
                updateSlot(selectedSlot, BitmapDrawable(mContext.resources, drawLetterIcon(mContext, contactName)), true, contactName)
            }
            // Saves the slot's contact with its encoded bitmap, then broadcasts quickContactName
            // so receivers know the change is a contact change.
            dataStore?.updateContact(AppSettings.createContact(selectedSlot, contactName, contactNumber, AppSettings.encodeBitmap(contactPhoto!!)))
            broadcastSlotChange(AppSettings.quickContactName)
        }
    }

    private fun refreshAppSlots() {
        // This range includes loadLimit, one more than the other loops. updateSlot ignores indexes
        // outside 0..4. A package that is no longer installed shows its slot as empty.
        for (i in 0..AppSettings.loadLimit) {
            // The key is applicationPrefix followed by the slot index, the same key
            // saveSlotPackage writes.
            val packageName = AppSettings.getString(mContext, AppSettings.applicationPrefix + Integer.toString(i), null)
            if (packageName != null) {
                try {
                    val icon = mContext.packageManager.getApplicationIcon(packageName)
                    updateSlot(i, icon, true, null)
                } catch (e: PackageManager.NameNotFoundException) {
                    updateSlot(i, null, false, null)
                }

            } else {
                updateSlot(i, null, false, null)
            }
        }
    }

    private fun refreshSettingSlots() {
        // A slot is filled when its stored type differs from invalidId. No icon is passed, because
        // updateSlotViews looks up the stored type itself.
        for (i in 0..AppSettings.loadLimit - 1) {
            if (AppSettings.getInt(mContext, AppSettings.settingsPrefix + i, AppSettings.invalidId) != AppSettings.invalidId) {
                updateSlot(i, null, true, null)
            } else {
                updateSlot(i, null, false, null)
            }
        }
    }

    private fun refreshQuickItems() {
        // A null list still runs the loop, and every slot is then shown empty. An empty list skips
        // the loop and leaves the slot views unchanged.
        if (quickItems == null || quickItems?.size != 0) {
            for (i in 0..AppSettings.loadLimit - 1) {
                // Indexing by slot requires a non-empty list to hold at least loadLimit rows. A
                // row with a null name counts as an empty slot.
                val name = quickItems?.get(i)?.name
                if (name != null) {
                    // A row with a name is expected to carry an encoded photo, which is decoded
                    // back into the slot icon.
                    val bitmap = AppSettings.decodeBitmap(quickItems!![i].photo!!)
                    updateSlot(i, BitmapDrawable(mContext.resources, bitmap), true, name)
                } else {
                    updateSlot(i, null, false, null)
                }
            }
        }
    }

    /**
     * Applies one slot's state to its three views according to the current mode. The remove button
     * is shown only for a filled slot, and the name label is used only in contact mode.
     */
    private fun updateSlotViews(addBtn: ImageButton?, removeBtn: ImageButton?, titleText: TextView?, slot: Int,
                                icon: Drawable?, enabled: Boolean, name: String?) {
        when {
            mode == AppSettings.appMode -> addBtn?.setImageDrawable(if (enabled) icon else mContext.resources.getDrawable(R.drawable.ic_plus))
            mode == AppSettings.settingMode -> {
                // Setting mode reads the slot's stored type, defaulting to 0, instead of using the
                // icon argument. appIcons is indexed by that type.
                val type = AppSettings.getInt(mContext, AppSettings.settingsPrefix + slot, 0)
                // The ringer slot shows the current ringer mode instead of a fixed icon.
                if (type == AppSettings.ringerSetting) {
                    val audio = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    when (audio.ringerMode) {
                        AudioManager.RINGER_MODE_SILENT -> addBtn?.setImageResource(R.drawable.ic_ringer_silent)
                        AudioManager.RINGER_MODE_VIBRATE -> addBtn?.setImageResource(R.drawable.ic_ringer_vibrate)
                        // In normal ringer mode the ringer setting's own icon is shown, the same
                        // one it has in the list. Any other ringer mode value leaves the icon
                        // unchanged.
                        AudioManager.RINGER_MODE_NORMAL -> addBtn?.setImageResource(AppSettings.appIcons!![AppSettings.ringerSetting])
                    }
                } else {
                    // A filled slot shows the icon for its setting type. An empty slot shows the
                    // plus icon.
                    addBtn?.setImageResource(if (enabled) AppSettings.appIcons!![type] else R.drawable.ic_plus)
                }
            }
            mode == AppSettings.contactMode -> {
                addBtn?.setImageDrawable(if (enabled) icon else resources.getDrawable(R.drawable.ic_plus))
                if (enabled) {
                    titleText?.text = name
                    titleText?.visibility = View.VISIBLE
                } else {
                    titleText?.visibility = View.GONE
                }
            }
        }
        removeBtn?.visibility = if (enabled) View.VISIBLE else View.GONE
        // The contact name label is hidden again in the other modes, so a name from contact mode
        // does not remain after a mode switch.
        if (mode != AppSettings.contactMode && titleText != null)
            titleText.visibility = View.GONE
    }

    /**
     * Maps a slot index to its add button, remove button and name label. Any index outside 0..4 is
     * ignored.
     */
    private fun updateSlot(slot: Int, icon: Drawable?, enabled: Boolean, name: String?) {
        when (slot) {
            0 -> {
                val addBtn = findViewById<ImageButton>(R.id.mAddBtn_0)
                val removeBtn = findViewById<ImageButton>(R.id.mRemoveBtn_0)
                val titleText = findViewById<TextView>(R.id.mContactNameTv_0)
                updateSlotViews(addBtn, removeBtn, titleText, slot, icon, enabled, name)
            }
            1 -> {
                val addBtn = findViewById<ImageButton>(R.id.mAddBtn_1)
                val removeBtn = findViewById<ImageButton>(R.id.mRemoveBtn_1)
                val titleText = findViewById<TextView>(R.id.mContactNameTv_1)
                updateSlotViews(addBtn, removeBtn, titleText, slot, icon, enabled, name)
            }
            2 -> {
                val addBtn = findViewById<ImageButton>(R.id.mAddBtn_2)
                val removeBtn = findViewById<ImageButton>(R.id.mRemoveBtn_2)
                val titleText = findViewById<TextView>(R.id.mContactNameTv_2)
                updateSlotViews(addBtn, removeBtn, titleText, slot, icon, enabled, name)
            }
            3 -> {
                val addBtn = findViewById<ImageButton>(R.id.mAddBtn_3)
                val removeBtn = findViewById<ImageButton>(R.id.mRemoveBtn_3)
                val titleText = findViewById<TextView>(R.id.mContactNameTv_3)
                updateSlotViews(addBtn, removeBtn, titleText, slot, icon, enabled, name)
            }
            4 -> {
                val addBtn = findViewById<ImageButton>(R.id.mAddBtn_4)
                val removeBtn = findViewById<ImageButton>(R.id.mRemoveBtn_4)
                val titleText = findViewById<TextView>(R.id.mContactNameTv_4)
                updateSlotViews(addBtn, removeBtn, titleText, slot, icon, enabled, name)
            }
            else -> Unit
        }

    }

    /**
     * The chosen list position is saved as the setting type of selectedSlot.
     */
    private fun confirmSlotSelection(settingType: Int, dialog: AlertDialog) {
        setSlotState(selectedSlot, settingType)
        updateSlot(selectedSlot, null, true, null)
        dialog.dismiss()
    }

    /**
     * Saves the package to preferences before showing its icon, then closes the picker.
     */
    private fun confirmPackageSlot(slot: Int, packageName: String, icon: Drawable, dialog: AlertDialog) {
        saveSlotPackage(slot, packageName)
        updateSlot(slot, icon, true, null)
        dialog.dismiss()
    }

    /**
     * A null package name is also written; clearAppSlot relies on this to mark the slot empty.
     */
    private fun saveSlotPackage(slot: Int, packageName: String?) {
        AppSettings.setString(mContext, AppSettings.applicationPrefix + Integer.toString(slot), packageName)
    }

    /**
     * Both clear helpers write the empty state first and then show the plus icon. The caller sends
     * the broadcast afterwards.
     */
    private fun clearAppSlot() {
        saveSlotPackage(selectedSlot, null)
        updateSlot(selectedSlot, null, false, null)
    }

    /**
     * invalidId is the value that refreshSettingSlots reads as an empty slot.
     */
    private fun clearSettingSlot() {
        setSlotState(selectedSlot, AppSettings.invalidId)
        updateSlot(selectedSlot, null, false, null)
    }

    /**
     * Writes a contact with null name, number and photo for the slot. refreshQuickItems shows such
     * a row as empty.
     */
    private fun clearContactSlot() {
        dataStore?.updateContact(AppSettings.createContact(selectedSlot, null, null, null))
        updateSlot(selectedSlot, null, false, null)
    }

    /**
     * The key is settingsPrefix plus the slot number, matching the keys that refreshSettingSlots
     * and updateSlotViews read.
     */
    private fun setSlotState(slot: Int, state: Int) {
        val key = AppSettings.settingsPrefix + Integer.toString(slot)
        AppSettings.setInt(mContext, key, state)
    }

    private fun showToast() {
        Toast.makeText(mContext, getText(R.string.cant_use_alpha_message), Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps only apps that have a launch intent, in their original order. An app whose lookup
     * throws is logged and left out.
     */
    fun filterLaunchable(list: List<ApplicationInfo>): List<ApplicationInfo> {
        val appList = ArrayList<ApplicationInfo>()
        for (app in list) {
            try {
                if (mContext.packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    appList.add(app)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return appList
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread. The picker dialog opens only after the progress dialog has been dismissed.
     */
    inner class LoadAppsTask : AsyncTask<Void, Void, Void>() {
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading))
            super.onPreExecute()
        }

        /**
         * Fills the shared mAppList cache with launchable apps sorted by their display names.
         */
        override fun doInBackground(vararg p0: Void): Void? {
            val installedApps = mContext.packageManager!!.getInstalledApplications(PackageManager.GET_META_DATA)
            mAppList = filterLaunchable(installedApps)
            Collections.sort(mAppList!!, ApplicationInfo.DisplayNameComparator(mContext.packageManager))
            return null
        }

        /**
         * The progress dialog was created in onPreExecute, so the !! relies on that ordering.
         */
        override fun onPostExecute(aVoid: Void?) {
            progressDialog!!.dismiss()
            showAppDialog()
            super.onPostExecute(aVoid)
        }
    }

}
