/*
 * Robolectric tests of the DeviceInfo screen: editing and deleting a stored device, and connecting
 * to it through a mosquitto broker with DnestDevice as the device. Each test saves a Device under
 * its own serial, opens DeviceInfo on it and presses buttons, then checks toasts, log lines and
 * txt_print. SDK callbacks are posted to the main looper from MQTT threads, so await idles that
 * looper before each check or they would never run. One test replaces the broker with a silent
 * socket and starts it again.
 */
package com.eldetix.heishasuperuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dnest.DnestDevice;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /** The port of eldetix.mqtt.server. */
    private static final int PORT = Integer.parseInt(System.getProperty("eldetix.mqtt.server").replaceAll(".*:", ""));

    /**
     * The mosquitto process shared by the whole class; one test kills it and starts a new one.
     */
    private static Process broker;

    /**
     * Unique per test, so one test's device topics never reach another on the shared broker.
     */
    private final String serial = "SN" + System.nanoTime();

    private ActivityController<DeviceInfo> controller;

    private DnestDevice device;

    /** Starts mosquitto on the port of eldetix.mqtt.server, unless one answers there already. */
    @BeforeClass
    public static void startBroker() throws Exception {
        // Logs to target/mosquitto.log, then polls the port every 100 ms; a successful TCP connect
        // counts as ready, and a failed try with i at 50, about 5 s in, fails the assertion.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (java.io.IOException e) {
                assertTrue("no MQTT server on " + PORT, i < 50);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopBroker() {
        broker.destroy();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        if (device != null) {
            device.stop();
        }
    }

    private DeviceInfo open(int type) {
        // The row must exist before the activity is built, since the intent carries only the
        // serial; setup runs create, start and resume.
        new Device(serial, "nest", type).save();
        Intent intent = new Intent().putExtra(MainActivity.DEVICE_SERIAL, serial);
        controller = Robolectric.buildActivity(DeviceInfo.class, intent).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private void startDevice() throws Exception {
        device = new DnestDevice(serial, System.getProperty("eldetix.mqtt.server"));
        device.start();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the tasks waiting on Robolectric's main looper, where the SDK's callbacks are
            // queued; the sleep gives MQTT threads time, so 5000 ms allows about 50 rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private void awaitPrint(String line) throws InterruptedException {
        await(() -> text(R.id.txt_print).contains(line), 10000);
    }

    private AlertDialog editDialog(String alias, String newSerial, int type) {
        click(R.id.btn_update);
        // Opens the edit dialog and fills it with the same helper that the add dialog uses.
        return MainActivityTest.fill(ShadowAlertDialog.getLatestAlertDialog(), alias, newSerial, type);
    }

    @Test
    public void editWritesNewSerialAndDefaultType() {
        open(2);
        click(R.id.btn_update);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(serial, ((EditText) dialog.findViewById(R.id.edit_device_serial)).getText().toString());
        // The dialog starts from the stored row, with type 2 as the spinner position.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_device_type)).getSelectedItemPosition());

        MainActivityTest.fill(dialog, "renamed", serial + "-B", 0);
        dialog.findViewById(R.id.btn_add).performClick();

        assertEquals("Update Successful", ShadowToast.getTextOfLatestToast());
        // The old serial is gone and the new one holds the edit, so the row was changed rather
        // than a second one added.
        assertNull(LitePal.where("serial like ?", serial).findFirst(Device.class));
        Device stored = LitePal.where("serial like ?", serial + "-B").findFirst(Device.class);
        assertEquals("renamed", stored.getAlias());
        assertEquals(0, stored.getType());
        assertEquals("DNEST50", text(R.id.txt_info_type));
        assertEquals(serial + "-B", text(R.id.txt_info_serial));
    }

    @Test
    public void editRefusesEmptyFieldsAndAnotherDevicesSerial() {
        new Device("SN-TAKEN", "other", 1).save();
        open(1);
        AlertDialog dialog = editDialog("", serial, 1);
        dialog.findViewById(R.id.btn_add).performClick();
        // An empty alias sets an error on its field and saves nothing.
        assertEquals("Not Null!", ((EditText) dialog.findViewById(R.id.edit_device_alias)).getError());

        dialog = editDialog("nest", "", 1);
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("Not Null!", ((EditText) dialog.findViewById(R.id.edit_device_serial)).getError());

        dialog = editDialog("nest", "SN-TAKEN", 1);
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("This device already exists", ShadowToast.getTextOfLatestToast());
        // Still two rows, so none of the refused edits was saved.
        assertEquals(2, LitePal.findAll(Device.class).size());

        // Its own serial, unchanged, is no duplicate.
        dialog = editDialog("kept", serial, 3);
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals(3, LitePal.where("serial like ?", serial).findFirst(Device.class).getType());
    }

    @Test
    public void deleteRemovesTheDeviceOnlyWhenConfirmed() {
        open(0);
        click(R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LitePal.findAll(Device.class).size());
        assertFalse(controller.get().isFinishing());

        click(R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LitePal.findAll(Device.class).isEmpty());
        assertTrue(controller.get().isFinishing());
    }

    /** Connects with the device starting once the SDK has subscribed, so that its login is seen. */
    private void connectToStartingDevice() throws Exception {
        click(R.id.btn_connect);
        await(() -> ShadowLog.getLogsForTag("DeviceInfo").stream().anyMatch(log -> log.msg.contains("注册成功")), 5000);
        // DnestDevice sends its login once at start, and its messages are not retained, so a
        // device started before the subscription would go unseen; the log line gates the start.
        startDevice();
        awaitPrint("已连接到设备,可以重启其Android设备了");
    }

    @Test
    public void connectFindsTheDeviceStartingAfterwardsAndRefusesEditAndDelete() throws Exception {
        open(0);
        connectToStartingDevice();
        await(() -> ShadowToast.showedToast("The DNEST is connected"), 5000);
        // The device posts android 1, so the status line shows the power-on state.
        await(() -> text(R.id.txt_android_status).contains("开机"), 5000);

        click(R.id.btn_update);
        // While connected, edit and delete are refused with a toast and open no dialog; no dialog
        // was made earlier in this test, so the latest is null.
        assertEquals("正在连接设备,无法编辑", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_delete);
        assertEquals("正在连接设备,无法删除", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchingAndroidOffAndOnShowsOnTheStatusLine() throws Exception {
        open(0);
        connectToStartingDevice();
        // The device turns off on the service command, and its next post, within about a second,
        // carries android 0; turning it on again makes it log in anew.
        click(R.id.btn_close_android);
        await(() -> text(R.id.txt_android_status).contains("关机"), 5000);
        click(R.id.btn_open_android);
        await(() -> text(R.id.txt_android_status).contains("开机"), 5000);
    }

    @Test
    public void deviceInUseIsConnectedOnceItsAndroidRestarts() throws Exception {
        open(0);
        // Started before the connect, so its first login is missed and the screen reports the
        // device as taken; power off then on makes it log in again while the SDK is subscribed.
        startDevice();
        click(R.id.btn_connect);
        awaitPrint("设备已经被他人连接");
        click(R.id.btn_close_android);
        click(R.id.btn_open_android);
        awaitPrint("已连接到设备,可以重启其Android设备了");
    }

    @Test
    public void disconnectAllowsEditingAndASecondConnectStartsAfresh() throws Exception {
        open(0);
        connectToStartingDevice();
        click(R.id.btn_disconnect);
        awaitPrint("已断开连接");
        click(R.id.btn_update);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The timer task ends a tick after its log; then the device, posting but not logging in
        // again, is connected to anew.
        Thread.sleep(1000);
        click(R.id.btn_connect);
        awaitPrint("设备已经被他人连接");
    }

    @Test
    public void connectDoesNotWaitOnTheScreenForAServerThatNeverAnswers() throws Exception {
        open(0);
        broker.destroy();
        // Waiting for the process to end frees the port before the ServerSocket binds it.
        broker.waitFor();
        // Connections wait unanswered in its backlog until it closes, 3 s later, and resets them.
        ServerSocket silent = new ServerSocket(PORT);
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            silent.close();
            return null;
        }, 3, TimeUnit.SECONDS);
        try {
            long start = System.currentTimeMillis();
            click(R.id.btn_connect);
            // The click returns before the 3 s close, so connecting did not block the main thread
            // while waiting for the server.
            assertTrue(System.currentTimeMillis() - start < 3000);
            awaitPrint("开始检测设备状态");
            await(() -> ShadowToast.showedToast("The MQTT server is disonnected"), 10000);
        } finally {
            // Closing again does nothing; restarting the broker leaves one for the remaining
            // tests.
            silent.close();
            startBroker();
        }
    }

    @Test
    public void withoutTheDeviceConnectGivesUpAfter20Seconds() throws Exception {
        open(0);
        click(R.id.btn_connect);
        // 25 s leaves room for the 20 s give-up plus the polling.
        await(() -> text(R.id.txt_print).contains("设备未连接MQTT服务器"), 25000);
        // The screen disconnects on the timer's next tick; delete then asks.
        await(() -> {
            // Clicked on each round because the disconnect comes a tick later; until then delete
            // only toasts, and the first dialog ends the wait.
            click(R.id.btn_delete);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 2000);
    }
}
