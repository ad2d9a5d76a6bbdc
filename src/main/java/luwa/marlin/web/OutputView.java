/*
 * Describes an output by name, content type and charset that writes itself to a stream.
 */
package luwa.marlin.web;

import java.io.OutputStream;

public interface OutputView {

    public String name();

    public String contentType();

    public String charset();

    public void writeTo(OutputStream os) throws Exception;
}
