/**
 * Receives the key events of a BaseCanvas; the canvas passes itself so one handler can tell its
 * screens and dialogs apart.
 */
public interface KeyHandler {

    void handleKeyPressed(BaseCanvas c, int key);

    void handleKeyReleased(BaseCanvas c, int key);
}
