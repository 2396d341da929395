/*
 * Maps Blacklist entities to the BLACKLIST table for greenDAO's AbstractDao, keyed by the text
 * column PHONE rather than by a row id. createTable and dropTable build the schema statements.
 * bindValues writes an entity into a statement by 1-based parameter index, and readEntity rebuilds
 * one from a cursor by 0-based column offset, so both must follow the column order PHONE, NAME,
 * TYPE that Properties records as ordinals 0 to 2.
 */
package com.dratavia.poststation.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.poststation.greendao.entity.Blacklist;

import app.db.session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BlacklistDao extends AbstractDao<Blacklist, String> {
    public static final String TABLENAME = "BLACKLIST";

    public BlacklistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "BLACKLIST" (...), so
     * running it against an existing schema does nothing instead of raising an SQL error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint;
        if (ifNotExists) {
            constraint = "IF NOT EXISTS ";
        } else {
            constraint = "";
        }
        db.execSQL("CREATE TABLE " + constraint + "\"BLACKLIST\" (" + "\"PHONE\" TEXT PRIMARY KEY NOT NULL ," + "\"NAME\" TEXT," + "\"TYPE\" INTEGER);");
    }

    /**
     * The DROP TABLE prefix goes in first and the optional IF EXISTS after it, giving either DROP
     * TABLE IF EXISTS "BLACKLIST" or DROP TABLE "BLACKLIST".
     */
    public static void dropTable(Database db, boolean ifExists) {
        String str = "DROP TABLE ";
        StringBuilder builder = new StringBuilder().append(str);
        if (ifExists) {
            str = "IF EXISTS ";
        } else {
            str = "";
        }
        builder = builder.append(str);
        db.execSQL(builder.append("\"BLACKLIST\"").toString());
    }

    @Override
    public final void bindValues(SQLiteStatement statement, Blacklist entity) {
        // Clearing first makes a null field bind as SQL NULL rather than keeping a value bound by
        // an earlier execution. For example, phone "p", name null and type 3 bind parameters 1 and
        // 3 and leave 2 NULL.
        statement.clearBindings();
        Object value = entity.getPhone();
        if (value != null) {
            statement.bindString(1, (String) value);
        }
        value = entity.getName();
        if (value != null) {
            statement.bindString(2, (String) value);
        }
        value = entity.getType();
        if (value != null) {
            statement.bindLong(3, ((Integer) value).intValue());
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload, through greenDAO's Database wrapper; the two
     * overloads must stay in step.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, Blacklist entity) {
        statement.clearBindings();
        Object value = entity.getPhone();
        if (value != null) {
            statement.bindString(1, (String) value);
        }
        value = entity.getName();
        if (value != null) {
            statement.bindString(2, (String) value);
        }
        value = entity.getType();
        if (value != null) {
            statement.bindLong(3, ((Integer) value).intValue());
        }
    }

    @Override
    public String getKey(Blacklist entity) {
        if (entity != null) {
            return entity.getPhone();
        } else {
            return null;
        }
    }

    @Override
    public Blacklist readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 3 PHONE is column 3, NAME
        // 4 and TYPE 5. The null checks keep SQL NULL as Java null.
        String phone;
        int i = offset + 0;
        if (cursor.isNull(i)) {
            phone = null;
        } else {
            phone = cursor.getString(i);
        }

        String name;
        i = offset + 1;
        if (cursor.isNull(i)) {
            name = null;
        } else {
            name = cursor.getString(i);
        }


        Integer type;
        i = offset + 2;
        if (cursor.isNull(i)) {
            type = null;
        } else {
            type = Integer.valueOf(cursor.getInt(i));
        }
        Blacklist entity = new Blacklist(phone, name, type);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Blacklist entity, int offset) {
        // Builds a fresh entity and copies its fields, so the passed instance is overwritten in
        // place, key included.
        Blacklist read = readEntity(cursor, offset);
        entity.setPhone(read.getPhone());
        entity.setName(read.getName());
        entity.setType(read.getType());
    }

    @Override
    public boolean hasKey(Blacklist entity) {
        return entity.getPhone() != null;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        String key = null;
        if (!cursor.isNull(offset + 0)) {
            key = cursor.getString(offset + 0);
        }
        return key;
    }

    /**
     * The rowId from the insert is ignored because the primary key is the PHONE text already held
     * by the entity.
     */
    @Override
    public final String updateKeyAfterInsert(Blacklist entity, long rowId) {
        return entity.getPhone();
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The first constructor argument is the ordinal that bindValues and readEntity rely on; Phone
     * is the only property flagged as primary key.
     */
    public static class Properties {
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Phone = new Property(0, String.class, "phone", true, "PHONE");
        public static final Property Type = new Property(2, Integer.class, "type", false, "TYPE");
    }
}
