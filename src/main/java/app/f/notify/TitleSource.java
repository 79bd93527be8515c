/*
 * Supplies the notification title, which NotificationHelper reads on every build.
 */
package app.f.notify;

public interface TitleSource {
    String title();
}
