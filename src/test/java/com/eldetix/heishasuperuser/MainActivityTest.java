/*
 * Robolectric tests of MainActivity: the device list built from LitePal rows, its add dialog with
 * its checks, and opening DeviceInfo from a row. Rows are saved before controller.setup, so the
 * activity's first load sees them. fill is shared with DeviceInfoTest for the edit dialog.
 */
package com.eldetix.heishasuperuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built but not created; each test saves its rows and then calls setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private RecyclerView list() {
        return controller.get().findViewById(R.id.recycler_device);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the add dialog and fills it in; the caller clicks its button. */
    private AlertDialog fillAddDialog(String alias, String serial, int type) {
        controller.get().findViewById(R.id.btn_add_device).performClick();
        // The latest dialog Robolectric saw shown is the one the add button just opened.
        return fill(ShadowAlertDialog.getLatestAlertDialog(), alias, serial, type);
    }

    /** Fills in the add or edit dialog. */
    static AlertDialog fill(AlertDialog dialog, String alias, String serial, int type) {
        ((EditText) dialog.findViewById(R.id.edit_device_alias)).setText(alias);
        ((EditText) dialog.findViewById(R.id.edit_device_serial)).setText(serial);
        ((Spinner) dialog.findViewById(R.id.spinner_device_type)).setSelection(type);
        // Returned so a caller can click its button; type is the spinner position, 0 to 3.
        return dialog;
    }

    @Test
    public void listsStoredDevicesTintedByTypeAndReloadsOnReturn() {
        new Device("SN-1", "north", 1).save();
        controller.setup();
        View row = list().getChildAt(0);
        // One stored row gives one child; the stub RecyclerView makes every row when the adapter
        // is set, so getChildAt works without layout.
        assertEquals(1, list().getChildCount());
        assertEquals("north", text(row, R.id.txt_alias));
        assertEquals("DNEST60", text(row, R.id.txt_type));
        assertEquals("SN-1", text(row, R.id.txt_serial));
        // Type 1 gives this background; type 3 gives the one checked below.
        assertEquals(0xFFFF6F00, ((ColorDrawable) row.getBackground()).getColor());

        new Device("SN-2", "south", 3).save();
        // Walking the lifecycle back to resume reloads the list, so the row saved meanwhile
        // appears, second in save order.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, list().getChildCount());
        assertEquals(0xFF95FF01, ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void addDialogSavesAndListsTheDevice() {
        controller.setup();
        AlertDialog dialog = fillAddDialog("east", "SN-3", 2);
        dialog.findViewById(R.id.btn_add).performClick();

        assertEquals("Add Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        List<Device> stored = LitePal.findAll(Device.class);
        assertEquals(1, stored.size());
        assertEquals("east", stored.get(0).getAlias());
        // Both the stored type and the row label follow spinner position 2.
        assertEquals(2, stored.get(0).getType());
        assertEquals("DNEST80", text(list().getChildAt(0), R.id.txt_type));
    }

    @Test
    public void addDialogRefusesEmptyFieldsAndStoredSerial() {
        new Device("SN-4", "west", 0).save();
        controller.setup();
        AlertDialog dialog = fillAddDialog("", "", 0);
        EditText alias = dialog.findViewById(R.id.edit_device_alias);
        EditText serial = dialog.findViewById(R.id.edit_device_serial);
        dialog.findViewById(R.id.btn_add).performClick();
        // The alias is checked first, so with both fields empty only the alias gets an error.
        assertEquals("Not Null!", alias.getError());
        assertNull(serial.getError());

        alias.setText("other");
        dialog.findViewById(R.id.btn_add).performClick();
        // Once an alias is given, the empty serial is refused next.
        assertEquals("Not Null!", serial.getError());

        serial.setText("SN-4");
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("This device already exists", ShadowToast.getTextOfLatestToast());
        // A stored serial is refused with a toast, the dialog stays open, and nothing is saved.
        assertTrue(dialog.isShowing());
        assertEquals(1, LitePal.findAll(Device.class).size());
    }

    @Test
    public void tappingARowOpensDeviceInfoForItsDevice() {
        new Device("SN-5", "first", 0).save();
        new Device("SN-6", "second", 3).save();
        controller.setup();
        // Rows follow save order, so the second child is SN-6.
        list().getChildAt(1).performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DeviceInfo.class.getName(), intent.getComponent().getClassName());
        // The intent MainActivity started is used to build DeviceInfo, which shows that row's
        // serial, alias and the label for type 3.
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, intent).setup().get();
        assertEquals("SN-6", ((TextView) info.findViewById(R.id.txt_info_serial)).getText().toString());
        assertEquals("second", ((TextView) info.findViewById(R.id.txt_info_alias)).getText().toString());
        assertEquals("DNEST135", ((TextView) info.findViewById(R.id.txt_info_type)).getText().toString());
    }
}
