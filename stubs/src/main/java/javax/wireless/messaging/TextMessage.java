package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 TextMessage type (MicroEmulator from Maven Central lacks it): the
 * members SmsSender and SmsListener call.
 */
public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
