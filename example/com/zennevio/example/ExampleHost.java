package com.zennevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zennevio.device.BleCameraDevice;
import com.zennevio.plugin.ZenneVioModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Example start: does the uni-app host's part for ZenneVioModule under Robolectric, with the
 * device stand-in at the other end. Each line of a session is one step:
 * <pre>
 * METHOD ARG...      calls that @UniJSMethod as the app's JavaScript does (the word null gives null;
 *                    one more null after the arguments leaves the callback out)
 * device NAME        the device stand-in with that name is switched on
 * notify HEX         the device sends that frame on abf2
 * disconnect         the device drops the link
 * bluetooth off|on   the phone's Bluetooth is switched
 * </pre>
 * Every callback, "myEvent" global event and frame the device receives is printed; after each line
 * the main looper runs what is pending, delayed tasks included.
 */
public class ExampleHost {
    private final Consumer<String> out;
    private final Application application = RuntimeEnvironment.getApplication();
    private final ZenneVioModule module = new ZenneVioModule();
    private BleCameraDevice device;

    public ExampleHost(Consumer<String> out) {
        this.out = out;
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
        module.mWXSDKInstance = new UniSDKInstance((event, params) -> out.accept(event + ": " + json(params)));
    }

    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "device":
                device = new BleCameraDevice(words[1], "00:11:22:33:44:55", frame -> out.accept("device received: " + hex(frame)));
                device.switchOn();
                break;
            case "notify":
                if (!device.send(hexBytes(words[1]))) {
                    out.accept("device: not sent, no link or notifications off");
                }
                break;
            case "disconnect":
                device.dropLink();
                break;
            case "bluetooth":
                boolean on = words[1].equals("on");
                shadowOf(adapter()).setEnabled(on);
                application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            default:
                call(words);
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Calls the module's @UniJSMethod named by the first word with the other words as its
     * arguments, and a callback that prints what it is given unless one more word says null.
     */
    private void call(String[] words) throws Exception {
        for (Method method : ZenneVioModule.class.getMethods()) {
            if (method.getName().equals(words[0]) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length - 1; i++) {
                    String word = words[i + 1];
                    args[i] = word.equals("null") ? null : types[i] == boolean.class ? Boolean.parseBoolean(word)
                            : types[i] == int.class ? Integer.parseInt(word) : word;
                }
                args[types.length - 1] = words.length > types.length && words[types.length].equals("null") ? null
                        : printing(words[0]);
                method.invoke(module, args);
                return;
            }
        }
        out.accept("no such method: " + words[0]);
    }

    private UniJSCallback printing(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                out.accept(name + " invoke: " + json(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                out.accept(name + " invokeAndKeepAlive: " + json(data));
            }
        };
    }

    private BluetoothAdapter adapter() {
        return application.getSystemService(BluetoothManager.class).getAdapter();
    }

    private static String json(Object data) {
        return JSON.toJSONString(data, SerializerFeature.MapSortField);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric's sandbox for the session read from standard input.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            ExampleHost host = new ExampleHost(System.out::println);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    host.run(line);
                }
            }
        }
    }
}
