/*
 * Wraps a PostPanel in the entity editor: empty for a new post, or filled from the given Puesto,
 * titled with the localized "post" text.
 */
package com.fenvolio.bspos.post;

import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.entity.EntityEditorBase;

public class PostDialog extends EntityEditorBase {

    public PostDialog() {
        super(new PostPanel());
    }

    public PostDialog(Object post) {
        super(post, new PostPanel((Puesto)post));
    }

    protected String getEntityTitle() {
        return Basic.text.get("post");
    }

}
