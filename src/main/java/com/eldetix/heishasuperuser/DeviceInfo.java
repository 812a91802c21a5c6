/*
 * Shows one stored device and lets the user edit it, delete it or run a connection session with
 * it. Connecting registers the app with HSSDKManager, opens this class's own Paho client on
 * mExecutor to watch the device's login and post topics, and starts a 500 ms timer loop. The loop
 * reads the SDK's device connection status and the receiveState written by the MQTT callback, adds
 * progress lines to mPrint and copies them to the screen. connectionFlag, receiveState, taskState
 * and androidOperateEnable are shared by the UI thread, the MQTT callback thread and the timer
 * thread. Power commands for the device's Android side are published only after the loop has set
 * androidOperateEnable.
 */
package com.eldetix.heishasuperuser;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eldetix.eldetix_sdk.Component.BaseComponent;
import com.eldetix.eldetix_sdk.Component.ConnStatus;
import com.eldetix.eldetix_sdk.Component.EdgeComputing.EdgeComputing;
import com.eldetix.eldetix_sdk.Component.EdgeComputing.EdgeStateCallback;
import com.eldetix.eldetix_sdk.Component.EdgeComputing.PowerState;
import com.eldetix.eldetix_sdk.Manager.HSSDKManager;
import com.eldetix.eldetix_sdk.Manager.SDKManagerCallback;
import com.eldetix.eldetix_sdk.Manager.ServiceCode;
import com.eldetix.eldetix_sdk.Manager.ServiceResult;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class DeviceInfo extends AppCompatActivity {

    private static final String TAG = "DeviceInfo";

    /**
     * 设备登录主题后缀
     */
    private static final String TOPIC_SUFFIX_LOGIN = "login";

    /**
     * 设备登录应答主题后缀
     */
    private static final String TOPIC_SUFFIX_LOGIN_REPLY = "login_reply";

    /**
     * 设备属性上报主题后缀
     */
    private static final String TOPIC_SUFFIX_POST = "post";

    /**
     * 设备属性上报应答主题后缀
     */
    private static final String TOPIC_SUFFIX_POST_REPLY = "post_reply";

    /**
     * 设备事件上报主题后缀
     */
    private static final String TOPIC_SUFFIX_THING = "thing";

    /**
     * 设备事件上报应答主题后缀
     */
    private static final String TOPIC_SUFFIX_THING_REPLY = "thing_reply";

    /**
     * 平台服务调用请求 topic
     */
    private static final String TOPIC_SUFFIX_SERVICE = "service";
    /**
     * 平台服务调用请求应答 topic
     */
    private static final String TOPIC_SUFFIX_SERVICE_REPLY = "service_reply";
    /**
     * 设备心跳主题后缀
     */
    private static final String TOPIC_SUFFIX_HEARTBEAT = "heartbeat";

    /**
     * 设备心跳应答主题后缀
     */
    private static final String TOPIC_SUFFIX_HEARTBEAT_REPLY = "heartbeat_reply";

    /**
     * MQTT服务器地址, taken from the system property eldetix.mqtt.server when it is set
     */
    private static final String SERVER_URI = System.getProperty("eldetix.mqtt.server", "tcp://203.0.113.10:9002");

    // 设备序列号, 别名, 类型
    private TextView txtSerial, txtAlias, txtType;

    /**
     * Created by connect and set back to null by disconnect, both on mExecutor. subscribe,
     * unsubscribe and publish do nothing while it is null.
     */
    private MqttClient mClient;

    /**
     * Loaded in onCreate and replaced by a new Device after an edit succeeds. Every topic name and
     * SDK call reads its serial.
     */
    private Device mDevice;

    /**
     * Written from the edge-computing state callback that onProductConnected registers.
     */
    private TextView txtAndroidStatus;

    private TextView txtPrint;

    private Button btnUpdate, btnDelete, btnConnect, btnDisconnect, btnCloseAndroid, btnOpenAndroid;

    /**
     * One timer serves the activity's whole life. Each connectDevice schedules a new task on it,
     * and onDestroy cancels it, after which java.util.Timer accepts no more tasks.
     */
    private Timer mTimer = new Timer();

    /**
     * The status task of the latest connectDevice. State 4 cancels it from inside its own run.
     */
    private TimerTask mTimerTask;

    /**
     * Connects and disconnects this class's own client, in the order asked, off the UI thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Filled by the timer thread and copied into txtPrint on the UI thread after every tick. State
     * 0 clears it when a session starts.
     */
    private final StringBuilder mPrint = new StringBuilder();

    /**
     * Step of the timer loop in startStatusCheck. 0 starts the log, 1 waits for the device or for
     * its traffic, 2 waits for the device connection, 3 waits for disconnect, and 4 tears down
     * and returns to 0.
     */
    private int taskState = 0;

    /**
     * Written by messageArrived. 1 means a login was seen, 2 means a post arrived before any
     * login, and 3 means a post followed a login. connectDevice sets it back to 0.
     */
    private int receiveState = 0;

    /**
     * True from connectDevice until disconnectDevice. It blocks editing, deleting and a second
     * connect, and the status loop leaves its waiting states once it turns false.
     */
    private boolean connectionFlag = false;

    /**
     * Set by startStatusCheck once the device is reachable or seen in use, and cleared by
     * disconnectDevice.
     */
    private boolean androidOperateEnable = false;

    /**
     * Set in onProductConnected from the product that matches the connected serial.
     */
    private EdgeComputing mEdgeComputing;

    /**
     * Listener for this class's own client. connect asks for a clean session, so the server keeps
     * no subscriptions, and connectComplete subscribes to the login and post topics on every
     * connection, including those made by automatic reconnect. Only messageArrived changes any
     * state.
     */
    private class MqttCallback implements MqttCallbackExtended {

        /**
         * MQTT服务器成功连接的监听接口
         *
         * @param reconnect 是否是重连
         * @param serverURI 服务器的URL
         */
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // 订阅登录主题
            subscribe("eldetix/dnest/" +
                            mDevice.getSerial() + "/client/" +
                            TOPIC_SUFFIX_LOGIN,
                    0
            );
            // 订阅属性上报
            subscribe("eldetix/dnest/" +
                            mDevice.getSerial() + "/client/" +
                            TOPIC_SUFFIX_POST,
                    0
            );
        }

        /**
         * 连接丢失后的回调接口
         *
         * @param throwable 异常对象
         */
        @Override
        public void connectionLost(Throwable throwable) { }

        /**
         * 下发消息（云平台到deviceclient）的监听接口
         *
         * @param topic       消息主题
         * @param mqttMessage 包含MQTT消息的相关属性，如：ID、QoS
         */
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            // Keeps the last path segment, so for eldetix/dnest/<serial>/client/post the suffix is
            // post. A topic with no slash is used whole, because lastIndexOf returns -1.
            String topicSuffix = topic.substring(topic.lastIndexOf("/") + 1);
            // The payload is decoded with the platform default charset.
            String content = new String(mqttMessage.getPayload());
            // The parsed object is never read. Parsing only filters out payloads that are not
            // JSON; those leave receiveState unchanged and are printed as a JSONException.
            try {
                // 仅处理合法的JSON消息
                JSONObject jsonObject = new JSONObject(content);
                switch (topicSuffix) {
                    case TOPIC_SUFFIX_LOGIN:
                        receiveState = 1;
                        break;
                    case TOPIC_SUFFIX_POST:
                        // A post moves 0 to 2 and 1 to 3 and leaves 2 and 3 alone, while a login
                        // sets 1 from any state. For the order post, login, post the values are 2,
                        // 1 and then 3.
                        if (receiveState == 0) {
                            receiveState = 2;
                        } else if (receiveState == 1) {
                            receiveState = 3;
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 分发传递状态的监听接口
         *
         * @param iMqttDeliveryToken 传递令牌中提供了主题、状态及消息ID等信息，详情请参考：org.eclipse.paho.client.mqttv3.IMqttToken
         */
        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) { }

    }

    /**
     * Looks up mDevice from the serial extra that DeviceAdapter puts in the intent, before
     * refreshView, which reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        // 获取视图
        txtSerial = findViewById(R.id.txt_info_serial);
        txtAlias = findViewById(R.id.txt_info_alias);
        txtType = findViewById(R.id.txt_info_type);
        txtAndroidStatus = findViewById(R.id.txt_android_status);
        txtPrint = findViewById(R.id.txt_print);
        btnUpdate = findViewById(R.id.btn_update);
        btnDelete = findViewById(R.id.btn_delete);
        btnConnect = findViewById(R.id.btn_connect);
        btnDisconnect = findViewById(R.id.btn_disconnect);
        btnCloseAndroid = findViewById(R.id.btn_close_android);
        btnOpenAndroid = findViewById(R.id.btn_open_android);

        // 从数据库中查找设备信息
        mDevice = LitePal.where("serial = ?", getIntent().getStringExtra(MainActivity.DEVICE_SERIAL))
                .findFirst(Device.class);
        // 刷新视图
        refreshView();

        // 为按钮添加监听
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all six buttons and branches on the id of the clicked view.
                switch (v.getId()) {
                    case R.id.btn_update:
                        // Editing and deleting are refused while connectionFlag is set, because
                        // the running session's topics, SDK registration and status loop all use
                        // mDevice's serial.
                        if (connectionFlag) {
                            Toast.makeText(DeviceInfo.this, "正在连接设备,无法编辑", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // 初始化对话框
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(DeviceInfo.this)
                                .inflate(R.layout.dialog_add_device, null);
                        // The add-device dialog layout is reused. It is filled with the current
                        // values and its add button is relabelled for editing.
                        final AlertDialog dialog = new AlertDialog.Builder(DeviceInfo.this).create();
                        dialog.setTitle("编辑DNEST设备");
                        dialog.setView(layout);
                        dialog.show();

                        // 获取视图
                        EditText editDeviceAlias = layout.findViewById(R.id.edit_device_alias);
                        EditText editDeviceSerial = layout.findViewById(R.id.edit_device_serial);
                        Spinner spinnerType = layout.findViewById(R.id.spinner_device_type);
                        Button btnAdd = layout.findViewById(R.id.btn_add);
                        // 设置参数
                        editDeviceAlias.setText(mDevice.getAlias());
                        editDeviceSerial.setText(mDevice.getSerial());
                        // The spinner position is the stored type, which DeviceType.convert reads
                        // as an ordinal.
                        spinnerType.setSelection(mDevice.getType());
                        btnAdd.setText("修改");
                        // 添加监听
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String alias = editDeviceAlias.getText().toString();
                                String serial = editDeviceSerial.getText().toString();
                                if (TextUtils.isEmpty(alias)) {
                                    editDeviceAlias.setError("Not Null!");
                                    return;
                                }
                                if (TextUtils.isEmpty(serial)) {
                                    editDeviceSerial.setError("Not Null!");
                                    return;
                                }
                                // The duplicate check runs only when the serial has changed, so
                                // saving with the same serial does not match the device's own row.
                                if (!serial.equals(mDevice.getSerial()) &&
                                        LitePal.where("serial = ?", serial)
                                                .find(Device.class).size() > 0) {
                                    Toast.makeText(DeviceInfo.this, "This device already exists",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Device device = new Device();
                                device.setAlias(alias);
                                device.setSerial(serial);
                                // Position 0 uses setToDefault because LitePal's updateAll skips
                                // fields that hold their default value. setType(0) alone would
                                // leave the old type in the database.
                                if (spinnerType.getSelectedItemPosition() == 0) {
                                    // 类型默认时
                                    device.setToDefault("type");
                                } else {
                                    device.setType(spinnerType.getSelectedItemPosition());
                                }
                                // The update targets the rows with the old serial. Only when a row
                                // changed are mDevice and the view replaced, and the dialog closes
                                // either way.
                                if (device.updateAll("serial = ?", mDevice.getSerial()) > 0) {
                                    mDevice = device;
                                    refreshView();
                                    Toast.makeText(DeviceInfo.this, "Update Successful", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                        break;
                    case R.id.btn_delete:
                        if (connectionFlag) {
                            Toast.makeText(DeviceInfo.this, "正在连接设备,无法删除", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // 初始化对话框
                        final AlertDialog dialogDelete = new AlertDialog.Builder(DeviceInfo.this).create();
                        dialogDelete.setTitle("确定删除此DNEST设备？");
                        // 监听
                        DialogInterface.OnClickListener onClickListenerDelete = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener. Only the positive one
                                // deletes every row with this serial and closes the activity.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // 删除数据库中对应的数据
                                    LitePal.deleteAll(Device.class, "serial = ?", mDevice.getSerial());
                                    dialogDelete.dismiss();
                                    finish();
                                }
                                dialogDelete.dismiss();
                            }
                        };
                        // 设置监听
                        dialogDelete.setButton(DialogInterface.BUTTON_POSITIVE,
                                "确认", onClickListenerDelete);
                        dialogDelete.setButton(DialogInterface.BUTTON_NEGATIVE,
                                "取消", onClickListenerDelete);
                        dialogDelete.show();
                        break;
                    case R.id.btn_connect:
                        connectDevice();
                        break;
                    case R.id.btn_disconnect:
                        disconnectDevice();
                        break;
                    case R.id.btn_close_android:
                        // 0 asks switchAndroid to power the Android side off, and 1 asks it to
                        // power it on.
                        switchAndroid(0);
                        break;
                    case R.id.btn_open_android:
                        switchAndroid(1);
                        break;
                    default:
                        break;
                }
            }
        };
        // 设置监听
        btnUpdate.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);
        btnConnect.setOnClickListener(onClickListener);
        btnDisconnect.setOnClickListener(onClickListener);
        btnOpenAndroid.setOnClickListener(onClickListener);
        btnCloseAndroid.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        // 断开MQTT服务器连接
        disconnectDevice();
        // 终止定时器
        mTimer.cancel();
        // shutdown still runs tasks that are already queued, so the client disconnect queued by
        // disconnectDevice above runs before the executor stops.
        mExecutor.shutdown();
        super.onDestroy();
    }

    private void connectDevice() {
        if (connectionFlag) {
            return;
        }
        // The flag is set before any work so that a repeated tap returns at the guard.
        // MqttClient.connect blocks until the server answers, so it runs on mExecutor and
        // startStatusCheck starts while the connect attempt is still pending.
        connectionFlag = true;
        // Cleared so that login or post messages from an earlier session cannot satisfy the new
        // status loop.
        receiveState = 0;
        // 设备与移动端APP连接
        registApp();
        // 连接MQTT服务器
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                connect(SERVER_URI);
            }
        });
        // 开始任务
        startStatusCheck();
    }

    private void disconnectDevice() {
        // Returns at once when no session is open. This makes the calls from onDestroy, and from
        // the loop's state 4 after a user disconnect, do nothing.
        if (!connectionFlag) {
            return;
        }
        // The status loop watches this flag: states 1 and 2 move to 3, and state 3 moves to 4.
        connectionFlag = false;
        androidOperateEnable = false;
        // 设备与移动端APP断开连接
        HSSDKManager.getInstance().disconnect();
        // 断开MQTT服务器连接
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // DeviceType.convert falls back to its first constant, so the type text is never built
        // from a null.
        txtSerial.setText(mDevice.getSerial());
        txtAlias.setText(mDevice.getAlias());
        txtType.setText(DeviceType.convert(mDevice.getType()).toString());
    }

    /**
     * The callbacks only log and show toasts, except onProductConnected, which also hooks the
     * edge-computing state to the Android status line.
     */
    private void registApp() {
        // 注册APP到MQTT服务器和设备
        HSSDKManager.getInstance().registAPP(mDevice.getSerial(), SERVER_URI, new SDKManagerCallback() {

            /**
             * 注册成功后将会回调此方法
             */
            @Override
            public void onRegister() {
                Log.d(TAG, "onRegister: 注册成功");
            }

            /**
             * MQTT服务器连接成功监听接口
             *
             * @param reconnect 是否是重连
             * @param serverUri 服务器URI
             */
            @Override
            public void onServerConnected(boolean reconnect, String serverUri) {
                Log.d(TAG, "connectComplete: 连接服务器成功");
                Toast.makeText(DeviceInfo.this, "The MQTT server is connected", Toast.LENGTH_SHORT)
                        .show();
            }

            /**
             * MQTT服务器连接丢失监听接口
             *
             * @param throwable 丢失原因异常对象
             */
            @Override
            public void onServerDisconnected(Throwable throwable) {
                Log.d(TAG, "connectionLost: 服务器连接丢失");
                Toast.makeText(DeviceInfo.this, "The MQTT server is disonnected",
                        Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
            }

            /**
             * 连接到设备监听接口
             *
             * @param serial 设备序列号
             */
            @Override
            public void onProductConnected(String serial) {
                Log.d(TAG, "onProductConnected: 设备连接成功");
                Toast.makeText(DeviceInfo.this, "The DNEST is connected", Toast.LENGTH_SHORT)
                        .show();
                // The product for this serial is a DNEST. Its edge-computing callback
                // keeps the Android status line updated, showing only the first PowerState
                // argument.
                mEdgeComputing = HSSDKManager.getInstance().getProduct(serial).getEdgeComputing();
                mEdgeComputing.setStateCallback(new EdgeStateCallback() {
                    @Override
                    public void onUpdate(PowerState state, PowerState lastState) {
                        // Only the new state is shown. POWER_ON gives 开机 and any other value gives
                        // 关机.
                        txtAndroidStatus.setText("Android状态 : " + (state == PowerState.POWER_ON ? "开机" : "关机"));
                    }

                    @Override
                    public void onOperateResult(ServiceCode code, ServiceResult result) {

                    }
                });
            }

            /**
             * 与设备断开监听
             */
            @Override
            public void onProductDisconnected() {
                Log.d(TAG, "onProductConnected: 设备连接丢失");
                Toast.makeText(DeviceInfo.this, "The DNEST is disconnected", Toast.LENGTH_SHORT)
                        .show();
            }

            /**
             * 组件状态改变监听
             * @param component       组件对象
             * @param connStatus      组件新的状态
             */
            @Override
            public void onComponentChanged(BaseComponent component, ConnStatus connStatus) {
                Log.d(TAG, "onComponentChanged: " + component.getClass().getSimpleName() + "组件状态改变");
            }
        });
    }

    void connect(String serverUri) {
        try {
            // Any earlier client is disconnected and dropped first, so one client at most from
            // this activity holds the subscriptions.
            if (mClient != null) {
                if (mClient.isConnected()) {
                    mClient.disconnect();
                }
                mClient = null;
            }
            // 初始化mqtt客户端
            mClient = new MqttClient(serverUri, MqttClient.generateClientId(),
                    new MemoryPersistence());
            // 配置参数
            MqttConnectOptions options = new MqttConnectOptions();
            // With automatic reconnect and a clean session, connectComplete rebuilds the
            // subscriptions after each reconnect. The connection timeout is 10 s, the keep-alive
            // is 30 s, and up to 100 messages may be in flight.
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(30);
            options.setMaxInflight(100);
            // 注册监听
            mClient.setCallback(new MqttCallback());
            // 连接
            mClient.connect(options);
        } catch (MqttException e) {
            // Connection failures are only printed. receiveState then stays 0, and the status
            // loop's 20 s limit ends the session unless the SDK connects to the device.
            e.printStackTrace();
        }
    }

    void subscribe(String topic, int qos) {
        // Called from connectComplete on the client's callback thread. A null client makes it do
        // nothing, and failures are only printed.
        if (mClient != null) {
            try {
                mClient.subscribe(topic, qos);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same null check as subscribe and only prints failures.
     */
    void unsubscribe(String topic) {
        try {
            if (mClient != null) {
                mClient.unsubscribe(topic);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a message with the given flags and sends it on the current client. switchAndroid
     * calls it with QoS 0 and no retain.
     */
    void publish(String topic, byte[] payload, boolean retained, int qos) {
        try {
            if (mClient != null) {
                MqttMessage mqttMessage = new MqttMessage();
                mqttMessage.setRetained(retained);
                mqttMessage.setQos(qos);
                mqttMessage.setPayload(payload);
                mClient.publish(topic, mqttMessage);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting mClient to null after the disconnect makes a second call do nothing. If disconnect
     * throws, mClient keeps its value.
     */
    void disconnect() {
        try {
            if (mClient != null) {
                mClient.disconnect();
                mClient = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a new status task whose switch moves taskState forward one tick at a time. In
     * state 1 the 20 s limit, about 40 ticks of 500 ms, logs a missing server connection and heads
     * for teardown. An SDK CONNECTED status checked later in the same tick overrides that with
     * state 3. A post seen before any login (receiveState 2), which the log reports as the device
     * being connected by someone else, enables power commands and moves to state 2 to wait for the
     * SDK connection.
     */
    private void startStatusCheck() {
        mTimerTask = new TimerTask() {

            // Start time of the wait. It is set in state 0 and compared in state 1, and belongs to
            // this task alone.
            private long waitTimestamp;

            @Override
            public void run() {
                switch (taskState) {
                    case 0:
                        mPrint.delete(0, mPrint.length());
                        mPrint.append("开始检测设备状态\n");
                        waitTimestamp = System.currentTimeMillis();
                        taskState++;
                        break;
                    case 1:
                        if (System.currentTimeMillis() - waitTimestamp > 20000) {
                            mPrint.append("设备未连接MQTT服务器\n");
                            taskState = 4;
                        } else if (!connectionFlag) {
                            // If the user disconnects while the loop waits, it goes to 3. The flag
                            // is already false, so the next tick reaches 4 and the one after tears
                            // down.
                            taskState = 3;
                        }
                        // 已连接到设备则可以操作其Android
                        if (HSSDKManager.getInstance().getDeviceConnectionStatus() == ConnStatus.CONNECTED) {
                            mPrint.append("已连接到设备,可以重启其Android设备了\n");
                            androidOperateEnable = true;
                            taskState = 3;
                        } else if (receiveState == 2) {
                            mPrint.append("设备已经被他人连接，请关闭其Android然后等待连接到设备\n");
                            androidOperateEnable = true;
                            taskState++;
                        }
                        break;
                    case 2:
                        // 等待连接到设备期间断开连接，则退出
                        if (!connectionFlag) {
                            taskState = 3;
                        }
                        // 已连接到设备则可以操作其Android
                        if (HSSDKManager.getInstance().getDeviceConnectionStatus() == ConnStatus.CONNECTED) {
                            mPrint.append("已连接到设备,可以重启其Android设备了\n");
                            taskState = 3;
                        }
                        break;
                    case 3:
                        // 断开APP连接
                        if (!connectionFlag) {
                            mPrint.append("已断开连接\n");
                            taskState = 4;
                        }
                        break;
                    case 4:
                        // 断开连接
                        disconnectDevice();
                        taskState = 0;
                        // 终止定时器任务
                        cancel();
                        // 清理定时器中已取消的任务
                        mTimer.purge();
                        break;
                    default:
                        break;
                }
                // The task runs on the Timer's own thread, so the text view is updated through
                // runOnUiThread after every tick, the last one included.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 打印状态
                        txtPrint.setText(mPrint.toString());
                    }
                });
            }
        };
        // The first run comes after 500 ms, then the task repeats with a fixed delay of 500 ms.
        mTimer.schedule(mTimerTask, 500, 500);
    }

    private void switchAndroid(int option) {
        // Nothing is sent until startStatusCheck has found the device reachable or in use.
        if (!androidOperateEnable) {
            return;
        }
        // An option below 1 selects power off, and 1 or above selects power on. For example, the
        // close button's switchAndroid(0) sends the off code.
        int value = option < 1 ? ServiceCode.ANDROID_POWER_OFF.getValue() : ServiceCode.ANDROID_POWER_ON.getValue();
        // The command is built by joining strings. It is a downward service request that carries
        // the service code's numeric value and op 0, and it is sent without retain at QoS 0 to the
        // device's server/service topic.
        String content = "{\"direction\":\"down\",\"type\":\"service\",\"code\":" + value + ",\"op\":0}";
        publish("eldetix/dnest/" + mDevice.getSerial() + "/server/service", content.getBytes(), false, 0);
    }
}
