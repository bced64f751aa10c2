// Stand-in for the host platform: the message centre; keeps what it was sent.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.List;

public class MessageServiceHelper {
    private static final List<String> SENT = new ArrayList<>();

    public static void sendMessage(long userId, String title, String content) {
        SENT.add(userId + ": " + title + ": " + content);
    }

    public static List<String> getSentMessages() {
        return SENT;
    }
}
