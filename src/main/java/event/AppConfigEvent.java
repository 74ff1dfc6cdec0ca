/*
 * An empty event that AppConfigManager posts as sticky on each config save.
 */
package event;

public class AppConfigEvent {
}
