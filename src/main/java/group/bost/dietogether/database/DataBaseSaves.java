/*
 * Stores app settings as name/value text pairs in one SQLite table, through SQLiteOpenHelper.
 * Writes look the name up first, then update it or insert it, so setKey adds a row only when the
 * name is absent. Reads return the value of the first matching row, or null. The KEY_ constants
 * are the names other code passes in. Each write closes the database, and the next call reopens
 * it.
 */
package group.bost.dietogether.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseSaves extends SQLiteOpenHelper implements DataBaseSaveInterface{

    private static final String TABLE_NAME = "dbsettings";
    private static final String ID = "_id";
    private static final String NAME = "keynamedb";
    private static final String VALUE = "keyvaluedb";
    /**
     * Changing this number makes onUpgrade drop the table, losing every saved setting.
     */
    private static final int TABLE_VERSION = 2;


    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_LOGIN = "KEY_LOGIN";
    public static final String KEY_IP = "KEY_IP";
    public static final String KEY_SHOW_BG = "KEY_SHOW_BG";
    public static final String KEY_COUNTRY_LINK = "KEY_COUNTRY_LINK";
    public static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";
    public static final String KEY_BATTERY_PERCENT = "KEY_BATTERY_PERCENT";

    public DataBaseSaves(final Context context) {
        // The table name doubles as the database file name.
        super(context, TABLE_NAME, null, TABLE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _id is an integer primary key, so SQLite assigns it on insert. The name column is not
        // unique, so one row per name rests on setKey's lookup.
        db.execSQL("create table " + TABLE_NAME + "("
                + ID + " integer primary key, "
                + NAME + " text, "
                + VALUE + " text)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Если осталась старая версия
        db.execSQL("drop table if exists " + TABLE_NAME);
        // Recreates an empty table after the drop; nothing is carried over from the old version.
        onCreate(db);

    }

    public void setKey(String key, String value){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(VALUE, value);
            @SuppressLint("Recycle")
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + "=?", new String[]{String.valueOf(key)});
            if(cursor.moveToFirst()) { // Такое имя есть, ОБНОВИМ ЕГО!(значение)
                db.update(TABLE_NAME, cv, NAME + "=?", new String[]{String.valueOf(key)});
            }else { // Такого имени нет, добавим его!
                cv.put(NAME, key);
                db.insert(TABLE_NAME, null, cv);
            }
            cursor.close();
            // Closing here means the next call reopens the database through getWritableDatabase.
            db.close();
        }catch (IllegalStateException e){
            // Only IllegalStateException is caught here; other SQLite errors reach the caller.
            e.printStackTrace();
        }
    }

    public void setKey(String key, int value){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Stored as decimal text, so 42 becomes "42" and getKey returns it as a string that
            // callers must parse.
            cv.put(VALUE, String.valueOf(value));
            @SuppressLint("Recycle")
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + "=?", new String[]{String.valueOf(key)});
            if(cursor.moveToFirst()) { // Такое имя есть, ОБНОВИМ ЕГО!(значение)
                db.update(TABLE_NAME, cv, NAME + "=?", new String[]{String.valueOf(key)});
            }else { // Такого имени нет, добавим его!
                cv.put(NAME, key);
                db.insert(TABLE_NAME, null, cv);
            }
            cursor.close();
            db.close();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public String getKey(String key){
        String value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();


            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + "=?" + ";", new String[]{String.valueOf(key)});
            if(cursor.moveToFirst()) { // Такое имя есть, ВОЗВРАТИМ ЗНАЧЕНИЕ!
                // Returns the value column of the first matching row; a name that was never set
                // gives null.
                value = cursor.getString(cursor.getColumnIndex(VALUE));
                cursor.close();
            }else {
                cursor.close();
            }

        } catch (SQLiteDatabaseLockedException e) {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
        }catch (Exception e){
            // Any other failure is printed and the method returns null, the same as for a missing
            // key.
            e.printStackTrace();
        }
        return value;
    }

    public void deleteKey(String key){
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this name, so a later getKey returns null.
        db.execSQL("delete from " + TABLE_NAME + " where " + NAME + "=?" + ";", new Object[]{String.valueOf(key)});
    }
}
