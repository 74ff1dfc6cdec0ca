package common;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A stable identifier of this install: made once and kept in the app's files.
 */
public class DeviceIdUtil {

    public static String getDeviceId() throws IOException {
        File file = new File(Utils.getApp().getFilesDir(), "device_id");
        if (!file.exists()) {
            Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }
}
