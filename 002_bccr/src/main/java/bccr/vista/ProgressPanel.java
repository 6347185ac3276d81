/*
 * Builds a padded VBox that holds one progress indicator at a fixed layout position, and later
 * switches that indicator to its finished state, replacing the percentage label with the text
 * Listo.
 */
package bccr.vista;

import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Muestra un panel con el indicador de progreso
 */
public class ProgressPanel {

	private ProgressIndicator progressIndicator;

  public ProgressPanel() {
		this.progressIndicator = new ProgressIndicator();
		progressIndicator.setStyle("-fx-pref-width: 250;");
	}

	public Parent buildView() {
		final VBox wrapper = new VBox(
		    progressIndicator
		);
		wrapper.setLayoutY(130);
		wrapper.setLayoutX(155);
    	wrapper.setAlignment(Pos.TOP_LEFT);
    	wrapper.setNodeOrientation(NodeOrientation.INHERIT);
		wrapper.setVisible(true);
		wrapper.setCenterShape(true);
		wrapper.setScaleShape(true);
		wrapper.setStyle("-fx-spacing: 10; -fx-padding: 25;");
		return wrapper;
	}

	public void markComplete() {
		progressIndicator.setProgress(1.0);
		progressIndicator.applyCss();
		// applyCss runs first so the indicator's skin and its percentage Text node exist before
		// lookup; without it the lookup may find nothing and the cast text would be null.
		Text text = (Text) progressIndicator.lookup(".text.percentage");
		text.setText("Listo");
		text.setLayoutY(130);
		text.setLayoutX(203);
		text.setVisible(true);
		text.setNodeOrientation(NodeOrientation.INHERIT);
	}

}
