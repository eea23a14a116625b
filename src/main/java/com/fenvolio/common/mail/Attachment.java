package com.fenvolio.common.mail;

/**
 * Un archivo adjunto de un correo: su nombre (el que ve quien lo recibe), su contenido y su tipo MIME
 * (por ejemplo {@code "application/pdf"}).
 */
public class Attachment {

    private final String name;
    private final byte[] data;
    private final String mimeType;

    /**
     * Values are stored as given, with no null checks. data is the caller's own array, not a copy.
     */
    public Attachment(String name, byte[] data, String mimeType) {
        this.name = name;
        this.data = data;
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }
}
