/*
 * Lists process services in the generic entity browser: searches run the named query
 * ProcessService.findByNameLike against the name field, ProcessServiceTableModel shows the rows,
 * and ProcessServiceDialog is the editor class opened for a row.
 */
package com.fenvolio.bspos.processservice.ui;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class ProcessServiceBrowser extends EntityListBase {

    public ProcessServiceBrowser() {
        super();
    }
    
    @Override
    protected String getQueryName() {
        return "ProcessService.findByNameLike";
    }

    @Override
    protected String getSearchField() {
        return "name";
    }

    @Override
    protected EntityForm createTableModel() {
        return new ProcessServiceTableModel();
    }

    @Override
    protected Class getEditorClass() {
        return ProcessServiceDialog.class;
    }

}
