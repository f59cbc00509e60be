// Stand-in for the maker's base library: something that can be written to.
package org.gardavan.base.io;

import java.io.IOException;
import java.io.OutputStream;

public interface Resource {
    OutputStream getOutputStream() throws IOException;
}
