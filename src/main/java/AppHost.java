/**
 * Callback target for command ids from a MessageScreen, with or without an index.
 */
public interface AppHost {
    void onCommand(MessageScreen screen, int commandId);
    void onCommandWithIndex(MessageScreen screen, int commandId,int index);
}
