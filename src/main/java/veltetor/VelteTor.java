/*
 * Starts the JavaFX program: start loads the FXML layout from a resource beside this class and
 * shows it in a titled window with a minimum size.
 */
package veltetor;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class VelteTor extends Application {
    
    @Override
    public void start(Stage stage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("FXMLDocument.fxml"));

        Scene scene = new Scene(root);

        stage.setMinWidth(1125);
        stage.setMinHeight(700);

        stage.setTitle("Damped Vibration");
        stage.setScene(scene);
        stage.show();
    }
    
    public static void main(String[] args) {
        // launch creates this Application and calls start on the JavaFX thread.
        launch(args);
    }
    
}
