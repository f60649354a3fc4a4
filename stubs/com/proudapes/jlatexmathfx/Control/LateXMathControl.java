package com.proudapes.jlatexmathfx.Control;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;

/**
 * Stand-in for the LaTeX control of jlatexmathfx (com.proudapes:jlatexmathfx). Its published 0.3.2
 * build needs JavaFX 8 internals (com.sun.javafx.css.converters) and fails on JavaFX 21, so this
 * holds only the members that the program calls. It renders the formula with jlatexmath into the
 * image it shows, anew whenever the formula or the size changes.
 */
public class LateXMathControl extends ImageView {

    private final StringProperty formula = new SimpleStringProperty();
    private final DoubleProperty size = new SimpleDoubleProperty(12);

    public LateXMathControl(String formula) {
        // Black text on a transparent background, at the size in points.
        InvalidationListener render = o -> setImage(SwingFXUtils.toFXImage((BufferedImage) TeXFormula.createBufferedImage(
                this.formula.get(), TeXConstants.STYLE_DISPLAY, (float) size.get(), Color.BLACK, null), null));
        this.formula.addListener(render);
        size.addListener(render);
        this.formula.set(formula);
    }

    public void setSize(double value) {
        size.set(value);
    }

    public StringProperty formulaProperty() {
        return formula;
    }

}
