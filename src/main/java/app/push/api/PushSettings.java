package app.push.api;

import app.push.MessageHandler;

/**
 * Process-wide push settings. The services read them when they start.
 */
public class PushSettings {

  private static final PushSettings instance = new PushSettings();

  /**
   * Offered each message before the push dialog. Null by default, so every message opens the
   * dialog.
   */
  public MessageHandler messageHandler;

  public static PushSettings getInstance() {
    return instance;
  }
}
