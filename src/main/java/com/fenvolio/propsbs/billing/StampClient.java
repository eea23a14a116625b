package com.fenvolio.propsbs.billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.xml.XmlReader;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Pac;
import com.fenvolio.propsbs.util.StreamUtils;

import Exceptions.AuthException;
import Exceptions.GeneralException;

/**
 * Cliente del servicio de timbrado (PAC): timbra el XML de un CFDI y cancela un UUID. La direccion del
 * servicio es el ajuste {@code stamp url}; la cuenta, la del PAC ({@link Pac#getCurrent()}).
 */
public final class StampClient {

    /** Ajuste con la direccion del servicio de timbrado, p. ej. {@code http://localhost:8099}. */
    public static final String URL_SETTING = "stamp url";

    private StampClient() {
    }

    /** Timbra el XML: devuelve el CFDI con su complemento TimbreFiscalDigital. */
    public static byte[] stamp(byte[] xml) throws AuthException, GeneralException, IOException {
        return post("/stamp", xml);
    }

    /** Cancela el UUID emitido por el RFC, con el motivo del SAT; devuelve el XML del acuse. */
    public static byte[] cancel(String rfc, String uuid, String reason, String replacementUuid)
            throws AuthException, GeneralException, IOException {
        // Parameters go in the query and the body is empty; null values are sent as empty strings,
        // and folioSustitucion only when given.
        String query = "/cancel?rfc=" + enc(rfc) + "&uuid=" + enc(uuid) + "&motivo=" + enc(reason)
                + (replacementUuid == null || replacementUuid.isBlank() ? "" : "&folioSustitucion=" + enc(replacementUuid));
        return post(query, new byte[0]);
    }

    /** El UUID del timbre (TimbreFiscalDigital) de un CFDI timbrado. */
    public static String uuidOf(byte[] stamped) throws AppException {
        Document doc = XmlReader.parse(stamped);
        // Matched in any namespace, and the first timbre is used. A missing UUID attribute gives
        // an empty string.
        NodeList timbres = doc.getElementsByTagNameNS("*", "TimbreFiscalDigital");
        if (timbres.getLength() == 0) {
            throw new AppException("document is not stamped");
        }
        return ((org.w3c.dom.Element) timbres.item(0)).getAttribute("UUID");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static byte[] post(String path, byte[] body) throws AuthException, GeneralException, IOException {
        String base = AppContext.settings.get(URL_SETTING);
        // Checked before the account, so a missing address is reported as GeneralException, not
        // AuthException.
        if (base == null || base.isBlank()) {
            throw new GeneralException("stamp url is not set");
        }
        Pac pac;
        try {
            pac = Pac.getCurrent();
        } catch (AppException ex) {
            // A failure reading the PAC account surfaces as IOException.
            throw new IOException(ex.getMessage(), ex);
        }
        if (pac == null || pac.getUser() == null || pac.getUser().isBlank()) {
            throw new AuthException("stamping account is not set");
        }
        HttpURLConnection con = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // 10 s to connect, 30 s to wait for the response.
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
        // Basic auth as user:password; a null password is sent as empty.
        String auth = pac.getUser() + ":" + (pac.getPassword() == null ? "" : pac.getPassword());
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        try (OutputStream os = con.getOutputStream()) {
            os.write(body);
        }
        int status = con.getResponseCode();
        // Error statuses are read from the error stream, which can be null. The body is read
        // either way, so its text goes into the exception.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                StreamUtils.copy(is, out);
            }
        }
        // 401 and 403 become AuthException. Any other status but 200, including other 2xx, becomes
        // GeneralException.
        if (status == 401 || status == 403) {
            throw new AuthException(status, out.toString(StandardCharsets.UTF_8));
        }
        if (status != 200) {
            throw new GeneralException(status, out.toString(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
