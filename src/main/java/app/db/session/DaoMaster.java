/*
 * Registers the Blacklist and Pack DAOs for schema version 1 and creates or drops both tables
 * together. It hands out DaoSession objects that share its database and DAO configuration map. The
 * nested open helper creates the tables only when a new database file is made; subclasses decide
 * what happens on upgrade.
 */
package app.db.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dratavia.poststation.greendao.gen.BlacklistDao;
import com.dratavia.poststation.greendao.gen.PackDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public DaoMaster(Database db) {
        super(db, 1);
        registerDaoClass(BlacklistDao.class);
        registerDaoClass(PackDao.class);
    }

    /**
     * ifExists is passed straight to each DAO. onCreate passes false, while DbOpenHelper's upgrade
     * passes true for both the drop and the create.
     */
    public static void createAllTables(Database db, boolean ifExists) {
        BlacklistDao.createTable(db, ifExists);
        PackDao.createTable(db, ifExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        BlacklistDao.dropTable(db, ifExists);
        PackDao.dropTable(db, ifExists);
    }

    /**
     * The no-argument form gives the session a session-scoped identity cache.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public abstract static class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Called only for a fresh database, so false is used without guarding against tables
            // that already exist.
            createAllTables(db, false);
        }
    }
}
