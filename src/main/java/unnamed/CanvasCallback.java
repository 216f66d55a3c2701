package unnamed;

/**
 * A screen that repaints on request.
 */
public interface CanvasCallback {

    void requestRepaint();
}
