/*
 * Robolectric tests of three data rules: the contact database helper, the bitmap encoding round
 * trip and the length of the settings list. The contact test uses two helpers. One is never opened
 * and one is opened, and the test checks seeding, in-place updates, and that every cursor the
 * opened helper's factory made is closed in the end. The settings test fakes an older SDK level
 * and then restores it.
 */
package float_.bar.abaamran

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import float_.bar.abaamran.data.ContactDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DataRulesTest {

    @Test
    fun contactRowsAreSeededOnceAndUpdatedInPlaceOnlyOnAnOpenDatabase() {
        // openDatabase is never called on this helper. Seeding through it must leave no rows that
        // it can read.
        val closed = ContactDbHelper(app, settings.databaseName, null, settings.databaseVersion)
        closed.insertDefaultContacts()
        assertEquals(0, closed.allContacts.size)

        val cursors = mutableListOf<Cursor>()
        // The factory builds plain SQLiteCursors and records each one, so the last assertion can
        // check that every query's cursor was closed.
        val helper = ContactDbHelper(app, settings.databaseName, { _, driver, table, query -> SQLiteCursor(driver, table, query).also { cursors.add(it) } }, settings.databaseVersion)
        helper.openDatabase()
        helper.insertDefaultContacts()
        // Seeding a second time must still leave exactly five rows, ids 0 to 4, so the second call
        // adds nothing.
        helper.insertDefaultContacts()
        helper.updateContact(settings.createContact(3, "ada", "5550100", byteArrayOf(1, 2)))
        // This update goes through the unopened helper, and the test expects it to change nothing:
        // row 4 keeps its null name.
        closed.updateContact(settings.createContact(4, "bob", "5550101", null))

        val rows = helper.allContacts
        assertEquals(listOf(0, 1, 2, 3, 4), rows.map { it.id })
        assertEquals(listOf("ada", "5550100"), listOf(rows[3].name, rows[3].number))
        assertEquals(listOf<Byte>(1, 2), rows[3].photo.toList())
        assertNull(rows[4].name)
        assertTrue(cursors.isNotEmpty() && cursors.all { it.isClosed })
    }

    @Test
    fun bitmapsSurviveEncodingAndBytesThatAreNoImageDecodeToNull() {
        val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        bitmap.setPixel(2, 1, Color.RED)
        // Round trip through encodeBitmap and decodeBitmap. The 3x2 size, the blue fill and the
        // red pixel at (2, 1) must all come back.
        val decoded = settings.decodeBitmap(settings.encodeBitmap(bitmap))
        assertEquals(listOf(3, 2, Color.BLUE, Color.RED), listOf(decoded.width, decoded.height, decoded.getPixel(0, 0), decoded.getPixel(2, 1)))
        // Three bytes that form no image decode to null instead of throwing.
        assertNull(settings.decodeBitmap(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun settingsListDropsTheTorchRowBelowApi23() {
        assertEquals(settings.settingCount, SettingListAdapter(app).count)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is faked as LOLLIPOP_MR1, below API 23. The expected count equals the position
        // torchSetting, so the list must end just before the torch row. The finally block restores
        // the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            assertEquals(settings.torchSetting, SettingListAdapter(app).count)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
