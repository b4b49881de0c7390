/*
 * Walks the personal and enterprise authentication forms through their screens with the Screens
 * helpers, then checks the server's authp and authe records and what AuthManageActivity shows
 * afterwards. authenticatePerson, photo and idCard are shared with other tests. authenticatePerson
 * fills both personal steps, uploads four photos, confirms the dialog and waits for the completion
 * screen. photo returns only once an upload slot shows its remove icon, and idCard builds
 * 18-character ID numbers with a computed check character. In the refused case, the stored status
 * is expected to go from 0 to 3 once the corrected data is resubmitted.
 */
package com.altaro.boss.ui.gold;

import static com.altaro.boss.Backend.records;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altaro.boss.Backend;

import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.AuthEnterpriceCompleteActivity;
import com.altaro.boss.ui.activity.AuthEnterpriceSaveActivity;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.AuthPersonCompleteActivity;
import com.altaro.boss.ui.activity.AuthPersonDetailActivity;
import com.altaro.boss.ui.activity.AuthPersonSaveFirstActivity;
import com.altaro.boss.ui.activity.AuthPersonSaveSecondActivity;
import com.altaro.boss.ui.activity.AuthPersonUpdateFirstActivity;
import com.altaro.boss.ui.activity.AuthPersonUpdateSecondActivity;
import com.altaro.boss.ui.activity.DepositAddActivity;
import com.altaro.boss.ui.activity.DepositDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /** The whole personal authentication: name, ID number, four photos, confirmed; then reviewed. */
    public static void authenticatePerson(String name, String idCard) {
        AuthManageActivity manage = open(AuthManageActivity.class);
        click(manage, R.id.rl_auth_person);
        AuthPersonSaveFirstActivity first = next(manage, AuthPersonSaveFirstActivity.class);
        type(first, R.id.et_auth_real_name, name);
        type(first, R.id.et_auth_card_id, idCard);
        // Each photo call waits for its upload to finish, so both images are in place before this
        // step is submitted.
        photo(first, R.id.sdv_posi_image, R.id.iv_minus_pic_posi_image);
        photo(first, R.id.sdv_nega_image, R.id.iv_minus_pic_nega_image);
        // The agreement box is ticked before submit; every form submitted in this file follows the
        // same order.
        click(first, R.id.cb_read_agreement);
        click(first, R.id.btn_submit);

        AuthPersonSaveSecondActivity second = next(first, AuthPersonSaveSecondActivity.class);
        photo(second, R.id.sdv_peo_image, R.id.iv_minus_pic_peo_image);
        photo(second, R.id.sdv_face_image, R.id.iv_minus_pic_face_image);
        click(second, R.id.btn_submit);
        // Submitting the second step opens a confirmation dialog, and only its confirm button
        // sends the data; next then waits for the completion screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        next(second, AuthPersonCompleteActivity.class);
    }

    // Personal real-name authentication from the authentication screen, then shown as passed.
    @Test
    public void personalAuthenticationIsSubmittedAndPasses() {
        int userId = TestUsers.login("13800047001").getId();
        // Sequence 47 gives the ID number 350203199001010472, which the record and detail checks
        // below compare against.
        authenticatePerson("王小明", idCard(47));

        List<Map<String, Object>> auth = records("authp", "userId", userId);
        assertEquals(1, auth.size());
        assertEquals(idCard(47), auth.get(0).get("cardId"));
        AuthManageActivity manage = open(AuthManageActivity.class);
        // Status 3 is what this test expects for a passed personal authentication; the refused
        // case below reads 0.
        assertEquals("3", String.valueOf(records("authp", "userId", userId).get(0).get("status")));
        // The tips resource holds a % placeholder, which the screen is expected to fill with the
        // real name.
        assertEquals(string(R.string.tips_auth_person_tips).replace("%", "王小明"), text(manage, R.id.tv_auth_person_tips));
        click(manage, R.id.rl_auth_person);
        AuthPersonDetailActivity detail = next(manage, AuthPersonDetailActivity.class);
        assertEquals("王小明", text(detail, R.id.tv_auth_real_name));
        // The detail screen masks the number to its first three characters, twelve asterisks and
        // its last three; for sequence 47 it ends in 472.
        assertEquals("350************" + idCard(47).substring(15), text(detail, R.id.tv_auth_card_id));
        assertTrue(text(detail, R.id.tv_auth_status).contains("通过"));
        // These clicks go to the manage screen, not the detail screen, and started checks only
        // which activity manage launched; both add and action lead to DepositAddActivity.
        click(manage, R.id.tv_deposit_detail);
        started(manage, DepositDetailActivity.class);
        click(manage, R.id.tv_deposit_add);
        started(manage, DepositAddActivity.class);
        click(manage, R.id.tv_deposit_action);
        started(manage, DepositAddActivity.class);
    }

    // Review refused: the refusal and its reason are shown; the corrected data is resubmitted and passes.
    @Test
    public void aRefusedPersonalAuthenticationIsCorrectedAndPasses() {
        int userId = TestUsers.login("13800047002").getId();
        // The test expects this name to be refused at review, with the refusal tips containing
        // part of it.
        authenticatePerson("赌博张", idCard(472));
        AuthManageActivity manage = open(AuthManageActivity.class);
        assertEquals("0", String.valueOf(records("authp", "userId", userId).get(0).get("status")));
        assertTrue(shown(manage, R.id.tv_auth_person_fail_tips));
        assertTrue(text(manage, R.id.tv_auth_person_tips).contains("赌博"));

        click(manage, R.id.rl_auth_person);
        AuthPersonUpdateFirstActivity first = next(manage, AuthPersonUpdateFirstActivity.class);
        // The update form comes prefilled with the refused ID number; only the name is changed,
        // and the second step is submitted without new photos.
        assertEquals(idCard(472), text(first, R.id.et_auth_card_id));
        type(first, R.id.et_auth_real_name, "张三");
        click(first, R.id.cb_read_agreement);
        click(first, R.id.btn_submit);
        AuthPersonUpdateSecondActivity second = next(first, AuthPersonUpdateSecondActivity.class);
        click(second, R.id.btn_submit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        next(second, AuthPersonCompleteActivity.class);

        manage = open(AuthManageActivity.class);
        assertEquals("3", String.valueOf(records("authp", "userId", userId).get(0).get("status")));
        assertEquals(string(R.string.tips_auth_person_tips).replace("%", "张三"), text(manage, R.id.tv_auth_person_tips));
    }

    // Enterprise authentication from the authentication screen, then shown as passed.
    @Test
    public void enterpriseAuthenticationIsSubmittedAndPasses() {
        int userId = TestUsers.login("13800048001").getId();
        AuthManageActivity manage = open(AuthManageActivity.class);
        click(manage, R.id.rl_auth_enterprice);
        AuthEnterpriceSaveActivity form = next(manage, AuthEnterpriceSaveActivity.class);
        type(form, R.id.et_auth_legal_person_name, "李四");
        type(form, R.id.et_auth_enterprice_full_name, "厦门四方装饰工程有限公司");
        photo(form, R.id.sdv_licence_image, R.id.iv_minus_pic_licence_image);
        click(form, R.id.cb_read_agreement);
        click(form, R.id.btn_submit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        next(form, AuthEnterpriceCompleteActivity.class);

        List<Map<String, Object>> auth = records("authe", "userId", userId);
        assertEquals(1, auth.size());
        assertEquals("厦门四方装饰工程有限公司", auth.get(0).get("enterName"));
        manage = open(AuthManageActivity.class);
        assertEquals(string(R.string.tips_auth_enterprice_tips).replace("%", "厦门四方装饰工程有限公司"),
                text(manage, R.id.tv_auth_enterprice_tips));
    }

    /** The user adds a photo to an upload slot from the album; the slot shows its remove icon once uploaded. */
    static void photo(Activity a, int slotId, int removeIconId) {
        // Clicking the slot and then picking from the album starts the upload; waiting for the
        // remove icon keeps a later submit from running before the image has arrived.
        click(a, slotId);
        pictureFromAlbum(a);
        Backend.waitFor(() -> shown(a, removeIconId));
    }

    /** A valid ID card number (region 350203, born 1990-01-01) with this sequence number. */
    public static String idCard(int seq) {
        // The first 17 characters are region, birth date and a three-digit sequence; a seq over
        // 999 adds digits, and the loop still weights only the first 17.
        String id = "35020319900101" + String.format("%03d", seq);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Weighted sum of the first 17 digits, whose remainder mod 11 picks the check character:
        // for seq 47 the sum is 197, 197 % 11 = 10, and index 10 of the table is 2.
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id + "10X98765432".charAt(sum % 11);
    }
}
