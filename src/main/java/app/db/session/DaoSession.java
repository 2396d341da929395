/*
 * Gives one session its own Blacklist and Pack DAOs, built from configurations cloned out of the
 * master's map. It then registers each DAO under its entity class so that the session's generic
 * entity calls can find the right DAO.
 */
package app.db.session;

import com.dratavia.poststation.greendao.entity.Blacklist;
import com.dratavia.poststation.greendao.entity.Pack;
import com.dratavia.poststation.greendao.gen.BlacklistDao;
import com.dratavia.poststation.greendao.gen.PackDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    public final BlacklistDao blacklistDao;
    public final PackDao packDao;
    public final DaoConfig blacklistDaoConfig;
    public final DaoConfig packDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(db);
        // The map must contain both DAO classes, as DaoMaster's constructor registers them.
        // Cloning before initIdentityScope keeps the scope on this session's copy, so the master's
        // shared entries stay unchanged for the next session.
        this.blacklistDaoConfig = map.get(BlacklistDao.class).clone();
        this.blacklistDaoConfig.initIdentityScope(type);
        this.packDaoConfig = map.get(PackDao.class).clone();
        this.packDaoConfig.initIdentityScope(type);
        this.blacklistDao = new BlacklistDao(blacklistDaoConfig, this);
        this.packDao = new PackDao(packDaoConfig, this);

        registerDao(Blacklist.class, blacklistDao);
        registerDao(Pack.class, packDao);
    }

    public BlacklistDao getBlacklistDao() {
        return blacklistDao;
    }


    public PackDao getPackDao() {
        return packDao;
    }
}
