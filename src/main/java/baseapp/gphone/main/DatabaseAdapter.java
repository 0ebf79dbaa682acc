/*
 * Stores one set of saved login details in a local SQLite table. The constructor only builds the
 * helper. open must run before deleteAll, getAll or update, because they use the db field it sets,
 * and close releases it. update wipes the table and then inserts a single row, so after each
 * update the table holds at most one record.
 */
package baseapp.gphone.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdapter {
	public static final String KEY_ROWID = "id";
	public static final String KEY_LOGIN = "login";
	public static final String KEY_PW = "pw";
	public static final String KEY_AVAID = "avatar_id";
	public static final String KEY_DISPNAME = "disp_name";
		
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "cloudroid_db";
	private static final String DATABASE_TABLE = "cloudroid_game";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, erasing stored rows.
	 */
	private static final int DATABASE_VERSION = 3;
		
	private static final String DATABASE_CREATE =
		"create table "+DATABASE_TABLE+" (id integer primary key autoincrement, "
		+"login text not null, "
		+"pw text not null, "
		+"avatar_id text not null, "
		+"disp_name text not null);";
	
	private final Context context;
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	public DatabaseAdapter(Context ctx){
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * SQLiteOpenHelper subclass that creates the table on first open and rebuilds it when the
	 * version goes up.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
				
		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);

		}
	}
	
	//open DB
	public DatabaseAdapter open() throws SQLException{
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	//close DB
	public void close(){
		DBHelper.close();
	}
	
	//insert record
	private long insert(String login, String pw, String avatarId, String disp_name){
	 	ContentValues initialValues = new ContentValues();
	 	
	 	initialValues.put(KEY_LOGIN, login);
	 	initialValues.put(KEY_PW, pw);
	 	initialValues.put(KEY_AVAID,avatarId);
	 	initialValues.put(KEY_DISPNAME, disp_name);
	 	// Returns the new row id, or -1 if SQLite rejected the insert.
	 	return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	//delete all records
	public boolean deleteAll() {
		// A null where clause deletes every row; true only if at least one row was removed.
		return db.delete(DATABASE_TABLE, null, null)>0;
	}
	
	//retrieve records
	public Cursor getAll(){
		// The caller owns the returned Cursor and must close it.
		return db.query(DATABASE_TABLE, new String[]{
			KEY_ROWID, 
           	KEY_LOGIN,
           	KEY_PW,
           	KEY_AVAID,
           	KEY_DISPNAME}, null, null, null, null, null);	
	}
	
	//update table
	public void update(String login, String pw, String avaId, String disp_name){
		deleteAll();
		insert(login, pw, avaId, disp_name);
	}
}
