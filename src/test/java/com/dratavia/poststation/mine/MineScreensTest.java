/*
 * Robolectric tests that drive the feedback, outbound-device activation code, about and agreement
 * web screens on the main looper against the test server inherited from AppTestBase. Each test
 * logs in where it needs to, builds its activity through setup(), works the views, then idles the
 * looper or polls with waitFor so queued work and server replies have landed before it asserts.
 * Started intents are replayed into new activities by hand, because Robolectric does not launch
 * them.
 */
package com.dratavia.poststation.mine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.common.CommonWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util3.ClickThrottle;
import stubs.backend.BackendServer;
import testsupport.AppTestBase;

/** Issue 5, jobs 6, 7 and 8: feedback, the outbound-device activation code, about and the web page. */
public class MineScreensTest extends AppTestBase {

    /**
     * Zeroing the shared ClickThrottle timestamp lets back-to-back clicks in one test get past the
     * throttle; idling the main looper afterwards runs whatever the click posted, so the next
     * assertion sees its effects.
     */
    private static void click(View view) {
        ClickThrottle.lastClickTime = 0;
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackNeedsFiveCharactersAndIsSentWithItsTypeAndPhone() {
        // loggedInUser returns the account phone, which the stored feedback must carry as
        // userPhone, apart from the contact number typed into et_mobile.
        String phone = loggedInUser();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = screen.findViewById(R.id.et_content);
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13912345678");
        ((RadioGroup) screen.findViewById(R.id.rg_feedback_type)).check(R.id.rb_feedback_type_other);

        // Three characters is under the five-character minimum, so submitting must be refused with
        // a toast and the screen must stay open.
        content.setText("太慢了");
        click(screen.findViewById(R.id.btn_sumbmit));
        assertEquals("请最少输入5个字的反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Six characters meets the minimum; the counter shows the current length followed by a
        // slash.
        content.setText("取件排队太久");
        assertEquals("6/", text(screen, R.id.tv_content_count));
        click(screen.findViewById(R.id.btn_sumbmit));
        // Submission is asynchronous, so the test polls until the screen finishes before it reads
        // the latest toast and the last recorded feedback.
        waitFor(screen::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        BackendServer.Feedback sent = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals(phone, sent.userPhone);
        assertEquals("取件排队太久", sent.content);
        assertEquals("13912345678", sent.phone);
        // Checking rb_feedback_type_other must reach the server as type 1.
        assertEquals(Integer.valueOf(1), sent.type);
    }

    @Test
    public void theActivationCodeCountsDownToExpired() {
        loggedInUser();
        ActiveOutboundDeviceActivity screen = Robolectric.buildActivity(ActiveOutboundDeviceActivity.class).setup().get();
        // The code comes from the server; six characters in the view shows the request has
        // completed before the countdown is read.
        waitFor(() -> text(screen, R.id.outbound_device_active_code).length() == 6);
        // Either 600 or 599 is accepted because one tick may already have run between the reply
        // and the read.
        assertTrue(text(screen, R.id.expired_second).matches("(600|599)秒后失效"));

        // Advancing the looper clock by 100 seconds moves the countdown by exactly 100, so the
        // same one-second tolerance carries over.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(text(screen, R.id.expired_second).matches("(500|499)秒后失效"));
        // 501 more seconds takes the total past 600, so the label must switch to the expired text
        // and take the asserted ARGB colour.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(501));
        assertEquals("已失效", text(screen, R.id.expired_second));
        assertEquals(0xffec1b26, ((TextView) screen.findViewById(R.id.expired_second)).getCurrentTextColor());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementPageOfTheWebHost() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.0", text(about, R.id.tv_version));

        click(about.findViewById(R.id.tv_business_cooperation_agreement));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        assertEquals("商业合作协议", text(web, R.id.tv_title));
        // The loaded URL is the server base URL plus a fixed h5 path, and the web view must refuse
        // mixed content.
        assertEquals(server.baseUrl() + "h5/cooperationAgreement.html", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());

        click(web.findViewById(R.id.iv_back));
        assertTrue(web.isFinishing());
    }
}
