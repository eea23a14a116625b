package com.fenvolio.propsbs.processorder.model.dto.item;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.processorder.api.dto.item.ItemAddResponse;
import com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep;

/**
 * Un articulo de una orden de proceso: producto, medidas (ancho x alto), cantidad y precio, y la etapa en que
 * va (el proceso en que esta y su lugar entre sus procesos, "2/4").
 */
public class OrderItem implements ItemAddResponse {

    private final Integer id;
    private final String code;
    private final String productName;
    private final BigDecimal width;
    private final BigDecimal height;
    private final BigDecimal quantity;
    private final BigDecimal price;
    private final String observation;
    /**
     * Only stage, stageInfo and processes change after construction.
     */
    private String stage;
    private String stageInfo;
    private List<ProcessStep> processes;

    public OrderItem(Integer id, String code, String productName, BigDecimal width, BigDecimal height, BigDecimal quantity,
            BigDecimal price, String observation) {
        this.id = id;
        this.code = code;
        this.productName = productName;
        this.width = width;
        this.height = height;
        this.quantity = quantity;
        this.price = price;
        this.observation = observation;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getProductName() {
        return productName;
    }

    /** El proceso en que va el articulo. */
    public String getProcessName() {
        // Reads the same field as getStage().
        return stage;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public BigDecimal getHeight() {
        return height;
    }

    /** Metros lineales: el perimetro, 2 x (ancho + alto). */
    public BigDecimal getLinearMeters() {
        // Null if either side is missing. Width 1.5 and height 2 give 2 x 3.5 = 7.0.
        return width == null || height == null ? null : width.add(height).multiply(BigDecimal.valueOf(2));
    }

    /** Metros cuadrados: ancho x alto. */
    public BigDecimal getSquareMeters() {
        // Null if either side is missing. Width 1.5 and height 2 give 3.0.
        return width == null || height == null ? null : width.multiply(height);
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getObservation() {
        return observation;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStageInfo() {
        return stageInfo;
    }

    public void setStageInfo(String stageInfo) {
        this.stageInfo = stageInfo;
    }

    /** Los procesos que se le aplican. */
    public List<ProcessStep> getProcesses() {
        return processes;
    }

    public void setProcesses(List<ProcessStep> processes) {
        this.processes = processes;
    }

    /** Como se ve en la tarjeta del tablero. */
    @Override
    public String toString() {
        // Width and height print with their BigDecimal scale, so 1.50 x 2.00 shows as written.
        return productName + " " + width + " x " + height + "  [" + stage + " " + stageInfo + "]";
    }
}
