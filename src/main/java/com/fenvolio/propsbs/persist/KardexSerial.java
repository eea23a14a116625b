package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.serial.SerialMovement;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Numero de serie que acompana un movimiento de kardex. */
@Entity
@Table(name = "kardex_serial")
public class KardexSerial implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "kardex_id")
    private Kardex kardex;

    @Column(name = "documento")
    private String documento;

    @Column(name = "documento_id")
    private Integer documentoId;

    /** La pieza que se movio */
    @ManyToOne
    @JoinColumn(name = "numero_serie_id")
    private NumeroSerie serial;

    public Integer getId() {
        return id;
    }

    public NumeroSerie getSerial() {
        return serial;
    }

    /**
     * Every query built on this string binds the document as ?1 and its id as ?2, so any clause
     * appended to it numbers its own parameters from ?3.
     */
    private static final String BY_DOCUMENT = "SELECT s FROM KardexSerial s WHERE s.documento = ?1 AND s.documentoId = ?2";

    /** Los numeros de serie movidos por un documento ("order purchase" y el id de su renglon...), en orden de captura. */
    public static List<KardexSerial> findByDocument(String document, Integer documentId) throws AppException {
        return EntityQueries.list(KardexSerial.class, BY_DOCUMENT + " ORDER BY s.id", document, documentId);
    }

    /** Como findByDocument, solo los de movimientos de kardex de ese tipo de documento. */
    public static List<KardexSerial> findByDocument(KardexDocumentType type, String document, Integer documentId) throws AppException {
        // The type is compared by its code, which must be the value stored in the kardex tipo
        // column.
        return EntityQueries.list(KardexSerial.class, BY_DOCUMENT + " AND s.kardex.tipo = ?3 ORDER BY s.id",
                document, documentId, type.getCode());
    }

    /** Como findByDocument, solo las entradas (cantidad positiva en el kardex) o las salidas. */
    public static List<KardexSerial> find(SerialMovement movement, String document, Integer documentId) throws AppException {
        // Any movement other than ENTRY selects exits. Kardex rows with a quantity of zero match
        // neither.
        String sign = movement == SerialMovement.ENTRY ? " AND s.kardex.cantidad > 0" : " AND s.kardex.cantidad < 0";
        return EntityQueries.list(KardexSerial.class, BY_DOCUMENT + sign + " ORDER BY s.id", document, documentId);
    }


    public void setKardex(Kardex kardex) {
        this.kardex = kardex;
    }

    public void setDocument(String documento) {
        this.documento = documento;
    }

    public void setDocumentId(Integer documentoId) {
        this.documentoId = documentoId;
    }

    public void setSerial(NumeroSerie serial) {
        this.serial = serial;
    }

    /**
     * A row not yet persisted has no id and equals nothing, not even itself. Its hash changes once
     * the id is assigned, so keep it out of hash sets until it is saved.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof KardexSerial && id != null && id.equals(((KardexSerial) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
