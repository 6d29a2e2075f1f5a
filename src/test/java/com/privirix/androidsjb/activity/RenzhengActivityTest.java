/*
 * Fills and submits the merchant certification form, then checks that a reopened form is read-only
 * while review is pending. open() waits for the first key label, which appears once the form has
 * loaded. Fields are filled by typing, by date, city and business-type pickers, and by one album
 * photo. Validation toasts come in a fixed order: an empty text field, then the missing image,
 * then the server failure. A failed submit leaves the form open with no request recorded.
 */
package com.privirix.androidsjb.activity;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenzhengActivityTest extends AppTest {

    private RenzhengActivity open() {
        RenzhengActivity a = start(RenzhengActivity.class);
        waitFor("the form", () -> "认证状态".equals(text(a, R.id.rz_keyname0)));
        return a;
    }

    @Test
    public void pickersAndImageFillTheFormWhichIsSubmittedAndThenReadOnly() {
        login();
        installAlbum(1);
        RenzhengActivity a = open();
        assertEquals("提交认证", text(a, R.id.rz_keyname12));
        type(a, R.id.rz_valuename2, "上海优居装饰");
        view(a, R.id.rz_valuename3).performClick();
        // The date picker's values come back as year, month and day with a two-digit month and
        // day.
        pick(2015, 6, 1);
        view(a, R.id.rz_valuename4).performClick();
        // The city picker joins province and city with no separator.
        pick(1, 1);
        view(a, R.id.rz_valuename5).performClick();
        pick(2);
        type(a, R.id.rz_valuename6, "王强");
        type(a, R.id.rz_valuename7, "经理");
        type(a, R.id.rz_valuename8, "13900001111");
        type(a, R.id.rz_valuename9, "wq_2015");
        assertEquals("2015年06月01日", text(a, R.id.rz_valuename3));
        assertEquals("江苏苏州", text(a, R.id.rz_valuename4));
        assertEquals("工装", text(a, R.id.rz_valuename5));
        view(a, R.id.rz_imgview).performClick();
        pickPhotos(a, 0);

        // A good submit toasts the pending message, finishes the form, and sends the picked values
        // as shown.
        view(a, R.id.rz_keyname12).performClick();
        waitForToast("提交成功，请等待审核");
        assertTrue(a.isFinishing());
        JSONObject sent = backend.requests("/xbsjb/tjrzxx2").get(0);
        assertEquals("上海优居装饰", sent.getString("rz_gongsi"));
        assertEquals("2015年06月01日", sent.getString("rz_chengli"));
        assertEquals("江苏苏州", sent.getString("rz_chengshi"));
        assertEquals("工装", sent.getString("rz_yewu"));
        assertEquals("wq_2015", sent.getString("rz_weixin"));

        RenzhengActivity again = start(RenzhengActivity.class);
        // Reopening reads the pending state: the submit label changes and the text fields lose
        // focusability.
        waitFor("the pending state", () -> "审核中".equals(text(again, R.id.rz_keyname12)));
        assertEquals("江苏苏州", text(again, R.id.rz_valuename4));
        assertFalse(view(again, R.id.rz_valuename2).isFocusable());
        // Counts dialogs already shown. Picker, image and submit taps on the read-only form must
        // add none, start no album, and send no second request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        view(again, R.id.rz_valuename3).performClick();
        view(again, R.id.rz_valuename4).performClick();
        view(again, R.id.rz_imgview).performClick();
        view(again, R.id.rz_keyname12).performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(1, backend.requests("/xbsjb/tjrzxx2").size());
    }

    @Test
    public void anEmptyFieldAMissingImageAndAnErrorPageEachGiveTheirMessage() throws Exception {
        login();
        installAlbum(1);
        RenzhengActivity a = open();
        int[] ids = {R.id.rz_valuename2, R.id.rz_valuename3, R.id.rz_valuename4, R.id.rz_valuename5,
                R.id.rz_valuename6, R.id.rz_valuename7, R.id.rz_valuename8};
        // The picker cells are typed into directly, so validation only checks that their text is
        // non-empty. The WeChat field is left empty, and its toast comes first.
        for (int id : ids) type(a, id, "13900001111");
        view(a, R.id.rz_keyname12).performClick();
        waitForToast("请输入微信号");
        type(a, R.id.rz_valuename9, "wq_2015");
        view(a, R.id.rz_keyname12).performClick();
        waitForToast("请上传图片");
        view(a, R.id.rz_imgview).performClick();
        pickPhotos(a, 0);
        // With the image in place, the error page leads to the failure toast. The form stays open,
        // and no certification request is recorded.
        errorPageOnce();
        view(a, R.id.rz_keyname12).performClick();
        waitForToast("提交失败，请稍后再试");
        assertFalse(a.isFinishing());
        assertTrue(backend.requests("/xbsjb/tjrzxx2").isEmpty());
    }
}
