/*
 * Opens the app's database file through the generated open helper. On any schema version change it
 * throws away all stored data by dropping and recreating every table.
 */
package app.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import app.db.session.DaoMaster;

/**
 * 管理数据库的打开和创建
 */
public class DbOpenHelper extends DaoMaster.DatabaseOpenHelper {
    public DbOpenHelper(Context context) {
        super(context, "greentownpoststation.db", null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        if (oldVersion != newVersion) {
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
        }
    }
}
