/*
 * Drives the profile screens against the test backend with a user logged in through TestUsers.
 * Each test makes the real clicks and dialog choices, then waits on Backend.waitFor until the
 * asynchronous request lands. It then compares what the screen shows, what UserDao stores locally
 * and what Backend.record reports for the same user. The covered flows are changing the bound
 * mobile, setting gender and avatar, logging out and saving an address after a cancelled region
 * picker.
 */
package com.altaro.boss.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.Screens;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.EditPersonActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.NewEditProfileActivity;
import com.altaro.boss.ui.activity.PushSetttingActivity;
import com.altaro.boss.ui.activity.ResetMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The profile screen: change the bound mobile, edit the profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    // The account row opens ResetMobileActivity; captcha, SMS to the new number, confirm.
    @Test
    public void changeBoundMobileEndsTheSessionAndOpensLogin() throws Exception {
        UserInfo me = TestUsers.login("13800000601");
        NewEditProfileActivity profile = Robolectric.buildActivity(NewEditProfileActivity.class).setup().get();
        // Before any change, the account row shows the mobile the user logged in with.
        assertEquals("13800000601", ((TextView) profile.findViewById(R.id.tv_login_account)).getText().toString());
        profile.findViewById(R.id.ll_login_account).performClick();
        ResetMobileActivity reset = Screens.next(profile, ResetMobileActivity.class);
        String newPhone = "13800000602";
        TestUsers.askForSms(reset, newPhone);
        ((EditText) reset.findViewById(R.id.et_sms_verify_code)).setText(Backend.server().smsCode(newPhone));
        reset.findViewById(R.id.btn_confirm).performClick();
        // A stored userId of 0 means the session has ended, which the confirm step is expected to
        // cause.
        Backend.waitFor(() -> UserDao.getInstance(reset).loadUser().getUserId() == 0);

        // The backend's user record must now carry the new mobile.
        assertEquals(newPhone, Backend.record("user", me.getUserId()).get("mobile"));
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    // Pick a gender and upload a cropped avatar; the screen, the stored user and the backend agree.
    @Test
    public void genderAndAvatarAreSavedAndShown() throws Exception {
        UserInfo me = TestUsers.login("13800000701");
        NewEditProfileActivity profile = Robolectric.buildActivity(NewEditProfileActivity.class).setup().get();
        profile.findViewById(R.id.ll_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
        // The male button stores sex 1 locally; the backend keeps it as the string "1".
        Backend.waitFor(() -> UserDao.getInstance(profile).loadUser().getSex() == 1);
        assertEquals(profile.getString(R.string.boss_male), ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("1", Backend.record("user", me.getUserId()).get("sex"));

        // The album returns a picture, the crop screen returns its output path.
        profile.findViewById(R.id.ll_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // The album request is captured so a picture can be returned to it.
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 64 by 64 PNG is registered under a content URI, so the app reads actual image
        // bytes when it opens that URI.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7001");
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        // Returning the album result makes the screen start the crop step; its outputPath is sent
        // back as "cropimagepath", as a crop screen would do.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("cropimagepath", crop.getStringExtra("outputPath")));
        // A null or empty avatar means the upload has not landed yet.
        Backend.waitFor(() -> UserDao.getInstance(profile).loadUser().getAvatar() != null
                && !UserDao.getInstance(profile).loadUser().getAvatar().isEmpty());

        String avatar = UserDao.getInstance(profile).loadUser().getAvatar();
        // The stored avatar is a path relative to the base URL; it must equal the backend's
        // headImage and be served with status 200 and a non-empty body.
        assertEquals(avatar, Backend.record("user", me.getUserId()).get("headImage"));
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.server().getBaseUrl() + avatar).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    // The logout row and its dialog clear the stored user and the signed session.
    @Test
    public void logoutClearsTheSession() {
        TestUsers.login("13800000801");
        MainActivity main = Screens.main();
        // Opening the Me tab before logout lets the same tab be checked again afterwards.
        Screens.click(main, R.id.rl_main_tabs_profile);
        NewEditProfileActivity profile = Robolectric.buildActivity(NewEditProfileActivity.class).setup().get();
        profile.findViewById(R.id.rl_logout).performClick();
        // Confirming the logout dialog must finish the profile screen and clear the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        assertTrue(profile.isFinishing());
        assertEquals(0, UserDao.getInstance(profile).loadUser().getUserId());
        // The signed session's user id becomes the empty string.
        assertEquals("", SignedUrlBuilder.getUserId());
        // Logged out: Me shows nothing of the account, the push settings none of its switches.
        Screens.click(main, R.id.rl_main_tabs_homepage);
        Screens.click(main, R.id.rl_main_tabs_profile);
        // null from withText means no view in the window shows the old mobile.
        assertNull(Screens.withText(main.getWindow().getDecorView(), "13800000801"));
        assertFalse(Screens.open(PushSetttingActivity.class).findViewById(R.id.switch_can_receive_push).isShown());
    }

    // A saved city-level address: opening the region picker and cancelling it, then saving, keeps the city's code.
    @Test
    public void cancelledRegionPickerKeepsTheSavedCity() {
        Screens.firstLaunch();
        UserInfo me = TestUsers.login("13800000801");
        // The saved address is city-level (350200) and is written to UserDao before
        // EditPersonActivity opens, so the screen starts from it.
        me.setContacts("张三");
        me.setRegionCode("350200");
        me.setAddress("福建省 厦门市");
        me.setDetailedAddress("湖滨南路5号");
        UserDao.getInstance(RuntimeEnvironment.getApplication()).saveUser(me);
        EditPersonActivity person = Screens.open(EditPersonActivity.class);
        Screens.click(person, R.id.ll_contact_address);
        // Cancelling rather than confirming the picker must leave the stored region as it was.
        ShadowDialog.getLatestDialog().cancel();
        Screens.click(person, R.id.btn_submit);
        // Submitting finishes the screen once the save is done; the backend's conXzqhDm must still
        // hold the city code.
        Backend.waitFor(person::isFinishing);
        assertEquals("350200", Backend.record("user", me.getUserId()).get("conXzqhDm"));
    }
}
