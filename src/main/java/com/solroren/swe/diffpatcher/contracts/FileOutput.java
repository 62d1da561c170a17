/*
 * File-backed byte sink; Output methods throw no checked exceptions, so I/O errors are exposed
 * through getException.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface FileOutput extends Output, ExceptionProvidable<IOException> {
}
