package dnest;

import com.eldetix.eldetix_sdk.Manager.ServiceCode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * Stand-in for a DNEST device on the MQTT server. Its Android logs in when it starts and after
 * each power-on, posts its state every second (android 1 on, 0 off), and obeys the service
 * commands ANDROID_POWER_OFF and ANDROID_POWER_ON.
 * Run: DnestDevice SERIAL [SERVER_URI], the server defaulting to tcp://127.0.0.1:9002.
 */
public class DnestDevice implements MqttCallback {

    private final String serial;

    private final MqttClient client;

    /**
     * Sends every message, so they leave in order and never from Paho's callback thread.
     */
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

    private volatile boolean androidOn = true;

    public DnestDevice(String serial, String serverUri) throws MqttException {
        this.serial = serial;
        client = new MqttClient(serverUri, MqttClient.generateClientId(), new MemoryPersistence());
        client.setCallback(this);
    }

    public void start() throws MqttException {
        client.connect();
        client.subscribe("eldetix/dnest/" + serial + "/server/service", 0);
        sender.execute(this::login);
        sender.scheduleAtFixedRate(() -> send("post", "{\"direction\":\"up\",\"type\":\"post\",\"android\":"
                + (androidOn ? 1 : 0) + "}"), 1, 1, TimeUnit.SECONDS);
    }

    public void stop() throws MqttException {
        sender.shutdownNow();
        client.disconnect();
        client.close();
    }

    private void login() {
        send("login", "{\"direction\":\"up\",\"type\":\"login\"}");
    }

    private void send(String topicSuffix, String content) {
        try {
            client.publish("eldetix/dnest/" + serial + "/client/" + topicSuffix, content.getBytes(), 0, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        int code = new JSONObject(new String(message.getPayload())).getInt("code");
        sender.execute(() -> {
            if (code == ServiceCode.ANDROID_POWER_OFF.getValue()) {
                androidOn = false;
            } else if (code == ServiceCode.ANDROID_POWER_ON.getValue() && !androidOn) {
                androidOn = true;
                login();
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        cause.printStackTrace();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) { }

    public static void main(String[] args) throws MqttException {
        new DnestDevice(args[0], args.length > 1 ? args[1] : "tcp://127.0.0.1:9002").start();
    }
}
