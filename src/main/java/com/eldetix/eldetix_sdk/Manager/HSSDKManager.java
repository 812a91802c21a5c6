/*
 * Connects this app to an MQTT server for one device serial and turns that device's messages into
 * product state. registAPP builds a Paho client, connects it off the caller's thread and
 * subscribes again on every connect. Paho's callback thread hands each message to receive, which
 * stores a DNEST on a login and updates that product's EdgeComputing on a post. Every callback to
 * the app is posted to the main looper.
 */
package com.eldetix.eldetix_sdk.Manager;

import android.os.Handler;
import android.os.Looper;

import com.eldetix.eldetix_sdk.Component.ConnStatus;
import com.eldetix.eldetix_sdk.Component.EdgeComputing.PowerState;
import com.eldetix.eldetix_sdk.Product.DNEST;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry. It registers this app for one DNEST on the MQTT server with its own client,
 * follows the device's client topics, and makes the DNEST product when the device logs in. Every
 * callback runs on the main thread.
 */
public class HSSDKManager {

    private static final HSSDKManager INSTANCE = new HSSDKManager();

    private volatile MqttClient client;

    /**
     * Read by receive and disconnect; the connection callbacks built in registAPP use the callback
     * passed to that call instead.
     */
    private SDKManagerCallback callback;

    /**
     * Becomes CONNECTED only on a login and returns to DISCONNECTED only in disconnect; a lost
     * server connection leaves it unchanged.
     */
    private volatile ConnStatus deviceConnectionStatus = ConnStatus.DISCONNECTED;

    /**
     * The products made by logins since registAPP, by serial.
     */
    private final Map<String, DNEST> products = new ConcurrentHashMap<>();

    public static HSSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects on a thread of its own, so the caller is not blocked. A connection that cannot be
     * made is reported to onServerDisconnected.
     */
    public void registAPP(String serial, String serverUri, SDKManagerCallback callback) {
        this.callback = callback;
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the server keeps no subscriptions across connections, so
        // connectComplete, which Paho calls again after each automatic reconnect, must subscribe
        // each time.
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        try {
            MqttClient mqttClient = new MqttClient(serverUri, MqttClient.generateClientId(), new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String uri) {
                    onMain(() -> callback.onServerConnected(reconnect, uri));
                    try {
                        // The single-level wildcard + matches every suffix, such as client/login
                        // and client/post; onRegister follows only a successful subscribe, and a
                        // failed one is only printed.
                        mqttClient.subscribe("eldetix/dnest/" + serial + "/client/+", 0);
                        onMain(callback::onRegister);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    onMain(() -> callback.onServerDisconnected(throwable));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Only the last topic segment is passed on: eldetix/dnest/SN1/client/post
                    // gives post.
                    receive(serial, topic.substring(topic.lastIndexOf('/') + 1), new String(message.getPayload()));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) { }
            });
            client = mqttClient;
            new Thread(() -> {
                try {
                    mqttClient.connect(options);
                } catch (MqttException e) {
                    onMain(() -> callback.onServerDisconnected(e));
                }
            }).start();
        } catch (MqttException e) {
            onMain(() -> callback.onServerDisconnected(e));
        }
    }

    /**
     * A login connects the device and makes its product; a post updates the product's Android
     * state.
     */
    private void receive(String serial, String topicSuffix, String content) {
        // Every payload is parsed first, so an unparsable one is dropped with its stack trace
        // printed, even a login whose fields are never read.
        try {
            JSONObject json = new JSONObject(content);
            if ("login".equals(topicSuffix)) {
                deviceConnectionStatus = ConnStatus.CONNECTED;
                // Each login replaces the serial's product with a new DNEST whose EdgeComputing
                // has no state callback, so a callback set on the earlier product stops receiving
                // updates.
                DNEST product = new DNEST();
                products.put(serial, product);
                onMain(() -> {
                    callback.onProductConnected(serial);
                    callback.onComponentChanged(product.getEdgeComputing(), ConnStatus.CONNECTED);
                });
            } else if ("post".equals(topicSuffix)) {
                DNEST product = products.get(serial);
                // android 1 gives POWER_ON and any other number, such as 0, POWER_OFF; a missing
                // or non-numeric field throws JSONException, caught below.
                PowerState state = json.getInt("android") == 1 ? PowerState.POWER_ON : PowerState.POWER_OFF;
                // Posts that arrive before any login find no product and are dropped.
                if (product != null) {
                    onMain(() -> product.getEdgeComputing().update(state));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DNEST getProduct(String serial) {
        return products.get(serial);
    }

    public ConnStatus getDeviceConnectionStatus() {
        return deviceConnectionStatus;
    }

    public void disconnect() {
        // Taking the client and clearing the field first means a second disconnect finds null and
        // skips closing.
        MqttClient mqttClient = client;
        client = null;
        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
                mqttClient.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        deviceConnectionStatus = ConnStatus.DISCONNECTED;
        // onProductDisconnected fires only when a login had stored a product, so disconnecting
        // before any login reports nothing.
        if (!products.isEmpty()) {
            products.clear();
            onMain(callback::onProductDisconnected);
        }
    }

    private static void onMain(Runnable runnable) {
        // Runnables run on the main thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
