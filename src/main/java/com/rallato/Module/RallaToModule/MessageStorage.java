/*
 * Stores and reads app data in one SQLite file for the JavaScript side, through React Native
 * bridge methods that each answer by invoking their callback once. The constructor opens the file
 * and creates six fixed tables. Most read methods run SQL supplied by the caller and turn each row
 * into a map, taking values either by column name or by column position. The fault methods work on
 * a table whose name is "faultstorage" followed by the user id saved in the "useridsave"
 * preferences. When no user id is saved, that name ends in "defaultid".
 */
package com.rallato.Module.RallaToModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class MessageStorage extends ReactContextBaseJavaModule {
    private Context context;
    /**
     * One connection is opened in the constructor and shared by every method; no method here
     * closes it.
     */
    private SQLiteDatabase database;

    public MessageStorage(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        this.database =SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() +"/rallato.db", null);
        // Each "if not exists" keeps the rows of an existing file when the module is built again;
        // an existing table also keeps its old columns if this schema changes.
        database.execSQL("create table if not exists newmessagestorage (ID integer primary key autoincrement,title text,content text,date datetime,fro text,deviceId text,userid text)");
        database.execSQL("create table if not exists weatherstorage (ID integer primary key autoincrement,deviceID text,content text,date text)");
        database.execSQL("create table if not exists waterstorage (ID integer primary key autoincrement,deviceID text,content text,date text)");
        database.execSQL("create table if not exists keyvalue (ID integer primary key autoincrement,key text,value text)");
        database.execSQL("create table if not exists wifiinfo (ID integer primary key autoincrement,userid text, essid text,mac text,password text)");
        database.execSQL("create table if not exists secretkeystorage (ID integer primary key autoincrement, AccountNum text, secretKey text)");
    }

    /**
     * Runs whatever statement JavaScript sends and returns nothing; execSQL throws SQLException on
     * bad SQL instead of reporting back.
     */
    @ReactMethod
    public void excute(String s) {
        database.execSQL(s);
    }

    /**
     * The query must return every column read below, which matches the newmessagestorage layout.
     * Rows come back in the order the query gives them.
     */
    @ReactMethod
    public void get(String s, Callback callback) {
        WritableArray writableArray = Arguments.createArray();
        Cursor cursor = database.rawQuery(s, null);
        // The count check is needed because isLast is false on an empty cursor, so the loop would
        // move past the end and read an invalid row.
        if (cursor.getCount() != 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String from = cursor.getString(cursor.getColumnIndex("fro"));
                String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("ID",ID);
                writableMap.putString("title",title);
                writableMap.putString("content",content);
                writableMap.putString("date",date);
                // JavaScript reads this column under "from", not under its stored name "fro".
                writableMap.putString("from",from);
                writableMap.putString("deviceId",deviceId);
                writableMap.putString("userid",userid);
                writableArray.pushMap(writableMap);
            }
        }
        cursor.close();
        callback.invoke(writableArray);
    }

    @ReactMethod
    public void selectAllFault(Callback callback){
        WritableArray writableArray = Arguments.createArray();
        // The table name depends on the saved user id, so changing that preference switches every
        // fault method to another table.
        SharedPreferences sharedPreferences =context.getSharedPreferences("useridsave", context.MODE_PRIVATE);
        String userid = sharedPreferences.getString("userid","defaultid");
        Cursor cursor = database.rawQuery("select * from faultstorage"+userid +" order by guid desc", null);
        if (cursor.getCount() != 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                // Values are read by position, so the table must keep this column order: guid,
                // user, device, code, detail, time. The code column is handed to JavaScript as
                // "faultType".
                int guid = cursor.getInt(0);
                String userID= cursor.getString(1);
                String deviceID= cursor.getString(2);
                String faultCode= cursor.getString(3);
                String faultDetail= cursor.getString(4);
                String timeNow= cursor.getString(5);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("guid",guid);
                writableMap.putString("userID",userID);
                writableMap.putString("deviceID",deviceID);
                writableMap.putString("faultType",faultCode);
                writableMap.putString("faultDetail",faultDetail);
                writableMap.putString("timeNow",timeNow);
                writableArray.pushMap(writableMap);
            }
        }
        cursor.close();
        callback.invoke(writableArray);
    }

    /**
     * Acts as an upsert keyed on userid plus mac: any matching rows are deleted first, and then
     * one new row is added only when isInsert is true. Passing false just removes the entry.
     */
    @ReactMethod
    public void insertWifiInfo(String userid,String essid,String mac,String pwd,boolean isInsert){
        String sSQL = "select * from wifiinfo where userid = ? and mac = ?";
        // String.valueOf turns a null argument into the text "null", so a null id or mac is
        // matched and stored as that word.
        Cursor cursor = database.rawQuery(sSQL, new String[]{String.valueOf(userid), String.valueOf(mac)});
        if(cursor.getCount() != 0){
            String dSql = "delete from wifiinfo where userid = ? and mac = ?";
            database.execSQL(dSql, new Object[]{String.valueOf(userid), String.valueOf(mac)});
        }
        cursor.close();
        if (isInsert) {
            // The null first value lets the autoincrement ID be assigned. The four values must
            // follow the table's column order.
            String Sql = "insert into wifiinfo VALUES (null,?,?,?,?)";
            database.execSQL(Sql, new Object[]{String.valueOf(userid), String.valueOf(essid), String.valueOf(mac), String.valueOf(pwd)});
        }
    }
    /**
     * Every row is written into the same map, so when several rows match, the last one wins. When
     * no row matches, the callback gets an empty map.
     */
    @ReactMethod
    public void getWifiInfo(String userid,String mac,Callback callback){
        String s = "select * from wifiinfo where userid = ? and mac = ?";
        WritableMap writableMap = Arguments.createMap();
        Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(userid), String.valueOf(mac)});
        if (cursor.getCount() != 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));
                String userID = cursor.getString(cursor.getColumnIndex("userid"));
                String ESSID = cursor.getString(cursor.getColumnIndex("essid"));
                String MAC = cursor.getString(cursor.getColumnIndex("mac"));
                String pwd = cursor.getString(cursor.getColumnIndex("password"));
                writableMap.putInt("ID",ID);
                writableMap.putString("userID",userID);
                writableMap.putString("ESSID",ESSID);
                writableMap.putString("MAC",MAC);
                writableMap.putString("PASSWORD",pwd);
            }
        }
        cursor.close();
        callback.invoke(writableMap);
    }
    /**
     * The caller's query must return ID, AccountNum and secretKey. The ID is handed back under the
     * lowercase key "id".
     */
    @ReactMethod
    public void getSecretKey(String sql, Callback callback) {
        WritableArray writableArray = Arguments.createArray();
        Cursor cursor = database.rawQuery(sql, null);
        if(cursor.getCount() != 0) {
            while(!cursor.isLast()) {
                cursor.moveToNext();
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String accountNum = cursor.getString(cursor.getColumnIndex("AccountNum"));
                String key = cursor.getString(cursor.getColumnIndex("secretKey"));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("id", id);
                writableMap.putString("accountNum", accountNum);
                writableMap.putString("secretKey", key);
                writableArray.pushMap(writableMap);
            }
        }
        cursor.close();
        callback.invoke(writableArray);
    }
    /**
     * The table comes from the saved user id, while userID is only a stored column value, so the
     * two can differ. The null first value lets guid be assigned automatically.
     */
    @ReactMethod
    public void insertFaultWithFaultCode(String userID,String deviceID,String faultCode,String faultDetail,String timeNow){
        SharedPreferences sharedPreferences =context.getSharedPreferences("useridsave", context.MODE_PRIVATE);
        String userid = sharedPreferences.getString("userid","defaultid");
        String Sql = "insert into faultstorage"+userid+" values(null,?,?,?,?,?)";
        database.execSQL(Sql,new Object[]{userID,deviceID,faultCode,faultDetail,timeNow});
    }
    /**
     * Deletes only from the current user's fault table; if no row has this guid, nothing happens.
     */
    @ReactMethod
    public void deleteFaultWithGUID(int guid){
        SharedPreferences sharedPreferences =context.getSharedPreferences("useridsave", context.MODE_PRIVATE);
        String userid = sharedPreferences.getString("userid","defaultid");
        String Sql = "delete from faultstorage"+userid+" where guid = ?";
        database.execSQL(Sql,new Object[]{guid});
    }

    /**
     * Same positional mapping as selectAllFault, but the caller supplies the whole query,
     * including the table name and the ordering.
     */
    @ReactMethod
    public void getFault(String s, Callback callback) {
        WritableArray writableArray = Arguments.createArray();
        Cursor cursor = database.rawQuery(s, null);
        if (cursor.getCount() != 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                int ID = cursor.getInt(0);
                String userID = cursor.getString(1);
                String deviceID = cursor.getString(2);
                String faultCode = cursor.getString(3);
                String faultDetail = cursor.getString(4);
                String timeNow= cursor.getString(5);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("guid",ID);
                writableMap.putString("userID",userID);
                writableMap.putString("deviceID",deviceID);
                writableMap.putString("faultType",faultCode);
                writableMap.putString("faultDetail",faultDetail);
                writableMap.putString("timeNow",timeNow);
                writableArray.pushMap(writableMap);
            }
        }
        cursor.close();
        callback.invoke(writableArray);
    }

    /**
     * Behaves the same as excute: it runs any statement and returns no result.
     */
    @ReactMethod
    public void faultExcute(String s) {
        database.execSQL(s);
    }

    /**
     * The query must return ID, deviceID, content and date, which is the column set that
     * weatherstorage and waterstorage share.
     */
    @ReactMethod
    public void getStatic(String s, Callback callback) {
        WritableArray writableArray = Arguments.createArray();
        Cursor cursor = database.rawQuery(s, null);
        if (cursor.getCount() != 0) {
            while (!cursor.isLast()) {
                cursor.moveToNext();
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));
                String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("ID",ID);
                writableMap.putString("deviceID",deviceID);
                writableMap.putString("content",content);
                writableMap.putString("date",date);
                writableArray.pushMap(writableMap);
            }
        }
        cursor.close();
        callback.invoke(writableArray);
    }
    /**
     * Looks only at the first row of the result and hands one string to the callback.
     */
    @ReactMethod
    public void getValueByKey(String s, Callback callback) {
        String value;
        Cursor cursor = database.rawQuery(s, null);
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            // Column 2 is value in the keyvalue layout (ID, key, value), so the query must select
            // all columns in that order.
            value = cursor.getString(2);
            cursor.close();
            callback.invoke(value);
        }
        else {
            cursor.close();
            // When no row matches, the text "false" comes back, so a stored value of "false" looks
            // the same to the caller.
            callback.invoke("false");
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "MessageStorage";
    }
}
