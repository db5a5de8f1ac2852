/*
 * Exercises DBController's single stored login. The user row and the chosen family-member row are
 * saved, read back field by field, replaced by later saves and removed by clearLogin. Before each
 * test, GlobalSettings is initialised with the Robolectric application ahead of any use of the
 * singleton.
 */
package com.peldalin.selfplatform.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    @Before
    public void setUp() {
        GlobalSettings.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a full user row with fixed values in which only the phone varies, so a replacement
     * can be told apart by its phone number.
     */
    private static T_UserInfo user(String phone) {
        return new T_UserInfo(7L, "U0001", "张三", "三", "e10adc3949ba59abbe56e057f20f883e", phone,
                null, "user", "2015-01-02", "1", "gwi", new Date(1420000000000L), "EHR-1");
    }

    /**
     * Builds a member keyed by EhrID, with its other fields fixed so the read-back values can be
     * compared.
     */
    private static T_Phr_BaseInfo member(String ehrId, String name) {
        T_Phr_BaseInfo m = new T_Phr_BaseInfo(ehrId);
        m.setName(name);
        m.setSex(1);
        m.setBirthDay(new Date(315504000000L));
        m.setSelfPhone("13800138000");
        m.setUserId(7L);
        return m;
    }

    @Test
    public void savedLoginIsReadBackReplacedAndCleared() {
        DBController db = DBController.INSTANCE;
        // Clearing first keeps rows left from another test out of the null checks.
        db.clearLogin();
        assertNull(db.getUser());
        assertNull(db.getFamilyAccount());

        assertTrue(db.saveUser(user("13800138000")));
        assertTrue(db.saveFamilyAccount(member("EHR-1", "张三")));

        T_UserInfo u = db.getUser();
        assertEquals(Long.valueOf(7L), u.getUserId());
        assertEquals("张三", u.getUserName());
        assertEquals("13800138000", u.getMobilePhone());
        assertEquals("e10adc3949ba59abbe56e057f20f883e", u.getUserPwd());
        assertEquals("2015-01-02", u.getRegDate());
        assertEquals(new Date(1420000000000L), u.getRecordDate());
        assertEquals("EHR-1", u.getEhrId());
        // A field built as null reads back as null, not as an empty string.
        assertNull(u.getEMail());

        T_Phr_BaseInfo m = db.getFamilyAccount();
        assertEquals("EHR-1", m.getEhrID());
        assertEquals("张三", m.getName());
        assertEquals(Integer.valueOf(1), m.getSex());
        assertEquals(new Date(315504000000L), m.getBirthDay());
        assertEquals(Long.valueOf(7L), m.getUserId());
        assertNull(m.getAlias());

        // one saved login: switching the family member (or a new login) replaces the old row
        assertTrue(db.saveFamilyAccount(member("EHR-2", "李四")));
        assertEquals("李四", db.getFamilyAccount().getName());
        T_UserInfo other = user("13900139000");
        // A user with a null id is still stored and replaces the old row, and the caller's object
        // keeps its null id.
        other.setUserId(null);
        assertTrue(db.saveUser(other));
        assertEquals("13900139000", db.getUser().getMobilePhone());
        assertNull("the caller's object is not given a key", other.getUserId());

        // saveUser(null) and a member without an EhrID both return false and leave the stored
        // member unchanged.
        assertFalse(db.saveUser(null));
        assertFalse("EhrID is the key of the member row", db.saveFamilyAccount(new T_Phr_BaseInfo()));
        assertEquals("李四", db.getFamilyAccount().getName());

        // clearLogin removes both the user row and the member row.
        db.clearLogin();
        assertNull(db.getUser());
        assertNull(db.getFamilyAccount());
    }
}
