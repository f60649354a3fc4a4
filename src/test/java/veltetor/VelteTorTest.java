package veltetor;

import com.proudapes.jlatexmathfx.Control.LateXMathControl;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static java.lang.Math.exp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program as a user runs it: VelteTor.start builds the window on a Stage, and each test works
 * its controls on the FX thread.
 */
class VelteTorTest {

    private Stage stage;

    @BeforeAll
    static void startFx() {
        Platform.startup(() -> {});
        // Closing one test's window must not end the FX thread that the next test needs.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void start() throws Exception {
        stage = fx(() -> {
            Stage s = new Stage();
            new VelteTor().start(s);
            return s;
        });
    }

    @AfterEach
    void close() throws Exception {
        fx(() -> {
            stage.close();
            return null;
        });
    }

    /** Runs task on the FX thread and waits for its result. */
    private static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private <T> T node(String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    /**
     * Moves the sliders m, b, k, x(0) and x'(0), in that order, and returns the case, root and C
     * labels joined by "|".
     */
    private String set(double m, double b, double k, double x, double xprim) throws Exception {
        return fx(() -> {
            double[] values = {m, b, k, x, xprim};
            String[] sliders = {"mSlider", "bSlider", "kSlider", "xSlider", "xprimSlider"};
            for (int i = 0; i < values.length; i++)
                ((Slider) node(sliders[i])).setValue(values[i]);
            return String.join("|", ((Label) node("caseLabel")).getText(), ((Label) node("firstRootLabel")).getText(),
                    ((Label) node("secondRootLabel")).getText(), ((Label) node("c1Label")).getText(), ((Label) node("c2Label")).getText());
        });
    }

    /** The first point of the one series that the chart holds, as {t, x(t)}. */
    private double[] firstPoint() throws Exception {
        return fx(() -> {
            LineChart<Number, Number> chart = node("lineChart");
            assertEquals(1, chart.getData().size());
            XYChart.Data<Number, Number> first = chart.getData().get(0).getData().get(0);
            return new double[] {first.getXValue().doubleValue(), first.getYValue().doubleValue()};
        });
    }

    @Test
    void startsWithTitleAndView() throws Exception {
        assertEquals("Damped Vibration", fx(stage::getTitle));
        assertEquals("1.000", fx(() -> ((Label) node("mLabel")).getText()));
    }

    @Test
    void slidersGiveEachCase() throws Exception {
        assertEquals("Overdamping|First Root : -1.0|Second Root : -2.0|C1: 2.000|C2: -1.000", set(1, 3, 2, 1, 0));
        assertTrue(set(1, 2, 5, 1, 0).startsWith("Underdamping|First Root : -1.0 + i2.0|Second Root : -1.0 - i2.0|"));
        assertTrue(set(1, 2, 1, 1, 0).startsWith("Critical Damping|"));
    }

    @Test
    void formulaShowsC1AndC2FromTheStart() throws Exception {
        // The start values m=1, k=5, b=2, x(0)=1, x'(0)=0 are underdamped: C1 cos + C2 sin.
        String formula = fx(() -> {
            VBox vbox = node("vbox");
            return ((LateXMathControl) vbox.getChildren().get(vbox.getChildren().size() - 1)).formulaProperty().get();
        });
        float c1 = Float.parseFloat(fx(() -> ((Label) node("c1Label")).getText().substring(4)));
        float c2 = Float.parseFloat(fx(() -> ((Label) node("c2Label")).getText().substring(4)));
        assertTrue(formula.contains("(" + c1 + "\\cos") && formula.contains("+ " + c2 + "\\sin"), formula);
    }

    @Test
    void c2HonoursTheStartingSlope() throws Exception {
        assertTrue(set(1, 0, 1, 0, 2).endsWith("|C2: 2.000"));
        assertTrue(set(2, 4, 2, 1, 1).endsWith("|C2: 2.000"));
    }

    @Test
    void chartIsRebuiltForTheCurrentCase() throws Exception {
        set(1, 3, 2, 1, 0);
        assertEquals(0.1, firstPoint()[0], 1e-9);
        assertEquals(2 * exp(-0.1) - exp(-0.2), firstPoint()[1], 1e-9);
        set(1, 2, 1, 1, 0);
        assertEquals(exp(-0.1) * 1.1, firstPoint()[1], 1e-9);
        set(1, 2, 1, 2, 0);
        assertEquals(exp(-0.1) * 2.2, firstPoint()[1], 1e-9);
        // With k = 0, Δ = b² whatever m is, yet m moves the root -b/m: m=2 gives 2 - e^{-t}.
        set(1, 2, 0, 1, 1);
        set(2, 2, 0, 1, 1);
        assertEquals(2 - exp(-0.1), firstPoint()[1], 1e-9);
    }

    @Test
    void circleRunsOnlyAlongANonFlatCurve() throws Exception {
        Circle circle = node("circle");
        Callable<Object> click = () -> {
            circle.getOnMouseClicked().handle(null);
            return null;
        };
        set(1, 2, 5, 0, 0);
        fx(click);
        Thread.sleep(1500);
        assertEquals(0, fx(circle::getTranslateY));

        set(1, 2, 5, 1, 0);
        fx(click);
        Thread.sleep(1500);
        assertNotEquals(0, fx(circle::getTranslateY));
    }

    @Test
    void aboutShowsTheLogo() throws Exception {
        // Help is the second menu; About, its one item, opens a dialog that waits to be closed.
        Platform.runLater(() -> ((MenuBar) stage.getScene().lookup(".menu-bar")).getMenus().get(1).getItems().get(0).fire());
        DialogPane about = null;
        for (int i = 0; i < 50 && about == null; i++, Thread.sleep(100))
            about = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && "About".equals(((Stage) w).getTitle()))
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
        DialogPane pane = about;
        assertEquals(64, fx(() -> ((ImageView) pane.getGraphic()).getImage().getWidth()));
        fx(() -> {
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

}
