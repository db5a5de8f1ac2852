/*
 * Robolectric tests cover family-member management, starting from the manage screen. setUp logs in
 * a family account and starts the manage screen, then waits for three members and checks the
 * current-member label. The add and modify tests fill the name and phone fields, and enter the ID
 * card through the dialog that enterIdCard confirms. They check the sex and birth date taken from
 * the ID, then check the stored row through Flow.rows or Flow.one as JsonObject fields. Delete and
 * switch tests go through their dialogs and toasts. They then check the current member id in
 * GlobalSettings and DBController. After each change, waitForReload runs the main looper past the
 * delayed reload and waits for the expected row count.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Family members from the personal centre: add, modify, delete, switch the current member (jobs 11-15). */
@RunWith(RobolectricTestRunner.class)
public class FamilyManageActivityTest {

    /**
     * Set in setUp for each test; the manage screen stays open while the add, modify and exchange
     * screens are started on top of it.
     */
    private FamilyManageActivity manage;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Flow.familyLogin(true);
        manage = Flow.start(FamilyManageActivity.class);
        list = (ListView) manage.findViewById(android.R.id.list);
        // The test data starts with three members, and each test's expected count after its change
        // builds on that number.
        Flow.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("当前就诊人：张三", Flow.text(manage, R.id.family_manager_current_member));
    }

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    /** After an EventBus event the list reloads 600 ms later. */
    private void waitForReload(final int count) throws Exception {
        // Idling 700 ms runs the looper past the 600 ms delay. A shorter idle would leave the
        // reload queued and the count unchanged.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Flow.waitUntil(() -> list.getAdapter().getCount() == count);
    }

    private static void enterIdCard(Activity screen, String id) {
        // Clicking the ID field opens a dialog. getLatestDialog returns the most recently shown
        // dialog, so this must follow the click directly.
        screen.findViewById(R.id.hos_personal_info_id_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText(id);
        // The right dialog button confirms the typed ID and hands it to the screen.
        dialog.findViewById(R.id.dialog_base_right).performClick();
    }

    @Test
    public void addMemberWithIdCard() throws Exception {
        Shadows.shadowOf(manage).clickMenuItem(R.id.menu_family_add_new);
        Intent intent = Shadows.shadowOf(manage).getNextStartedActivity();
        assertEquals(FamilyAddNewActivity.class.getName(), intent.getComponent().getClassName());
        final FamilyAddNewActivity add = Flow.start(FamilyAddNewActivity.class, intent);
        // The card-info section is hidden on the add screen, because a new member has no card yet.
        assertEquals(View.GONE, add.findViewById(R.id.family_modify_card_info_layout).getVisibility());

        Flow.type(add, R.id.hos_personal_info_real_name, "王芳");
        Flow.type(add, R.id.family_add_phone, "13700137000");
        enterIdCard(add, "110105199003071247");
        // Sex and birth date are read from the 18-digit ID. Digits 7 to 14 give 19900307, shown as
        // 1990年03月07日. The 17th digit, 4, is even, which gives female.
        assertEquals("女", Flow.text(add, R.id.family_add_sex));
        assertEquals("1990年03月07日", Flow.text(add, R.id.hos_personal_info_birth));
        add.findViewById(R.id.family_add).performClick();
        Flow.waitUntil(add::isFinishing);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> added = Flow.rows("Members", "Name", "王芳");
        assertEquals(1, added.size());
        assertEquals("110105199003071247", added.get(0).get("IDCard").getAsString());
        assertEquals("13700137000", added.get(0).get("SelfPhone").getAsString());
        // The female sex that the screen derived is stored as 2.
        assertEquals(2, added.get(0).get("Sex").getAsInt());
        // The new member makes four rows once the delayed reload runs.
        waitForReload(4);
        Flow.row(list, "家庭成员：王芳");
    }

    @Test
    public void addRefusesAnInvalidIdCardAndSendsNothing() throws Exception {
        FamilyAddNewActivity add = Flow.start(FamilyAddNewActivity.class);
        add.findViewById(R.id.family_add).performClick();
        // An empty name is refused first, shown as an error on the name field.
        assertEquals("请输入姓名", Flow.error(add, R.id.hos_personal_info_real_name));

        Flow.type(add, R.id.hos_personal_info_real_name, "王芳");
        enterIdCard(add, "123");
        // an invalid ID leaves sex and birth to the user: the birth comes from the date picker
        assertEquals(View.VISIBLE, add.findViewById(R.id.hos_personal_info_sex).getVisibility());
        add.findViewById(R.id.hos_personal_info_birth).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_time_picker_date)).updateDate(2010, 4, 6);
        picker.findViewById(R.id.dialog_base_right).performClick();
        assertEquals("2010年05月06日", Flow.text(add, R.id.hos_personal_info_birth));

        add.findViewById(R.id.family_add).performClick();
        // The looper is idled so the toast posted by the save attempt is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        // An invalid ID blocks the save: the screen does not finish and no member row with this
        // name is stored.
        assertFalse(add.isFinishing());
        assertEquals(0, Flow.rows("Members", "Name", "王芳").size());
    }

    @Test
    public void modifyMember() throws Exception {
        // The edit control inside the second member's row opens the modify screen for that member.
        Flow.row(list, "家庭成员：李四").findViewById(R.id.item_family_manage_edit_layout).performClick();
        Intent intent = Shadows.shadowOf(manage).getNextStartedActivity();
        assertEquals(FamilyModifyActivity.class.getName(), intent.getComponent().getClassName());
        final FamilyModifyActivity modify = Flow.start(FamilyModifyActivity.class, intent);
        final TextView card = (TextView) modify.findViewById(R.id.family_modify_card);
        // The card text is filled in after the screen starts, so the test waits for it before
        // reading it.
        Flow.waitUntil(() -> card.getText().length() > 0);
        assertEquals("还没有绑定诊疗卡，立刻去绑定", card.getText().toString());
        card.performClick();
        Intent toCard = Shadows.shadowOf(modify).getNextStartedActivity();
        assertEquals(HosCardOperationActivity.class.getName(), toCard.getComponent().getClassName());
        // The bind request carries the edited member's record, identified here by its EhrID.
        assertEquals("EHR0002", ((T_Phr_BaseInfo) toCard.getSerializableExtra("key_card_binder")).getEhrID());
        EditText name = (EditText) modify.findViewById(R.id.hos_personal_info_real_name);
        assertEquals("李四", name.getText().toString());

        modify.findViewById(R.id.family_add).performClick();
        // Saving with nothing changed only shows a toast; the save below goes ahead only after the
        // name, phone and ID are changed.
        assertEquals("数据没有改变", ShadowToast.getTextOfLatestToast());

        name.setText("李思");
        Flow.type(modify, R.id.family_add_phone, "13900139001");
        // an old 15-digit ID card: a man born 1987-06-20
        enterIdCard(modify, "110105870620013");
        modify.findViewById(R.id.family_add).performClick();
        Flow.waitUntil(modify::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = Flow.one("Members", "EhrID", "EHR0002");
        assertEquals("李思", saved.get("Name").getAsString());
        assertEquals("13900139001", saved.get("SelfPhone").getAsString());
        assertEquals("110105870620013", saved.get("IDCard").getAsString());
        // The last digit of the 15-digit ID 110105870620013 is 3, which is odd and gives male,
        // stored as 1. Its digits 7 to 12, 870620, give the 1987-06-20 birth date.
        assertEquals(1, saved.get("Sex").getAsInt());
        // Modifying a member keeps three rows; the reload only renames one.
        waitForReload(3);
        Flow.row(list, "家庭成员：李思");
    }

    @Test
    public void deleteMemberButNotTheMainOne() throws Exception {
        // The main member's delete control is not clickable, so the main member cannot be removed.
        assertFalse(Flow.row(list, "家庭成员：张三").findViewById(R.id.item_family_manage_delete_layout).isClickable());

        Flow.row(list, "家庭成员：张小明").findViewById(R.id.item_family_manage_delete_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除家庭成员：张小明？",
                Flow.text(dialog, R.id.dialog_base_message));
        dialog.findViewById(R.id.dialog_base_right).performClick();
        // Deletion finishes asynchronously, so the test waits for the success toast before
        // checking the stored rows.
        Flow.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, Flow.rows("Members", "EhrID", "EHR0003").size());
        waitForReload(2);
        // Deleting another member leaves the main account (EHR0001) as the current one.
        assertEquals("EHR0001", GlobalSettings.INSTANCE.getCurrentFamilyAccountId());
    }

    @Test
    public void switchTheCurrentMemberFromTheActionBar() throws Exception {
        Shadows.shadowOf(manage).clickMenuItem(R.id.menu_base_change_family);
        Intent intent = Shadows.shadowOf(manage).getNextStartedActivity();
        assertEquals(FamilyExchangeActivity.class.getName(), intent.getComponent().getClassName());
        final FamilyExchangeActivity exchange = Flow.start(FamilyExchangeActivity.class, intent);
        final ListView cards = (ListView) exchange.findViewById(android.R.id.list);
        Flow.waitUntil(() -> cards.getAdapter().getCount() == 3);
        // The card number is shown split by a space rather than as one run of digits.
        assertEquals("1000 01", Flow.text(Flow.row(cards, "张三"), R.id.item_family_exchange_card));
        View lisi = Flow.row(cards, "李四");
        Button bind = (Button) lisi.findViewById(R.id.item_family_exchange_card);
        assertEquals("未绑定卡号，现在去绑定>>>", bind.getText().toString());
        // A member without a card gets an enabled bind button, which starts
        // HosCardOperationActivity with that member's record.
        assertTrue(bind.isEnabled());
        bind.performClick();
        Intent toCard = Shadows.shadowOf(exchange).getNextStartedActivity();
        assertEquals(HosCardOperationActivity.class.getName(), toCard.getComponent().getClassName());
        assertEquals("EHR0002", ((T_Phr_BaseInfo) toCard.getSerializableExtra("key_card_binder")).getEhrID());

        // The row's button1 makes this member current; the looper is idled so the posted toast and
        // finish take effect.
        lisi.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("已切换成员：李四", ShadowToast.getTextOfLatestToast());
        assertTrue(exchange.isFinishing());
        // The exchange screen returns RESULT_OK to its caller. Both GlobalSettings and
        // DBController must then report the new current member.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(exchange).getResultCode());
        assertEquals("EHR0002", GlobalSettings.INSTANCE.getCurrentFamilyAccountId());
        assertEquals("EHR0002", DBController.INSTANCE.getFamilyAccount().getEhrID());
        waitForReload(3);
        // After the reload, the manage screen's label names the member just switched to.
        assertEquals("当前就诊人：李四", Flow.text(manage, R.id.family_manager_current_member));
    }

    /** A reload after a member is deleted: the list may lay out while cards load, and the deleted member is gone. */
    @Test
    public void theSwitchListReloadsWithoutTheDeletedMember() throws Exception {
        final FamilyExchangeActivity exchange = Flow.start(FamilyExchangeActivity.class);
        final ListView cards = (ListView) exchange.findViewById(android.R.id.list);
        Flow.waitUntil(() -> cards.getAdapter().getCount() == 3);
        Flow.row(cards, "张小明");
        T_Phr_BaseInfo child = Flow.member("张小明");
        // The member is deleted through the API template directly, not through the UI, and
        // Flow.call supplies the callback.
        Flow.<List<T_Phr_BaseInfo>>call(cb -> ApiCodeTemplate.deleteFamilyInfoAsync(null, "test", child, cb));

        // Posting the deleted member on the EventBus sets off the exchange list's delayed reload.
        EventBus.getDefault().post(child);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // The reload empties the adapter first, while the cards are loaded again.
        Flow.waitUntil(() -> cards.getAdapter().getCount() == 0);
        // the list lays its rows out again (in other bounds) while the cards load
        cards.layout(0, 0, 480, 1000);
        // Two members remain once the cards have loaded, and the deleted child is not among them.
        Flow.waitUntil(() -> cards.getAdapter().getCount() == 2);
        Flow.row(cards, "李四");
    }
}
