/*
 * Holds a complex number as two observable double properties, real and imaginary, both starting at
 * zero. A read-only text property is rebuilt from them whenever either one changes, so labels can
 * bind to it.
 */
package veltetor;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleDoubleProperty;

public class Complex {
    
    private final DoubleProperty imaginary = new SimpleDoubleProperty(0);
    private final DoubleProperty real = new SimpleDoubleProperty(0);
    private final ReadOnlyStringWrapper text = new ReadOnlyStringWrapper();
    
    public Complex(){
        // The text shows the real part alone when the imaginary part is zero. Otherwise it appends
        // " + i" or " - i" and the imaginary part's magnitude, with both parts cast to float to
        // shorten them. For example, real -1 and imaginary -0.5 give -1.0 - i0.5.
        text.bind(
                Bindings.createStringBinding(()->{
                    float im = (float) imaginary.get();
                    if (im > 0)
                        return (float) real.get() + " + i" + im;
                    if (im < 0)
                        return (float) real.get() + " - i" + (im * -1);
                    else
                        return String.valueOf((float) real.get());
                },
                real,
                imaginary));
    }
    
    public String getText(){
        return text.get();
    }
    
    public ReadOnlyStringProperty textProperty(){
        return text.getReadOnlyProperty();
    }
    
    public double getImaginary() {
        return imaginary.get();
    }

    public void setImaginary(double value) {
        imaginary.set(value);
    }

    public DoubleProperty imaginaryProperty() {
        return imaginary;
    }
    
    @Override
    public String toString(){
        // Uses the same layout as the text property, but at full double precision, so it can print
        // more digits.
        double im = imaginary.get();
        if (im > 0)
            return real.get() + " + i" + im;
        if (im < 0)
            return real.get() + " - i" + (-im); 
        else
            return String.valueOf(real.get());
    }

    public double getReal() {
        return real.get();
    }

    public void setReal(double value) {
        real.set(value);
    }

    public DoubleProperty realProperty() {
        return real;
    }
    
}
