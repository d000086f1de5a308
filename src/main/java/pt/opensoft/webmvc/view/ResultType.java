/*
 * Maps each kind of action result to the Result interface it is returned as and to the
 * ResultRenderer class that writes it. It also holds the MIME strings used for text responses.
 * Callers look up a constant and read getRenderType or getRenderImpl, while the nested
 * BinaryContentType supplies the MIME type for binary output.
 */
package pt.opensoft.webmvc.view;

public enum ResultType {
    HTML(HtmlResult.class, HtmlResultRenderer.class),
    XML(XmlResult.class, XmlResultRenderer.class),
    BINARY(BinaryResult.class, BinaryResultRenderer.class),
    REDIRECT(RedirectResult.class, RedirectResultRenderer.class);
    public static final String HTML_CONTENT_TYPE = "text/html";
    public static final String XML_CONTENT_TYPE = "text/xml";
    private final Class renderType;
    private final Class renderImpl;

    ResultType(final Class renderType, final Class renderImpl) {
        this.renderType = renderType;
        this.renderImpl = renderImpl;
    }

    public Class getRenderImpl() {
        return renderImpl;
    }

    public Class getRenderType() {
        return renderType;
    }

    public enum BinaryContentType {
        PDF("application/pdf"),
        ZIP("application/zip"),
        X_ZIP_COMPRESSED("application/x-zip-compressed"),
        TIFF("image/tiff"),
        JPEG("image/jpeg");
        private final String contentType;

        BinaryContentType(final String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return this.contentType;
        }

        /**
         * Returning the MIME string lets a constant be concatenated or passed directly wherever a
         * content type string is expected.
         */
        @Override
        public String toString() {
            return getContentType();
        }
    }
}
