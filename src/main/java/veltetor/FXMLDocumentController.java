/*
 * Drives an interactive damped mass-spring view. Sliders for m, k, b, x(0) and x'(0) feed a chain
 * of JavaFX bindings that compute Δ = b² − 4mk, the damping case, the two characteristic roots,
 * and the constants C1 and C2 fitted to the initial conditions. Labels and a LaTeX formula bind to
 * these values, and change listeners rebuild a sampled plot of x(t). initialize sets this up in
 * order: labels, Δ, formula, roots with the replot listeners, C1 and C2, then the first plot. A
 * click animates a circle through the curve's extrema, and a save action exports a snapshot.
 */
package veltetor;

import com.proudapes.jlatexmathfx.Control.LateXMathControl;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.animation.Interpolator;
import javafx.animation.PathTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.VLineTo;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import static java.lang.Math.E;
import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static javafx.beans.binding.Bindings.concat;
import static javafx.beans.binding.Bindings.createDoubleBinding;
import static javafx.beans.binding.Bindings.createStringBinding;

public class FXMLDocumentController implements Initializable {
    
    /**
     * Exclusive upper end of the t range sampled for every plot, in the chart's x units; every
     * drawFunc call passes it with a step of 0.1.
     */
    private static final double MAX_XAXIS_RANGE = 20;
    
    @FXML private AnchorPane screenBox;
    @FXML private Label mLabel;
    @FXML private Label kLabel;
    @FXML private Label bLabel;
    @FXML private Slider mSlider;
    @FXML private Slider kSlider;
    @FXML private Slider bSlider;
    @FXML private Slider xSlider;
    @FXML private Slider xprimSlider;
    @FXML private LineChart<Number, Number> lineChart;
    @FXML private Label deltaLabel;
    @FXML private Label caseLabel;
    @FXML private Label xLabel;
    @FXML private Label xprimLabel;
    @FXML private Label firstRootLabel;
    @FXML private Label secondRootLabel;
    @FXML private Label c1Label;
    @FXML private Label c2Label;
    @FXML private Circle circle;
    @FXML private Label characteristicEQ;
    @FXML private VBox vbox;
    @FXML private NumberAxis yAxis;
    
    /**
     * When Δ > 0, root1 takes the +√Δ root and root2 the −√Δ root. When Δ < 0 they form a
     * conjugate pair, with root1 holding the positive imaginary part. Both are driven only by
     * bindings set in initialize.
     */
    private Complex root1 = new Complex();
    private Complex root2 = new Complex();
    /**
     * Bound in initialize to values fitted from x(0), x'(0) and the roots; the labels, the formula
     * and every plot read them.
     */
    private final DoubleProperty c1 = new SimpleDoubleProperty(0);
    private final DoubleProperty c2 = new SimpleDoubleProperty(0);
    private LateXMathControl xtFormula;
    
    /**
     * Samples func at t = xInc, 2·xInc and so on, by repeated addition while t stays below xMax,
     * and returns the points as a new series for the caller to place. Repeated addition lets
     * rounding build up, so later t values may differ slightly from exact multiples of xInc.
     */
    private XYChart.Series<Number, Number> drawFunc(Function<Double, Double> func, double xMax, double xInc){
        XYChart.Series<Number, Number> serie = new XYChart.Series();
        double x = 0;
        x += xInc;     // Because we don't want to store value of function in x = 0
        
        for (; x < xMax; x += xInc) {
            double y = func.apply(x);
            serie.getData().add(new XYChart.Data(x, y));
        }
        return serie;
    }
    
    
    @FXML
    void handleHelpAction(ActionEvent event) {
        // Shows a modal information dialog with a logo loaded from a resource beside this class;
        // showAndWait blocks until the dialog is closed.
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText("Example Institute");
        alert.setContentText("Developed by Jane Doe & John Roe\nUnder Supervision of Dr. Alex Smith\nCopyrights all rights reserved.");
        alert.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("logo.png"))));
        alert.showAndWait();
    }
    
    @FXML
    private void handleSaveAction(ActionEvent event) {
        // The snapshot covers screenBox only and is taken before the dialog opens. It is converted
        // to an AWT image and passed with the chosen file to ImageUtil, which does the writing.
        WritableImage image = screenBox.snapshot(new SnapshotParameters(), null);
        
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
        fileChooser.setTitle("Save Image");
        File file = fileChooser.showSaveDialog(null);
        
        ImageUtil.addImageWatermark(SwingFXUtils.fromFXImage(image, null), file);
    }
    
    @FXML
    private void handleAction(MouseEvent event){
        
        // With x(0) = 0 and x'(0) = 0, every branch of C1 and C2 gives zero, so the curve is flat
        // and there is nothing to animate.
        if (xSlider.getValue() == 0 && xprimSlider.getValue() == 0)
            return;
        
        // Move the circle vertically through the curve's extrema, then back to its rest position
        Path path = new Path();
        // Heights are pixel offsets from the chart's y = 0 line. Display positions grow downward,
        // so positive samples give negative offsets and move the circle up.
        double y0 = yAxis.getDisplayPosition(0);
        // Reads series 0, the current curve, as an array of y values in sampling order.
        double[] arrayY = lineChart.getData().get(0).getData().stream()
                                    .mapToDouble((value) -> value.getYValue().doubleValue()).toArray();
        
        // The path starts at the first sample's height, t = 0.1, because drawFunc skips t = 0.
        path.getElements().add(new MoveTo(0, yAxis.getDisplayPosition(arrayY[0]) - y0));
        for (int i = 1; i < arrayY.length - 1; i++) {
            // A sample is kept only if it is strictly above both neighbours or strictly below
            // both, so flat stretches add nothing. For samples 1, 3, 2 the middle one is a peak
            // and becomes a VLineTo.
            if (arrayY[i] > arrayY[i - 1] && arrayY[i] > arrayY[i + 1] || arrayY[i] < arrayY[i - 1] && arrayY[i] < arrayY[i + 1])
                path.getElements().add(new VLineTo(yAxis.getDisplayPosition(arrayY[i]) - y0));
        }
        // The last sample is always appended, so the sweep ends where the curve ends, at the same
        // height path2 starts from.
        path.getElements().add(new VLineTo(yAxis.getDisplayPosition(arrayY[arrayY.length - 1]) - y0));
        
        Path path2 = new Path(new MoveTo(circle.getCenterX(), yAxis.getDisplayPosition(arrayY[arrayY.length - 1]) - y0), new LineTo(circle.getCenterX(), circle.getCenterY()));
        PathTransition pathTransition2 = new PathTransition(Duration.seconds(2), path2 , circle);
        
        // Linear interpolation keeps a constant speed along the path's total length over the 5
        // seconds, instead of easing in and out.
        PathTransition pathTransition = new PathTransition(Duration.seconds(5), path , circle);
        pathTransition.setInterpolator(Interpolator.LINEAR);
        PauseTransition pause = new PauseTransition(Duration.seconds(1));
        PauseTransition pause2 = new PauseTransition(Duration.seconds(1));
        // Runs a 1 s pause, the 5 s sweep, another 1 s pause, then the 2 s return leg, for 9
        // seconds in total.
        SequentialTransition sequentialTransition = new SequentialTransition(pause2, pathTransition, pause, pathTransition2);
        sequentialTransition.play();      
    }
    
    /**
     * Builds the LaTeX text for x(t) with the same three cases as getFunction, chosen by the sign
     * of delta, and casts every number to float to shorten it. For example, m = 1, b = 2, k = 2
     * gives Δ = -4 and wd = 1, so the underdamped branch writes e^{-2.0t/2.0} times C1 cos(1.0t)
     * plus C2 sin(1.0t).
     */
    private String getFunctionFormula(Number delta){
        String formula;
        double deltaValue = delta.doubleValue();
        if (deltaValue < 0) {
            // wd = √|Δ|/(2m), the same value root1's imaginary part holds.
            float wd = (float) ((float) Math.sqrt(abs(deltaValue)) / (2 * mSlider.getValue()));
            formula = "x(t) = e^{"+ (float) -bSlider.getValue() + "t/" + (float) (2 * mSlider.getValue()) + "}\\ (" + (float) c1.get() + "\\cos{(" + wd + "t)} + " 
                        + (float) c2.get() + "\\sin{(" + wd + "t)})";
        }
        else if (deltaValue > 0) {
            // In the overdamped case the exponents are the two real roots, with root1 taking +√Δ.
            formula = "x(t) = " + (float) c1.get() + "e^{" + (float) root1.getReal() + "t} + " 
                    + (float) c2.get() + " e^{" + (float) root2.getReal() + "t}";
        }
        else
            formula = "x(t) = e^{"+ (float) -bSlider.getValue() + "t/" + (float) (2 * mSlider.getValue()) + "}(" + (float) c1.get() + " + " 
                    + (float) c2.get() + "t)";
        return formula;
        
    }
    
    /**
     * Returns x(t) for the case chosen by the sign of delta, which is fixed when the function is
     * created. m, b, C1, C2 and the roots are read on every call, so drawFunc, which applies the
     * function at once, sees their current values.
     */
    private Function<Double, Double> getFunction(Number delta){
        return (x)->{
                    double d, wd;
                    d = delta.doubleValue();
                    if (d < 0) {
                        wd = (Math.sqrt(abs(d)) / (2 * mSlider.getValue()));
                        // pow(E, a) computes e^a. The result is the damping factor e^(-bt/(2m))
                        // times an oscillation of angular frequency wd.
                        return pow(E,-bSlider.getValue() * x/(2 * mSlider.getValue()))
                        * (c1.get() * Math.cos(wd * x) + c2.get() * Math.sin(wd * x));
                    }
                       
                    else if (d > 0) { 
                        // For m = 1, b = 3, k = 2, x(0) = 1 and x'(0) = 0, the roots are -1 and -2
                        // and C1 = 2, C2 = -1. So x(1) = 2e^-1 − e^-2 ≈ 0.600.
                        return c1.get() * pow(E, root1.getReal() * x) + c2.get() * pow(E, root2.getReal() * x);
                    }
                    else  
                        return pow(E,-bSlider.getValue() * x/(2 * mSlider.getValue()))*(c1.get() + c2.get() * x);
                };
    }
    
    private void bindLabels(){
        mLabel.textProperty().bind(mSlider.valueProperty().asString("%.3f"));
        kLabel.textProperty().bind(kSlider.valueProperty().asString("%.3f"));
        bLabel.textProperty().bind(bSlider.valueProperty().asString("%.3f"));
        xLabel.textProperty().bind(xSlider.valueProperty().asString("%.3f"));
        xprimLabel.textProperty().bind(xprimSlider.valueProperty().asString("%.3f"));
        // Rebuilds the characteristic equation mS² + bS + k = 0 from the three sliders. For m = 1,
        // b = 3, k = 2 it shows 1.0S² + 3.0S + 2.0 = 0.
        characteristicEQ.textProperty().bind(
                                    createStringBinding(
                                            ()-> 
                                (float) mSlider.getValue() + "S² + "+ (float) bSlider.getValue() + "S + " + (float) kSlider.getValue() + " = 0",
                                            mSlider.valueProperty(), bSlider.valueProperty(), kSlider.valueProperty()
                                    )
                            );
        c1Label.textProperty().bind(concat("C1: ", c1.asString("%.3f")));
        c2Label.textProperty().bind(concat("C2: ", c2.asString("%.3f")));
        // The root labels follow Complex's text property, so they show an imaginary part only when
        // Δ < 0.
        firstRootLabel.textProperty().bind(concat("First Root : ", root1.textProperty()));
        secondRootLabel.textProperty().bind(concat("Second Root : ", root2.textProperty()));
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // The circle rests at the pixel height of y = 0 on the axis, and handleAction's return leg
        // ends at this center.
        circle.setCenterY(yAxis.getDisplayPosition(0));
        
        bindLabels();
        
        // Δ is recomputed whenever m, b or k change. For m = 1, b = 3, k = 2 it gives 9 − 8 = 1.
        DoubleBinding delta = createDoubleBinding(
                                    ()-> bSlider.getValue() * bSlider.getValue() - 4 * mSlider.getValue()* kSlider.getValue(),
                                mSlider.valueProperty(), bSlider.valueProperty(), kSlider.valueProperty()
                            );
        deltaLabel.textProperty().bind(delta.asString("Δ = b² - 4mk = %f"));
        
        // Critical damping is chosen only for an exact zero, as with m = 1, b = 2, k = 1. Any
        // positive Δ is overdamping and any negative one underdamping.
        caseLabel.textProperty().bind(createStringBinding(
                                    ()-> {
                                        double deltaResult= delta.get();
                                        if (deltaResult == 0)
                                            return "Critical Damping";
                                        if (deltaResult > 0)
                                            return "Overdamping";
                                        return "Underdamping";
                                    }, delta));
        
        // The formula also depends on the x(0) and x'(0) sliders, and on C1 and C2: they are bound
        // below, and their first values must reach the formula too.
        xtFormula = new LateXMathControl(getFunctionFormula(delta.getValue()));
        xtFormula.setSize(18);
        xtFormula.formulaProperty().bind(
                                    createStringBinding(
                                            ()-> getFunctionFormula(delta.getValue()),
                                            delta, xprimSlider.valueProperty(),xSlider.valueProperty(), c1, c2
                                        )
                            );
        // The formula control is added after vbox's existing children and may take spare vertical
        // space.
        vbox.getChildren().add(xtFormula);
        VBox.setVgrow(xtFormula,Priority.ALWAYS);
        
        // The roots are bound before C1 and C2, whose bindings read them and list their properties
        // as dependencies. bindImaginaryParts also attaches the replot listeners.
        bindRealParts(delta);
        bindImaginaryParts(delta);
        
        // Overdamped C1 comes from solving x(0) = C1 + C2 and x'(0) = r1·C1 + r2·C2. For m = 1, b
        // = 3, k = 2, x(0) = 1 and x'(0) = 0, the roots are -1 and -2, so C1 = (-2·1 − 0)/(-2 −
        // (-1)) = 2. When Δ ≤ 0, both solution forms reduce to x(0) = C1.
        c1.bind(createDoubleBinding(
                            ()-> {
                                double d = delta.get();
                                if (d > 0)
                                    return (root2.getReal() * xSlider.getValue() - xprimSlider.getValue()) / (root2.getReal() - root1.getReal());
                                else
                                    return xSlider.getValue();
                            },
                            delta, root2.realProperty(), root2.imaginaryProperty(), root1.imaginaryProperty(), root1.realProperty(),
                            xSlider.valueProperty(), xprimSlider.valueProperty()
                            ));
        // Overdamped counterpart of C1. The same example gives C2 = (0+1)/(-1) = -1, and 2 + (-1)
        // = 1 = x(0). Otherwise x'(0) = -b/(2m)·C1 + C2 when Δ = 0, and -b/(2m)·C1 + wd·C2 when
        // Δ < 0, with wd the imaginary part of root1. For example, m=1, b=0, k=1, x(0)=0 and
        // x'(0)=2 give wd = 1 and C2 = 2.
        c2.bind(createDoubleBinding(
                            ()-> {
                                double d = delta.get();
                                if (d > 0)
                                    return (xprimSlider.getValue() - root1.getReal() * xSlider.getValue()) / (root2.getReal() - root1.getReal());
                                else
                                    return (xprimSlider.getValue() + xSlider.getValue() * bSlider.getValue() / (2 * mSlider.getValue()))
                                            / (d < 0 ? root1.getImaginary() : 1);
                            },
                            delta, root2.realProperty(), root2.imaginaryProperty(), root1.imaginaryProperty(), root1.realProperty(),
                            xSlider.valueProperty(), xprimSlider.valueProperty(), mSlider.valueProperty(), bSlider.valueProperty()
                            ));
        
        // Only one curve is shown, so the legend is hidden.
        lineChart.setLegendVisible(false);
        // The listeners fire only on later changes, so the first curve is drawn here.
        lineChart.getData().add(drawFunc(getFunction(delta.getValue()), MAX_XAXIS_RANGE, 0.1));
    }
    
    /**
     * When Δ > 0 the roots are the distinct reals (-b ± √Δ)/(2m); otherwise both share the real
     * part -b/(2m). For example, m = 1, b = 3, k = 2 gives -1 and -2, and m = 1, b = 2, k = 2
     * gives -1 for both.
     */
    private void bindRealParts(DoubleBinding delta){
        root1.realProperty().bind(createDoubleBinding(
                            ()-> {
                                double b, d, denom;
                                b = bSlider.getValue();
                                d = delta.get();
                                denom = 2 * mSlider.getValue();
                                
                                if (d > 0) {
                                    return (-b + Math.sqrt(d)) / denom;
                                }
                                else
                                    return -b / denom;
                            }, 
                            delta, mSlider.valueProperty(), bSlider.valueProperty()));
        root2.realProperty().bind(createDoubleBinding(
                            ()-> {
                                double b, d, denom;
                                b = bSlider.getValue();
                                d = delta.get();
                                denom = 2 * mSlider.getValue();
                                
                                if (d > 0) {
                                    return (-b - Math.sqrt(d)) / denom;
                                }
                                else
                                    return -b / denom;
                            }, 
                            delta, mSlider.valueProperty(), bSlider.valueProperty()));
    }
    
    /**
     * The imaginary parts are ±√|Δ|/(2m) when Δ < 0 and zero otherwise. For m = 1, b = 2, k = 2
     * they are ±1, so the root labels read -1.0 + i1.0 and -1.0 - i1.0.
     */
    private void bindImaginaryParts(DoubleBinding delta){
        root1.imaginaryProperty().bind(createDoubleBinding(
                            ()-> {
                                double d, denom;
                                d = delta.get();
                                denom = 2 * mSlider.getValue();
                                
                                if (d < 0) {
                                    return Math.sqrt(abs(d)) / denom;
                                }
                                else
                                    return 0.0;
                            }, 
                            delta, mSlider.valueProperty(), bSlider.valueProperty()));
        root2.imaginaryProperty().bind(createDoubleBinding(
                            ()-> {
                                double d, denom;
                                d = delta.get();
                                denom = 2 * mSlider.getValue();
                                
                                if (d < 0) {
                                    return -Math.sqrt(abs(d)) / denom;
                                }
                                else
                                    return 0.0;
                            }, 
                            delta, mSlider.valueProperty(), bSlider.valueProperty()));
        
        // The plot is rebuilt from scratch whenever delta, m, x(0) or x'(0) changes. The old series
        // is removed so that series 0 is always the current curve.
        delta.addListener((o, ov, nv)->{
            lineChart.getData().clear();
            // The new Δ arrives as nv and is fixed into the plotted function.
            lineChart.getData().add(drawFunc(getFunction(nv), MAX_XAXIS_RANGE, 0.1));
        });
        
        // m needs its own listener: with k = 0, Δ = b² whatever m is, yet the root -b/m moves.
        mSlider.valueProperty().addListener((o, ov, nv)->{
            lineChart.getData().clear();
            lineChart.getData().add(drawFunc(getFunction(delta.getValue()), MAX_XAXIS_RANGE, 0.1));
        });
        
        xSlider.valueProperty().addListener((o, ov, nv)->{
            lineChart.getData().clear();
            // x(0) and x'(0) leave Δ unchanged but alter C1 and C2, so the curve is redrawn with
            // the current Δ.
            lineChart.getData().add(drawFunc(getFunction(delta.getValue()), MAX_XAXIS_RANGE, 0.1));
         });
        
        xprimSlider.valueProperty().addListener((o, ov, nv)->{
            lineChart.getData().clear();
            lineChart.getData().add(drawFunc(getFunction(delta.getValue()), MAX_XAXIS_RANGE, 0.1));
        });
    }
    
}
