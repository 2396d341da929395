/*
 * Maps Pack entities to the PACK table for greenDAO's AbstractDao, with the text column NO as
 * primary key in place of a row id. The column order is NO, KEY, PHONE, PREFIX, CODE, TYPE, fixed
 * by Properties ordinals 0 to 5. bindValues uses that order as 1-based parameter indexes and
 * readEntity as 0-based offsets, so adding or moving a column means changing createTable, both
 * bindValues overloads, readEntity and Properties together.
 */
package com.dratavia.poststation.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.poststation.greendao.entity.Pack;

import app.db.session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PackDao extends AbstractDao<Pack, String> {
    public static final String TABLENAME = "PACK";

    public PackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * KEY and PHONE are declared NOT NULL alongside the primary key NO, so SQLite rejects a row
     * missing either of them.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint;
        if (ifNotExists) {
            constraint = "IF NOT EXISTS ";
        } else {
            constraint = "";
        }
        db.execSQL("CREATE TABLE " + constraint + "\"PACK\" (" + "\"NO\" TEXT PRIMARY KEY NOT NULL ," + "\"KEY\" TEXT NOT NULL ," + "\"PHONE\" TEXT NOT NULL ," + "\"PREFIX\" TEXT," + "\"CODE\" TEXT," + "\"TYPE\" INTEGER);");
    }

    /**
     * Yields DROP TABLE IF EXISTS "PACK" or plain DROP TABLE "PACK"; without IF EXISTS, a missing
     * table raises an SQL error.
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
        db.execSQL(builder.append("\"PACK\"").toString());
    }

    @Override
    public final void bindValues(SQLiteStatement statement, Pack entity) {
        // Clearing first means a null no, prefix, code or type binds as SQL NULL rather than a
        // value left from an earlier execution of the same statement.
        statement.clearBindings();
        Object value = entity.getNo();
        if (value != null) {
            statement.bindString(1, (String) value);
        }
        // KEY and PHONE are bound without a null check, matching their NOT NULL columns, so both
        // must be set before insert or update. Android's bindString rejects a null argument.
        statement.bindString(2, entity.getKey());
        statement.bindString(3, entity.getPhone());
        value = entity.getPrefix();
        if (value != null) {
            statement.bindString(4, (String) value);
        }
        value = entity.getCode();
        if (value != null) {
            statement.bindString(5, (String) value);
        }
        value = entity.getType();
        if (value != null) {
            statement.bindLong(6, ((Integer) value).intValue());
        }
    }

    /**
     * Same unchecked bindings as the SQLiteStatement overload; the two overloads must bind
     * identically.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, Pack entity) {
        statement.clearBindings();
        Object value = entity.getNo();
        if (value != null) {
            statement.bindString(1, (String) value);
        }
        statement.bindString(2, entity.getKey());
        statement.bindString(3, entity.getPhone());
        value = entity.getPrefix();
        if (value != null) {
            statement.bindString(4, (String) value);
        }
        value = entity.getCode();
        if (value != null) {
            statement.bindString(5, (String) value);
        }
        value = entity.getType();
        if (value != null) {
            statement.bindLong(6, ((Integer) value).intValue());
        }
    }

    @Override
    public String getKey(Pack entity) {
        if (entity != null) {
            return entity.getNo();
        } else {
            return null;
        }
    }

    @Override
    public Pack readEntity(Cursor cursor, int offset) {
        String no;
        int i = offset + 0;
        if (cursor.isNull(i)) {
            no = null;
        } else {
            no = cursor.getString(i);
        }

        // KEY and PHONE are read without an isNull check because the schema forbids NULL in them;
        // with offset 0 they come from columns 1 and 2.
        String key = cursor.getString(offset + 1);
        String phone = cursor.getString(offset + 2);

        String prefix;
        i = offset + 3;
        if (cursor.isNull(i)) {
            prefix = null;
        } else {
            prefix = cursor.getString(i);
        }

        String code;
        i = offset + 4;
        if (cursor.isNull(i)) {
            code = null;
        } else {
            code = cursor.getString(i);
        }

        // TYPE is boxed so that a NULL column survives as null instead of being turned into a
        // number.
        Integer type;
        i = offset + 5;
        if (cursor.isNull(i)) {
            type = null;
        } else {
            type = Integer.valueOf(cursor.getInt(i));
        }
        Pack entity = new Pack(no, key, phone, prefix, code, type);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Pack entity, int offset) {
        // Reads into a temporary Pack and copies all six fields, so the caller's instance is fully
        // overwritten, key included.
        Pack read = readEntity(cursor, offset);
        entity.setNo(read.getNo());
        entity.setKey(read.getKey());
        entity.setPhone(read.getPhone());
        entity.setPrefix(read.getPrefix());
        entity.setCode(read.getCode());
        entity.setType(read.getType());
    }

    @Override
    public boolean hasKey(Pack entity) {
        return entity.getNo() != null;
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
     * rowId is not used, because the key is the NO string that the entity already carries.
     */
    @Override
    public final String updateKeyAfterInsert(Pack entity, long rowId) {
        return entity.getNo();
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Only No is flagged as primary key; the first constructor argument is the ordinal matching
     * the column position.
     */
    public static class Properties {
        public static final Property Code = new Property(4, String.class, "code", false, "CODE");
        public static final Property Key = new Property(1, String.class, "key", false, "KEY");
        public static final Property No = new Property(0, String.class, "no", true, "NO");
        public static final Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public static final Property Prefix = new Property(3, String.class, "prefix", false, "PREFIX");
        public static final Property Type = new Property(5, Integer.class, "type", false, "TYPE");
    }
}
