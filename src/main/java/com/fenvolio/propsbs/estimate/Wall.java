package com.fenvolio.propsbs.estimate;

import java.util.List;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.quote.Measure;

/** Un muro del cotizador de tablaroca (quote.MaterialsDialog): sus materiales y sus medidas. */
public class Wall {

    /** Placa de 1.22 x 2.44 m; canal, poste y esquinero en tramos de 3.05 m. */
    static final double BOARD_AREA = 1.22 * 2.44;
    /**
     * BOARD_AREA works out to 2.9768 m2 per board.
     */
    static final double PIECE_LENGTH = 3.05;

    private final Producto drywall, pylon, canal, frameScrew, drywallScrew, joinTape, jointCompound, cornerback;
    private final int coveredArea;
    private final List<Measure> measures;

    public Wall(Producto drywall, Producto pylon, Producto canal, Producto frameScrew, Producto drywallScrew,
            Producto joinTape, Producto jointCompound, int coveredArea, Producto cornerback, List measures) {
        this.drywall = drywall;
        this.pylon = pylon;
        this.canal = canal;
        this.frameScrew = frameScrew;
        this.drywallScrew = drywallScrew;
        this.joinTape = joinTape;
        this.jointCompound = jointCompound;
        this.coveredArea = coveredArea;
        this.cornerback = cornerback;
        this.measures = measures;
    }

    public Producto getDrywall() { return drywall; }
    public Producto getPylon() { return pylon; }
    public Producto getCanal() { return canal; }
    public Producto getFrameScrew() { return frameScrew; }
    public Producto getDrywallScrew() { return drywallScrew; }
    public Producto getJoinTape() { return joinTape; }
    public Producto getJointCompound() { return jointCompound; }
    public int getCoveredArea() { return coveredArea; }
    public Producto getCornerback() { return cornerback; }
    public List getMeasures() { return measures; }

    /** La medida mas alta. */
    public double _height() {
        // Zero when there are no measures.
        return measures.stream().mapToDouble(Measure::getHeight).max().orElse(0);
    }

    /** El largo total de las medidas. */
    public double _width() {
        return measures.stream().mapToDouble(m -> m.getWidth() * m.getQuantity()).sum();
    }

    /** Metros cuadrados a cubrir. */
    public double area() {
        return measures.stream().mapToDouble(Measure::area).sum();
    }

    /** Placas de tablaroca. */
    public int _drywalls() {
        // Example: 20 m2 / 2.9768 = 6.72, so 7 boards.
        return (int) Math.ceil(area() / BOARD_AREA);
    }

    /** Tramos de poste: uno por separacion mas uno, por cada tramo de altura. */
    public int _plywood() {
        // Example: width 4 with separation 0.61 gives ceil(6.56) + 1 = 8. Times 1 piece for height
        // 2.5 and quantity 2, that makes 16.
        return measures.stream().mapToInt(m -> ((int) Math.ceil(m.getWidth() / m.getPylonSeparation()) + 1)
                * pieces(m.getHeight()) * m.getQuantity()).sum();
    }

    /** Tramos de canal: arriba y abajo de cada muro. */
    public int _studs() {
        // Example: 10 m of width gives 20 m of canal; 20 / 3.05 = 6.56, so 7 pieces.
        return (int) Math.ceil(2 * _width() / PIECE_LENGTH);
    }

    /** Tramos de esquinero: uno por esquina por cada tramo de altura. */
    public int cornerbacks() {
        return measures.stream().mapToInt(m -> m.getCorners() * pieces(m.getHeight()) * m.getQuantity()).sum();
    }

    /** Metros cuadrados con acabado (nivel de acabado mayor que cero). */
    public double finishedArea() {
        // Area counts once per trim level: 10 m2 at level 2 counts as 20.
        return measures.stream().filter(m -> m.getTrimLevel() > 0).mapToDouble(m -> m.area() * m.getTrimLevel()).sum();
    }

    static int pieces(double length) {
        // Rounded up: 3.2 m needs 2 pieces, while exactly 3.05 needs 1.
        return (int) Math.ceil(length / PIECE_LENGTH);
    }
}
