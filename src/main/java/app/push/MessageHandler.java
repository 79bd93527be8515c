package app.push;

import android.os.Bundle;

/**
 * Interface for performing push notification specific actions
 */
public interface MessageHandler {

  /**
   * @param messageId the id of the message received
   */
  boolean handleMessage(String messageId, Bundle extras);
}
