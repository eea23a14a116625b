package com.fenvolio.bspos.login;

import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.text.Message;

/** Firma del usuario (mesero) que toma el pedido: debe tener la ventana de pedidos. */
public class UserLoginDialog {

    private Usuario user;

    /** Al mostrarse pide la firma; cancelada, no hay usuario. */
    public void setVisible(boolean visible) {
        if (visible) {
            // checkCurrentUser is false, so a signature is always requested, even when the signed
            // user already has the permission.
            user = LoginDialog.authorizeUser(false, Message.bundle.translate("select user"), "sales->order->touch order");
        }
    }

    public Usuario getUser() {
        return user;
    }
}
