/*
 * Stores Contact rows in a single SQLite table. getAllContacts opens its own readable database,
 * while addContact, updateContact and insertDefaultContacts write through the database field. That
 * field is set by openDatabase, so openDatabase must run first, and closeDatabase runs when done.
 * Without a successful open, the writes silently do nothing.
 */
package float_.bar.abaamran.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class ContactDbHelper extends SQLiteOpenHelper {

    private final String tag = "DbHelper";

    private final String tableName = "table_contact";

    private final String keyColumn = "col_contact_key";

    private final String nameColumn = "col_contact_name";

    private final String numberColumn = "col_contact_number";

    private final String photoColumn = "col_contact_photo";

    private SQLiteDatabase database;

    public ContactDbHelper(Context context,String databaseName,SQLiteDatabase.CursorFactory factory,int databaseVersion){
        super(context,databaseName,factory,databaseVersion);
    }

    /**
     * Columns are read by position 0 to 3, which relies on SELECT * returning them in CREATE TABLE
     * order: key, name, number, photo. Reordering the schema would swap these fields. The method
     * returns null only if the cursor is null, and an empty list if the table has no rows.
     */
    public final ArrayList<Contact> getAllContacts(){
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        String query = "SELECT * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query,null);
        ArrayList<Contact> response = null;
        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    Contact contact = new Contact();
                    contact.setId(cursor.getInt(0));
                    contact.setName(cursor.getString(1));
                    contact.setNumber(cursor.getString(2));
                    contact.setPhoto(cursor.getBlob(3));
                    contactList.add(contact);
                }while(cursor.moveToNext());
            }
            cursor.close();
            response = contactList;
        }
        return response;
    }


    /**
     * SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, so inserting a
     * key that already exists leaves the old row unchanged.
     */
    public void addContact(Contact contact){
        ContentValues values = new ContentValues();
        values.put(keyColumn,contact.getId());
        values.put(nameColumn,contact.getName());
        values.put(numberColumn,contact.getNumber());
        values.put(photoColumn,contact.getPhoto());
        SQLiteDatabase db = this.database;
        if(db != null){
            db.insert(tableName,null,values);
        }
    }

    /**
     * Seeds keys 0 to 4 when the load limit is 5, all with null name, number and photo. Running it
     * twice keeps the first rows, because duplicate primary keys fail to insert.
     */
    public void insertDefaultContacts(){
        int limit = AppSettings.instance.getLoadLimit();
        for(int i=0; i< limit; i++){
            Contact contact = AppSettings.instance.createContact(i,null,null,null);
            addContact(contact);
        }
    }

    /**
     * Matches the row by key only, and the key itself is not changed. If no row has that id,
     * nothing is updated and nothing is inserted.
     */
    public void updateContact(Contact contact){
        ContentValues values = new ContentValues();
        values.put(nameColumn,contact.getName());
        values.put(numberColumn,contact.getNumber());
        values.put(photoColumn,contact.getPhoto());
        SQLiteDatabase db = this.database;
        if(db != null){
            db.update(tableName,values,keyColumn + " = ?",new String[] { String.valueOf(contact.getId()) });
        }
    }

    /**
     * On failure the exception is printed and database keeps its previous value, which is null on
     * the first call.
     */
    public void openDatabase(){
        try {
            this.database = this.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes only a database that is still open; the field itself is left set.
     */
    public void closeDatabase(){
        if(this.database != null){
            SQLiteDatabase db = this.database;
            if(db.isOpen()){
                try {
                    db.close();
                }catch (SQLiteException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String query = "CREATE TABLE " + tableName + "("
                + keyColumn + " INTEGER PRIMARY KEY," + nameColumn + " TEXT,"
                + numberColumn + " TEXT," + photoColumn + " BLOB" + ")";
        if(sqLiteDatabase != null){
            sqLiteDatabase.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(db != null){
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        this.onCreate(db);
    }

}
