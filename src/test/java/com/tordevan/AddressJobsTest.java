/*
 * Drives the shipping-address screens end to end under Robolectric against a stub server, checking
 * both what the screens show and what the server holds, read back through
 * StubServerProcess.getAsApp("my/addresses"). Most tests call openAddressList first, which stores
 * the list activity in mList; add, saved, grid and position all read that field. add only fills
 * the form and taps save. saved then waits for the form activity to finish and resumes the list,
 * so tests that expect a refused save call add without saved. The international test switches the
 * stub server's country and switches it back in its finally block.
 */
package com.tordevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Stays null until openAddressList runs, so grid(), position() and saved() need that call
     * first in the same test.
     */
    private Activity mList;

    /** A new user opens the address list: "my" tab, settings, my addresses. */
    private void openAddressList() throws Exception {
        MainActivity home = Account.newUser();
        Screens.tap(home.findViewById(R.id.footer_layout_myAccount));
        Activity me = Screens.follow(home);
        Screens.tap(me.findViewById(R.id.layout_setting));
        Activity settings = Screens.follow(me);
        Screens.tap(settings.findViewById(R.id.layout_my_address));
        mList = Screens.follow(settings);
        // Screens.shown returns the fragment the activity displays, which shows the settings entry
        // led to the address list.
        assertTrue(Screens.shown(mList) instanceof AddressListFragment);
    }

    /** Opens the add page, picks the first region, types the fields, saves; waits until the list shows again. */
    private Activity add(String name, String mobile, String detail) throws Exception {
        Screens.tapText(Ui.root(mList), "Add address");
        Activity add = Screens.follow(mList);
        // A non-null tag on the area wheel is taken as the sign that the region data has loaded.
        Ui.waitUntil("regions", () -> add.findViewById(R.id.wheel_area).getTag() != null);
        // The picker is confirmed without turning any wheel, so each added address keeps the
        // wheels' starting selection, which c2AddThenEditAnAddress checks on the server.
        Screens.tap(add.findViewById(R.id.tv_selectArea));
        Screens.tap(add.findViewById(R.id.tv_pickerConfirm));
        AccountJobsTest.type(add, R.id.et_receiverName, name);
        AccountJobsTest.type(add, R.id.et_mobile, mobile);
        AccountJobsTest.type(add, R.id.et_detail, detail);
        Screens.tap(add.findViewById(R.id.btn_save));
        // The form activity is returned without waiting, so a caller can either pass it to saved
        // or keep working on a refused form.
        return add;
    }

    private void saved(Activity add) throws Exception {
        // A finishing form activity is the sign the save went through; resuming the list then puts
        // it back in the foreground for the next steps.
        Ui.waitUntil("saved", add::isFinishing);
        Screens.resume(mList);
    }

    private GridView grid() {
        return (GridView) mList.findViewById(R.id.gv_addressList);
    }

    /**
     * Linear scan over the adapter's current items, fetched afresh on each pass; returns the first
     * index whose receiver name equals the argument, or -1 when no row matches.
     */
    private int position(String name) {
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            if (((AddAddressFragment.PackageReceiver) grid().getAdapter().getItem(i)).mName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c1ListSetDefaultAndDelete() throws Exception {
        openAddressList();
        saved(add("张三", "13911112222", "科技园1号"));
        saved(add("李四", "13933334444", "海岸城2栋"));
        View root = mList.getWindow().getDecorView();
        Ui.waitUntil("two addresses", () -> Ui.rowsShow(root, "张三") && Ui.rowsShow(root, "李四"));
        Screens.tapText(Ui.row(grid(), "李四"), "Set as default");
        // The pattern needs "defaultAddress":true followed by the name with no closing brace
        // between, so the flag and the name must sit in the same JSON object; a true flag on
        // another address's object stops at its own brace.
        Ui.waitUntil("default on the server", () -> StubServerProcess.getAsApp("my/addresses").matches(".*\"defaultAddress\":true[^}]*李四.*"));
        // The long-click listener is called directly with a null view and id 0; only the position
        // from position() identifies the row.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, position("张三"), 0);
        Ui.waitUntil("the menu laid out", () -> ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
        Ui.opaque(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        // The delete choice opens a confirmation alert, and only its positive button goes through
        // with the removal.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting the row at index 0 shifts the remaining address up to index 0, so both
        // conditions must hold together.
        Ui.waitUntil("deleted", () -> position("张三") == -1 && position("李四") == 0);
        String held = StubServerProcess.getAsApp("my/addresses");
        assertFalse(held.contains("张三"));
        assertTrue(held.contains("李四"));
    }

    /** Whether the view, drawn as the screen draws it, puts any ink within its bounds (it has no background). */
    private static boolean drawsInk(View view) {
        // createBitmap throws on a zero width or height, so the view must already be laid out; a
        // new ARGB_8888 bitmap starts with every pixel 0.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // One int per pixel, row by row; a 200x40 view gives 8000 entries.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int pixel : pixels) {
            // Fully transparent black is 0, so any pixel the view painted, even a translucent one,
            // is non-zero.
            if (pixel != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c2AddThenEditAnAddress() throws Exception {
        openAddressList();
        saved(add("王五", "13955556666", "南山大道3号"));
        // A new user has no other address, so the one just saved must be at index 0.
        Ui.waitUntil("listed", () -> position("王五") == 0);
        String held = StubServerProcess.getAsApp("my/addresses");
        // The region comes from the picker's starting selection in add(), so the server must hold
        // that region's names and district id.
        assertTrue(held.contains("北京市,北京市,东城区") && held.contains("\"districtId\":110101"));
        Screens.tapText(Ui.row(grid(), "王五"), "Edit");
        Activity edit = Screens.follow(mList);
        // The edit page opens pre-filled with the stored detail line.
        assertEquals("南山大道3号", ((TextView) edit.findViewById(R.id.et_detail)).getText().toString());
        Ui.waitUntil("regions", () -> edit.findViewById(R.id.wheel_area).getTag() != null);
        Screens.tap(edit.findViewById(R.id.tv_selectArea));
        // The test runs in native graphics mode, so drawsInk sees pixels that were actually
        // rendered on each of the three wheels.
        for (int wheel : new int[]{R.id.wheel_province, R.id.wheel_city, R.id.wheel_area}) {
            assertTrue("the picker's wheel shows its region names", drawsInk(edit.findViewById(wheel)));
        }
        Ui.wordsApart(edit.findViewById(R.id.tv_pickerCancel), edit.findViewById(R.id.tv_pickerConfirm));
        Screens.tap(edit.findViewById(R.id.tv_pickerConfirm));
        AccountJobsTest.type(edit, R.id.et_detail, "南山大道5号");
        Screens.tap(edit.findViewById(R.id.btn_save));
        saved(edit);
        Ui.waitUntil("edited", () -> Ui.rowsShow(mList.getWindow().getDecorView(), "南山大道5号"));
        assertTrue(StubServerProcess.getAsApp("my/addresses").contains("南山大道5号"));
    }

    @Test
    public void c2EmptyNameOrMobileIsRefused() throws Exception {
        openAddressList();
        Activity add = add("", "13911112222", "科技园1号");
        // The first toast is kept so the next wait can tell a new message from it.
        Ui.waitUntil("name asked", () -> ShadowToast.getTextOfLatestToast() != null);
        String nameToast = ShadowToast.getTextOfLatestToast();
        AccountJobsTest.type(add, R.id.et_receiverName, "张三");
        AccountJobsTest.type(add, R.id.et_mobile, "");
        Screens.tap(add.findViewById(R.id.btn_save));
        // Ends only when a toast with different text appears; the same text shown again would not
        // end the wait.
        Ui.waitUntil("mobile asked", () -> !nameToast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The server's data still holds an empty address array, so neither refused attempt saved
        // anything.
        assertEquals("{\"addresses\":[]}", new org.json.JSONObject(StubServerProcess.getAsApp("my/addresses")).getJSONObject("data").toString());
    }

    @Test
    public void c2LocatingFillsTheRegionOfTheCoordinates() throws Exception {
        Activity order = ShopFlows.buyNow(Account.newUser(), "7");
        Screens.tap(order.findViewById(R.id.layout_content));
        Activity add = Screens.follow(order);
        Ui.waitUntil("regions", () -> add.findViewById(R.id.wheel_area).getTag() != null);
        // Permission is granted after the regions load and before locating, so the location
        // request is not refused.
        shadowOf(add.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Screens.tap(add.findViewById(R.id.btn_location));
        // While the fix is awaited, the progress box (no text) shows its spinner.
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue("the progress box shows", waiting != null && waiting.isShowing());
        java.util.List<android.widget.ProgressBar> spinners = StartupJobsTest.views(waiting.getWindow().getDecorView(), android.widget.ProgressBar.class);
        assertTrue("the progress box has a spinner", spinners.size() == 1);
        android.widget.ProgressBar spinner = spinners.get(0);
        assertTrue("its spinner shows at " + spinner.getWidth() + "x" + spinner.getHeight(),
                spinner.isShown() && spinner.getWidth() > 0 && spinner.getHeight() > 0);
        // 广州 天河区; the app asks the one provider it picked, so each provider reports the fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(23.13);
            here.setLongitude(113.33);
            shadowOf((LocationManager) add.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        Ui.waitUntil("the located region", () -> "广东省,广州市,天河区".equals(((TextView) add.findViewById(R.id.tv_selectArea)).getText().toString()));
        AccountJobsTest.type(add, R.id.et_receiverName, "赵六");
        AccountJobsTest.type(add, R.id.et_mobile, "13977778888");
        AccountJobsTest.type(add, R.id.et_detail, "天河路1号");
        Screens.tap(add.findViewById(R.id.btn_save));
        // The form activity is awaited directly rather than through saved, because this test never
        // opens the address list and mList stays null.
        Ui.waitUntil("saved", add::isFinishing);
        // The located region must reach the server as its district id, not only appear as text on
        // the form.
        assertTrue(StubServerProcess.getAsApp("my/addresses").contains("\"districtId\":440106"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c3InternationalAddress() throws Exception {
        // The country is switched before the process reset so the restarted app reads the US
        // setting; the finally block restores CN either way.
        StubServerProcess.get("__test/config?country=US");
        try {
            // Started signed out: a signed-in start would first pop up the home's advert.
            Account.logOut();
            StartupJobsTest.resetProcess();
            openAddressList();
            // After the reset, the manager reports status 1, the value the finally block later
            // sets back to 0.
            assertEquals(1, InternationalTypeManager.getInstance().getInternationalVersionStatus());
            Screens.tapText(Ui.root(mList), "Add address");
            Activity add = Screens.follow(mList);
            assertTrue(Screens.shown(add) instanceof com.tordevan.base.ui.AddAddressInternationalFragment);
            Screens.tapText(Ui.root(add), "Country");
            Activity countries = Screens.follow(add);
            Ui.waitUntil("countries", () -> Ui.row(countries.getWindow().getDecorView(), "United States") != null);
            Ui.roundPicture("the flag of United States", Ui.row(countries.getWindow().getDecorView(), "United States").findViewById(R.id.iv_icon), "30x30");
            Screens.tap(Ui.row(countries.getWindow().getDecorView(), "United States").findViewById(R.id.layoutOfCountryItem));
            assertEquals("United States", ((TextView) add.findViewById(R.id.tv_selectArea)).getText().toString());
            Ui.wordsApart(add.findViewById(R.id.layoutOfCountry));
            AccountJobsTest.type(add, R.id.et_receiverName, "Ann Lee");
            AccountJobsTest.type(add, R.id.et_mobile, "2125550100");
            AccountJobsTest.type(add, R.id.et_detail, "1 Main St, New York");
            Screens.tap(add.findViewById(R.id.btn_save));
            saved(add);
            Ui.waitUntil("listed", () -> position("Ann Lee") == 0);
            String held = StubServerProcess.getAsApp("my/addresses");
            // Passing held as the message shows the server's whole body when the check fails.
            assertTrue(held, held.contains("\"countryId\":3") && held.contains("1 Main St, New York"));
            // The order page opens the same page for an order that needs an id code; abroad the page asks none.
            AddAddressFragment speedBuy = AddressListFragment.getAddressFragment();
            // In this mode the form is saved with no mobile number typed, and the save must still
            // go through.
            speedBuy.setIsSpeedBuy(true);
            com.tordevan.base.ui.FragmentSwitcher.getInstance().pushFragmentInNewActivity(mList, speedBuy);
            Activity second = Screens.follow(mList);
            Screens.tapText(Ui.root(second), "Country");
            Activity again = Screens.follow(second);
            Ui.waitUntil("countries", () -> Ui.row(again.getWindow().getDecorView(), "United States") != null);
            Screens.tap(Ui.row(again.getWindow().getDecorView(), "United States").findViewById(R.id.layoutOfCountryItem));
            AccountJobsTest.type(second, R.id.et_receiverName, "Bo Chen");
            AccountJobsTest.type(second, R.id.et_detail, "2 Main St, New York");
            Screens.tap(second.findViewById(R.id.btn_save));
            saved(second);
            // The list order of two addresses is not checked, only that the new one is listed.
            Ui.waitUntil("listed", () -> position("Bo Chen") >= 0);
            // The order page's address list takes it for that order too.
            AddressListFragment pick = new AddressListFragment();
            pick.setSelectedMode(true);
            pick.setIsSpeedBuy(true);
            com.tordevan.base.ui.FragmentSwitcher.getInstance().pushFragmentInNewActivity(mList, pick);
            Activity picker = Screens.follow(mList);
            Ui.waitUntil("the addresses", () -> Ui.row(Ui.root(picker), "Ann Lee") != null);
            // Before the tap this address is not the default, so the wait that follows proves the
            // tap made it the default.
            assertFalse(StubServerProcess.getAsApp("my/addresses").matches(".*\"defaultAddress\":true[^}]*Ann Lee.*"));
            Screens.tapText(Ui.row(Ui.root(picker), "Ann Lee"), "Set as default");
            Ui.waitUntil("default on the server", () -> StubServerProcess.getAsApp("my/addresses").matches(".*\"defaultAddress\":true[^}]*Ann Lee.*"));
        } finally {
            StubServerProcess.get("__test/config?country=CN");
            // Resetting the status keeps later tests in the same process from starting in the
            // international mode.
            InternationalTypeManager.getInstance().setInternationalVersionStatus(0);
        }
    }
}
