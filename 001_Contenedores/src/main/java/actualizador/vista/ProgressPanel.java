/*
 * Wraps one ProgressIndicator and places it in a padded VBox, either at a fixed offset or at
 * coordinates the caller passes, ready to add to a Group. Both build methods wrap the same
 * indicator. Because a JavaFX node has only one parent, the indicator ends up in the wrapper built
 * last. markComplete, show and hide act on the indicator itself, not on any wrapper.
 */
package actualizador.vista;

import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Progress indicator widget.
 */
public class ProgressPanel {
    /**
     * Created with no progress value, so it stays indeterminate until markComplete sets it to 1.
     */
    private ProgressIndicator indicator;

    /**
     * Default constructor.
     */
    public ProgressPanel() {
        indicator = new ProgressIndicator();
        indicator.setStyle("-fx-pref-width: 250;");
    }

    /**
     * Builds the panel.
     */
    public Parent buildPanel() {

        final VBox wrapper = new VBox(indicator);
        // Fixed offset used by buildPanel; buildPanelAt takes the same layout with caller-chosen
        // coordinates.
        wrapper.setLayoutY(60);
        wrapper.setLayoutX(130);
        wrapper.setAlignment(Pos.TOP_LEFT);
        wrapper.setNodeOrientation(NodeOrientation.INHERIT);

        wrapper.setVisible(true);
        wrapper.setCenterShape(true);
        wrapper.setScaleShape(true);
        wrapper.setStyle(
                "-fx-spacing: 10; "
                + "-fx-padding: 25;");
        return wrapper;
    }

    public Parent buildPanelAt(int laUbicacionX, int laUbicacionY) {

        final VBox wrapper = new VBox(indicator);
        wrapper.setLayoutY(laUbicacionY);
        wrapper.setLayoutX(laUbicacionX);
        wrapper.setAlignment(Pos.TOP_LEFT);
        wrapper.setNodeOrientation(NodeOrientation.INHERIT);

        wrapper.setVisible(true);
        wrapper.setCenterShape(true);
        wrapper.setScaleShape(true);
        wrapper.setStyle(
                "-fx-spacing: 10; "
                        + "-fx-padding: 25;");
        return wrapper;
    }

    /**
     * Marks the progress panel with done.
     */
    public void markComplete() {
        // A progress of 1 switches the indicator from indeterminate to its finished state.
        indicator.setProgress(1);
        // Applying CSS makes the indicator build its skin, so the lookup below can find the skin's
        // percentage Text node, which the cast and setText need.
        indicator.applyCss();
        final Text text = (Text) indicator.lookup(".text.percentage");
        text.setText("Listo");
        text.setLayoutY(60);
        text.setLayoutX(178);
        text.setVisible(true);
        text.setNodeOrientation(NodeOrientation.INHERIT);
    }

    /**
     * Shows the widget.
     */
    public void show() {
        indicator.setVisible(true);
    }

    /**
     * Hides the widget.
     */
    public void hide() {
        indicator.setVisible(false);
    }
}
