/*
 * Publishes through the case, design-work, material and service forms. open() signs in as MERCHANT
 * and installs a two-photo album before starting a form. addPhotos() goes through the grid's
 * trailing add cell into the album picker, and publish() submits, dismisses the success alert and
 * returns the first request recorded for the form's path. A form's dictionaries load after start,
 * so tests wait on its pickers or bhList before opening a picker. The last tests check validation
 * toasts, error pages, what remains after failed submits, empty dictionaries, and downscaling of a
 * large photo.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing through the four forms as the settled-in merchant, and the rules they share. */
public class FbFormsTest extends AppTest {

    /**
     * Signs in before start() so the form reads the merchant account. Two album photos are
     * installed so addPhotos can tick indexes 0 and 1.
     */
    private <A extends Activity> A open(Class<A> form) {
        login(MERCHANT);
        installAlbum(2);
        return start(form);
    }

    /** Taps the grid's add cell, ticks these album photos and hands the result back. */
    private static void addPhotos(Activity form, GridView grid, int... ticks) {
        // The add cell is always the last adapter item, at index count - 1: with no photos the
        // count is 1 and it sits at index 0, and after two photos the count is 3 and it sits at
        // index 2.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        pickPhotos(form, ticks);
    }

    /** Submits, confirms the success alert and returns what the form sent. */
    private JSONObject publish(Activity a, String path) {
        // Blocks until the dialog shows the success text; confirming it must finish the form. The
        // returned request is the first one recorded for the path.
        view(a, R.id.right_bar).performClick();
        waitFor("success alert", () -> find(dialogView(), "发布成功") != null);
        tapInDialog("确定");
        assertTrue(a.isFinishing());
        return backend.requests(path).get(0);
    }

    @Test
    public void caseIsPublishedWithItsPickedValuesAndPhotoAndLeadsItsMerchantsPictures() {
        Fb1AnliActivity a = open(Fb1AnliActivity.class);
        // The case form needs both pickers plus six bhList entries before any cell is tapped.
        waitFor("dictionaries", () -> a.kongjianPicker != null && a.chengshiPicker != null && a.bhList.size() == 6);
        type(a, R.id.fb_1_ac_biaoti, "江景三居");
        view(a, R.id.fb_1_ac_cell0_value).performClick();
        // pick(1, 2) selects picker columns, and the cell shows the space type and subtype joined
        // by a space.
        pick(1, 2);
        assertEquals("商业空间 门店", text(a, R.id.fb_1_ac_cell0_value));
        type(a, R.id.fb_1_ac_cell1_value, "96");
        view(a, R.id.fb_1_ac_cell2_value).performClick();
        pick(1, 1);
        assertEquals("江苏 苏州", text(a, R.id.fb_1_ac_cell2_value));
        view(a, R.id.fb_1_ac_cell4_value).performClick();
        // Ticking two extras makes the cell show the first name plus a count of 2. The submission
        // carries their ids as "1,4" and their names comma-joined.
        choose(0, 3);
        assertEquals("设计费等共2项", text(a, R.id.fb_1_ac_cell4_value));
        type(a, R.id.fb_1_ac_footer_text, "两室改三室");
        GridView grid = view(a, R.id.fb_1_ac_gride);
        // Two ticked photos give 3 grid items, two photos plus the add cell. Deleting photo 0
        // through its dialog drops the count to 2.
        addPhotos(a, grid, 0, 1);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tapInDialog("删除");
        assertEquals(2, grid.getAdapter().getCount());

        JSONObject sent = publish(a, "/sjb3fb/p1fabuanli");
        assertEquals(MERCHANT, sent.getString("al_yonghu"));
        // Five fields are joined with "|" so one assertion covers them all; the area goes out as
        // the typed string "96".
        assertEquals("商业空间|门店|江苏|苏州|96", sent.getString("al_kj1") + "|" + sent.getString("al_kj2") + "|"
                + sent.getString("al_sheng") + "|" + sent.getString("al_shi") + "|" + sent.getString("al_mianji"));
        assertEquals("1,4", sent.getString("al_baohan"));
        assertEquals("设计费,人工费", sent.getString("al_baohanname"));

        // After publishing, the merchant's first list row shows 4 pictures, and the first is the
        // newly published case.
        MainActivity main = openMerchants(MERCHANT);
        waitFor("merchants", () -> rows(main, "1") == 10);
        LinearLayout pictures = row(list(page(main, "1")), 0).findViewById(R.id.ruzhu_cell_horo_liner_view);
        assertEquals(4, pictures.getChildCount());
        assertNotNull(find(pictures.getChildAt(0), "江景三居"));
    }

    @Test
    public void designWorkIsPublishedWithItsSpaceAndFees() {
        Fb2ZuopinActivity a = open(Fb2ZuopinActivity.class);
        // The design-work form only needs its space picker; fees are typed, not picked.
        waitFor("spaces", () -> a.kongjianPicker != null);
        type(a, R.id.fb_2_ac_biaoti, "北欧客厅");
        view(a, R.id.fb_2_ac_cell0_value).performClick();
        pick(2, 1);
        assertEquals("公共空间 展厅", text(a, R.id.fb_2_ac_cell0_value));
        type(a, R.id.fb_2_ac_cell1_value, "80");
        type(a, R.id.fb_2_ac_cell2_value, "300");
        type(a, R.id.fb_2_ac_cell3_value, "150");
        type(a, R.id.fb_2_ac_footer_text, "含两轮修改");
        addPhotos(a, view(a, R.id.fb_2_ac_gride), 0);

        JSONObject sent = publish(a, "/sjb3fb/p2fabuzuopin");
        assertEquals("北欧客厅|公共空间|展厅|80|300|150", sent.getString("zp_title") + "|" + sent.getString("zp_kj1") + "|"
                + sent.getString("zp_kj2") + "|" + sent.getString("zp_sjf") + "|" + sent.getString("zp_xgt") + "|" + sent.getString("zp_sgt"));
    }

    @Test
    public void emptyFieldAndMissingPhotoAreToldThenTheMaterialIsPublishedWithOneUnit() {
        Fb3JiancaiActivity a = open(Fb3JiancaiActivity.class);
        // The material form is ready once its seven units are loaded.
        waitFor("units", () -> a.bhList.size() == 7);
        type(a, R.id.fb_3_ac_biaoti, "仿古砖");
        // Submitting with the description empty gives the description toast first. With the
        // description filled but no photo, it gives the photo toast, so text checks come before
        // the photo check.
        view(a, R.id.right_bar).performClick();
        assertEquals("请输入建材描述", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fb_3_ac_footer_text, "800x800，防滑耐磨");
        type(a, R.id.fb_3_ac_cell3_value, "65");
        view(a, R.id.fb_3_ac_cell4_value).performClick();
        choose(2, 0);
        assertEquals("元/平方米", text(a, R.id.fb_3_ac_cell4_value));
        view(a, R.id.right_bar).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        addPhotos(a, view(a, R.id.fb_3_ac_gride), 0);
        JSONObject sent = publish(a, "/sjb3fb/p3fabujiancai");
        // Exactly one unit is chosen, and both its label and its id "1" are sent.
        assertEquals("仿古砖|65|元/平方米|1", sent.getString("jc_title") + "|" + sent.getString("jc_feiyong") + "|"
                + sent.getString("jc_dw") + "|" + sent.getString("jc_dwid"));
    }

    @Test
    public void anErrorPageIsToldThenTheServiceIsPublishedWithItsUnit() throws Exception {
        Fb4FuwuActivity a = open(Fb4FuwuActivity.class);
        waitFor("units", () -> a.bhList.size() == 7);
        type(a, R.id.fb_4_ac_biaoti, "墙面翻新");
        type(a, R.id.fb_4_ac_cell3_value, "35");
        type(a, R.id.fb_4_ac_footer_text, "含基层处理");
        view(a, R.id.fb_4_ac_cell4_value).performClick();
        // choose(6) picks the seventh unit; its label appears in the cell and its id "7" is sent.
        choose(6);
        assertEquals("元/天", text(a, R.id.fb_4_ac_cell4_value));
        addPhotos(a, view(a, R.id.fb_4_ac_gride), 1);
        // After errorPageOnce(), the first submit must end in the failure toast instead of the
        // success alert.
        errorPageOnce();
        view(a, R.id.right_bar).performClick();
        waitForToast("发布失败，请稍后再试");
        BackendStandIn.start();

        JSONObject sent = publish(a, "/sjb3fb/p4fabufuwu");
        assertEquals(MERCHANT + "|墙面翻新|35|元/天|7", sent.getString("fw_yonghu") + "|" + sent.getString("fw_title") + "|"
                + sent.getString("fw_feiyong") + "|" + sent.getString("fw_dw") + "|" + sent.getString("fw_dwid"));
    }

    @Test
    public void failedSubmitsLeaveOneAddCellAndTheFullPhotoAllowance() {
        // Signs in without the merchant account. Each form is submitted twice while empty, and
        // afterwards its grid must still hold only the add cell.
        login();
        Class<?>[] forms = {Fb1AnliActivity.class, Fb2ZuopinActivity.class, Fb3JiancaiActivity.class, Fb4FuwuActivity.class};
        int[] grids = {R.id.fb_1_ac_gride, R.id.fb_2_ac_gride, R.id.fb_3_ac_gride, R.id.fb_4_ac_gride};
        for (int i = 0; i < forms.length; i++) {
            // asSubclass narrows the Class so the generic start(Class<A extends Activity>) accepts
            // it.
            Activity a = start(forms[i].asSubclass(Activity.class));
            GridView grid = view(a, grids[i]);
            view(a, R.id.right_bar).performClick();
            view(a, R.id.right_bar).performClick();
            assertEquals(forms[i].getSimpleName(), 1, grid.getAdapter().getCount());
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // The add cell opens the album for a result with the full allowance of 11 photos, so
            // failed submits must not have used any of it.
            assertEquals(forms[i].getSimpleName(), 11, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("count", 0));
        }
    }

    @Test
    public void spaceAndCityWithNoListsYetOpenNothing() {
        login(MERCHANT);
        // Empty space and city lists are installed before the form starts.
        backend.data().put("kongjian", new JSONArray());
        backend.data().put("cities", new JSONArray());
        Fb1AnliActivity a = start(Fb1AnliActivity.class);
        view(a, R.id.fb_1_ac_cell0_value).performClick();
        view(a, R.id.fb_1_ac_cell2_value).performClick();
        // The cells are clicked both before and after the dictionaries load, and the later clicks
        // test loaded but empty lists. No picker may fill any of the three cells.
        waitFor("dictionaries", () -> a.bhList.size() == 6);
        view(a, R.id.fb_1_ac_cell0_value).performClick();
        view(a, R.id.fb_1_ac_cell2_value).performClick();
        Fb2ZuopinActivity b = start(Fb2ZuopinActivity.class);
        view(b, R.id.fb_2_ac_cell0_value).performClick();
        assertEquals("", text(a, R.id.fb_1_ac_cell0_value) + text(a, R.id.fb_1_ac_cell2_value) + text(b, R.id.fb_2_ac_cell0_value));
    }

    @Test
    public void aCameraSizedPhotoIsKeptSmall() throws Exception {
        login();
        installAlbum(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4000×3000 PNG is registered as the stream behind the album's content URI, so each form
        // decodes a camera-sized image.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/11"), () -> new ByteArrayInputStream(png.toByteArray()));
        Class<?>[] forms = {Fb1AnliActivity.class, Fb2ZuopinActivity.class, Fb3JiancaiActivity.class, Fb4FuwuActivity.class};
        int[] grids = {R.id.fb_1_ac_gride, R.id.fb_2_ac_gride, R.id.fb_3_ac_gride, R.id.fb_4_ac_gride};
        for (int i = 0; i < forms.length; i++) {
            Activity a = start(forms[i].asSubclass(Activity.class));
            GridView grid = view(a, grids[i]);
            addPhotos(a, grid, 0);
            Bitmap photo = (Bitmap) grid.getAdapter().getItem(0);
            // Every form stores the photo at 1000×750, a quarter of each side, which keeps the 4:3
            // shape.
            assertEquals(forms[i].getSimpleName(), 1000, photo.getWidth());
            assertEquals(750, photo.getHeight());
        }
    }
}
