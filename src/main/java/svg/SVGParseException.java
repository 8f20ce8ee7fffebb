/*
 * Checked exception for SVG parse failures that extends IOException, so handlers of I/O errors
 * also catch it.
 */
package svg;

import java.io.IOException;

public class SVGParseException extends IOException {

    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SVGParseException(Throwable throwable) {
        super(throwable);
    }
}
