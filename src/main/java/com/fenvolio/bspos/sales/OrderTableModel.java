package com.fenvolio.bspos.sales;

import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

// Modelo que define el comportamiento de la tabla que contiene una lista de pedidos
public class OrderTableModel extends BaseTableModel {

    // Constructor de la clase
    public OrderTableModel(){

        //
        // Asignamos titulos y ancho a las colunas de la tabla
        //
        super(new TableColumn[]{
                                new TableColumn(Basic.INSTANCE.translate("date"), 120),
                                new TableColumn(Basic.INSTANCE.translate("assortment"), 120),
                                new TableColumn(Basic.INSTANCE.translate("deliver"), 120),
                                new TableColumn(Basic.INSTANCE.translate("client"), 250),
                                new TableColumn(Basic.INSTANCE.translate("id"), 80),
                                new TableColumn(Basic.INSTANCE.translate("status"), 100)});
    }


    // return a valid object instance for a specific cell
    // but the object is not limited to a text, it could be an image or boolean
    @Override
    public Object getValueAt(int row, int column) {

        // Filas fuera de rango
        if(row<0 || row>=this.getRowCount()) return "";

        // Obtenemos la referencia al pedido
        Pedido order = (Pedido) getItem(row);

        // Checamos la columna a retornar
        switch(column){

            // Fecha de captura del pedido
            case 0: SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    // Capture date as zero-padded day/month/four-digit year. A new
                    // SimpleDateFormat per call avoids sharing one, since that class is not
                    // thread-safe.
                    return formatter.format(order.getDate());

            // Fecha de surtido del pedido si esta fue definida
            case 1: if(order.getAssortmentDate()==null) return null;
                    // Orders without an assortment date get an empty cell, because formatting a
                    // null date would throw.
                    SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
                    return formatter2.format(order.getAssortmentDate());

            // Fecha de entrega del pedido
            case 2: SimpleDateFormat formatter3 = new SimpleDateFormat("dd/MM/yyyy");
                    // Delivery date uses the same day/month/year form, so all date columns read
                    // alike.
                    return formatter3.format(order.getDeliveryDate());

            // Cliente al que se le realiza el pedido
            case 3: return order.getClient();

            // ID del pedido
            case 4: return order.getId();

            // Estatus del pedido
            case 5: return Inside.INSTANCE.translate(order.getStatus());
        }

        // Retornamos null si nada mas
        return null;
    }

}
