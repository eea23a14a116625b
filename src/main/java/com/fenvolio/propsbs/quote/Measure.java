/*
 * Immutable value that holds one measurement's inputs. area() is the only derived value and
 * combines height, width, doors, faces and quantity. The other fields are only carried for callers
 * to read.
 */
package com.fenvolio.propsbs.quote;

/** Una medida de muro o plafon (metros) del cotizador de tablaroca: quote.MeasureDialog. */
public class Measure {

    private final boolean doubleFace;
    private final double height;
    private final double width;
    private final int corners;
    private final int quantity;
    private final double pylonSeparation;
    private final int trimLevel;
    private final int doors;

    public Measure(boolean doubleFace, double height, double width, int corners, int quantity, double pylonSeparation,
            int trimLevel, int doors) {
        this.doubleFace = doubleFace;
        this.height = height;
        this.width = width;
        this.corners = corners;
        this.quantity = quantity;
        this.pylonSeparation = pylonSeparation;
        this.trimLevel = trimLevel;
        this.doors = doors;
    }

    public boolean isDoubleFace() { return doubleFace; }
    public double getHeight() { return height; }
    public double getWidth() { return width; }
    public int getCorners() { return corners; }
    /**
     * Returns the same corners field as getCorners; both names read one value.
     */
    public int getCornerback() { return corners; }
    public int getQuantity() { return quantity; }
    public double getPylonSeparation() { return pylonSeparation; }
    /**
     * Same value as getPylonSeparation.
     */
    public double getSeparation() { return pylonSeparation; }
    public int getTrimLevel() { return trimLevel; }
    public int getDoors() { return doors; }

    /** Metros cuadrados a cubrir: por cara y por pieza, sin las puertas (0.9 x 2.1). */
    public double area() {
        // Door area is subtracted on each face. For example, 2.4 x 3 with one door, double face
        // and quantity 2 gives (7.2 - 1.89) x 2 x 2 = 21.24. If the door area exceeds the measure,
        // the result is clamped to 0 instead of going negative.
        return Math.max(0, (height * width - doors * 0.9 * 2.1) * (doubleFace ? 2 : 1) * quantity);
    }
}
