/*
 * Each test logs in as the seed account and opens the card screen, with a member in its extras or
 * with none. It then drives binding or unbinding and checks toasts, field errors, the activity
 * result and the gateway's CardBindings rows. familyLogin sets the hospital's SMS switch before
 * the screen opens, which decides whether binding needs a phone code. The helpers open and
 * phoneAndCode wait for the replies the screen requests on its own. Each screen comes from
 * Flow.start, so tearDown ends them all.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Binding a card (with the SMS code when the hospital asks for it) and unbinding it (jobs 8-9). */
@RunWith(RobolectricTestRunner.class)
public class HosCardOperationActivityTest {

    @After
    public void tearDown() {
        // Without this a screen from one test would stay registered on EventBus while the next
        // test runs.
        Flow.destroyAll();
    }

    /** Opened as FamilyModifyActivity / FamilyExchangeAdapter open it (member given), or as the personal centre does (none). */
    private static HosCardOperationActivity open(T_Phr_BaseInfo member) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HosCardOperationActivity.class);
        // With null no extra is put, and the screen falls back to the current family account,
        // which is the login reply's account holder in unbindAfterConfirmationOnly.
        if (member != null) {
            Bundle b = new Bundle();
            b.putSerializable("key_card_binder", member);
            intent.putExtras(b);
        }
        final HosCardOperationActivity screen = Flow.start(HosCardOperationActivity.class, intent);
        // The card is loaded after the screen is created, so it is only ready once the binding
        // layout or the unbind layout shows. Waiting on either one covers a member without a card
        // and a member with one.
        Flow.waitUntil(() -> screen.findViewById(R.id.hos_card_operation_binding).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.hos_card_operation_unbind).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Card number typed, "get phone" (1011) tapped; the screen then asks 5115 for the code by itself. */
    private static String phoneAndCode(final HosCardOperationActivity screen, String cardNo) throws Exception {
        // This is only called with the SMS switch on, where the bind button starts disabled.
        assertFalse(screen.findViewById(R.id.hos_card_bind_binding).isEnabled());
        Flow.type(screen, R.id.hos_card_bind_card_input, cardNo);
        // Typing a card number shows the phone row only when the switch is on; compare the
        // switch-off test, where it stays GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hos_card_mobile_layout).getVisibility());
        screen.findViewById(R.id.hos_card_mobile_get).performClick();
        // The "get code" button turns disabled only when its countdown starts, so that is the sign
        // the screen has fetched the phone and asked for the code.
        Flow.waitUntil(() -> !screen.findViewById(R.id.validat_get).isEnabled());
        assertEquals("13900139000", Flow.text(screen, R.id.hos_card_mobile));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.validate_layout).getVisibility());
        // The code comes from the gateway's SmsCodes under the phone that 1011 gave for the card:
        // card 100002 maps to 13900139000 in the seed.
        return Flow.smsCode("13900139000");
    }

    @Test
    public void bindWithTheSmsCode() throws Exception {
        // The SMS switch is on, so binding needs the phone code.
        Flow.familyLogin(true);
        // The member comes from 5113, not from the current account, so the binding must land on
        // this member's record.
        HosCardOperationActivity screen = open(Flow.member("李四"));
        assertEquals("李四", Flow.text(screen, R.id.hos_card_bind_name));
        String code = phoneAndCode(screen, "100002");

        Flow.type(screen, R.id.validate_input, code);
        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        // The screen finishes only after the bind reply, so the test waits for that before it
        // checks the toast and the result.
        Flow.waitUntil(screen::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The new row carries EHR0002, the member passed in the extras, and not the logged-in
        // holder's EHR0001.
        assertEquals("EHR0002", Flow.one("CardBindings", "CardNo", "100002").get("EhrId").getAsString());
    }

    @Test
    public void wrongOrExpiredCodeAndUnknownCardAreRefused() throws Exception {
        Flow.familyLogin(true);
        final HosCardOperationActivity screen = open(Flow.member("李四"));
        // The seed has no card 999999, so 1011 finds no phone. The screen shows a toast and keeps
        // the code row hidden.
        Flow.type(screen, R.id.hos_card_bind_card_input, "999999");
        screen.findViewById(R.id.hos_card_mobile_get).performClick();
        // The toast appears only after the reply, so the test waits for one to exist.
        Flow.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法获取手机号码，请检查是否输入了有效的诊疗卡", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.validate_layout).getVisibility());

        String code = phoneAndCode(screen, "100002");
        // This picks a six-digit value sure to differ from the real code: if the sent code is
        // 000000 it types 111111, otherwise 000000.
        Flow.type(screen, R.id.validate_input, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        // No wait is needed, because the code is checked on the click itself and the field error
        // is set at once.
        assertEquals("验证码错误", Flow.error(screen, R.id.validate_input));

        Flow.type(screen, R.id.validate_input, code);
        // The service's start date is moved back 11 minutes, past the 10 minutes a code lives, so
        // the correct code is now refused as expired.
        Flow.ageCode(screen);
        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        assertEquals("验证码已过期，请重新获取", Flow.error(screen, R.id.validate_input));

        // Idling runs any posted work first, so the checks below show the screen stayed open and
        // nothing was bound.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertEquals(0, Flow.rows("CardBindings", "CardNo", "100002").size());
    }

    @Test
    public void aCodeSentForOneCardDoesNotBindAnother() throws Exception {
        Flow.familyLogin(true);
        final HosCardOperationActivity screen = open(Flow.member("李四"));
        // The code is sent to the phone of card 100002.
        String code = phoneAndCode(screen, "100002");
        // while "get code" still counts down, another card is typed and its phone loaded
        Flow.type(screen, R.id.hos_card_bind_card_input, "100003");
        screen.findViewById(R.id.hos_card_mobile_get).performClick();
        // In the seed, card 100003 belongs to 13800138000, and the wait ends once the phone field
        // shows that number.
        Flow.waitUntil(() -> "13800138000".equals(Flow.text(screen, R.id.hos_card_mobile)));
        // The countdown from the first card is still running, so no code is sent to the second
        // phone. The only code the user holds is the first card's.
        assertFalse(screen.findViewById(R.id.validat_get).isEnabled());

        Flow.type(screen, R.id.validate_input, code);
        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        // The first card's code must not pass for card 100003, even while the countdown still
        // runs.
        assertEquals("验证码错误", Flow.error(screen, R.id.validate_input));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertEquals(0, Flow.rows("CardBindings", "CardNo", "100003").size());
    }

    @Test
    public void withoutSmsAnEmptyCardIsRefusedThenTheCardBinds() throws Exception {
        // The SMS switch is off, so binding needs no phone and no code.
        Flow.familyLogin(false);
        HosCardOperationActivity screen = open(Flow.member("李四"));
        // With the switch off, the bind button is enabled from the start.
        assertTrue(screen.findViewById(R.id.hos_card_bind_binding).isEnabled());

        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        // An empty card number is refused on the field before any request is sent.
        assertEquals("请输入诊疗卡号", Flow.error(screen, R.id.hos_card_bind_card_input));
        ShadowLooper.idleMainLooper();
        // Only the seed's single binding is there, so the empty number bound nothing.
        assertEquals(1, GatewayServer.snapshot().getAsJsonArray("CardBindings").size());

        Flow.type(screen, R.id.hos_card_bind_card_input, "100002");
        // With the switch off, typing a number leaves the phone row hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.hos_card_mobile_layout).getVisibility());
        screen.findViewById(R.id.hos_card_bind_binding).performClick();
        Flow.waitUntil(screen::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Flow.rows("CardBindings", "CardNo", "100002").size());
    }

    @Test
    public void unbindAfterConfirmationOnly() throws Exception {
        Flow.familyLogin(true);
        // With no member given, the screen shows the current account holder, whose seed card is
        // 100001.
        HosCardOperationActivity screen = open(null);
        assertEquals("张三", Flow.text(screen, R.id.hos_card_bind_name));
        // The bound number is shown split into groups, as "1000 01", while the dialog and the
        // table hold 100001.
        assertEquals("1000 01", Flow.text(screen, R.id.hos_card_bind_binded));

        screen.findViewById(R.id.hos_card_bind_ubind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否真的要取消绑定卡号【100001】?",
                Flow.text(dialog, R.id.dialog_base_message));
        // The left button cancels: the dialog closes, the screen stays open and the binding
        // remains.
        dialog.findViewById(R.id.dialog_base_left).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(1, Flow.rows("CardBindings", "EhrId", "EHR0001").size());

        screen.findViewById(R.id.hos_card_bind_ubind).performClick();
        // The right button confirms, and the screen finishes once the unbind reply arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
        Flow.waitUntil(screen::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(0, Flow.rows("CardBindings", "EhrId", "EHR0001").size());
    }

    /** The older unbind screen, given the card and phone it reads: a code sent again replaces the first one. */
    @Test
    public void oldUnbindScreenTakesTheResentCode() throws Exception {
        Flow.familyLogin(true);
        // CardUnbindingActivity takes the card and phone from its extras instead of loading them,
        // so the seed's card EHR0001/100001 is built here by hand.
        ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
        card.setEhrId("EHR0001");
        card.setCardNo("100001");
        card.setCardType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardUnbindingActivity.class);
        intent.putExtra("key_hos_card_unbind", card);
        intent.putExtra("key_hos_card_unbind_phone", "13800138000");
        final CardUnbindingActivity screen = Flow.start(CardUnbindingActivity.class, intent);
        Flow.getCode(screen, R.id.card_unbind_resend);
        // past the 60 seconds "get code" stays blocked, so the second tap waits for its own code
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.card_unbind_resend).isEnabled());
        Flow.getCode(screen, R.id.card_unbind_resend);

        // smsCode reads the gateway's current entry for the phone, which the resend has replaced,
        // so this is the second code.
        Flow.type(screen, R.id.card_unbind_code, Flow.smsCode("13800138000"));
        Flow.click(screen, R.id.card_unbind_btn_unbind);
        // Flow.error returns String.valueOf of the field error, so "null" means no error was set
        // and the resent code was accepted.
        assertEquals("null", Flow.error(screen, R.id.card_unbind_code));
        Flow.waitUntil(screen::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Flow.rows("CardBindings", "EhrId", "EHR0001").size());
    }

    @Test
    public void memberWithoutNameIsSentToPersonalInfoThenTheCardLoads() throws Exception {
        Flow.familyLogin(true);
        // The member has only an EhrID and no name, which makes the screen ask for personal data
        // before it loads the card.
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(new T_Phr_BaseInfo("EHR0001"));
        final HosCardOperationActivity screen = Flow.start(HosCardOperationActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("绑定诊疗卡需要完善个人信息，立即完善？",
                Flow.text(dialog, R.id.dialog_base_message));
        dialog.findViewById(R.id.dialog_base_right).performClick();

        // The personal info screen is started for a result with request code 1, and the
        // receiveResult below answers that request.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HosPersonalInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);

        // HosPersonalInfoActivity saves the name into the current member and returns RESULT_OK: the card is loaded
        GlobalSettings.INSTANCE.getCurrentFamilyAccount().setName("张三");
        // This sends RESULT_OK back for the intent the screen started, as if the personal info
        // screen had closed after saving.
        Shadows.shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, null);
        // This runs work the screen posts with a delay of up to 700 ms after the result; the wait
        // then covers the card reply.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Flow.waitUntil(() -> screen.findViewById(R.id.hos_card_operation_unbind).getVisibility() == View.VISIBLE);
        assertEquals("张三", Flow.text(screen, R.id.hos_card_bind_name));
        assertEquals("1000 01", Flow.text(screen, R.id.hos_card_bind_binded));
    }
}
