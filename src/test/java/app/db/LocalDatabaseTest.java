/*
 * Robolectric tests of the greenDAO session that FEApp exposes. One test checks insert, load by
 * key, update, delete and a null type on packs. The other checks that StationHelper.syncBlacklist
 * replaces the cached blacklist rows only when it receives a new version number.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.greendao.entity.Pack;
import com.dratavia.poststation.greendao.gen.BlacklistDao;
import com.dratavia.poststation.greendao.gen.PackDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.util.StationHelper;

/**
 * The local database as FEApp opens it: the inbound pack queue and the blacklist cache.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void packsAreStoredFoundUpdatedAndDeleted() {
        PackDao dao = FEApp.getDaoSession().getPackDao();
        dao.insert(new Pack("SF100", "sf", "13800000001", "A1", "001", 1));
        dao.insert(new Pack("YT200", "yt", "13800000002", "A1", "002", null));

        Pack pack = dao.load("SF100");
        assertEquals("13800000001", pack.getPhone());
        assertNull(dao.load("YT200").getType());

        pack.setPhone("13900000009");
        dao.update(pack);
        // Clears the DAO's identity cache, so the next load reads the stored row instead of
        // returning the same in-memory object.
        dao.detachAll();
        assertEquals("13900000009", dao.load("SF100").getPhone());

        dao.deleteByKey("SF100");
        assertNull(dao.load("SF100"));
        // Of the two packs inserted, only YT200 is left.
        assertEquals(1, dao.loadAll().size());
    }

    @Test
    public void blacklistSyncReplacesEntriesOnlyWhenTheVersionChanges() {
        BlacklistDao dao = FEApp.getDaoSession().getBlacklistDao();
        StationHelper.syncBlacklist(5L, Arrays.asList(new Blacklist("13800000001", "张三", 1), new Blacklist("13800000002", "李四", 0)));
        assertEquals("张三", dao.load("13800000001").getName());
        assertEquals(Integer.valueOf(0), dao.load("13800000002").getType());

        // The same version leaves the cache as it is; a new one replaces every entry.
        StationHelper.syncBlacklist(5L, Arrays.asList(new Blacklist("13800000003", "王五", 2)));
        // Still the two rows from version 5; the third entry was not stored.
        assertEquals(2, dao.loadAll().size());
        StationHelper.syncBlacklist(6L, Arrays.asList(new Blacklist("13800000003", "王五", 2)));
        assertEquals(1, dao.loadAll().size());
        // Version 6 dropped the earlier rows instead of merging with them.
        assertTrue(dao.load("13800000001") == null && dao.load("13800000003") != null);
    }
}
